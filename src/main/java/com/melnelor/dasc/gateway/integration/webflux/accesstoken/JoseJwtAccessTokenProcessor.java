/*
 * Supplies the WebFlux token lookup for the Jose JWT processor by reading the token named by
 * getTokenName from the reactive request; everything else is inherited.
 */
package com.melnelor.dasc.gateway.integration.webflux.accesstoken;

import com.melnelor.bdf.util.webflux.WebFluxUtil;
import com.melnelor.dasc.gateway.integration.accesstoken.jwt.AbstractJoseJwtAccessTokenProcessor;

import org.springframework.http.server.reactive.ServerHttpRequest;

public class JoseJwtAccessTokenProcessor extends AbstractJoseJwtAccessTokenProcessor {
    @Override
    public String getTokenString(Object source) {
        return WebFluxUtil.getTokenString((ServerHttpRequest) source, this.getTokenName());
    }
}
