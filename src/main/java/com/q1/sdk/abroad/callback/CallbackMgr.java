/*
 * Turns login, switch, payment and binding outcomes into result objects for the game's Callback,
 * which is held by Q1Sdk, and adds analytics tracking and user-facing messages. Each public method
 * fetches that callback and returns silently when none is set; only the two-argument
 * onBindingResult tracks analytics before that check. Login failure takes the largest path:
 * loginForm picks a report platform and a localized message, then an error string is built and
 * reported. After that the callback gets the result, and a toast shows the message when it is not
 * empty. Payment results are delivered on the UI thread through Bolts Task, and the other
 * callbacks run on the caller's thread.
 */
package com.q1.sdk.abroad.callback;

import android.text.TextUtils;

import bolts.Task;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.constants.ReportConstants;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BindingResult;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.entity.UserInfo;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.ConfigUtils;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.util.ToastUtils;
import com.q1.sdk.abroad.util.ViewManagerUtils;

import java.util.concurrent.Callable;

/**
 * Des: 统一回调管理器
 */
public class CallbackMgr {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CallbackMgr sInstance;

    private CallbackMgr() {

    }

    public static CallbackMgr getInstance() {
        if (sInstance == null) {
            synchronized (CallbackMgr.class) {
                if (sInstance == null) {
                    sInstance = new CallbackMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * userType is turned into the reported platform label by getLoginPlatformType;
     * q1_user_login_suc is tracked on every success that reaches this point, and registerSuc is
     * tracked as well for new users.
     */
    public void onLoginSucceed(UserInfo userInfo, int userType) {
        Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        ReportHelper.track("q1_user_login_suc", ParamsHelper.createParams("platform", getLoginPlatformType(userType)));
        // TextUtils.equals accepts null, so a missing new-user flag simply counts as not new.
        if (TextUtils.equals(userInfo.getIsNewUser(), "1")) {
            ReportHelper.track("registerSuc", ParamsHelper.createParams("platform", getLoginPlatformType(userType)));
        }

        String msg = TextManager.getTextByResId(R.string.login_response_0);
        LoginResult result = new LoginResult();
        result.setLoginType(userType);
        // Result 0 marks success for the game, and the message is the localized login_response_0
        // text.
        result.setResult(0);
        result.setMessage(msg);
        result.setUserInfo(userInfo);

        // The visitor bind hint is shown before the callback fires, when the config value is
        // non-zero and the current account is a visitor.
        if (ConfigUtils.isTryUserBindTip() != 0 && AccountUtils.isVisitor()) {
            ViewManagerUtils.showVisitorLoginHint();
        }

        callback.onLoginCallback(result);
    }

    /**
     * 统一处理登录失败
     *
     * @param result    错误值
     * @param msg       错误描述
     * @param loginType 当前登录的账号类型
     * @param loginForm 登录表单：标识哪种登录类型的失败
     */
    public void onLoginFailed(int result, String msg, int loginType, int loginForm) {
        Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        String showDialogMsg = TextManager.getTextByResId(R.string.login_response_failure);
        // 上报用的失败平台
        Object failPlatform = "";
        // loginForm picks the platform, and within each case result picks the message; unmatched
        // codes fall back to a failure text. Example: loginForm 14 with result 12501 gives
        // PLATFORM_GL and the cancel text.
        switch (loginForm) {
            case 15:
                failPlatform = ReportConstants.PLATFORM_FB;
                if (result == 1001) {
                    showDialogMsg = TextManager.getTextByResId(R.string.login_response_cancel);
                } else {
                    showDialogMsg = TextManager.getTextByResId(R.string.fb_response_failure);
                }
                break;
            case 16:
                failPlatform = ReportConstants.PLATFORM_HW;
                switch (result) {
                    case 6002:
                        showDialogMsg = TextManager.getTextByResId(R.string.hw_response_auth_info_not_exsit);
                        break;
                    case 6003:
                        showDialogMsg = TextManager.getTextByResId(R.string.hw_response_fingerprint_error);
                        break;
                    case 6004:
                        showDialogMsg = TextManager.getTextByResId(R.string.hw_response_permission_not_exit);
                        break;
                    case 6005:
                        showDialogMsg = TextManager.getTextByResId(R.string.hw_response_unauth);
                        break;
                    case 6006:
                        showDialogMsg = TextManager.getTextByResId(R.string.hw_response_auth_expired);
                        break;
                    default:
                        showDialogMsg = TextManager.getTextByResId(R.string.hw_response_failure);
                        break;
                }
                break;
            case 14:
                failPlatform = ReportConstants.PLATFORM_GL;
                if (result == 12501) {
                    showDialogMsg = TextManager.getTextByResId(R.string.login_response_cancel);
                } else if (result == 10) {
                    showDialogMsg = TextManager.getTextByResId(R.string.google_response_developer_error);
                } else if (result == 17) {
                    showDialogMsg = TextManager.getTextByResId(R.string.google_response_api_not_cannected);
                } else if (result == 7) {
                    showDialogMsg = TextManager.getTextByResId(R.string.google_response_network_error);
                } else if (result == 5) {
                    showDialogMsg = TextManager.getTextByResId(R.string.google_response_invalid_account);
                } else if (result == 15) {
                    showDialogMsg = TextManager.getTextByResId(R.string.google_response_timeout);
                } else {
                    showDialogMsg = TextManager.getTextByResId(R.string.google_response_failure);
                }
                break;
            case 13:
                // For loginForm 13, loginType 3 has its own code set (1009, -1, 1502); other login
                // types additionally map 1001 and 1002 to third_login_response_ strings.
                failPlatform = "Q1";
                if (loginType == 3) {
                    if (result == 1009) {
                        // Looked up by resource name, which here is login_response_1009.
                        showDialogMsg = TextManager.getTextByStrName("login_response_" + result);
                    } else if (result == -1) {
                        showDialogMsg = TextManager.getTextByStrName("login_response_minus_1");
                    } else if (result == 1502) {
                        showDialogMsg = TextManager.getTextByStrName("login_response_1502");
                    } else {
                        showDialogMsg = TextManager.getTextByResId(R.string.login_response_failure);
                    }
                } else if (result == 1001 || result == 1002) {
                    showDialogMsg = TextManager.getTextByStrName("third_login_response_" + result);
                } else if (result == -1) {
                    showDialogMsg = TextManager.getTextByStrName("login_response_minus_1");
                } else if (result == 1502) {
                    showDialogMsg = TextManager.getTextByStrName("login_response_1502");
                } else {
                    showDialogMsg = TextManager.getTextByResId(R.string.login_response_failure);
                }
                break;
            case 20:
                /**返回时，提示空字符串，什么都不弹*/
                failPlatform = ReportConstants.PLATFORM_TW;
                // Result 1003 clears the message, so no toast is shown and the callback receives
                // an empty message.
                if (result == 1003) {
                    showDialogMsg = "";
                }
                break;
            case 23:
                /**返回时，提示空字符串，什么都不弹*/
                failPlatform = ReportConstants.PLATFORM_TW_V3;
                if (result == 1003) {
                    showDialogMsg = "";
                }
                break;
            case 19:
                failPlatform = ReportConstants.PLATFORM_SN;
                // For loginForm 19, only 1002 is singled out, and it sets the same generic failure
                // text that was the default.
                if (result == 1002) {
                    showDialogMsg = TextManager.getTextByResId(R.string.login_response_failure);
                }
                break;
            default:
                break;
        }

        // loginType is mapped with the success-path table in getLoginPlatformType, which is
        // separate from the loginForm mapping above.
        String loginUserType = getLoginPlatformType(loginType);
        StringBuilder stringBuilder = new StringBuilder();
        // Ensure that there's code first
        stringBuilder.append("code=").append(result);
        // Optional parts are appended only when non-empty. For example, result 7 with msg
        // "timeout" and an unlisted loginForm and loginType yields code=7;msg=timeout.
        if (!TextUtils.isEmpty(msg)) {
            stringBuilder.append(";msg=").append(msg);
        }
        if (!TextUtils.isEmpty(failPlatform.toString())) {
            stringBuilder.append(";form=").append(failPlatform);
        }
        if (!TextUtils.isEmpty(loginUserType)) {
            stringBuilder.append(";loginUserType=").append(loginUserType);
        }

        // The same string goes to the SDK login-error report and to the debug log, while the
        // analytics event gets the raw fields separately.
        EventParams eventParams = new EventParams.Builder().extra(stringBuilder.toString()).build();
        Reporter.getInstance().trackSdkLoginError(eventParams);
        LogUtils.d("CallbackMgr:onLoginFailed, " + stringBuilder.toString());
        ReportHelper.track("q1_user_login_fail", ReportHelper.getPropertiesMap(failPlatform, msg, result, loginUserType));

        // Unlike the success result, no userInfo is set, and the message is the localized
        // showDialogMsg rather than the raw msg.
        LoginResult loginResult = new LoginResult();
        loginResult.setResult(result);
        loginResult.setLoginType(loginType);
        loginResult.setMessage(showDialogMsg);
        callback.onLoginCallback(loginResult);

        // The toast comes after the callback and is skipped when the message was cleared.
        if (!TextUtils.isEmpty(showDialogMsg)) {
            ToastUtils.showTips(showDialogMsg);
        }
    }

    /**
     * 切换回调
     *
     * @param result     错误 code 值
     * @param message    错误描述
     * @param preLoginType 登录方式
     */
    public void onSwitch(int result, String message, int preLoginType) {
        Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        // result and message are passed through unchanged; nothing is tracked or shown.
        LoginResult loginResult = new LoginResult();
        loginResult.setResult(result);
        loginResult.setLoginType(preLoginType);
        loginResult.setMessage(message);
        callback.onLoginCallback(loginResult);
    }

    public void onLoginCancel() {
        Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        LoginResult result = new LoginResult();
        // Uses the fixed code 1001 with the cancel text; the login type is left unset.
        result.setResult(1001);
        result.setMessage(TextManager.getTextByResId(R.string.login_response_cancel));
        callback.onLoginCallback(result);
    }

    public void onPaymentCallback(PaymentResult paymentResult) {
        Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        // Runs on the UI thread through Bolts Task, so the game's payment callback may run after
        // this method returns, using the callback captured above.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LogUtils.d("支付流程", "SDK回调支付状态给游戏, 支付结果 = " + GsonUtils.toJson(paymentResult));
                callback.onPaymentCallback(paymentResult);
                LogUtils.d("支付流程", "--------------------------- 支付流程结束 ---------------------------");
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Callback getCallback() {
        return Q1Sdk.sharedInstance().getCallback();
    }

    /**
     * 绑定结果回调
     *
     * @param result 结果返回
     */
    public void onBindingResult(BindingResult result) {
        // Forwards the result unchanged, without tracking; the two-argument overload adds
        // analytics.
        Callback callback = Q1Sdk.sharedInstance().getCallback();
        if (callback == null) {
            return;
        }
        callback.onBindingCallback(result);
    }

    public void onBindingResult(BindingResult result, String bindType) {
        // Tracking runs before the callback check, so it happens even when no callback is
        // registered; result 0 counts as success.
        if (result.getResult() == 0) {
            ReportHelper.track("q1_bind_suc", ParamsHelper.createParams("platform", getBindPlatformType(bindType)));
        } else {
            ReportHelper.track("q1_bind_fail", ReportHelper.getPropertiesMap(getBindPlatformType(bindType), result.getMessage()));
        }
        Callback callback = Q1Sdk.sharedInstance().getCallback();
        if (callback == null) {
            return;
        }
        callback.onBindingCallback(result);
    }

    /**
     * 用来上报平台类型
     *
     * @return 登录方式对应的平台类型
     */
    private String getLoginPlatformType(int userType) {
        // Unlisted userType values give an empty string; toString() turns the chosen
        // ReportConstants value into the reported String.
        Object platformType = "";
        switch (userType) {
            case 1:
                platformType = ReportConstants.PLATFORM_GL;
                break;
            case 2:
                platformType = ReportConstants.PLATFORM_FB;
                break;
            case 3:
                platformType = ReportConstants.PLATFORM_GUEST;
                break;
            case 4:
                platformType = ReportConstants.PLATFORM_SESSION;
                break;
            case 5:
                platformType = ReportConstants.PLATFORM_HW;
                break;
            case 6:
                platformType = ReportConstants.PLATFORM_AM;
                break;
            case 7:
                platformType = ReportConstants.PLATFORM_AW;
                break;
            case 8:
                platformType = ReportConstants.PLATFORM_SN;
                break;
            case 9:
                platformType = ReportConstants.PLATFORM_TW;
                break;
            case 10:
                platformType = ReportConstants.PLATFORM_SH;
                break;
            case 11:
                platformType = ReportConstants.PLATFORM_TWITTER;
                break;
            case 12:
                platformType = ReportConstants.PLATFORM_TW_V3;
                break;
            default:
                break;
        }

        return platformType.toString();
    }

    /**
     * 用来上报绑定平台的类型
     *
     * @return 平台类型
     */
    private String getBindPlatformType(String bindPlatformType) {
        Object platformType = "";
        // bindPlatformType must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException otherwise, null included. The numbering differs from
        // getLoginPlatformType: here 1 means PLATFORM_FB and 2 means PLATFORM_GL.
        switch (Integer.parseInt(bindPlatformType)) {
            case 1:
                platformType = ReportConstants.PLATFORM_FB;
                break;
            case 2:
                platformType = ReportConstants.PLATFORM_GL;
                break;
            case 8:
                platformType = ReportConstants.PLATFORM_HW;
                break;
            case 9:
                platformType = ReportConstants.PLATFORM_AM;
                break;
            case 20:
                platformType = ReportConstants.PLATFORM_TWITTER;
                break;
            default:
                break;
        }

        return platformType.toString();
    }

}
