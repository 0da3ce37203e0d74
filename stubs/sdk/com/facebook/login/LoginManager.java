/* Stand-in for the Facebook Android SDK (com.facebook.login): signs in a local account (name and email set by a
 * test, "Player" / "player@example.com" otherwise). logIn starts the login screen for request code 64206; when the
 * host forwards that result to a CallbackManager, the registered callback gets an AccessToken whose user id is
 * derived from the app id (string facebook_app_id) and the account, and whose token from those and the permissions.
 * RESULT_CANCELED, or a test's own call, cancels or fails the next login. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {

    private static final int REQUEST_CODE_LOGIN = 64206;
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final String DEFAULT_NAME = "Player";
    private static final String DEFAULT_EMAIL = "player@example.com";
    private static final LoginManager INSTANCE = new LoginManager();

    private static String accountName = DEFAULT_NAME;
    private static String accountEmail = DEFAULT_EMAIL;
    private static boolean nextCancel;
    private static String nextError;

    private String pendingAppId;
    private ArrayList<String> pendingPermissions;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the local account later logins sign in; null restores the default. */
    public static void setAccount(String name, String email) {
        accountName = name != null ? name : DEFAULT_NAME;
        accountEmail = email != null ? email : DEFAULT_EMAIL;
    }

    /** Test hook: the next login result is a cancel; reset after use. */
    public static void setNextCancel() {
        nextCancel = true;
    }

    /** Test hook: the next login result is an error with this message; reset after use. */
    public static void setNextError(String message) {
        nextError = message;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogIn(resultCode, callback);
            }
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        int appIdRes = activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName());
        pendingAppId = appIdRes == 0 ? "" : activity.getString(appIdRes);
        pendingPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putExtra("app_id", pendingAppId)
                .putStringArrayListExtra("permissions", pendingPermissions), REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        // Only clears the current token, whereas Facebook's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean finishLogIn(int resultCode, FacebookCallback<LoginResult> callback) {
        if (pendingPermissions == null) return false;
        String appId = pendingAppId;
        ArrayList<String> permissions = pendingPermissions;
        pendingAppId = null;
        pendingPermissions = null;
        boolean cancel = nextCancel;
        String error = nextError;
        nextCancel = false;
        nextError = null;
        if (callback == null) return true;
        if (error != null) {
            callback.onError(new FacebookException(error));
            return true;
        }
        if (cancel || resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        // Ids and token are computed locally with no request to Facebook, so the same app id and
        // email always give the same user id.
        String userId = String.valueOf(derive(appId + ":" + accountEmail).getMostSignificantBits() & Long.MAX_VALUE);
        String token = "EAA" + derive(appId + ":" + userId + ":" + permissions).toString().replace("-", "");
        // Every requested permission counts as granted. With Facebook, the user may decline some,
        // and those then stay out of the token's permissions.
        AccessToken accessToken = new AccessToken(token, userId, permissions,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), accountName, accountEmail);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }

    private static UUID derive(String input) {
        return UUID.nameUUIDFromBytes(input.getBytes(StandardCharsets.UTF_8));
    }
}
