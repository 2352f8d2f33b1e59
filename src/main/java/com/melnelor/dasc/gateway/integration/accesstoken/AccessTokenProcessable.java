/*
 * Contract for one kind of access token: its type and carrier name, pulling the token from a
 * source, and validating it into a user identity.
 */
package com.melnelor.dasc.gateway.integration.accesstoken;

/** 访问令牌处理器 */
public interface AccessTokenProcessable {
    String getType();

    String getTokenName();

    /** 未携带令牌时返回null */
    String getTokenString(Object source);

    /** 返回有效令牌的用户身份，无效时抛出异常；issuer不为空、audience不为null时才校验 */
    String getUserIdentity(String issuer, String audience, String tokenString) throws Exception;
}
