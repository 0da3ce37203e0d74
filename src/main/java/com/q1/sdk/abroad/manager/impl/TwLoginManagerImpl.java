/*
 * Wraps TwPlatform so the Q1 SDK can sign in, switch and bind accounts, pay, and pass Activity
 * events through it. The constructor runs init. It sets up Facebook, debug mode, the recharge type
 * and permissions, then starts twInitSDK with one listener only once the start-up permissions are
 * granted. That listener drives everything else. A login result goes through onSucceed to
 * HttpHelper.thirdLogin, and pay results go both to the PaymentCallback that TwPayManageImpl
 * registers and to CallbackMgr. Binding, logout and switch events are reported to CallbackMgr,
 * with mUserInfo filled on login, cleared on logout and reused when a binding is reported.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import bolts.CancellationTokenSource;

import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.DefaultLoginCallbackImpl;
import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.constants.ReportConstants;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BindingResult;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.entity.UserInfo;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.LoginManager;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.tanwan.mobile.TwPlatform;
import com.tanwan.mobile.haiwai.FaceBookShareControl;
import com.tanwan.mobile.haiwai.TwCallBack;
import com.tanwan.mobile.net.status.TwUserInfo;
import com.tanwan.mobile.permission.PermissionApply;
import com.tanwan.mobile.permission.PermissionCallBack;
import com.tanwan.mobile.utils.ImageUtils;
import com.tanwan.mobile.utils.RechargeType;
import com.tanwan.mobile.utils.UtilCom;

/**
 * Bridges the Q1 login and payment flow to TwPlatform and also serves as its own LoginCallback.
 * Until mInit is set, signIn fails, onRequestPermissionsResult is still forwarded and every other
 * public entry point is a no-op.
 */
public class TwLoginManagerImpl implements LoginManager, LoginCallback {
    /**
     * This becomes true inside the onInitResult callback, or at once when TwPlatform already
     * reports isAPPinit when init() runs (twInitSDK is then skipped).
     */
    private boolean mInit = false;
    private UserInfo mUserInfo;
    /**
     * Set only by setPaymentCallback, which TwPayManageImpl.pay calls before each payment; nothing
     * here clears it, so the last registered callback also receives later pay results.
     */
    private PaymentCallback mPaymentCallback;

    public TwLoginManagerImpl() {
        init();
    }

    @Override
    public void signIn(LoginCallback callback) {
        // signIn reports failure when not initialised, or when TwPlatform has not finished its own
        // init.
        if(!mInit) {
            // Code 1002 is used for both not-initialised cases and for a login result without a
            // token.
            onFailed(1002, "TwLoginManagerImpl:signIn, TwLoginManagerImpl not init");
            return;
        }

        // With channel type 3 the chooser opens with true, while onSwitchAccount passes false; any
        // other channel marks login type 9 and goes straight to gameLogin. The outcome arrives
        // later in the listener's onLoginResult, not here.
        if (TwPlatform.getInstance().isAPPinit) {
            if (Q1Sdk.sharedInstance().getConfig().getChannelType() == 3) {
                TwPlatform.getInstance().chooselogin(Q1Sdk.sharedInstance().getActivity(), true);
            } else {
                Q1Sdk.sharedInstance().setLoginType(9);
                TwPlatform.getInstance().gameLogin(Q1Sdk.sharedInstance().getActivity());
            }
        } else {
            onFailed(1002, "TwLoginManagerImpl:signIn, TwPlatform not init");
        }
    }

    @Override
    public void signOut() {
        if(!mInit)return;
        Log.e("Q1SDK", "signOut()");
        TwPlatform.getInstance().twLogout(Q1Sdk.sharedInstance().getActivity());
    }

    public void switchAccount() {
        if(!mInit)return;
        Log.e("Q1SDK", "switchAccount()");
        // Delegates to switchAccount(Activity) with the SDK's current activity, which checks mInit
        // again.
        switchAccount(Q1Sdk.sharedInstance().getActivity());
    }

