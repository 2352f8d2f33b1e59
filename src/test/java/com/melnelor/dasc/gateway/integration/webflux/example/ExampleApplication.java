/*
 * A demo host: a single route answers every request with the currentAction exchange attribute as
 * the body. The application itself is a post-login processor at order 0, which echoes the
 * authenticated user identity in an X-Post-Login header.
 */
package com.melnelor.dasc.gateway.integration.webflux.example;

import com.melnelor.dasc.gateway.webflux.api.PostLoginProcessable;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.reactive.function.server.RequestPredicates;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * 示例宿主，兼作登录后处理器
 */
@SpringBootApplication
public class ExampleApplication implements PostLoginProcessable {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public RouterFunction<ServerResponse> currentActionRoute() {
        // Mono.justOrEmpty gives a 200 with an empty body when the attribute is absent.
        return RouterFunctions.route(RequestPredicates.all(),
                request -> ServerResponse.ok().body(Mono.justOrEmpty(request.attribute("currentAction")), Object.class));
    }

    @Override
    public void process(ServerWebExchange exchange) {
        String userIdentity = exchange.getAttribute("userIdentity");
        // The userIdentity attribute is absent when no login has run, in which case no header is
        // added.
        if (userIdentity != null) {
            exchange.getResponse().getHeaders().add("X-Post-Login", userIdentity);
        }
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
