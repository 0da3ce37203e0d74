/* Stand-in for ONE store sign-in (com.gaa.sdk.auth): the outcome of a sign-in flow. */
package com.gaa.sdk.auth;

public class SignInResult {

    private final int code;
    private final String message;

    SignInResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccessful() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "SignInResult{code=" + code + ", message=" + message + "}";
    }
}
