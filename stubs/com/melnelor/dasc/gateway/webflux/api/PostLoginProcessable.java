// 替身：厂商库 dasc-gateway-webflux-api 的 PostLoginProcessable，无仓库提供。
package com.melnelor.dasc.gateway.webflux.api;

import org.springframework.core.Ordered;
import org.springframework.web.server.ServerWebExchange;

/** 登录认证通过后由PostLoginFilter按getOrder()顺序调用的处理器，由应用实现并注册为bean */
public interface PostLoginProcessable extends Ordered {
    void process(ServerWebExchange exchange);
}
