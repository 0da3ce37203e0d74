/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): the classic sign-in client.
 * Its sign-in Intent carries the client id, the local account and the email request; the host starts it for a
 * result and hands the returned data to GoogleSignIn.getSignedInAccountFromIntent. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CLIENT_ID = "stand_in.client_id";
    static final String EXTRA_ACCOUNT = "stand_in.account";
    static final String EXTRA_REQUEST_EMAIL = "stand_in.request_email";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_CLIENT_ID, options.serverClientId)
                .putExtra(EXTRA_ACCOUNT, GoogleSignIn.accountEmail)
                .putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
        GoogleSignIn.lastSignInIntent = new Intent(intent);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignInIntent = null;
        return Task.forResult(null);
    }
}
