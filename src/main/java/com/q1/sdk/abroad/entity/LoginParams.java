/*
 * A plain holder for login input in public fields: user id, token, authorization code and ext.
 */
package com.q1.sdk.abroad.entity;

public class LoginParams {

    public String userId;
    public String token;
    public String authorizationCode;

    // 扩展字符串
    public String ext;
}
