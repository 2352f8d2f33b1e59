/*
 * Supplies the WebFlux side of the jsonwebjwt processor; everything except token lookup is
 * inherited from the shared base class.
 */
package com.melnelor.dasc.gateway.integration.webflux.accesstoken;

import com.melnelor.bdf.util.webflux.WebFluxUtil;
import com.melnelor.dasc.gateway.integration.accesstoken.jwt.AbstractJsonWebJwtAccessTokenProcessor;

import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * 从HTTP请求消息中取出并解析DSG所使用的jsonwebjwt token
 */
public class JsonWebJwtAccessTokenProcessor extends AbstractJsonWebJwtAccessTokenProcessor {
    @Override
    public String getTokenString(Object source) {
        // Callers pass the ServerHttpRequest itself as the source, and a null result tells the
        // authentication filter to try the next processor.
        return WebFluxUtil.getTokenString((ServerHttpRequest) source, this.getTokenName());
    }
}
