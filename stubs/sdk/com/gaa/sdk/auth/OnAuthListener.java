/* Stand-in for ONE store sign-in (com.gaa.sdk.auth). */
package com.gaa.sdk.auth;

public interface OnAuthListener {
    void onResponse(SignInResult signInResult);
}
