/*
 * Reports the outcome of a payment to the game and to PayReport for one PaymentBuilder. Each
 * public method logs with the game order number and records a report event. Every method except
 * unspecified also sends a PaymentResult through CallbackMgr with a result code: 0 for completion,
 * 1 for cancel, 2010 for pending, or the caller's code for fail. Localized texts are looked up in
 * TextManager by numeric key; the getLanguageToZN text goes into reports and the getLanguage text
 * goes to the game.
 */
package com.q1.sdk.abroad.pay.common;

import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.entity.MultiLanguage;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.TextManager;

/**
 * 默认支付状态回调
 */
public class DefaultPayCallback {

    /**
     * Supplies both the PaymentInfo used in logs and reports and the pay type placed in every
     * result sent to the game.
     */
    private PaymentBuilder paymentBuilder;

    public DefaultPayCallback(PaymentBuilder paymentBuilder) {
        this.paymentBuilder = paymentBuilder;
    }

    /**
     * 订单待付款状态
     */
    public void pending() {
        LogUtils.d("支付流程", "支付订单待付款状态, 游戏订单号 = " + paymentBuilder.getPaymentInfo().getOrderNo());
        MultiLanguage multiLanguage = TextManager.getTextToMultiLanguage(14002);
        // The report gets a fixed description, while the game receives the localized text from key
        // 14002.
        PayReport.track(paymentBuilder.getPaymentInfo(), "payPending",
                2010, "订单待支付状态");
        notificationGame(2010, multiLanguage.getLanguage());
    }

    /**
     * 支付未指定状态回调
     */
    public void unspecified() {
        LogUtils.d("支付流程", "支付未指定状态, 游戏订单号 = " + paymentBuilder.getPaymentInfo().getOrderNo());
        // Only reported; the game receives no notification for this state.
        PayReport.track(paymentBuilder.getPaymentInfo(), "payUnSpecified", 2011, "订单未指定状态");
    }

    /**
     * 支付扣款完成
     */
    public void end() {
        LogUtils.d("支付流程", "支付扣款完成, 游戏订单号 = " + paymentBuilder.getPaymentInfo().getOrderNo());
        MultiLanguage multiLanguage = TextManager.getTextToMultiLanguage(14000);
        // Code 0 means success to the game, cancel uses 1 and pending uses 2010, so any new state
        // needs a code distinct from these.
        PayReport.track(paymentBuilder.getPaymentInfo(), "payEnd", 0,
                multiLanguage.getLanguageToZN());
        notificationGame(0, multiLanguage.getLanguage());
    }

    /**
     * 支付错误统一回调接口(支付流程错误触发)
     *
     * @param responseCode 支付错误码
     * @param language     支付错误信息(多语言)
     */
    public void fail(int responseCode, MultiLanguage language) {
        // This overload reports one text and notifies the game with another; the String overload
        // below uses the same description for both.
        LogUtils.i("支付流程", "支付失败, 游戏订单号 = " + paymentBuilder.getPaymentInfo().getOrderNo() +
                ", 失败原因 = " + language.getLanguageToZN() + ", responseCode = " + responseCode);
        PayReport.track(paymentBuilder.getPaymentInfo(), "payError", responseCode, language.getLanguageToZN());
        notificationGame(responseCode, language.getLanguage());
    }

    /**
     * 支付错误统一回调接口(支付流程错误触发)
     *
     * @param responseCode 支付错误码
     * @param description  支付错误信息
     */
    public void fail(int responseCode, String description) {
        LogUtils.i("支付流程", "支付失败, 游戏订单号 = " + paymentBuilder.getPaymentInfo().getOrderNo() +
                ", 失败原因 = " + description + ", responseCode = " + responseCode);
        PayReport.track(paymentBuilder.getPaymentInfo(), "payError", responseCode, description);
        notificationGame(responseCode, description);
    }

    /**
     * 取消支付
     */
    public void cancel() {
        LogUtils.i("支付流程", "用户取消支付, 游戏订单号 = " + paymentBuilder.getPaymentInfo().getOrderNo());
        MultiLanguage multiLanguage = TextManager.getTextToMultiLanguage(31005);
        PayReport.track(paymentBuilder.getPaymentInfo(), "payCancel", 1,
                multiLanguage.getLanguageToZN());
        notificationGame(1, multiLanguage.getLanguage());
    }

    private void notificationGame(int responseCode, String description) {
        PaymentResult result = new PaymentResult();
        result.setResult(responseCode);
        // payType in the result comes from the builder, not from
        // PaymentInfo.getPayType().
        result.setPayType(paymentBuilder.getPayType());
        result.setMessage(description);
        // Every notification goes through the CallbackMgr singleton, and this class holds no
        // reference to the game's listener.
        CallbackMgr.getInstance().onPaymentCallback(result);
    }
}
