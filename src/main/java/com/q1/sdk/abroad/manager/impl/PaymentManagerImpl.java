/*
 * Starts a payment by first validating PayParams. When the SDK channel type is 0, it requests a
 * platform order; any other channel type skips the order and pays with an empty payload. The
 * payment is then handed to a PayManager that Q1Sdk has registered under a name chosen from the
 * config pay type. Order failures, a missing manager and exceptions during the handoff reach both
 * the caller's paymentCallback and the global CallbackMgr, while invalid params reach only the
 * caller.
 */
package com.q1.sdk.abroad.manager.impl;

import android.text.TextUtils;

import bolts.CancellationTokenSource;

import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.constants.ReportConstants;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.OrderEntity;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.manager.PaymentManager;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.ResUtils;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PaymentManagerImpl implements PaymentManager {

    @Override
    public void pay(final PayParams params, final PaymentCallback paymentCallback) {

        // Invalid params are tracked with their JSON, or with a fixed text when params are null or
        // cannot be serialized, and fail with 2001 without any order request.
        if (params == null || !params.isValid()) {
            final String errorMsg = "pay params not valid.";
            String paramStr;
            if (params != null) {
                try {
                    paramStr = GsonUtils.toJson(params);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    paramStr = "pay.params is null.";
                }
            } else {
                paramStr = "pay.params is null.";
            }
            ReportHelper.track("q1_order_error",
                    ParamsHelper.createParams("orderInfo", paramStr));
            // paymentCallback is used without a null check here and on every other path, so
            // callers must pass one.
            paymentCallback.onFailed(2001, errorMsg);
            LogUtils.d("支付错误！！pay.params is null");
            return;
        }
        final SdkConfig config = Q1Sdk.sharedInstance().getConfig();
        // Any non-zero channel type goes straight to payInternal with an empty developer payload
        // and no order tracking.
        if (config.getChannelType() != 0) {
            LogUtils.d("第三方SDK不需要下单 , channelType:" + config.getChannelType());
            payInternal(params, "", config, paymentCallback);
            return;
        }

        ReportHelper.track("q1_order_begin",
                ParamsHelper.createParams("platform", ReportConstants.PLATFORM_GL));

        // 下单 order
        final DefaultRequestCallback orderCallback = new DefaultRequestCallback<OrderEntity>() {

            // This count lives on the anonymous callback, and each retry passes this same callback
            // back, so it is shared across responses: up to 4 re-requests, 5 order requests in
            // all.
            int retryCount = 4;

            @Override
            public void onSuccess(OrderEntity orderRes) {
                LogUtils.e("下单成功：" + orderRes.toString() + ",orderId length = "
                        + (orderRes.getOrderid() == null ? 0 : orderRes.getOrderid().length()));

                // An order id is accepted only when it has at least 19 characters; an 18-character
                // id, an empty one or null counts as a bad order and triggers a retry.
                if (TextUtils.isEmpty(orderRes.getOrderid()) || orderRes.getOrderid().length() < 19) {
                    if (retryCount > 0) {
                        HttpHelper.order(config.getPayType(), params.serverId, params.userId, params.roleId,
                                params.money, params.orderItem, params.orderNo, params.orderSign, params.currencyType,
                                params.payNotifyUrl, params.developerPayload, this,
                                new CancellationTokenSource());
                        // Trace: at counts 4, 3, 2 and 1 a retry is sent; the fifth bad response
                        // sees 0 and fails with code 5, carrying the returned id or "null".
                        retryCount--;
                        return;
                    }
                    String responseOrder = orderRes.getOrderid();
                    if (TextUtils.isEmpty(responseOrder)) {
                        responseOrder = "null";
                    }
                    onError(5, responseOrder);
                    return;
                }

                Map<String, Object> map = new HashMap<>();
                map.put("userId", params.userId);
                map.put("roleId", params.roleId);
                map.put("orderNo", orderRes.getOrderid());
                map.put("orderInfo", params.toString());
                ReportHelper.track("q1_request_platform_order_suc", map);
                String extra = Q1Utils.wrapperPayExtra(params);
                // The pay extra gains the order id under orderInfo, the same key onError uses for
                // its message.
                extra += ";orderInfo=" + orderRes.getOrderid();
                EventParams eventParams = Q1Utils.getPaymentEventParams(params, extra);
                Reporter.getInstance().trackPayOrderSuc(eventParams);

                // The developer payload joins order id, userId and roleId with '*': order O1, user
                // u9 and role r3 give "O1*u9*r3".
                payInternal(params, orderRes.getOrderid() + "*" + params.userId + "*" + params.roleId, config, paymentCallback);
            }

            @Override
            public void onError(int code, String message) {
                String errorMsg;
                // Code 5 is the one this callback raises for a bad order id, and it takes its text
                // from ResUtils; code 4 and every other code take theirs from TextManager.
                if (code == 4) {
                    errorMsg = TextManager.getTextByStrName("order_response_4");
                } else if (code == 5) {
                    errorMsg = ResUtils.getStringValue("orderId_error_response_5");
                } else {
                    errorMsg = TextManager.getTextByStrName("order_response_error");
                }
                // The same localized text goes to the toast, the caller, the global result and the
                // failure event, in that order.
                ToastUtils.showTips(errorMsg);
                paymentCallback.onFailed(code, errorMsg);
                dispatchPaymentResult(errorMsg);
                ReportHelper.track("q1_request_platform_order_fail",
                        ReportHelper.getPropertiesMap(errorMsg, code));

                String extra = Q1Utils.wrapperPayExtra(params);
                // For code 5 the message is the bad order id or "null", so it lands in the extra
                // as orderInfo.
                if (!TextUtils.isEmpty(message)) {
                    extra += ";orderInfo=" + message;
                }

                EventParams eventParams = Q1Utils.getPaymentEventParams(params, extra);
                Reporter.getInstance().trackPayOrderFail(eventParams);
            }
        };

        HttpHelper.order(config.getPayType(), params.serverId, params.userId, params.roleId,
                params.money, params.orderItem, params.orderNo, params.orderSign, params.currencyType,
                params.payNotifyUrl, params.developerPayload, orderCallback,
                new CancellationTokenSource());
    }

    /**
     * The global result always carries pay type 1 and result 2001, whatever the order error code
     * was, also when the pay manager could not be reached or threw.
     */
    private void dispatchPaymentResult(String errorMsg) {
        PaymentResult result = new PaymentResult();
        result.setPayType(1);
        result.setMessage(errorMsg);
        result.setResult(2001);
        // Each path that calls this has already called paymentCallback.onFailed, so both the
        // caller and the listeners on CallbackMgr hear of the failure.
        CallbackMgr.getInstance().onPaymentCallback(result);
    }

    private void payInternal(final PayParams params, String developPayLoad, final SdkConfig config,
            final PaymentCallback paymentCallback) {
        LogUtils.e("支付类型: " + config.getPayType()
                + ",Config 配置信息 = " + config.toString());
        String managerName = null;
        try {
            // Pay types 2, 3, 4, 5, 7, 8, 10, 11, 12 and 13 each map to their own name, e.g. 12
            // gives "shPayManager" and 13 gives "twv3PayManager". Every other value, including 0,
            // 1, 6 and 9, falls to the last name in the chain.
            managerName = config.getPayType() == 2 ? "onestorePayManager"
                    : config.getPayType() == 3 ? "mycardPayManager"
                            : config.getPayType() == 4 ? "hwPayManager"
                                    : config.getPayType() == 5 ? "amPayManager"
                                            : config.getPayType() == 7 ?
                                                    "catappultPayManager"
                                                    : config.getPayType() == 8 ? "awPayManager"
                                                            : config.getPayType() == 10 ? "snPayManager"
                                                                    : config.getPayType() == 11
                                                                            ? "twPayManager"
                                                                            : config.getPayType() == 13
                                                                                    ? "twv3PayManager"
                                                                                    : config.getPayType() == 12
                                                                                            ? "shPayManager"
                                                                                            : "googlePayManager";

            // A failed cast, or an exception thrown by the manager's pay, lands in the catch
            // below, which fails with 2001.
            final PayManager payManager = (PayManager) Q1Sdk.sharedInstance()
                    .getManager(managerName);
            // With no manager registered under that name, the payment fails.
            if (payManager == null) {
                paymentCallback.onFailed(2001, managerName + " is not registered");
                dispatchPaymentResult(managerName + " is not registered");
                return;
            }
            payManager.pay(params, developPayLoad, paymentCallback);
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = "pay.orderItem: " + params.orderItem + " fomat is not valid";
            LogUtils.d(errorMsg);
            paymentCallback.onFailed(2001, errorMsg);
            dispatchPaymentResult(errorMsg);
        }
        // This runs after the handoff or after a caught exception, but not when no manager was
        // found, since that path returns early.
        LogUtils.d("PaymentManager " + params.toString());
    }

}
