/*
 * Wires the gateway integration into a WebFlux app: the two token processors, the manager that the
 * authentication filter autowires, the authentication filter itself and the post-login filter.
 * None of these beans exist unless dasc.dsg.integration.enabled is exactly "true", so if the
 * property is missing, this module authenticates no requests.
 */
package com.melnelor.dasc.gateway.integration.webflux.config;

import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessorManager;
import com.melnelor.dasc.gateway.integration.webflux.accesstoken.JoseJwtAccessTokenProcessor;
import com.melnelor.dasc.gateway.integration.webflux.accesstoken.JsonWebJwtAccessTokenProcessor;
import com.melnelor.dasc.gateway.integration.webflux.filter.AccessTokenAuthenticationFilter;
import com.melnelor.dasc.gateway.integration.webflux.filter.PostLoginFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "dasc.dsg.integration", name = "enabled", havingValue = "true")
public class DsgIntegrationAutoConfiguration {
    @Bean
    public PostLoginFilter registrationPostLoginFilter() {
        return new PostLoginFilter();
    }

    @Bean
    public AccessTokenAuthenticationFilter registrationAccessTokenAuthenticationFilter() {
        return new AccessTokenAuthenticationFilter();
    }

    @Bean
    public JoseJwtAccessTokenProcessor registrationJoseJwtAccessTokenProcessor() {
        return new JoseJwtAccessTokenProcessor();
    }

    @Bean
    public JsonWebJwtAccessTokenProcessor registrationJsonWebJwtAccessTokenProcessor() {
        return new JsonWebJwtAccessTokenProcessor();
    }

    @Bean
    public AccessTokenProcessorManager registrationAccessTokenProcessorManager() {
        return new AccessTokenProcessorManager();
    }
}
