/*
 * Recovery paths for a failed Google Play payment: reconnect the billing service, ask the user to
 * retry, consume owned purchases first, or open a configured web page. The first three share the
 * static sSdkOrderId guard. Each returns false when that order is already recorded; otherwise it
 * records the order, starts the recovery and returns true to say it has taken over the failure.
 * Retrying calls GooglePay.pay again with the same PaymentInfo. Refusing, or a failed consume,
 * clears the guard and reports the original code and message through PayCallback.
 */
package com.q1.sdk.abroad.pay.google;

import android.text.TextUtils;

import com.q1.sdk.abroad.callback.ResultCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.MultiLanguage;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.pay.common.PayCallback;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.PaymentUtils;
import com.q1.sdk.abroad.pay.common.interf.PayRetryListener;
import com.q1.sdk.abroad.repository.ConfigRepository;
import com.q1.sdk.abroad.service.ServiceFactory;
import com.q1.sdk.abroad.ui.googlePayErrorDialog.BillingServiceDialog;
import com.q1.sdk.abroad.ui.googlePayErrorDialog.BillingServiceUpdateDialog;
import com.q1.sdk.abroad.ui.googlePayErrorDialog.PaymentExceptionDialog;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.webview.H5WebViewActivity;
import com.q1.sdk.abroad.webview.WebType;

import java.util.HashMap;

public abstract class BillingClientRetry {

    /**
     * Order id currently in recovery. It is cleared only on refuse or a failed consume; after a
     * retry it stays set, so if the same order fails again, every guarded path returns false. A
     * null order id never matches the guard check, so such orders are never blocked.
     */
    private static String sSdkOrderId;
    /**
     * Set on the first connected-case call and never reset, so the update dialog appears at most
     * once while this static field holds true.
     */
    private static boolean isShowServiceUpdated;
    /**
     * 连接 google 服务，然后支付
     * @param info
     * @param code
     * @param msg
     * @return
     */
    public static boolean connectService2Pay(PaymentInfo info, int code, MultiLanguage msg) {
        if (sSdkOrderId != null && sSdkOrderId.equals(info.getSdkOrderID())) {
            // 重复订单号不进行重新支付
            return false;
        }

        sSdkOrderId = info.getSdkOrderID();

        // When not connected, the dialog offers retry or refuse, and true is returned at once
        // while the dialog waits for an answer.
        if (!getGooglePay().googleServiceConnect().isConnected()) {
            // 链接google 服务失败 弹框提示
            new BillingServiceDialog(Q1Sdk.sharedInstance().getActivity()
                    , getGooglePay().getBillingClient()
                    , getGooglePay().googleServiceConnect()
                    , msg.getLanguage()
                    , new PayRetryListener() {
                @Override
                public void onRetry() {
                    retryPay(info);
                }

                @Override
                public void onRefuse() {
                    sSdkOrderId = null;
                    PayCallback.with(info.getPayType()).params(info).fail(code, msg);
                }
            }).show();
            return true;
        } else {
            //如果连接成功 但还是在GooglePay中进行了回调,跳一次提示,显示一次
            if(!isShowServiceUpdated){
                isShowServiceUpdated = true;
                new BillingServiceUpdateDialog(Q1Sdk.sharedInstance().getActivity()).show();
            }

            return false;
        }

    }

    /**
     * 拉起 http 页面
     * @param info
     * @param code
     * @return
     */
    public static boolean webPage(PaymentInfo info, int code) {
        // The URL comes from the 'webPage' ext key of the config. This path uses no order guard,
        // so it can run for the same order any number of times.
        ConfigRepository configRepository = ServiceFactory.obtain(ConfigRepository.class);
        String webPageUrl = configRepository.getExtKeys("webPage");
        if (TextUtils.isEmpty(webPageUrl)) {
            LogUtils.i("支付开发者提示", "拉起网页失败，webPage == null.");
            return false;
        }

        if (!webPageUrl.startsWith("http://") && !webPageUrl.startsWith("https://")) {
            HashMap<String, Object> map = PaymentUtils.wrapperPayExtraToMap(info);
            map.put("webPage", webPageUrl);
            map.put("code", code);
            map.put("msg", "webPage not web url.");
            ReportHelper.track("webPageOpenFail", map);

            LogUtils.i("支付开发者提示", "拉起网页失败，webPage not web url.");
            return false;
        }

        H5WebViewActivity.launch(Q1Sdk.sharedInstance().getActivity()
                , webPageUrl
                , WebType.WEBPAGE);

        HashMap<String, Object> map = PaymentUtils.wrapperPayExtraToMap(info);
        map.put("webPage", webPageUrl);
        map.put("code", code);
        ReportHelper.track("webPageOpen", map);

        return true;
    }

    /**
     * 通知用户是否继续支付
     * @param info
     * @param code
     * @param msg
     * @return
     */
    public static boolean userRetry2Pay(PaymentInfo info, int code, MultiLanguage msg) {
        if (sSdkOrderId != null && sSdkOrderId.equals(info.getSdkOrderID())) {
            // 重复订单号不进行重新支付
            return false;
        }

        sSdkOrderId = info.getSdkOrderID();

        // 弹框通知提示
        new PaymentExceptionDialog(Q1Sdk.sharedInstance().getActivity()
                , msg.getLanguage(), new PayRetryListener() {
            @Override
            public void onRetry() {
                retryPay(info);
            }

            @Override
            public void onRefuse() {
                sSdkOrderId = null;
                PayCallback.with(info.getPayType()).params(info).fail(code, msg);
            }
        }).show();

        return true;
    }

    /**
     * 先进行消耗后在进行支付
     * @param info
     * @param code
     * @param msg
     * @return
     */
    public static boolean purchaseConsume2Pay(PaymentInfo info, int code, MultiLanguage msg) {
        if (sSdkOrderId != null && sSdkOrderId.equals(info.getSdkOrderID())) {
            // 重复订单号不进行重新支付
            return false;
        }

        sSdkOrderId = info.getSdkOrderID();

        // Returns true before the refresh finishes. The callback later either retries the pay with
        // the same info or clears the guard and fails with the original code and message.
        BillingClientUtils.refreshPurchasesAsync(getGooglePay().getBillingClient(), info.getProductType(), new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean ok) {
                if (ok) {
                    LogUtils.i("支付流程", "已购买商品消耗成功，正在重新启动 Google 购买流程，productId = "
                            + info.getProductId());
                    retryPay(info);
                } else {
                    sSdkOrderId = null;
                    PayCallback.with(info.getPayType()).params(info).fail(code, msg);
                }
            }
        });

        return true;
    }

    /**
     * 重新支付
     * @param info
     */
    private static void retryPay(PaymentInfo info) {
        // The retried PaymentInfo keeps its sdkOrderID, which still equals sSdkOrderId, so a
        // second failure of this order is not recovered again.
        getGooglePay().pay(info);
    }

    private static GooglePay getGooglePay(){
        // Looks up the manager registered as 'googlePay' and casts it to GooglePay.
        return (GooglePay)Q1Sdk.sharedInstance().getManager("googlePay");
    }
}
