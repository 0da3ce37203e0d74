/*
 * Logs in through Facebook and hands the access token and user id to a LoginCallback as
 * LoginParams. The constructor sets up only when the channel type is 0, the Facebook classes load
 * and a Facebook app id is configured; it then registers one callback on the Facebook
 * LoginManager. signIn either reuses a current, unexpired token at once or starts a Facebook
 * login. That login's result comes back through onActivityResult and the registered callback. In
 * both paths the email is fetched in the background and saved separately, so the LoginCallback may
 * fire before the email is stored.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.LoginManager;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FbLoginManagerImpl implements LoginManager {

    private CallbackManager mCallbackManager;
    private FacebookCallback<LoginResult> facebookCallback;
    private LoginCallback mCallback;
    private boolean mInit;

    public FbLoginManagerImpl() {
        // For any other channel type mInit stays false, so signIn fails and every other public
        // method does nothing.
        if (Q1Sdk.sharedInstance().getConfig().getChannelType() != 0) {
            // Facebook login is only set up for channel type 0
            return;
        }
        try {
            // Checks that the Facebook library is present before any Facebook type is used, so its
            // absence is reported instead of failing later.
            Class.forName("com.facebook.CallbackManager");
        } catch (ClassNotFoundException e) {
            mInit = false;
            ReportHelper.track("fb_login_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
            return;
        }

        // An empty app id from Q1Utils also leaves the manager not set up, and this is reported
        // with the message below.
        if (TextUtils.isEmpty(Q1Utils.facebookAppId())) {
            mInit = false;
            ReportHelper.track("fb_login_init_fail", ParamsHelper.createParams("msg", "Cannot config facebook id in AndroidManifest.xml or string.xml"));
            return;
        }
        mCallbackManager = CallbackManager.Factory.create();

        facebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.d("Facebook login success");

                // Results that arrive with no stored callback, no result or no token are dropped
                // without any report.
                if (mCallback == null) return;
                if (loginResult == null) return;

                AccessToken token = loginResult.getAccessToken();
                if (token == null) return;

                // The email request runs asynchronously and does not hold up the success callback
                // below.
                requestEmail(token);

                LoginParams loginParams = new LoginParams();
                loginParams.token = token.getToken();
                loginParams.userId = token.getUserId();
                mCallback.onSucceed(loginParams);
            }

            @Override
            public void onCancel() {
                LogUtils.d("Facebook login onCancel");
                // Cancel maps to code 1001 and error to code 1002; signIn also gives 1002 when the
                // manager is not set up.
                dispatchLoginFailed(1001, "Facebook login onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.d("Facebook login error" + error);
                dispatchLoginFailed(1002, error.getMessage());
            }
        };
        mInit = true;
        // Registering once here means every later login, from any signIn call, reports through
        // this one callback, which reads mCallback when the result arrives.
        com.facebook.login.LoginManager.getInstance().registerCallback(mCallbackManager, facebookCallback);

        ReportHelper.track("fb_login_init_suc");
    }

    private void requestEmail(AccessToken token) {
        // Asks the Graph API for id, name and email. A missing email or a null object throws
        // inside the try and is only logged.
        GraphRequest request = GraphRequest.newMeRequest(token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            AccountUtils.saveEmail(object.getString("email"));
                        } catch (Exception e) {
                            LogUtils.d("Facebook cannot get email");
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void signOut() {
        if (!mInit) {
            return;
        }
        // Signing out clears all of the app's WebView cookies, not only Facebook's, then clears
        // the current token, then logs out of the Facebook session.
        CookieManager.getInstance().removeAllCookie();
        AccessToken.setCurrentAccessToken(null);
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Override
    public void signIn(LoginCallback callback) {
        // Unlike the share manager, this manager still answers the callback when not set up, with
        // code 1002.
        if (!mInit) {
            callback.onFailed(1002, "FbLoginManagerImpl:signIn, FbLoginManagerImpl not init");
            return;
        }
        mCallback = callback;
        final Activity activity = Q1Sdk.sharedInstance().getActivity();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that is current and not expired is used directly, with no login screen and no
        // fb_launch_login report.
        if (accessToken != null && !accessToken.isExpired()) {
            requestEmail(accessToken);
            LoginParams loginParams = new LoginParams();
            loginParams.token = accessToken.getToken();
            loginParams.userId = accessToken.getUserId();
            mCallback.onSucceed(loginParams);
            return;
        }

        // The ArrayList copy is needed so that user_friends can be appended, since the list from
        // Arrays.asList has a fixed size.
        List<String> permissionNeeds = new ArrayList<>(Arrays.asList("email", "public_profile"));
        if (MetaUtils.getFB_FRIEND()) {
            permissionNeeds.add("user_friends");
        }

        ReportHelper.track("fb_launch_login");

        // No result is returned here; it comes back through the activity result that the host
        // passes to onActivityResult.
        com.facebook.login.LoginManager.getInstance().logIn(activity, permissionNeeds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mInit) {
            return;
        }
        if (mCallbackManager == null) return;
        // Unlike the share manager, every request code is passed on, and the CallbackManager
        // itself picks out the results it handles.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void dispatchLoginFailed(int code, String message) {
        // Failures that arrive before any signIn has stored a callback are dropped.
        if (mCallback == null) return;
        mCallback.onFailed(code, message);
    }

}
