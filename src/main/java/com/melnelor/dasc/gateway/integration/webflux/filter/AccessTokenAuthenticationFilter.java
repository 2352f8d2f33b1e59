/*
 * Authenticates each WebFlux request against the configured token processors before any later
 * filter runs. Each processor in turn pulls its own token from the request, and the first one that
 * finds a token and resolves a non-blank user identity wins; otherwise the request ends with a
 * 401. Whether or not a check ran, a CurrentAction holding the user, the app identity and the
 * client address is stored in the exchange attributes for later filters and handlers.
 */
package com.melnelor.dasc.gateway.integration.webflux.filter;

import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.bdf.util.webflux.WebFluxUtil;
import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessable;
import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessorManager;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

/**
 * 判断访问接口请求中是否携带认证信息,并解析出当前用户及应用信息
 * 如已登录，放行，并设置上下文用户,及应用信息传递给下层
 * <p>
 * 如未登录，返回401
 */
@Order(0)
public class AccessTokenAuthenticationFilter implements WebFilter {
    private static final Logger log = LoggerFactory.getLogger(AccessTokenAuthenticationFilter.class);

    /**
     * The path is matched with endsWith, so any path ending in it, such as /api/mservices/token,
     * skips authentication and gets a CurrentAction with a null user.
     */
    private static final String BYPASS_PATH = "/mservices/token";

    @Autowired
    private AccessTokenProcessorManager accessTokenProcessorManager;

    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        ServerHttpRequest request = exchange.getRequest();
        ServerHttpResponse response = exchange.getResponse();

        Collection<AccessTokenProcessable> tokenProcessors = accessTokenProcessorManager.getProcessors();
        String appIdentity = accessTokenProcessorManager.getAppIdentity();

        String userIdentity = null;
        String message = null;
        Exception innerException = null;

        if (!request.getPath().pathWithinApplication().value().endsWith(BYPASS_PATH)) {
            // 如果HTTP请求消息中携带了请求客户端的身份，即使该身份不是该接口服务的同应用身份，也需要将其作为合法受信任的身份请求
            String issuer = request.getHeaders().getFirst("X-DSGI-CID");
            // With no X-DSGI-CID header, both issuer and audience are null; with the header, the
            // audience becomes this app's own identity.
            String audience = StringUtil.isBlank(issuer) ? null : appIdentity;

            log.trace("extracting access token from request ...");
            for (AccessTokenProcessable tokenProcessor : tokenProcessors) {
                log.trace("trying by token processor : type=[{}], token name=[{}]",
                        tokenProcessor.getType(), tokenProcessor.getTokenName());

                String tokenString = tokenProcessor.getTokenString(request);
                if (tokenString == null) {
                    continue;
                }
                log.trace("processor {} found a token", tokenProcessor.getType());
                // A success clears any earlier processor's failure, while a failure is kept and
                // the loop goes on, so the last failing processor's message is the one reported.
                try {
                    userIdentity = tokenProcessor.getUserIdentity(issuer, audience, tokenString);
                    message = null;
                    innerException = null;
                    break;
                } catch (Exception e) {
                    message = e.getMessage();
                    innerException = e;
                }
            }

            // A processor that returns a blank identity without throwing still breaks the loop
            // with message set to null, which yields the "no token" text rather than a validation
            // error.
            if (StringUtil.isBlank(userIdentity)) {
                message = StringUtil.isEmpty(message) ? "请求未携带访问令牌" : "访问令牌验证失败：" + message;
                log.trace("authentication failed : {}", message);
                if (innerException != null) {
                    log.error(message, innerException);
                }
                // The chain is not called here, so later filters never see a rejected request.
                return WebFluxUtil.writeHtmlToResponse(response, HttpStatus.UNAUTHORIZED, message);
            } else {
                log.trace("authentication success, user identity : {}", userIdentity);
            }
        }

        if (userIdentity != null) {
            exchange.getAttributes().put("userIdentity", userIdentity);
        }

        CurrentAction currentAction = new CurrentAction();
        currentAction.setCurrentUserLoginName(userIdentity);
        currentAction.setAppIdentity(appIdentity);
        currentAction.setServerName(WebFluxUtil.getRealRemoteIp(request));
        // ServerName holds the caller's address from WebFluxUtil, while ServerPort holds this
        // server's local port.
        currentAction.setServerPort(request.getLocalAddress().getPort());
        exchange.getAttributes().put("currentAction", currentAction);
        return chain.filter(exchange);
    }
}
