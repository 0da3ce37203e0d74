/*
 * Static helpers that turn Google Play Billing results into this SDK's payment flow. Owned
 * purchases come either from refreshPurchasesAsync's query or from dispatchPurchaseUpdated, and
 * each one is routed by state and product type. Acknowledged subscriptions are skipped. Other
 * non-in-app purchases are acknowledged through the billing client. In-app purchases and those
 * with an empty type go to PayCheck.orderConfirm. dispatchPurchaseState maps a non-OK response
 * code to a retry handler in BillingClientRetry, and only if no handler takes over does it end the
 * order through PayCallback. The billing client comes from the "googlePay" manager held by the
 * Q1Sdk singleton.
 */
package com.q1.sdk.abroad.pay.google;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.q1.sdk.abroad.callback.ResultCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.MultiLanguage;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.pay.common.PayCallback;
import com.q1.sdk.abroad.pay.common.PayCheck;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.PaymentUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.TextManager;

import java.util.HashMap;
import java.util.List;

/**
 * Function：BillingClient 公共方法类
 */
public class BillingClientUtils {

    /**
     * Shorthand with no type override and no callback, so each purchase keeps the product type
     * parsed from it.
     */
    public static void processPurchaseList(List<Purchase> list) {
        processPurchaseList(list, null);
    }

    /**
     * Same as the three-argument form with no callback, so results are only logged and tracked.
     */
    public static void processPurchaseList(List<Purchase> list, @Nullable String queryPurchasesType) {
        processPurchaseList(list, queryPurchasesType, null);
    }

