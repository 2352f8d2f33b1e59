/*
 * Boots the example application on a random port and drives it over HTTP. The tests check that
 * tokens of both kinds are accepted or refused, and that issuer and audience are enforced when a
 * client id is sent. They also check that the token endpoint needs no token, that post-login
 * processors keep running after one throws, and that switching the feature off removes the
 * integration. Tokens are minted locally from the same configured secrets the processors verify
 * with.
 */
package com.melnelor.dasc.gateway.integration.webflux.example;

import com.melnelor.dasc.gateway.integration.webflux.config.DsgIntegrationAutoConfiguration;
import com.melnelor.dasc.gateway.webflux.api.PostLoginProcessable;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.server.ServerWebExchange;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DsgIntegrationTest {
    @Autowired
    private WebTestClient client;

    @LocalServerPort
    private int port;

    @Value("${dasc.dsg.integration.jose-jwt.secret}")
    private String joseSecret;

    @Value("${dasc.dsg.integration.jsonweb-jwt.secret}")
    private String jsonwebSecret;

    /**
     * Places processors at orders -10 and 10 around ExampleApplication's order 0; the early one
     * throws after adding its header.
     */
    @TestConfiguration
    static class Processors {
        @Bean
        PostLoginProcessable early() {
            return processor(-10, "early");
        }

        @Bean
        PostLoginProcessable late() {
            return processor(10, "late");
        }

        static PostLoginProcessable processor(int order, String value) {
            return new PostLoginProcessable() {
                public void process(ServerWebExchange exchange) {
                    exchange.getResponse().getHeaders().add("X-Post-Login", value);
                    // The header is added before the throw, so "early" still reaches the response.
                    if (order < 0) {
                        throw new IllegalStateException("故意失败");
                    }
                }

                public int getOrder() {
                    return order;
                }
            };
        }
    }

    /**
     * Example: an expiresInSeconds of -1 sets exp one second in the past, which gives an already
     * expired token. The tests pass null issuer and audience when they send no client id.
     */
    static String token(String secret, String issuer, String audience, long expiresInSeconds) throws Exception {
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder().subject("alice")
                .issuer(issuer).audience(audience).expirationTime(new Date(System.currentTimeMillis() + expiresInSeconds * 1000)).build());
        // MACSigner throws KeyLengthException for secrets under 256 bits, so both configured
        // secrets must be at least 32 bytes.
        jwt.sign(new MACSigner(secret));
        return jwt.serialize();
    }

    /**
     * Maps each default carrier header name to the secret its processor checks, so each test runs
     * once per token kind.
     */
    Map<String, String> kinds() {
        return Map.of("X-DSGI-JOSE-JWT", joseSecret, "X-DSGI-JSONWEB-JWT", jsonwebSecret);
    }

    /**
     * The headers are taken as name/value pairs. For example, ("A","1","B","2") adds A: 1 and B:
     * 2, while an odd count throws ArrayIndexOutOfBoundsException.
     */
    WebTestClient.ResponseSpec get(String path, String... headers) {
        return client.get().uri(path).headers(h -> {
            for (int i = 0; i < headers.length; i += 2) {
                h.add(headers[i], headers[i + 1]);
            }
        }).exchange();
    }

    void refused(String header, String token, String cid) {
        get("/x", header, token, "X-DSGI-CID", cid).expectStatus().isUnauthorized()
                .expectBody(String.class).value(startsWith("访问令牌验证失败："));
    }

    /**
     * For each kind, the first X-Forwarded-For entry becomes serverName. The header sequence
     * early, alice, late shows that orders -10, 0 and 10 ran in turn despite the throw.
     */
    @Test
    void tokensOfBothKindsPassAndPostLoginProcessorsRunInOrderPastAFailure() throws Exception {
        for (Map.Entry<String, String> kind : kinds().entrySet()) {
            get("/x", kind.getKey(), token(kind.getValue(), null, null, 60), "X-Forwarded-For", "198.51.100.7, 127.0.0.1")
                    .expectStatus().isOk().expectHeader().valueEquals("X-Post-Login", "early", "alice", "late")
                    .expectBody().jsonPath("$.currentUserLoginName").isEqualTo("alice")
                    .jsonPath("$.appIdentity").isEqualTo("example-app")
                    .jsonPath("$.serverName").isEqualTo("198.51.100.7")
                    .jsonPath("$.serverPort").isEqualTo(port);
        }
    }

    /**
     * A request with no token gets the plain missing-token message. A token signed with a wrong
     * secret, or expired a second ago, gets the failure prefix under an empty client id.
     */
    @Test
    void missingWrongOrExpiredTokensAreRefused() throws Exception {
        get("/x").expectStatus().isUnauthorized().expectBody(String.class).isEqualTo("请求未携带访问令牌");
        for (Map.Entry<String, String> kind : kinds().entrySet()) {
            refused(kind.getKey(), token(kind.getValue() + "-wrong", null, null, 60), "");
            refused(kind.getKey(), token(kind.getValue(), null, null, -1), "");
        }
    }

    /**
     * With client id client-a, the token needs issuer client-a and audience example-app, and
     * either mismatch is refused. An empty client id skips both checks.
     */
    @Test
    void clientIdRequiresItsIssuerAndThisAudience() throws Exception {
        for (Map.Entry<String, String> kind : kinds().entrySet()) {
            get("/x", kind.getKey(), token(kind.getValue(), "client-a", "example-app", 60), "X-DSGI-CID", "client-a")
                    .expectStatus().isOk();
            refused(kind.getKey(), token(kind.getValue(), "client-b", "example-app", 60), "client-a");
            refused(kind.getKey(), token(kind.getValue(), "client-a", "other-app", 60), "client-a");
            get("/x", kind.getKey(), token(kind.getValue(), "client-b", "other-app", 60), "X-DSGI-CID", "")
                    .expectStatus().isOk();
        }
    }

    @Test
    void tokenEndpointPassesWithoutToken() {
        get("/mservices/token").expectStatus().isOk();
    }

    /**
     * A separate context with the feature disabled: no auto-configuration bean exists, and /x
     * answers 200 without a token.
     */
    @Nested
    @SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "dasc.dsg.integration.enabled=false")
    class SwitchedOff {
        @Autowired
        private ApplicationContext context;

        @Autowired
        private WebTestClient offClient;

        @Test
        void registersNothingAndRefusesNothing() {
            assertEquals(0, context.getBeanNamesForType(DsgIntegrationAutoConfiguration.class).length);
            offClient.get().uri("/x").exchange().expectStatus().isOk();
        }
    }
}
