// 替身：厂商库 bdf-util 的 WebFluxUtil，无仓库提供。
package com.melnelor.bdf.util.webflux;

import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;

import reactor.core.publisher.Mono;

public final class WebFluxUtil {
    public static String getTokenString(ServerHttpRequest request, String tokenName) {
        String token = request.getHeaders().getFirst(tokenName);
        return token != null ? token : request.getQueryParams().getFirst(tokenName);
    }

    public static String getRealRemoteIp(ServerHttpRequest request) {
        String forwarded = request.getHeaders().getFirst("X-Forwarded-For");
        if (forwarded != null) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddress().getAddress().getHostAddress();
    }

    public static Mono<Void> writeHtmlToResponse(ServerHttpResponse response, HttpStatus status, String html) {
        response.setStatusCode(status);
        response.getHeaders().set(HttpHeaders.CONTENT_TYPE, "text/html;charset=UTF-8");
        return response.writeWith(Mono.just(response.bufferFactory().wrap(html.getBytes(StandardCharsets.UTF_8))));
    }
}
