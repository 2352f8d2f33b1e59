/*
 * Holds every AccessTokenProcessable bean that Spring injects, together with this application's
 * identity from configuration, and exposes both through getters.
 */
package com.melnelor.dasc.gateway.integration.accesstoken;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/** 上下文中的全部访问令牌处理器及本应用身份 */
public class AccessTokenProcessorManager {
    @Autowired
    private List<AccessTokenProcessable> processors;

    @Value("${dasc.dsg.integration.app-identity}")
    private String appIdentity;

    public List<AccessTokenProcessable> getProcessors() {
        return processors;
    }

    public String getAppIdentity() {
        return appIdentity;
    }
}