    /**
     * 批量处理购买的订单。
     *
     * @param list                  订单商品数据列表
     * @param queryPurchasesType    ProductType.SUBS、ProductType.INAPP，不为空时会覆盖订单本身的产品类型。
     * @param callback  订单确认结果回调，可为空。
     */
    public static void processPurchaseList(List<Purchase> list, @Nullable String queryPurchasesType,
                                            @Nullable ResultCallback<Boolean> callback) {
        LogUtils.d("支付流程", "开始检查 Google 是否存在已购买商品");
        // A null or empty list is only logged; no purchase is processed, and the callback gets
        // true (nothing is left to confirm).
        if (null != list && list.size() > 0) {
            LogUtils.d("支付流程", "查询到已购买的商品，purchase 数量 = " + list.size());
            // The callback is handed to every purchase, so it can fire once per purchase. It does
            // not fire at all for purchases that reach a branch without a callback, such as
            // pending ones.
            for (Purchase purchase : list) {
                processPurchase(purchase, queryPurchasesType, callback);
            }
        } else {
            LogUtils.d("支付开发者提示", "查询到已购买的商品，purchase 数量 <=0");
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    /**
     * 处理单个订单。
     *
     * @param purchase              订单商品数据
     * @param queryPurchasesType    ProductType.SUBS、ProductType.INAPP，不为空时会覆盖订单本身的产品类型。
     * @param callback  订单确认结果回调，可为空。
     */
    public static void processPurchase(@NonNull Purchase purchase, @Nullable String queryPurchasesType,
                                            @Nullable ResultCallback<Boolean> callback) {
        // The override is applied after parsing, so the queried type wins. For example, a query
        // for SUBS labels every result SUBS, whatever type parsePurchase read.
        PaymentInfo paymentInfo = BillingClientConvertUtils.parsePurchase(purchase);
        if (!TextUtils.isEmpty(queryPurchasesType)) { //此参数会覆盖订单本身的产品类型
            paymentInfo.setProductType(queryPurchasesType);
        }
        LogUtils.i("支付流程", "Google开始处理购买订单 , 订单状态 = "
                + purchase.getPurchaseState()
                + " 订单类型 = "
                + paymentInfo.getProductType()
                + " 游戏订单号 = "
                + paymentInfo.getOrderNo());
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                // An acknowledged subscription needs nothing further, so this check has to come
                // before the subscription branch or it would be acknowledged again. It stays owned,
                // so the callback gets false.
                if(TextUtils.equals(paymentInfo.getProductType(), BillingClient.ProductType.SUBS)
                    && purchase.isAcknowledged()){
                    LogUtils.d("支付流程", "BillingClientUtils:processPurchase, 该订阅型商品已消耗，不再往下做处理。游戏订单号 = " + paymentInfo.getOrderNo());
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;

                } else if (!TextUtils.isEmpty(paymentInfo.getProductType())
                        && !paymentInfo.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    subsPurchase(paymentInfo, purchase);

                } else {
                    // INAPP and an empty product type both take this path, and the callback goes
                    // with the order confirmation.
                    PayCheck.orderConfirm(paymentInfo, callback);
                }
                break;

            // A pending purchase never reaches the callback. Any state other than PURCHASED or
            // PENDING leaves the switch with nothing done.
            case Purchase.PurchaseState.PENDING:
                //待处理，订单还未付款
                LogUtils.d("支付流程", "BillingClientUtils:processPurchase, 该订单还未付款，不再往下做处理。游戏订单号 = " + paymentInfo.getOrderNo());
                break;
        }
    }


    /**
     * Google 订阅性商品消耗
     *
     * @param paymentInfo   订单信息
     * @param purchase      订单商品数据
     */
    public static void subsPurchase(@NonNull PaymentInfo paymentInfo, @NonNull Purchase purchase) {
        // The outcome of the acknowledgement is only logged and tracked. Nothing is retried here
        // and no PayCallback is sent.
        LogUtils.d("支付流程", "开始消费 Google 购买的订阅型商品");
        ReportHelper.track("purchaseConsume", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
        BillingClient billingClient = getGooglePay().getBillingClient();
        // Acknowledgement needs only the purchase token; the PaymentInfo is used solely for logs
        // and tracking.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // OK is tracked as purchaseConsumeSuc. Every other code is tracked as
                // purchaseConsumeFail, together with the response code and debug message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.i("支付流程", "在 Google 购买的商品消费成功, 商品ID = "
                            + paymentInfo.getProductId()
                            + "商品类型 = "
                            + paymentInfo.getProductType());
                    ReportHelper.track("purchaseConsumeSuc", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
                } else {
                    LogUtils.i("支付流程", "在 Google 购买的商品消费失败, 商品ID = "
                            + paymentInfo.getProductId()
                            + "商品类型 = "
                            + paymentInfo.getProductType());
                    HashMap<String, Object> map = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                    map.put("responseCode", billingResult.getResponseCode());
                    map.put("msg", billingResult.getDebugMessage());
                    ReportHelper.track("purchaseConsumeFail", map);
                }
            }
        });
    }

    /**
     * Shorthand without a callback.
     */
    public static void refreshPurchasesAsync(BillingClient billingClient, final String productType) {
        refreshPurchasesAsync(billingClient, productType, null);
    }

    /**
     * 查询已购买的订单商品。
     */
    public static void refreshPurchasesAsync(BillingClient billingClient, final String productType,
                                             @Nullable ResultCallback<Boolean> callback) {
        LogUtils.d("支付开发者提示", "用户屏幕焦点发生变化时, 请求查询是否存在已购买商品, 查询类型 = " + productType);
        ReportHelper.track("queryPurchase");
        // The same productType filters the query and is passed on as the override, so every
        // returned purchase is handled as that type.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> list) {
                        // On OK, processPurchaseList decides the callback value, including true
                        // for an empty list. A failed query reports false directly.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogUtils.d("支付开发者提示", "请求查询已购买商品结果成功");
                            ReportHelper.track("queryPurchaseSuc");
                            processPurchaseList(list, productType, callback);
                        } else {
                            LogUtils.d("支付开发者提示", "请求查询已购买商品结果失败");
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("code", billingResult.getResponseCode());
                            map.put("message", billingResult.getDebugMessage());
                            ReportHelper.track("queryPurchaseFail", map);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
                });
    }

    /**
     * Each handler in BillingClientRetry returns whether it has taken over the order. If one has,
     * the method tracks payRetry and stops. Otherwise the order ends with cancel for USER_CANCELED
     * and with fail for every other code.
     */
    public static void dispatchPurchaseState(PaymentInfo paymentInfo, int responseCode, String debugMessage) {
        // Without a PaymentInfo there is no pay type to build a PayCallback from, so the problem
        // is only tracked.
        if (paymentInfo == null) {
            LogUtils.w("BillingClientUtils:dispatchPurchaseState, paymentInfo 为空，直接返回");
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", responseCode);
            map.put("msg", "paymentInfo is empty");
            map.put("exception_info", debugMessage);
            ReportHelper.track("payException", map);
            return;
        }
        boolean retry = false;
        // The message text is derived from the response code; the BILLING_UNAVAILABLE and default
        // branches swap in fixed texts instead.
        MultiLanguage multiText = TextManager.getTextToMultiLanguage(TextManager.googleCodeToFormatCode(responseCode));
        switch (responseCode) {
            // The literal code 12 goes to the same user-retry handler as ERROR and ITEM_NOT_OWNED.
            case 12:
                //网络错误，需要用户重试
                retry = BillingClientRetry.userRetry2Pay(paymentInfo, responseCode, multiText);
                break;

            // Both service codes try to reconnect the service before paying again.
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                retry = BillingClientRetry.connectService2Pay(paymentInfo, responseCode, multiText);
                break;

            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                //商店设置需要用户重试
                retry = BillingClientRetry.userRetry2Pay(paymentInfo, responseCode,
                        TextManager.getTextToMultiLanguage(31025));
                break;

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                //跳转网页购买
                retry = BillingClientRetry.webPage(paymentInfo, responseCode);
                break;

            // Same handler as code 12, with the code-derived text.
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                retry = BillingClientRetry.userRetry2Pay(paymentInfo, responseCode, multiText);
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                //您已经拥有该商品，走消耗流程
                retry = BillingClientRetry.purchaseConsume2Pay(paymentInfo, responseCode, multiText);
                break;

            // Here retry stays false. USER_CANCELED ends in cancel, and the other three codes end
            // in fail.
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                //不重试
                break;

            // Unlisted codes get the generic text 31013 and, with retry false, end in fail.
            default:
                multiText = TextManager.getTextToMultiLanguage(31013);
        }
        LogUtils.i("支付流程", "收到 Google 支付结果回调, responseCode = " + responseCode
                + ", msg = " + multiText.getLanguageToZN());
        // Returning here keeps the caller from getting a final fail or cancel while the retry
        // handler still owns the order.
        if (retry) {
            HashMap<String, Object> map = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
            map.put("code", responseCode);
            map.put("message", multiText.getLanguageToZN());
            ReportHelper.track("payRetry", map);
            LogUtils.d("支付开发者提示", "进入重试支付流程，支付流程还在继续。");
            //中断回调
            return;
        }
        if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            PayCallback.with(paymentInfo.getPayType())
                    .params(paymentInfo)
                    .cancel();
        } else {
            PayCallback.with(paymentInfo.getPayType())
                    .params(paymentInfo)
                    .fail(responseCode, multiText);
        }
    }

    /**
     * BillingClient onPurchaseUpdated 回调处理
     */
    public static void dispatchPurchaseUpdated(PaymentInfo paymentInfo, BillingResult billingResult, List<Purchase> list) {
        // A non-OK result is handled like a failed pay attempt, possibly with a retry.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            dispatchPurchaseState(paymentInfo, billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        // An OK result with no purchases is only tracked as payException; no PayCallback is sent,
        // so the order gets no end callback from here.
        if (null == list || list.size() <= 0) {
            LogUtils.w("BillingClientUtils:dispatchPurchaseUpdated, List<Purchase> 为空，直接返回");
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", billingResult.getResponseCode());
            map.put("msg", "List<Purchase> is null or size<=0");
            map.put("exception_info", billingResult.getDebugMessage());
            ReportHelper.track("payException", map);
            return;
        }
        for (Purchase purchase : list) {
            // Each purchase gets its own PaymentInfo, built from the purchase together with the
            // order that started the flow.
            PaymentInfo payInfo = BillingClientConvertUtils.parsePurchase(purchase, paymentInfo);
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    // A purchased item ends the flow with the PURCHASED state set.
                    payInfo.setState(PaymentInfo.State.PURCHASED);
                    PayCallback.with(payInfo.getPayType()).params(payInfo).end();
                    break;

                case Purchase.PurchaseState.PENDING:
                    // A pending purchase is reported as pending; processPurchase later skips it.
                    payInfo.setState(PaymentInfo.State.PENDING);
                    PayCallback.with(payInfo.getPayType()).params(payInfo).pending();
                    break;

                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                default:
                    // UNSPECIFIED_STATE and any unknown state get the unspecified callback without
                    // a state being set.
                    PayCallback.with(payInfo.getPayType()).params(payInfo).unspecified();
                    break;
            }
        }
        // After every purchase has been reported, the whole list is processed again for
        // confirmation or acknowledgement. No type override or callback is passed, so each
        // purchase uses its own parsed type.
        processPurchaseList(list);
    }

    /**
     * 获取 GooglePay
     */
    private static GooglePay getGooglePay() {
        // Whatever is registered under "googlePay" is cast to GooglePay, and subsPurchase calls
        // getBillingClient on it directly.
        return (GooglePay) Q1Sdk.sharedInstance().getManager("googlePay");
    }
}
