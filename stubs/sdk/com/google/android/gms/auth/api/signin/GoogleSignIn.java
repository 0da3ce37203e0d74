/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): signs in a local account
 * (email set by a test, "player@example.com" otherwise) for the client id the options name. A test's own call
 * makes the next result fail with a status code (12501 = cancelled). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private static final String DEFAULT_ACCOUNT = "player@example.com";

    static String accountEmail = DEFAULT_ACCOUNT;
    static Intent lastSignInIntent;
    private static Integer nextFailure;

    private GoogleSignIn() {
    }

    /** Test hook: the local account later sign-ins choose; null restores "player@example.com". */
    public static void setAccountEmail(String email) {
        accountEmail = email != null ? email : DEFAULT_ACCOUNT;
    }

    /** Test hook: the next getSignedInAccountFromIntent fails with this status code; reset after use. */
    public static void setNextFailure(int statusCode) {
        nextFailure = statusCode;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Reads the account from the data's extras, or from the last sign-in Intent when the data carries none.
     * No data means the chooser was left: 12501 (cancelled).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Integer failure = nextFailure;
        nextFailure = null;
        if (failure != null) {
            return Task.forException(new ApiException(failure, "Sign-in failed"));
        }
        if (data == null) {
            return Task.forException(new ApiException(12501, "Sign-in cancelled"));
        }
        Intent source = data.hasExtra(GoogleSignInClient.EXTRA_ACCOUNT) ? data : lastSignInIntent;
        if (source == null) {
            return Task.forException(new ApiException(8, "No sign-in was started"));
        }
        return Task.forResult(new GoogleSignInAccount(
                source.getStringExtra(GoogleSignInClient.EXTRA_CLIENT_ID),
                source.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT),
                source.getBooleanExtra(GoogleSignInClient.EXTRA_REQUEST_EMAIL, false)));
    }
}
