/*
 * Signs the player in through GameSdk when that class is present, which is detected once at
 * construction into mInit. signIn starts the SDK login and installs a listener. On success the
 * token and uid go to the caller and to HttpHelper.thirdLogin; on failure, code 1002 goes to the
 * caller and to CallbackMgr. Without GameSdk, signIn fails with 1002 and signOut, onResume and
 * onPause return early. Every SDK call sits in a try that only prints exceptions.
 */
package com.q1.sdk.abroad.manager.impl;

import android.content.Intent;
import android.util.Log;

import bolts.CancellationTokenSource;

import com.android.game.sdk.GameLoginListener;
import com.android.game.sdk.GameSdk;
import com.android.game.sdk.entity.User;
import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.DefaultLoginCallbackImpl;
import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.constants.ReportConstants;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.LoginManager;

import org.json.JSONObject;

public class ShenHunLoginManagerImpl implements LoginManager {

    /**
     * Set only by the constructor, and true only if the GameSdk class could be loaded.
     */
    public boolean mInit = false;

    public ShenHunLoginManagerImpl() {
        Log.d("Q1Sdk", "ShenHun LoginManagerImpl init  successed");
        try {
            // Class.forName also initializes GameSdk, and only ClassNotFoundException is caught,
            // so other load errors propagate out of the constructor.
            Class.forName("com.android.game.sdk.GameSdk");
            mInit = true;
            ReportHelper.track("sh_login_init_suc");
        } catch (ClassNotFoundException e) {
            ReportHelper.track("sh_login_init_fail");
        }
    }

    @Override
    public void signIn(final LoginCallback callback) {
        Log.d("Q1Sdk", "signIn ====");
        if (!mInit) {
            Log.d("Q1Sdk", "ShenHun not init,not  signIn=====");
            // Unlike the listener, this path calls callback without a null check, so signIn needs
            // a non-null callback when GameSdk is absent.
            callback.onFailed(1002, "ShenHunLoginManagerImpl:signIn, ShenHunLoginManagerImpl not init");
            // Same code and trailing arguments as the SDK failure path, so global listeners see
            // one shape for both.
            CallbackMgr.getInstance().onLoginFailed(1002,
                    "ShenHunLoginManagerImpl:signIn, ShenHunLoginManagerImpl not init", 10, 21);
            return;
        }
        try {
            GameSdk.startLogin();
            GameSdk.setGameLoginListener(new GameLoginListener() {
                public void onLoginSuccess(User user) {
                    Log.d("Q1Sdk", "ShenHun onLoginSuccess ====");
                    try {
                        LoginParams loginParams = new LoginParams();
                        loginParams.token = user.token;
                        loginParams.userId = user.uid;
                        Log.d("Q1Sdk", " loginParams.userId =====" + loginParams.userId);
                        // The callback runs before the thirdLogin request; an exception from
                        // either is caught below and also skips the success tracking.
                        if (callback != null) {
                            callback.onSucceed(loginParams);
                        }
                        // The token and uid come straight from the GameSdk user. "18" is the user
                        // type; 10 is the login type, also of the failure dispatch below.
                        HttpHelper.thirdLogin("SH000010001", user.token, "18",
                                user.uid, new DefaultLoginCallbackImpl(10, null),
                                new CancellationTokenSource());
                        ReportHelper.track("q1_login_suc",
                                ParamsHelper.createParams("platform", ReportConstants.PLATFORM_SH));
                    } catch (Exception e) {
                        Log.d("Q1Sdk", "ShenHun Exception ====" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                public void onLoginFail(JSONObject error) {
                    Log.d("Q1Sdk", "ShenHun onLoginFail ====");
                    if (callback != null) {
                        // The error JSON's string form is the message for the caller, the failure
                        // event and CallbackMgr alike.
                        callback.onFailed(1002, error.toString());
                    }
                    ReportHelper.track("q1_login_fail",
                            ReportHelper.getPropertiesMap(ReportConstants.PLATFORM_SH, error.toString(), 1));
                    CallbackMgr.getInstance().onLoginFailed(1002, error.toString(),
                            10, 21);
                }

                public void onLogout(int code) {
                    // A logout from the SDK is only logged; neither the caller nor CallbackMgr is
                    // told.
                    Log.d("Q1Sdk", "ShenHun onLogout ==== int is:" + code);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    @Override
    public void signOut() {
        if (!mInit) return;
        Log.d("Q1Sdk", "ShenHun signOut ====");
        try {
            // Called only when GameSdk is present; exceptions are printed and swallowed, as in
            // onResume and onPause below.
            GameSdk.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        if (!mInit) return;
        Log.d("Q1Sdk", "ShenHun onResume ====");
        try {
            GameSdk.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onPause() {
        if (!mInit) return;
        Log.d("Q1Sdk", "ShenHun onPause ====");
        try {
            GameSdk.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is forwarded to GameSdk here.
        Log.d("Q1Sdk", "ShenHun onActivityResult ====");      
    }

}
