/*
 * Connects this SDK's LoginManager contract to the external happyhour mobile SDK through its API
 * singleton. The constructor runs init, which initialises that SDK and requests start-up
 * permissions. Once permissions are granted, init registers one HhCallBackListener that receives
 * every login, logout, switch, pay and bind event. signIn only opens the external login screen.
 * The result comes back later through that listener into onSucceed or onFailed, which pass it on
 * to a server-side third-party login or to CallbackMgr. Pay outcomes reach the callback stored by
 * setPaymentCallback, so that callback must be set before a payment completes.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import bolts.CancellationTokenSource;

import com.happyhour.mobilesdk.API;
import com.happyhour.mobilesdk.haiwai.HhCallBack;
import com.happyhour.mobilesdk.net.status.TwUserInfo;
import com.happyhour.mobilesdk.permission.PermissionApply;
import com.happyhour.mobilesdk.permission.PermissionCallBack;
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

/**
 * Implements LoginCallback itself so the listener can route login results through its own
 * onSucceed and onFailed. The callback passed to signIn is never stored or called.
 */
public class TwV3LoginManagerImpl implements LoginManager , LoginCallback {

    /**
     * TwV3PayMangeImpl.pay sets this before each purchase, and the three pay result handlers read
     * it. While it is null, only CallbackMgr hears the pay outcome.
     */
    private PaymentCallback mPaymentCallback;
    /**
     * Holds the session token and user id from the latest accepted login. onLogoutResult clears
     * it, and onBindResult reuses it so the bind result carries the logged-in user when there is
     * one.
     */
    private UserInfo mUserInfo;
    /**
     * Every public entry point returns early while this is false. It is set at the end of init
     * when nothing threw, and again inside onInitResult.
     */
    private boolean mInit = false;

    public TwV3LoginManagerImpl() {
        init();
    }

    @Override
    public void signIn(LoginCallback callback) {
        LogUtils.d("TwV3LoginManagerImpl:signIn, do signIn") ;
        // A failure in init, for example the external SDK class being absent, leaves mInit false,
        // so the login fails at once with code 1002 through this class's own onFailed.
        if(!mInit){
            onFailed(1002, "TwV3LoginManagerImpl:signIn, TwV3LoginManagerImpl not init");
            return;
        }

        /**登录之前判断是否已经调用sdk初始化方法*/
        if(!API.getInstance().isAPPinit){
            onFailed(1002, "TwV3LoginManagerImpl:signIn, API not init");
            return;
        }

        // Only channel type 7 launches the external login. For any other channel the method
        // returns without reporting success or failure.
        int channelType = Q1Sdk.sharedInstance().getConfig().getChannelType();
        if (channelType == 7) {
            // Records login type 12 before launching. The login outcome does not come from this
            // call; it arrives later through the listener's onLoginResult.
            Q1Sdk.sharedInstance().setLoginType(12);
            LogUtils.d("TwV3LoginManagerImpl:signIn, do API.getInstance().gameLogin()") ;
            API.getInstance().gameLogin(Q1Sdk.sharedInstance().getActivity());
        }
    }

    @Override
    public void signOut() {
        if(!mInit){
           return;
        }
        LogUtils.d("TwV3LoginManagerImpl:signOut, do API.getInstance().twLogout()") ;
        // Completion is reported back through onLogoutResult, which drops the stored mUserInfo.
        API.getInstance().twLogout(Q1Sdk.sharedInstance().getActivity());
    }

