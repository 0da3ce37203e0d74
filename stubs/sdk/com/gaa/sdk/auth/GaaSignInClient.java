/* Stand-in for ONE store sign-in (com.gaa.sdk.auth): the user is signed in unless a test signed them out; the
 * sign-in flow signs the user in unless a test made the user dismiss it; the update/install flow finishes
 * successfully (code 0). Results come on the main looper. */
package com.gaa.sdk.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.gaa.sdk.base.ResultListener;

public class GaaSignInClient {

    private static boolean signedIn = true;
    private static boolean nextSignInDismissed;
    private static int signInFlows;

    /** Test hook: the user is signed out; the store then answers "login needed" until a sign-in flow succeeds. */
    public static void signOut() {
        signedIn = false;
    }

    /** Test hook: the user dismisses the next sign-in prompt; it is reset by that flow. */
    public static void setNextSignInDismissed(boolean dismissed) {
        nextSignInDismissed = dismissed;
    }

    /** Test hook: the sign-in flows launched since the last reset. */
    public static int signInFlows() {
        return signInFlows;
    }

    /** Test hook: signed in, nothing dismissed, no flow counted. */
    public static void reset() {
        signedIn = true;
        nextSignInDismissed = false;
        signInFlows = 0;
    }

    /** Whether the user is signed in; the store's client reads it when it connects. */
    public static boolean isSignedIn() {
        return signedIn;
    }

    private GaaSignInClient() {
    }

    public static GaaSignInClient getClient(Activity activity) {
        return new GaaSignInClient();
    }

    public void launchSignInFlow(Activity activity, final OnAuthListener listener) {
        signInFlows++;
        final boolean dismissed = nextSignInDismissed;
        nextSignInDismissed = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dismissed) {
                    listener.onResponse(new SignInResult(1, "user canceled"));
                    return;
                }
                signedIn = true;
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
