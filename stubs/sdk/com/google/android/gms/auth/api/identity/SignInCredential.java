/* Stand-in for Google Play services identity (com.google.android.gms.auth.api.identity): a One Tap credential. */
package com.google.android.gms.auth.api.identity;

public class SignInCredential {

    private final String id;
    private final String googleIdToken;
    private final String password;

    SignInCredential(String id, String googleIdToken, String password) {
        this.id = id;
        this.googleIdToken = googleIdToken;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }

    public String getPassword() {
        return password;
    }
}
