/* Stand-in for the simplesdk channel SDK (com.simplesdk): the session of a signed-in game account. */
package com.simplesdk.base.userpayment;

public class LoginResult {

    private final String sessionToken;
    private final long gameAccountId;

    public LoginResult(String sessionToken, long gameAccountId) {
        this.sessionToken = sessionToken;
        this.gameAccountId = gameAccountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getGameAccountId() {
        return gameAccountId;
    }
}
