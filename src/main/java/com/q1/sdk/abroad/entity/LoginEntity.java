/*
 * V2 body whose result carries the token pair. UserInfo's constructor decodes the access token
 * (the session) for its claims, and HttpHelper.refreshToken sends the refresh token back for new
 * tokens.
 */
package com.q1.sdk.abroad.entity;

/**
 * Answer of the V2 logins and the token refresh: {"code":0,"result":{"accessToken":"<jwt>","refreshToken":"..."}}.
 */
public class LoginEntity extends BaseRespEntityV2 {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String accessToken;
        private String refreshToken;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
