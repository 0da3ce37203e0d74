/*
 * Sends payment events to the Reporter: each call builds EventParams from the PaymentInfo, sets
 * the action name, tracks the event and logs the params as JSON.
 */
package com.q1.sdk.abroad.pay.common;

import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;

/**
 * 支付事件上报
 */
public class PayReport {

    public static void track(PaymentInfo paymentInfo, String action) {
        EventParams params = PaymentUtils.createEventParams(paymentInfo);
        params.setAction(action);
        Reporter.getInstance().trackUserEvent(params);
        LogUtils.i("支付事件上报", "示例事件上报, 事件名 = " + action + ", 事件属性 = " + GsonUtils.toJson(params));
    }

    /**
     * The code and message are appended to any existing extra with no separator before them. For
     * example, a null extra with code 3 and message x gives code=3;message=x;, and an extra of
     * a=1; gives a=1;code=3;message=x;.
     */
    public static void track(PaymentInfo paymentInfo, String action, int code, String message) {
        EventParams params = PaymentUtils.createEventParams(paymentInfo);
        params.setAction(action);
        String extra = params.getExtra() == null ? "" : params.getExtra();
        extra += "code=" + code + ";message=" + message+";";
        params.setExtra(extra);
        Reporter.getInstance().trackUserEvent(params);
        LogUtils.i("支付事件上报", "示例事件上报, 事件名 = " + action + ", 事件属性 = " + GsonUtils.toJson(params));
    }


}