    public void switchAccount() {
        if(!mInit){
            return;
        }
        LogUtils.d("TwV3LoginManagerImpl:switchAccount, do API.getInstance().switchAccount()");
        // Opens the external account page. If the user switches account there, the listener's
        // onSwitchAccount takes over.
        API.getInstance().launchAccountPage(Q1Sdk.sharedInstance().getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!mInit){
            return;
        }
        // The host activity has to forward its results here so the external SDK receives the
        // results of activities it launched.
        API.getInstance().twOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs once from the constructor. Class.forName throws ClassNotFoundException when the
     * external SDK is not on the classpath, and the catch turns that into a warning and a
     * tw_v3_login_init_fail report, with mInit left false.
     */
    private void init(){
        try {
            Class.forName("com.happyhour.mobilesdk.API");
            Activity activity = Q1Sdk.sharedInstance().getActivity();
            /**初始facebook sdk*/
            API.getInstance().hhInitFacebook(activity);

            /**第一步申请权限*/
            PermissionApply.getInstance().initPermission();
            // The permission check completes asynchronously, so the SDK init and listener
            // registration inside it run after the statements below have already executed.
            PermissionApply.getInstance().checkStartMustPermission(activity, new PermissionCallBack.PermissionCallBackListener() {
                @Override
                public void onPCBResult(boolean granted) {
                    // When permissions are denied, or the external SDK already reports itself
                    // initialised, hhInitSDK is not called and this listener is never registered.
                    if (granted && !API.getInstance().isAPPinit) {
                        /**第二步初始化*/
                        API.getInstance().hhInitSDK(Q1Sdk.sharedInstance().getActivity(), new HhCallBack.HhCallBackListener() {
                            @Override
                            public void onInitResult(boolean success) {
                                LogUtils.d("TwV3LoginManagerImpl:init:onInitResult, init success=" + success);
                                mInit = true;
                            }

                            @Override
                            public void onLoginResult(TwUserInfo userInfo) {
                                LogUtils.d("TwV3LoginManagerImpl:init:onLoginResult");
                                // A login counts only with a non-null user and a non-empty token.
                                // For example, a result whose token is "" takes the failure path
                                // with code 1002.
                                if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                                    mUserInfo = new UserInfo();
                                    mUserInfo.setSession(userInfo.getToken());
                                    mUserInfo.setUserId(userInfo.getUid());

                                    LoginParams loginParams = new LoginParams();
                                    loginParams.token = userInfo.getToken();
                                    loginParams.userId = userInfo.getUid();
                                    // The upgrade flag travels as authorizationCode, and onSucceed
                                    // checks it for the value "1" when choosing the user type.
                                    loginParams.authorizationCode = userInfo.getUpgrade();
                                    // Calls this class's own onSucceed, which exchanges the
                                    // external token with the server. mUserInfo is filled first so
                                    // a later bind result can refer to this user.
                                    onSucceed(loginParams);
                                    LogUtils.d("TwV3LoginManagerImpl:init:onLoginResult, uid = " + userInfo.getUid());
                                } else {
                                    LogUtils.d("TwV3LoginManagerImpl:init:onLoginResult, userInfo or token is null");
                                    onFailed(1002, "TwV3LoginManagerImpl:init:onLoginResult, userInfo or userInfo.getToken() is null");
                                }
                            }

                            @Override
                            public void onLogoutResult() {
                                LogUtils.d("TwV3LoginManagerImpl:init:onLogoutResult");
                                if (mUserInfo != null) {
                                    mUserInfo = null;
                                }
                            }

                            @Override
                            public void onAccountUpgrade(TwUserInfo userInfo) {
                                LogUtils.d("TwV3LoginManagerImpl:init:onAccountUpgrade, " + userInfo.getWhiteListFlag() +
                                        " uid = " + userInfo.getUid());
                            }

                            @Override
                            public void onSwitchAccount() {
                                LogUtils.d("TwV3LoginManagerImpl:init:onSwitchAccount");
                                int channelType = Q1Sdk.sharedInstance().getConfig().getChannelType();
                                if (channelType == 7) {
                                    // Reopens the external login chooser, then tells CallbackMgr
                                    // about the switch with code 1003. The new account's login
                                    // arrives later through onLoginResult.
                                    API.getInstance().chooselogin(activity, false);
                                    onSwitch(1003,
                                            "TwV3LoginManagerImpl:init:onSwitchAccount, do SwitchAccount");
                                    LogUtils.d("TwV3LoginManagerImpl:init:onSwitchAccount");
                                } else {
                                    LogUtils.w("TwV3LoginManagerImpl:init:onSwitchAccount, ChannelType is not 7");
                                }
                            }
                            @Override
                            public void onPayResult(int payResultCode) {
                                /**支付回调,
                                 * -63,支付成功
                                 * -62,支付失败
                                 * -61,支付取消
                                 * */
                                LogUtils.d("TwV3LoginManagerImpl:init:onPayResult , result Code = " + payResultCode);
                                // Any code other than the three listed above is ignored, and no
                                // callback fires for it.
                                if (payResultCode == -63) { //支付成功
                                    LogUtils.d("TwV3LoginManagerImpl:init:onPayResult , 贪玩v3 支付成功");
                                    onPaySuccess();

                                } else if (payResultCode == -62) { //支付失败
                                    LogUtils.d("TwV3LoginManagerImpl:init:onPayResult , 贪玩v3 支付失败");
                                    onPayFail();
                                } else if (payResultCode == -61) { //支付取消
                                    onPayCancel();
                                    LogUtils.d("TwV3LoginManagerImpl:init:onPayResult , 贪玩v3 支付取消");
                                }
                            }

                            @Override
                            public void onBindResult(String bindResult) {
                                /**
                                 * 绑定账号的结果
                                 */
                                LogUtils.d("TwV3LoginManagerImpl:init:onBindResult , result  = " + bindResult);
                                // Only a result of exactly "1" is reported. TextUtils.isEmpty also
                                // covers null, so empty, null or other values produce no binding
                                // callback.
                                if(!TextUtils.isEmpty(bindResult) && bindResult.equals("1")) {
                                    BindingResult result = new BindingResult();
                                    if (null != mUserInfo) {
                                        mUserInfo.setUserTypeList(bindResult);
                                        result.setUserInfo(mUserInfo);
                                    } else {
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setUserTypeList(bindResult);
                                        result.setUserInfo(userInfo);
                                    }
                                    result.setResult(0);
                                    CallbackMgr.getInstance().onBindingResult(result);
                                }
                            }
                        });
                    }
                }
            });

            // This report and the mInit assignment below run right after the permission request
            // starts, without waiting for the permission or SDK init outcomes.
            ReportHelper.track("tw_v3_login_init_suc");

            //调用这行代码打开实名认证的极简接口
            API.getInstance().openRealNameFloatView(true);
            mInit = true;

        }catch (Exception e){
            // Catches only Exception. An Error thrown while loading the external SDK would
            // propagate out of the constructor.
            LogUtils.w("TwV3LoginManagerImpl:init , ignored msg:" + e.getMessage());
            ReportHelper.track("tw_v3_login_init_fail");
        }
    }

