/*
 * Handles the response to an SDK order request: a success goes to orderSuc, and other outcomes are
 * retried with a growing delay on the main thread. Subclasses supply startRetry, which resends the
 * request with this same instance, plus the orderSuc and orderFail hooks. Error code 4 fails at
 * once. Empty order ids and other errors are retried until the count reaches the limit, and then
 * code 2003 is reported to the game through PayCallback before orderFail is called.
 */
package com.q1.sdk.abroad.pay.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.entity.OrderEntity;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.util.ToastUtils;

/**
 * 默认订单请求接口回调, 处理失败重试等相关逻辑
 *
 * @param <T> 封装数据实体
 */
public abstract class DefaultOrderCallback<T> extends DefaultRequestCallback<OrderEntity> {

    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * Up to four retries follow the first attempt, so at most five requests are sent for one
     * order.
     */
    private static final int MAX_RETRY_COUNT = 4;
    /**
     * Bound to the main looper, so retry runnables and startRetry run on the UI thread whatever
     * thread delivered the response.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts the retries made by this instance and is never reset, so one instance must serve
     * exactly one order.
     */
    private int retryCount = 0;
    private PaymentInfo paymentInfo;

    public DefaultOrderCallback(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(OrderEntity data) {
        // A response without an order id is treated like a transient error and retried, not failed
        // at once.
        if (data == null || TextUtils.isEmpty(data.getOrderid())) {
            String errorMsg = "Apply order failed, sdk orderId is null.";
            retryOrder(errorMsg);
        } else {
            paymentInfo.setSdkOrderID(data.getOrderid());
            PayReport.track(paymentInfo, "payOrderOk");
            orderSuc(data.getOrderid());
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Code 4 skips retries and fails immediately, with a localized message that replaces the
        // server's text.
        if (errorCode == 4) {
            errorMsg = TextManager.getTextByStrName("order_response_4");
            PayReport.track(paymentInfo, "payOrderFail");
            PayCallback.with(paymentInfo.getPayType())
                    .params(paymentInfo).fail(2003, errorMsg);
            LogUtils.w("支付流程", "SDK平台下单失败, 失败原因是 : " + errorMsg);
            orderFail(errorMsg);
        } else {
            String retryMsg = errorMsg;
            // A server message is shown as a toast before the retry; an empty one is treated as a
            // timeout and replaced by a fixed message that is only logged and reported.
            if (!TextUtils.isEmpty(retryMsg)) {
                ToastUtils.showTips(retryMsg);
            } else {
                /** 提交订单从服务器超时 */
                retryMsg = "Apply order timed out, Please check your network and try again.";
            }
            retryOrder(retryMsg);
        }
    }

    @Override
    public void onFinish() {

    }

    private void retryOrder(final String errorMsg) {
        final Runnable runOnUiThread = new Runnable() {
            @Override
            public void run() {
                if (retryCount < MAX_RETRY_COUNT) {
                    startRetry(++retryCount);
                    LogUtils.d("支付流程", "重试提交SDK平台订单, 重试次数 = " + retryCount + ", 失败原因是 ：" + errorMsg);
                } else {
                    PayReport.track(paymentInfo, "payOrderFail");
                    PayCallback.with(paymentInfo.getPayType())
                            .params(paymentInfo).fail(2003, errorMsg);
                    LogUtils.w("支付流程", "SDK平台下单失败, 失败原因是 : " + errorMsg);
                    orderFail(errorMsg);
                }
            }
        };
        // The delay is the count before this retry times one second: 0 ms before the first retry,
        // then 1, 2 and 3 s. After the fourth retry fails, the final failure branch runs 4 s
        // later.
        handler.postDelayed(runOnUiThread, retryCount * RECONNECT_TIMER_START_MILLISECONDS);
    }

    /**
     * 重试回调接口
     *
     * @param retryCount 重试次数
     */
    protected abstract void startRetry(int retryCount);

    /**
     * 订单提交成功
     *
     * @param sdkOrderId 提交SDK平台成功后订单号
     */
    protected abstract void orderSuc(String sdkOrderId);

    /**
     * 订单生成失败回调
     *
     * @param errorMsg 失败原因
     */
    protected abstract void orderFail(String errorMsg);

}
