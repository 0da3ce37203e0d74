/*
 * Handles a payment prompt dialog that either cancels the payment or signs the user in and then
 * continues it. The constructor keeps the PaymentInfo, init looks up a LoginManager under a key
 * derived from its pay type, and the two button handlers use both. Each outcome records a
 * payDialogResult event with its own action value before it hands the PaymentInfo to a subclass
 * through onCancelPay or onContinuePay. Subclasses supply only those two callbacks.
 */
package com.q1.sdk.abroad.pay.common;

import android.text.TextUtils;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.LoginManager;
import com.q1.sdk.abroad.pay.common.dialog.BasePayDialog;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.util.ToastUtils;

import java.util.HashMap;

public abstract class PayDialog extends BasePayDialog {


    /**
     * May be null after init; onNext then closes the dialog without signing in.
     */
    private LoginManager loginManager;
    private PaymentInfo paymentInfo;

    /**
     * The pay type is read from paymentInfo before the field is set, so a null argument throws
     * here.
     */
    public PayDialog(PaymentInfo paymentInfo) {
        super(paymentInfo.getPayType());
        this.paymentInfo = paymentInfo;
    }

    @Override
    protected void init() {
        super.init();
        // The key comes from the paymentInfo field, so it is only meaningful once the constructor
        // has assigned that field.
        String loginManagerKey = getLoginManagerKey(paymentInfo);
        // The cast assumes that whatever manager is registered under the key is a LoginManager.
        loginManager = (LoginManager) Q1Sdk.sharedInstance().getManager(loginManagerKey);
    }

    public abstract void onCancelPay(PaymentInfo paymentInfo);

    public abstract void onContinuePay(PaymentInfo paymentInfo);

    @Override
    public void onCancel() {
        LogUtils.w("支付流程", "提示弹窗中，用户取消");
        // The map starts from the payment extras, and msg and action set this outcome apart from
        // the onNext outcomes.
        HashMap<String, Object> map = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
        map.put("msg", "payDialog user onCancel");
        map.put("action", "onCancel");
        ReportHelper.track("payDialogResult", map);

        if (paymentInfo != null) {
            onCancelPay(paymentInfo);
        }

        this.dismiss();

    }

    @Override
    public void onNext() {
        LogUtils.w("支付流程", "提示弹窗中，用户登陆");
        HashMap<String, Object> map = PaymentUtils.wrapperPayExtraToMap(paymentInfo);

        // Without a login manager the dialog closes and neither subclass callback is called, so
        // the subclass is never told of this outcome.
        if (loginManager == null) {
            map.put("msg", "payDialog user onNext but loginManager is null");
            map.put("action", "onNext_loginManager_null");
            ReportHelper.track("payDialogResult", map);
            this.dismiss();
            return;
        }

        map.put("msg", "payDialog user onNext and signIn");
        map.put("action", "onNext_signIn");
        ReportHelper.track("payDialogResult", map);
        // The dialog stays open until one of these callbacks runs, and only success dismisses it.
        loginManager.signIn(new LoginCallback() {
            @Override
            public void onSucceed(LoginParams loginParams) {
                LogUtils.w("支付流程", "提示弹窗中，用户登陆，且登陆成功");
                HashMap<String, Object> map = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                map.put("msg", "payDialog user onNext and login success");
                map.put("action", "onNext_signIn_onSucceed");
                ReportHelper.track("payDialogResult", map);

                if (paymentInfo != null) {
                    onContinuePay(paymentInfo);
                }

                // PayDialog.this is needed because a plain this here is the anonymous callback.
                PayDialog.this.dismiss();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtils.w("支付流程", "提示弹窗中，用户登陆，且登陆失败");
                HashMap<String, Object> map = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                map.put("msg", "payDialog user onNext and login failed");
                map.put("action", "onNext_signIn_onFailed");
                ReportHelper.track("payDialogResult", map);

                // On failure the dialog is not dismissed, and the tip is shown only when the
                // localized text is non-empty.
                String errorTips = TextManager.getTextByResId(R.string.login_response_failure);
                if (!TextUtils.isEmpty(errorTips)) {
                    ToastUtils.showTips(errorTips);
                }
            }
        });
    }

    /**
     * Returns the login manager key for the pay type. Only type 4 maps to the Huawei manager; every
     * other value, including 0, gets the Google one. A null payment info yields an empty key.
     */
    private String getLoginManagerKey(PaymentInfo paymentInfo) {
        if (paymentInfo == null) {
            return "";
        }

        String loginManagerKey;
        switch (paymentInfo.getPayType()) {
            // Huawei payment
            case 4:
                loginManagerKey = "hwLoginManager";
                break;
            default:
                loginManagerKey = "googleLoginManager";
                break;
        }

        return loginManagerKey;
    }

}