    /**
     * onResume, onPause and onDestroy are lifecycle hooks the host activity must forward, and each
     * one does nothing until mInit is true.
     */
    public void onResume(Activity activity){
        if(!mInit){
            return;
        }
        API.getInstance().twOnResume(activity);
    }

    public void onPause(Activity activity){
        if(!mInit){
            return;
        }
        API.getInstance().twOnPause(activity);
    }

    public void onDestroy(Activity activity){
        if(!mInit){
            return;
        }
        API.getInstance().twOnDestroy(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(!mInit){
            return;
        }
        // Must be forwarded so that PermissionApply can complete the start-up permission check
        // begun in init and invoke its listener.
        PermissionApply.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void showUserCenter(Activity activity){
        if(!mInit){
            return;
        }
        /**显示用户中心*/
        API.getInstance().showUserCenter(activity);
    }

    public void showCustomerService(Activity activity){
        if(!mInit){
            return;
        }
        /**打开客服*/
        API.getInstance().showCustomerService(activity);
    }

    public void shareLink(Activity activity, String title, String desc, String url){
        if(!mInit){
            return;
        }
        /**分享链接*/
        API.getInstance().sharelink(activity, title, desc, url);
    }

    /**
     * Called from TwV3PayMangeImpl.pay. While mInit is false the callback is not stored, and pay
     * results then reach only CallbackMgr.
     */
    public void setPaymentCallback(PaymentCallback paymentCallback) {
        if(!mInit){
            return;
        }
        mPaymentCallback = paymentCallback;
    }

    @Override
    public void onSucceed(LoginParams loginParams) {
        // Reports the login, then exchanges the external token for a session through
        // HttpHelper.thirdLogin. DefaultLoginCallbackImpl receives the server reply, together with
        // the configured login type and the chosen userType.
        ReportHelper.track("q1_login_suc", ParamsHelper.createParams("platform", ReportConstants.PLATFORM_TW_V3));
        LogUtils.d("TwV3LoginManagerImpl:onSucceed, userId = " + loginParams.userId);
        int loginType = Q1Sdk.sharedInstance().getConfig().getLoginType();
        // userType starts as "21" and becomes "1" only when the upgrade flag is exactly "1". For
        // example, an authorizationCode of "0" or null keeps "21".
        String userType = "21";
        String authorizationCode  = loginParams.authorizationCode;
        if (!TextUtils.isEmpty(authorizationCode) && authorizationCode.equals("1")){
            userType = authorizationCode;
        }
        // A new CancellationTokenSource is created for each call and not kept, so nothing in this
        // class cancels the request.
        HttpHelper.thirdLogin(MetaUtils.twV3AppId(), loginParams.token, "21",
                loginParams.userId, new DefaultLoginCallbackImpl(loginType, userType), new CancellationTokenSource());
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        LogUtils.d("TwV3LoginManagerImpl:onFailed, errorCode = " + errorCode);
        ReportHelper.track("q1_login_fail",
                ReportHelper.getPropertiesMap(ReportConstants.PLATFORM_TW_V3, errorMsg, errorCode));
        // Reports the failure first, then forwards it to CallbackMgr with login type 12 and the
        // extra value 23.
        CallbackMgr.getInstance().onLoginFailed(errorCode, errorMsg, 12, 23);
    }

    private void onSwitch(int errorCode, String errorMsg) {
        CallbackMgr.getInstance().onSwitch(errorCode, errorMsg, 12);
    }

    /**
     * Each pay handler first notifies the per-purchase callback if one is set, then always posts a
     * PaymentResult with pay type 13 to CallbackMgr. Success uses result 0.
     */
    private void onPaySuccess() {
        if(mPaymentCallback != null) {
            mPaymentCallback.onSucceed();
        }

        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setPayType(13);
        paymentResult.setResult(0);
        paymentResult.setMessage("TanWan V3 pay successful");
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }

    /**
     * Failure passes code 2001 to both the per-purchase callback and CallbackMgr.
     */
    private void onPayFail() {
        if(mPaymentCallback != null) {
            mPaymentCallback.onFailed(2001, "TanWan V3 pay fail.");
        }

        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setPayType(13);
        paymentResult.setResult(2001);
        paymentResult.setMessage("TanWan V3 pay fail.");
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }

    /**
     * Cancel calls onCancel on the per-purchase callback but posts result 2001 to CallbackMgr.
     * CallbackMgr listeners can tell a cancel from a failure only by the message.
     */
    private void onPayCancel() {
        if(mPaymentCallback != null) {
            mPaymentCallback.onCancel();
        }

        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setPayType(13);
        paymentResult.setResult(2001);
        paymentResult.setMessage("User pay cancel");
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }
}
