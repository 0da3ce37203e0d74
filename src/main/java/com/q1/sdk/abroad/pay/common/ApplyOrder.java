/*
 * Validates the game's payment parameters, submits an order to the SDK server and, once the server
 * returns an SDK order id, hands the payment to the Google or Huawei manager chosen by pay type.
 * order builds an anonymous DefaultOrderCallback whose retry hook calls startOrder again with the
 * same callback, so the retry count kept in that callback persists across attempts. Invalid input
 * is reported through PayCallback with code 2002, and no request is sent.
 */
package com.q1.sdk.abroad.pay.common;

import bolts.CancellationTokenSource;

import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.OrderEntity;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.pay.google.GooglePay;
import com.q1.sdk.abroad.pay.huawei.HuaweiPay;
import com.q1.sdk.abroad.util.LogUtils;

/**
 * 支付起始方法是用来获取支付信息生成订单ID，并向渠道支付协议发起订单请求
 */
public class ApplyOrder {

    /**
     * 订单提交逻辑, 提交成功后调用对应平台 (HuaWeiPay, GooglePay) 发起支付
     *
     * @param paymentInfo 支付参数信息
     */
    public static void order(final PaymentInfo paymentInfo) {
        // checkInvalid returns null when the input is acceptable; any non-null message stops the
        // flow before tracking or any network call.
        String invalidMsg = paymentInfo.checkInvalid();
        if (invalidMsg != null) {
            PayCallback.with(paymentInfo.getPayType())
                    .params(paymentInfo).fail(2002, "Game input invalid params, msg: " + invalidMsg);
            LogUtils.w("支付流程", "游戏传入非法参数, 错误信息: " + invalidMsg);
            return;
        }

        DefaultOrderCallback orderCallback = new DefaultOrderCallback<OrderEntity>(paymentInfo) {

            @Override
            protected void startRetry(int retryCount) {
                // Passes this same callback instance instead of a new one, so the retry count held
                // by the base class keeps growing toward its limit.
                startOrder(paymentInfo, this);
            }

            @Override
            protected void orderSuc(String sdkOrderId) {
                LogUtils.d("支付流程", "成功提交SDK平台订单, SDK订单号 = " + sdkOrderId);
                paymentInfo.setSdkOrderID(sdkOrderId);
                // The extra is built after the SDK order id is stored on the line above, because
                // wrapperOrderInfo reads from paymentInfo.
                paymentInfo.setExtra(PaymentUtils.wrapperOrderInfo(paymentInfo));

                // Pay types 1 and 6 go to the Google manager and 4 to the Huawei manager; any
                // other type gets no payment call here.
                switch (paymentInfo.getPayType()) {
                    case 1:
                    case 6:
                        ((GooglePay) Q1Sdk.sharedInstance().getManager("googlePay")).pay(paymentInfo);
                        break;
                    case 4://渠道id是4的话就适用huaweiPay管理器
                        ((HuaweiPay) Q1Sdk.sharedInstance().getManager("huaweiPay")).pay(paymentInfo);
                        break;
                }
            }

            // Left empty because DefaultOrderCallback has already reported the failure to the game
            // before it calls this hook.
            @Override
            protected void orderFail(String errorMsg) {

            }
        };

        LogUtils.d("支付流程", "开始提交SDK平台订单");
        PayReport.track(paymentInfo, "payOrder");
        startOrder(paymentInfo, orderCallback);
    }

    private static void startOrder(PaymentInfo paymentInfo, DefaultRequestCallback orderCallback) {
        // Each attempt gets a fresh CancellationTokenSource that nothing here keeps, so this class
        // cannot cancel a request in flight.
        HttpHelper.order(paymentInfo.getPayType(), paymentInfo.getServerId(), paymentInfo.getUserId(),
                paymentInfo.getRoleId(), paymentInfo.getMoney(), paymentInfo.getOrderItem(),
                paymentInfo.getOrderNo(), paymentInfo.getOrderSign(), paymentInfo.getCurrencyType(),
                paymentInfo.getPayNotifyUrl(), paymentInfo.getDeveloperPayload(), orderCallback,
                new CancellationTokenSource());
    }

}
