/* Stand-in for Google Play services identity (com.google.android.gms.auth.api.identity): hands out the One Tap client. */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {

    private Identity() {
    }

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }
}
