/* Stand-in for the Facebook Android SDK (com.facebook.login): a finished login. */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds only the token; Facebook's LoginResult also lists recently granted and recently denied
 * permissions.
 */
public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
