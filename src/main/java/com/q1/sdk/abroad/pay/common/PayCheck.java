/*
 * Confirms a completed platform purchase with the SDK server and, when the server accepts it,
 * clears the cached record of that order. orderConfirm picks the server command and the fix cache
 * by pay type, builds a JSON developer payload, and sends the platform's purchase data and
 * signature through HttpHelper. On success the order is deleted from the cache; on error the
 * PaymentInfo state becomes PURCHASED_CHECK_FAIL. The optional callback receives true or false,
 * and report events are skipped for pay types 1 and 6.
 */
package com.q1.sdk.abroad.pay.common;

import android.text.TextUtils;

import bolts.CancellationTokenSource;

import com.q1.sdk.abroad.callback.RequestCallback;
import com.q1.sdk.abroad.callback.ResultCallback;
import com.q1.sdk.abroad.entity.BaseRespEntity;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.http.Router;
import com.q1.sdk.abroad.pay.common.interf.IPayFixCache;
import com.q1.sdk.abroad.pay.huawei.HuaweiPayFixCache;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.SpUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 订单确认服务器类
 */
public class PayCheck {

    /**
     * Built on first use and never rebuilt, so a later change to the stored "retryCode" value is
     * not seen until the process restarts.
     */
    private static List<String> retryCodeList;

    /**
     * Uses the comma-separated list stored under "retryCode" when it is non-empty and the built-in
     * list otherwise; entries stay strings, so "-1,-8" gives ["-1", "-8"].
     */
    private static List<String> getRetryCodes() {
        if (retryCodeList == null) {
            String codes = "-1,-8,-105,-110,-111,-112";
            if (!TextUtils.isEmpty(SpUtils.getString("retryCode", "")))
                codes = SpUtils.getString("retryCode", "");
            // Arrays.asList returns a fixed-size list, so callers cannot add or remove codes.
            retryCodeList = Arrays.asList(codes.split(","));
        }
        return retryCodeList;
    }

    /**
     * 订单确认
     *
     * @param paymentInfo 支付信息
     */
    public static void orderConfirm(final PaymentInfo paymentInfo) {
        // Without a callback the caller learns nothing of the outcome; only the logs, the reports
        // and the cache deletion remain.
        orderConfirm(paymentInfo, null);
    }

    public static void orderConfirm(final PaymentInfo paymentInfo, final ResultCallback<Boolean> callback) {
        // Type 4 uses the Huawei cache; every other type gets the empty cache, on which the delete
        // after success does nothing.
        final IPayFixCache payFixCache = getPayFixCache(paymentInfo.getPayType());

        LogUtils.d("支付流程", "开始确认SDK平台订单, 游戏订单号 = " + paymentInfo.getOrderNo() +
                ",sdk订单号 = " + paymentInfo.getSdkOrderID() +
                "," + paymentInfo.getPlatform() + "订单号 = " + paymentInfo.getPlatformOrderId());

        // Built before the Huawei check below, which replaces it for type 4, so the JSON is
        // computed even when it is thrown away.
        String developPayload = GsonUtils.toJson(PaymentUtils.wrapperDeveloperPayloadToMap(paymentInfo));

        payReport(paymentInfo, "payCheck");

        //华为特殊支付判断
        developPayload = paymentInfo.getPayType() == 4 ? "huawei" : developPayload;

        // Purchase data and signature must already be set on paymentInfo by the platform flow,
        // since they are sent exactly as stored.
        HttpHelper.orderConfirm(getCmdForPayType(paymentInfo.getPayType()), paymentInfo.getPlatformPurchaseData(),
                paymentInfo.getPlatformDataSignature(), developPayload, new RequestCallback<BaseRespEntity>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(BaseRespEntity result) {
                        LogUtils.d("支付流程", "SDK订单确认成功, 游戏订单号 = " + paymentInfo.getOrderNo() +
                                ",sdk订单号 = " + paymentInfo.getSdkOrderID() +
                                "," + paymentInfo.getPlatform() + "订单号 = " + paymentInfo.getPlatformOrderId());

                        payReport(paymentInfo, "payCheckOk");

                        // Deletion is keyed by the SDK order id, so an empty id leaves any cached
                        // entry in place.
                        String orderNo = paymentInfo.getSdkOrderID();
                        if (!TextUtils.isEmpty(orderNo))
                            payFixCache.delete(orderNo);

                        if (null != callback)
                            callback.onResult(true);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Only the in-memory state changes; this path writes nothing to the fix
                        // cache.
                        paymentInfo.setState(PaymentInfo.State.PURCHASED_CHECK_FAIL);
                        LogUtils.d("支付流程", "SDK订单确认失败, 游戏订单号 = " + paymentInfo.getOrderNo() +
                                ",sdk订单号 = " + paymentInfo.getSdkOrderID() +
                                "," + paymentInfo.getPlatform() + "订单号 = " + paymentInfo.getPlatformOrderId());
                        payReport(paymentInfo, "payCheckError", errorCode, errorMsg);
                        if (null != callback)
                            callback.onResult(false);
                    }

                    @Override
                    public void onFinish() {
                        payReport(paymentInfo, "payCheckFinish");
                    }

                }, new CancellationTokenSource());
    }

    private static void payReport(PaymentInfo paymentInfo, String action) {
        // Pay types 1 and 6 produce no check events from either overload.
        if (paymentInfo.getPayType() != 1 && paymentInfo.getPayType() != 6)
            PayReport.track(paymentInfo, action);
    }

    private static void payReport(PaymentInfo paymentInfo, String action, int errorCode, String msg) {
        if (paymentInfo.getPayType() != 1 && paymentInfo.getPayType() != 6)
            PayReport.track(paymentInfo, action, errorCode, msg);
    }

    private static Router.Cmd getCmdForPayType(int payType) {
        switch (payType) {
            case 1:
                return Router.Cmd.GoogleOrderConfirm;
            case 6:
                return Router.Cmd.SubOrderConfirm;
            case 2:
                return Router.Cmd.OneStoreOrderConfirm;
            case 4:
                return Router.Cmd.HuaWeiOrderConfirm;
            case 5:
                return Router.Cmd.AmazonOrderConfirm;
            // Any type not listed, such as 0 or 3, falls back to the Google confirm command.
            default:
                return Router.Cmd.GoogleOrderConfirm;
        }
    }

    private static IPayFixCache getPayFixCache(int payType) {
        switch (payType) {
            case 4:
                return HuaweiPayFixCache.getInstance();
            default:
                return EmptyPayFixCache.getInstance();
        }
    }

}
