/*
 * Adapts the native login SDK reached through userPayment to the LoginManager interface. The
 * constructor starts SDK setup on a background thread, and mInit turns true only when that setup
 * reports success. signIn picks an SDK login type from the config and starts an async login. On
 * success it gives the caller a token and user id, then runs a second async query for linked
 * platforms and sends both to the backend through HttpHelper.thirdLogin. signOut, onResume and
 * onPause do nothing until mInit is true, and signIn fails with code 1002 until then.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import bolts.CancellationTokenSource;

import com.google.gson.Gson;
import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.DefaultLoginCallbackImpl;
import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.constants.ReportConstants;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.LoginManager;
import com.q1.sdk.abroad.util.LogUtils;
import com.simplesdk.base.SimpleCallback;
import com.simplesdk.base.userpayment.LOGIN_TYPE;
import com.simplesdk.base.userpayment.LoginResult;
import com.simplesdk.base.userpayment.PlatformAccountInfo;
import com.simplesdk.base.userpayment.SDKCallback;
import com.simplesdk.base.userpayment.State;
import com.simplesdk.base.userpayment.UserInfoResult;
import com.simplesdk.base.userpayment.UserPaymentInterface;
import com.simplesdk.simplenativeandroidsdk.SimpleNativeAndroidSDK;

import java.util.List;

public class SnLoginManagerImpl implements LoginManager {


    /**
     * Stays null when the class probe in init throws; otherwise it is assigned once, before the
     * init thread starts.
     */
    public UserPaymentInterface userPayment;
    /**
     * Set only from the sdkInit callback started in init, so it can still be false for a while
     * after the constructor returns.
     */
    public boolean mInit = false;

    /**
     * The instance can be used at once, but signIn reports 1002 until the background init
     * succeeds.
     */
    public SnLoginManagerImpl() {
        init();
    }

    @Override
    public void signIn(final LoginCallback callback) {
        Log.d("Q1Sdk","start signIn=====");

        try {
            // Map the configured login type to the SDK login type and the Q1 type codes
            LOGIN_TYPE sdkLoginType = LOGIN_TYPE.DEVICE;
            // Has no initializer and is assigned exactly once in each branch, which keeps it
            // effectively final so the anonymous callbacks below can capture it.
            int loginType;
            // Maps config login type 1 to Google Play, 2 to Facebook and anything else to device.
            // loginType goes to DefaultLoginCallbackImpl on the backend login and to
            // CallbackMgr on failure. For example, type 2 gives FACEBOOK and login type 2.
            switch (Q1Sdk.sharedInstance().getConfig().getLoginType()) {
                case 1:
                    sdkLoginType = LOGIN_TYPE.GOOGLE_PLAY;
                    loginType = 1;
                    break;
                case 2:
                    sdkLoginType = LOGIN_TYPE.FACEBOOK;
                    loginType = 2;
                    break;

                default:
                    sdkLoginType = LOGIN_TYPE.DEVICE;
                    loginType = 8;
                    break;
            }
            Log.d("Q1Sdk", "login_type is:" + loginType);
            // Fails fast rather than calling userPayment before sdkInit has been issued; the game hears it
            // like the other failures.
            if (!mInit) {
                Log.d("Q1Sdk","not init,not  signIn=====");
                // Code 1002 and the trailing 19 sent to CallbackMgr are the same on all three
                // failure paths of signIn: not initialised, null result and SDK failure.
                callback.onFailed(1002, "SnLoginManagerImpl:signIn, SnLoginManagerImpl not init");
                CallbackMgr.getInstance().onLoginFailed(1002,
                        "SnLoginManagerImpl:signIn, SnLoginManagerImpl not init", loginType, 19);
                return;
            }
            // Returns at once; the outcome arrives later through success or fail.
            userPayment.loginWithTypeAsync(sdkLoginType, new SDKCallback<LoginResult>() {
                @Override
                public void success(LoginResult loginResult) {
                    if (loginResult != null) {
                        LoginParams loginParams = new LoginParams();
                        loginParams.token = loginResult.getSessionToken();
                        // The numeric game account id becomes the string user id, for example
                        // 12345 becomes "12345", and that string is also sent to thirdLogin below.
                        loginParams.userId = String.valueOf(loginResult.getGameAccountId());
                        Log.d("Q1Sdk", " loginParams.userId =====" + loginParams.userId);

                        if (null != callback) {
                            // The caller is told of success before the backend login runs; the
                            // backend result goes to DefaultLoginCallbackImpl, not to this
                            // callback.
                            callback.onSucceed(loginParams);
                        }
                        ReportHelper.track("q1_login_suc", ParamsHelper.createParams("platform", ReportConstants.PLATFORM_SN));
                        LogUtils.d("snLoginManager.signIn onSucceed:" + loginParams.userId);
                        // Second async call, made only after a non-null login result, to find
                        // which platforms are linked to the account.
                        userPayment.getUserInfoAsync(new SDKCallback<UserInfoResult>() {

                            public void success(UserInfoResult userInfoResult) {
                                // Collects comma-separated bind codes: FACEBOOK gives 1,
                                // GOOGLE_PLAY gives 2 and DEVICE gives 16. These differ from
                                // loginType, where Google Play is 1 and Facebook is 2.
                                StringBuilder allBindTypes = new StringBuilder();
                                List<PlatformAccountInfo> loginInfo = userInfoResult.getLoginInfo();
                                for (PlatformAccountInfo accountInfo : loginInfo) {
                                    // Entries not linked, and platform names other than the three
                                    // below, add nothing.
                                    if (accountInfo.isHasLinked()) {
                                        String msg = new Gson().toJson(accountInfo);
                                        Log.d("Q1Sdk", " accountInfo msg: =====" + msg);
                                        if (accountInfo.getPlatform().equals("FACEBOOK")) {
                                            allBindTypes.append("1,");
                                        } else if (accountInfo.getPlatform().equals("GOOGLE_PLAY")) {
                                            allBindTypes.append("2,");
                                        } else if (accountInfo.getPlatform().equals("DEVICE")) {
                                            allBindTypes.append("16,");
                                        }
                                    }
                                }
                                // Drops the trailing comma. For example, linked FACEBOOK and
                                // DEVICE build "1,16," and this leaves "1,16". With no matches the
                                // builder is empty and stays "".
                                if (allBindTypes.length() > 0) {
                                    allBindTypes.deleteCharAt(allBindTypes.length() - 1);
                                }
                                Log.d("Q1Sdk", " query thired sdk bind type : =====" + allBindTypes);

                                // The fourth argument is the fixed "16" for every login type; the
                                // chosen type and the bind list travel in the
                                // DefaultLoginCallbackImpl instead.
                                HttpHelper.thirdLogin("Arena_Clash", loginParams.token, "16", loginParams.userId,
                                        new DefaultLoginCallbackImpl(loginType, allBindTypes.toString()), new CancellationTokenSource());

                            }

                            // A failed bind query is logged, and thirdLogin is sent without the
                            // linked platforms, as the caller already got onSucceed.
                            @Override
                            public void fail(State state) {
                                Log.d("Q1Sdk"," query thired sdk bind type : failed,state code:" + state.getCode() + ",state msg:" + state.getMsg());
                                HttpHelper.thirdLogin("Arena_Clash", loginParams.token, "16", loginParams.userId,
                                        new DefaultLoginCallbackImpl(loginType), new CancellationTokenSource());
                            }
                        });


                    } else {
                        // A null result from a successful call is handled as a failure, so the
                        // caller still gets exactly one outcome.
                        Log.d("Q1Sdk","loginResult is null =====");
                        if (null != callback) {
                            callback.onFailed(1002, "SnLoginManagerImpl:init:success, loginResult is null");
                        }
                        CallbackMgr.getInstance().onLoginFailed(1002,
                                "SnLoginManagerImpl:init:success, loginResult is null", loginType, 19);
                    }
                }

                @Override
                public void fail(State state) {
                    // Failure goes to both the caller and CallbackMgr, with the login type of
                    // the response.
                    if (null != callback) {
                        callback.onFailed(1002, state.getMsg());
                    }
                    CallbackMgr.getInstance().onLoginFailed(1002,
                            state.getMsg(), loginType, 19);
                    // Unlike the success event, the failure event also carries the SDK's message
                    // and code.
                    ReportHelper.track("q1_login_fail",
                            ReportHelper.getPropertiesMap(ReportConstants.PLATFORM_SN, state.getMsg(), state.getCode()));

                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the login is only printed, and neither the
            // callback nor CallbackMgr hears of it.
            e.printStackTrace();
        }
    }

    @Override
    public void signOut() {
        // Before init there is nothing to log out of, so the call is silently dropped.
        if (!mInit) {
            return;
        }
        try {
            LogUtils.e("SN signOut");
            userPayment.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity results are not passed on to the SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Probes for the SDK class first. If the probe throws, userPayment stays unset, mInit stays false and
     * only the failure event is reported.
     */
    private void init() {
        try {
            Class.forName("com.simplesdk.simplenativeandroidsdk.SimpleNativeAndroidSDK");
            userPayment = SimpleNativeAndroidSDK.getUserPaymentInterface();
        } catch (Exception e) {
            ReportHelper.track("sn_login_init_fail");
            return;
        }
        // sdkInit runs on a new thread so the constructor does not wait for it.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleCallback simpleCallback = new SimpleCallback() {
                    @Override
                    public void callback(boolean flag, String msg) {
                        // On false, mInit stays false and nothing retries, so the login calls stay
                        // disabled for the life of this instance.
                        if (flag) {
                            Log.d("Q1Sdk","sdk init success ======");
                            mInit = true;
                            ReportHelper.track("sn_login_init_suc");
                        } else {
                            Log.d("Q1Sdk","sdk init failed ======");
                            ReportHelper.track("sn_login_init_fail");
                        }
                    }
                };

                // Uses the activity held by Q1Sdk at the moment the thread runs.
                SimpleNativeAndroidSDK.sdkInit(Q1Sdk.sharedInstance().getActivity(), simpleCallback);
                // This may still print false if the SDK calls back after sdkInit returns.
                Log.d("Q1Sdk","mInit is======" + mInit);
            }
        });
        initThread.start();
    }

    /**
     * Lifecycle calls are forwarded to userPayment only after init.
     */
    public void onResume(Activity activity) {
        if (!mInit) {
            return;
        }
        try {
            userPayment.onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded the same way as onResume.
     */
    public void onPause(Activity activity) {
        if (!mInit) {
            return;
        }
        try {
            userPayment.onPause(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
