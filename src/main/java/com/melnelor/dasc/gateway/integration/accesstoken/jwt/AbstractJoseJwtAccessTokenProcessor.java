/*
 * Validates HS256-signed JWTs with Nimbus JOSE+JWT and returns their subject, using a configured
 * carrier name and shared secret. Subclasses still have to supply getTokenString. Each call to
 * getUserIdentity builds a fresh processor and claims verifier, so calls share only the two
 * injected fields.
 */
package com.melnelor.dasc.gateway.integration.accesstoken.jwt;

import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessable;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Value;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.jwk.source.ImmutableSecret;
import com.nimbusds.jose.proc.JWSVerificationKeySelector;
import com.nimbusds.jose.proc.SecurityContext;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.DefaultJWTClaimsVerifier;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;

/**
 * 用nimbus-jose-jwt验证以HS256签名的jose jwt令牌，返回其sub
 */
public abstract class AbstractJoseJwtAccessTokenProcessor implements AccessTokenProcessable {
    @Value("${dasc.dsg.integration.jose-jwt.token-name:X-DSGI-JOSE-JWT}")
    private String tokenName;

    /**
     * The UTF-8 bytes of this value are the HMAC key, and the placeholder has no default, so the
     * property must be set.
     */
    @Value("${dasc.dsg.integration.jose-jwt.secret}")
    private String secret;

    @Override
    public String getType() {
        return "jose-jwt";
    }

    @Override
    public String getTokenName() {
        return tokenName;
    }

    @Override
    public String getUserIdentity(String issuer, String audience, String tokenString) throws Exception {
        DefaultJWTProcessor<SecurityContext> processor = new DefaultJWTProcessor<>();
        // Only HS256 headers get a key; a token signed with any other algorithm finds no key and
        // is rejected.
        processor.setJWSKeySelector(new JWSVerificationKeySelector<>(JWSAlgorithm.HS256,
                new ImmutableSecret<>(secret.getBytes(StandardCharsets.UTF_8))));
        // A null or blank issuer skips the issuer check; otherwise the iss claim must equal it
        // exactly.
        JWTClaimsSet exactMatchClaims = StringUtil.isBlank(issuer) ? null : new JWTClaimsSet.Builder().issuer(issuer).build();
        // A null audience accepts any aud claim, while a non-null one must appear in the token's
        // aud. No claims are listed as required, but exp is still checked when present.
        DefaultJWTClaimsVerifier<SecurityContext> verifier = new DefaultJWTClaimsVerifier<>(audience, exactMatchClaims, null);
        // Without this, Nimbus tolerates 60 seconds of skew; zero rejects a token the moment its
        // exp passes.
        verifier.setMaxClockSkew(0);
        processor.setJWTClaimsSetVerifier(verifier);
        // Throws on a malformed token, a bad signature or a failed claim check; a valid token with
        // no sub yields null.
        return processor.process(tokenString, null).getSubject();
    }
}