    /**
     * Class.forName throws ClassNotFoundException when TwPlatform is absent; the catch then
     * records tw_login_init_fail and mInit stays false. The success event is recorded as soon as
     * these setup calls return without throwing, before onPCBResult or onInitResult run.
     */
    private void init() {
        try {
            Class.forName("com.tanwan.mobile.TwPlatform");
            Activity activity = Q1Sdk.sharedInstance().getActivity();
            TwPlatform.getInstance().twInitFacebook(activity);
            UtilCom.setIsDebug(Q1Sdk.sharedInstance().isDebug());
            RechargeType.setType(RechargeType.GOOGLE_TYPE);
            PermissionApply.getInstance().initPermission();
            PermissionApply.getInstance().checkStartMustPermission(activity, new PermissionCallBack.PermissionCallBackListener() {
                @Override
                public void onPCBResult(boolean granted) {
                    // When permissions are denied nothing happens here, so mInit stays false and
                    // every guarded method keeps returning early.
                    if (granted) {
                        if (!TwPlatform.getInstance().isAPPinit) {
                            TwPlatform.getInstance().twInitSDK(Q1Sdk.sharedInstance().getActivity(), new TwCallBack.TwCallBackListener() {
                                @Override
                                public void onInitResult(boolean success) {
                                    Log.e("Q1SDK", "init success=" + success);
                                    // This is set whatever success is, so a failed init still unlocks
                                    // every guarded method.
                                    mInit = true;
                                }

                                @Override
                                public void onLoginResult(TwUserInfo userInfo) {
                                    //校验
                                    if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
                                        Log.e("Q1SDK", "onLoginResult()");
                                        onFailed(1002, "TwLoginManagerImpl:init:onLoginResult, userInfo or userInfo.getToken() is null");
                                        return;
                                    }

                                    // mUserInfo is filled before onSucceed so that a later
                                    // onBindResult can attach the logged-in user; the SDK token is
                                    // stored as the refresh token.
                                    mUserInfo = new UserInfo();
                                    mUserInfo.setRefreshToken(userInfo.getToken());
                                    mUserInfo.setUserId(userInfo.getUid());
                                    LoginParams params = new LoginParams();
                                    params.token = userInfo.getToken();
                                    params.userId = userInfo.getUid();
                                    //授权码
                                    params.authorizationCode = userInfo.getUpgrade();
                                    //回调
                                    onSucceed(params);

                                    Log.e("Q1SDK", "stringKeyForValue = " + ImageUtils.getStringKeyForValue(Q1Sdk.sharedInstance().getActivity(), "tanwan_account"));
                                    Log.e("Q1SDK", "userInfo uid = " + userInfo.getUid());
                                }

                                @Override
                                public void onLogoutResult() {
                                    Log.e("Q1SDK", "onLogoutResult()");
                                    Log.e("Q1SDK", "demo logout");
                                    // After this, a binding report carries a fresh UserInfo that
                                    // has only the user type list set.
                                    if (mUserInfo != null) {
                                        mUserInfo = null;
                                    }
                                }

                                @Override
                                public void onAccountUpgrade(TwUserInfo userInfo) {
                                    // Only logs; userInfo is dereferenced without a null check, so
                                    // the SDK must pass a non-null value here.
                                    final String uid = userInfo.getUid();
                                    Log.d("Q1SDK", userInfo.getWhiteListFlag() + " uid=" + uid);
                                }

                                @Override
                                public void onSwitchAccount() {
                                    // Only channel type 3 reopens the chooser and reports switch
                                    // code 1003 to CallbackMgr; other channels only log a warning
                                    // and the game hears nothing.
                                    if (Q1Sdk.sharedInstance().getConfig().getChannelType() == 3) {
                                        TwPlatform.getInstance().chooselogin(Q1Sdk.sharedInstance().getActivity(), false);
                                        onSwitch(1003, "TwLoginManagerImpl:init:onSwitchAccount, do SwitchAccount");
                                        LogUtils.d("TwLoginManagerImpl:init:onSwitchAccount");
                                    } else {
                                        LogUtils.w("TwLoginManagerImpl:init:onSwitchAccount, ChannelType is not 3");
                                    }
                                }

                                @Override
                                public void onPayResult(int resultCode, String msg) {
                                    Log.d("Q1SDK", "result Code = " + resultCode);
                                    // -63 goes to success and -61 to cancel. Every other code, for
                                    // example -70, goes to failure, with that code written into
                                    // the message.
                                    switch (resultCode) {
                                        case -63:
                                            Log.d("Q1SDK", "贪玩 支付成功");
                                            onPaySuccess(resultCode, msg);
                                            break;
                                        case -61:
                                            onPayCancel(resultCode, msg);
                                            Log.d("Q1SDK", "贪玩 支付取消");
                                            break;
                                        default:
                                            Log.d("Q1SDK", "贪玩 支付失败");
                                            onPayFail(resultCode, msg);
                                            break;
                                    }
                                }

                                @Override
                                public void onBindResult(String msg) {
                                    Log.d("Q1SDK", "onBindResult result  = " + msg);
                                    // Only the exact string "1" is reported; any other value,
                                    // including empty or null, is only logged.
                                    if (!TextUtils.isEmpty(msg) && msg.equals("1")) {
                                        BindingResult bindingResult = new BindingResult();
                                        if (mUserInfo != null) {
                                            mUserInfo.setUserTypeList(msg);
                                            bindingResult.setUserInfo(mUserInfo);
                                        } else {
                                            UserInfo info = new UserInfo();
                                            info.setUserTypeList(msg);
                                            bindingResult.setUserInfo(info);
                                        }
                                        bindingResult.setResult(0);
                                        CallbackMgr.getInstance().onBindingResult(bindingResult);
                                    }
                                }
                            });
                        } else {
                            // TwPlatform was already initialised, so this instance registers no
                            // listener of its own and only unlocks its guarded methods.
                            mInit = true;
                        }
                    }
                }
            });
            ReportHelper.track("tw_login_init_suc");
        } catch (Exception e) {
            Log.e("AW", "ignored:" + e.getMessage());
            ReportHelper.track("tw_login_init_fail");
        }
    }

    public void unBind() {
        if(!mInit)return;
        TwPlatform.getInstance().unBind(Q1Sdk.sharedInstance().getActivity());
    }

    public void switchGoogleAccount() {
        if(!mInit)return;
        TwPlatform.getInstance().switchGoogleAccount(Q1Sdk.sharedInstance().getActivity());
    }

    public void switchFacebookAccount() {
        if(!mInit)return;
        TwPlatform.getInstance().switchFacebookAccount(Q1Sdk.sharedInstance().getActivity());
    }

    public void switchTouristsAccount() {
        if(!mInit)return;
        // Uses the same login type 9 as the non-channel-3 path in signIn.
        Q1Sdk.sharedInstance().setLoginType(9);
        TwPlatform.getInstance().switchTouristsAccount(Q1Sdk.sharedInstance().getActivity());
    }

    public void bindGoogle() {
        if(!mInit)return;
        TwPlatform.getInstance().bindGoogle(Q1Sdk.sharedInstance().getActivity());
    }

    public void bindFaceBook() {
        if(!mInit)return;
        TwPlatform.getInstance().bindFaceBook(Q1Sdk.sharedInstance().getActivity());
    }

    /**
     * Lifecycle calls are forwarded only after init; before that TwPlatform receives none of them.
     */
    public void onResume(Activity activity) {
        if(!mInit)return;
        TwPlatform.getInstance().twOnResume(activity);
    }

    public void onPause(Activity activity) {
        if(!mInit)return;
        TwPlatform.getInstance().twOnPause(activity);
    }

    public void onDestroy(Activity activity) {
        if(!mInit)return;
        TwPlatform.getInstance().twOnDestroy(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded before init too: twInitSDK waits for the start-up permissions' answer.
        PermissionApply.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!mInit)return;
        // An activity result that arrives before init is dropped.
        TwPlatform.getInstance().twOnActivityResult(requestCode, resultCode, data);
    }

    public void showUserCenter(Activity activity) {
        if(!mInit)return;
        TwPlatform.getInstance().showUserCenter(activity);
    }

    public void showCustomerService(Activity activity) {
        if(!mInit)return;
        TwPlatform.getInstance().showCustomerService(activity);
    }

    public void switchAccount(Activity activity) {
        if(!mInit)return;
        TwPlatform.getInstance().switchAccount(activity);
    }

    public void shareLink(Activity activity, String contentUrl, String contentTitle, String contentDescription) {
        if(!mInit)return;
        // Sharing goes through FaceBookShareControl rather than TwPlatform but is guarded by the
        // same flag.
        FaceBookShareControl.getInstance().sharelink(activity, contentUrl, contentTitle, contentDescription);
    }

    public void setPaymentCallback(PaymentCallback callback) {
        // Before init the new callback is dropped and any earlier one stays, so pay results then
        // reach only CallbackMgr and that earlier callback.
        if(!mInit)return;
        mPaymentCallback = callback;
    }

    @Override
    public void onSucceed(LoginParams params) {
        ReportHelper.track("q1_login_suc", ParamsHelper.createParams("platform", ReportConstants.PLATFORM_TW));
        LogUtils.d("twLoginManager.signIn onSucceed:" + params.userId);
        // Reached from onLoginResult after the token check. channel starts as "17" and becomes "1"
        // only when authorizationCode is exactly "1"; for example "0" or null keeps "17". channel
        // goes only to DefaultLoginCallbackImpl, while thirdLogin always receives "17" together
        // with the app id, token and user id.
        int loginType = Q1Sdk.sharedInstance().getConfig().getLoginType();
        String channel = "17";
        if (!TextUtils.isEmpty(params.authorizationCode) && params.authorizationCode.equals("1")) {
            channel = params.authorizationCode;
        }
        HttpHelper.thirdLogin(
                MetaUtils.twAppId(),
                params.token,
                "17",
                params.userId,
                new DefaultLoginCallbackImpl(loginType, channel),
                new CancellationTokenSource());
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        // Each call records q1_login_fail with the message and code, then notifies CallbackMgr,
        // which is how the game learns of the failure.
        LogUtils.d("twLoginManager.signIn onFailed:errorCode=" + errorCode);
        ReportHelper.track("q1_login_fail", ReportHelper.getPropertiesMap(ReportConstants.PLATFORM_TW, msg, errorCode));

        CallbackMgr.getInstance().onLoginFailed(errorCode, msg, 9, 20);
    }

    private void onSwitch(int errorCode, String msg) {
        CallbackMgr.getInstance().onSwitch(errorCode, msg, 9);
    }

    private void onPaySuccess(int resultCode, String msg) {
        // Every payment report here carries pay type 11. Success uses result 0, and an empty
        // message is replaced by a default text before anything is sent. The registered
        // PaymentCallback is told first, then CallbackMgr.
        if (TextUtils.isEmpty(msg)) {
            msg = "TanWan pay successful";
        }
        if (mPaymentCallback != null) mPaymentCallback.onSucceed();
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setPayType(11);
        paymentResult.setResult(0);
        paymentResult.setMessage(msg);
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }

    private void onPayFail(int resultCode, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "TanWan pay fail.";
        }
        // Example: code -70 with message "timeout" gives "code:-70 msg:timeout", with 2001 as both
        // the callback's error code and the reported result.
        if (mPaymentCallback != null) mPaymentCallback.onFailed(2001, "code:" + resultCode + " msg:" + msg);
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setPayType(11);
        paymentResult.setResult(2001);
        paymentResult.setMessage("code:" + resultCode + " msg:" + msg );
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }

    private void onPayCancel(int resultCode, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "User pay cancel";
        }
        // Cancel shares result 2001 with failure in the CallbackMgr report, so only the
        // PaymentCallback's onCancel and the message tell the two apart.
        if (mPaymentCallback != null) mPaymentCallback.onCancel();
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setPayType(11);
        paymentResult.setResult(2001);
        paymentResult.setMessage(msg);
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }
}
