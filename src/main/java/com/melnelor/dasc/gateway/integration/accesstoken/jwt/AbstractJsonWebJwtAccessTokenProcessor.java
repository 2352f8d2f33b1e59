/*
 * Validates HMAC-signed JWTs with jjwt and returns their subject, using a configured carrier name
 * and shared secret. Subclasses still have to supply getTokenString. The parser is rebuilt on each
 * call from the secret plus the optional issuer and audience requirements.
 */
package com.melnelor.dasc.gateway.integration.accesstoken.jwt;

import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.gateway.integration.accesstoken.AccessTokenProcessable;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Value;

import io.jsonwebtoken.JwtParserBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

/**
 * 用jjwt验证以HMAC签名的jsonweb jwt令牌，返回其sub
 */
public abstract class AbstractJsonWebJwtAccessTokenProcessor implements AccessTokenProcessable {
    @Value("${dasc.dsg.integration.jsonweb-jwt.token-name:X-DSGI-JSONWEB-JWT}")
    private String tokenName;

    @Value("${dasc.dsg.integration.jsonweb-jwt.secret}")
    private String secret;

    @Override
    public String getType() {
        return "jsonweb-jwt";
    }

    @Override
    public String getTokenName() {
        return tokenName;
    }

    @Override
    public String getUserIdentity(String issuer, String audience, String tokenString) throws Exception {
        // Keys.hmacShaKeyFor throws WeakKeyException when the UTF-8 secret is shorter than 256
        // bits (32 bytes).
        JwtParserBuilder builder = Jwts.parser().verifyWith(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8)));
        // This follows the same rule as the Nimbus processor: a blank issuer means no iss check.
        if (!StringUtil.isBlank(issuer)) {
            builder.requireIssuer(issuer);
        }
        // Only null skips the check, so an empty string would still have to appear in aud.
        if (audience != null) {
            builder.requireAudience(audience);
        }
        // Throws a JwtException for unsigned, tampered or expired tokens; jjwt allows no clock
        // skew by default.
        return builder.build().parseSignedClaims(tokenString).getPayload().getSubject();
    }
}
