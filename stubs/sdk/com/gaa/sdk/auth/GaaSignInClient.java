/* Stand-in for ONE store sign-in (com.gaa.sdk.auth): the sign-in and the update/install flows both finish
 * successfully (code 0), on the main looper. */
package com.gaa.sdk.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.gaa.sdk.base.ResultListener;

public class GaaSignInClient {

    private GaaSignInClient() {
    }

    public static GaaSignInClient getClient(Activity activity) {
        return new GaaSignInClient();
    }

    public void launchSignInFlow(Activity activity, final OnAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(new SignInResult(0, "ok"));
            }
        });
    }

    public void launchUpdateOrInstallFlow(Activity activity, final ResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(0, "ok");
            }
        });
    }
}
