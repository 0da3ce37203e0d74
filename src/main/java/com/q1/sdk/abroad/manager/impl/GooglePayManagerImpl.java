/*
 * Connects to Play Billing, launches one-time and subscription purchases, and reconciles finished
 * purchases with a local order table and a server-side confirmation. The constructor builds a
 * BillingClient with this object as its purchase listener and starts the connection. A successful
 * setup preloads product details from resource arrays into an in-memory map and runs
 * queryPurchase; a failed setup or a disconnect schedules another connection attempt with a
 * doubling delay. pay saves its callback, params and extra in fields, finds product details (from
 * the map or a fresh query, or through the older SkuDetails API when a feature check fails),
 * writes a pending order row and launches the billing flow, whose result comes back through
 * onPurchasesUpdated to dispatchGooglePay. queryPurchase later consumes or acknowledges owned
 * purchases, marks their rows paid, and posts them to the server through orderConfirm, which
 * deletes the row once the request finishes.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import bolts.CancellationTokenSource;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.callback.QueryDetailCallback;
import com.q1.sdk.abroad.callback.QueryProductInfoCallback;
import com.q1.sdk.abroad.callback.RequestCallback;
import com.q1.sdk.abroad.constants.ReportConstants;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.db.DBHelper;
import com.q1.sdk.abroad.entity.BaseRespEntity;
import com.q1.sdk.abroad.entity.PayOrderInfo;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.entity.ProductInfo;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.manager.ProductCachedResult;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.ResUtils;
import com.q1.sdk.abroad.util.SpUtils;
import com.q1.sdk.abroad.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   :　 google　支付回掉
 * </pre>
 */
@Deprecated
public class GooglePayManagerImpl extends PayManager implements PurchasesUpdatedListener {

    /**
     * Delay before the first reconnect attempt. It is restored after every successful setup and
     * doubled after every failed attempt.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1_000L;
    /**
     * Cap on the doubled delay. Starting from 1 s, the delays run 1, 2, 4 … 512 s; the next
     * doubling gives 1024 s, which is clamped to 900 s, and every later attempt stays at 900 s.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L; // 15 minutes
    /**
     * Set true only when the billing client was built without throwing and the configured channel
     * type is 0. pay, queryPurchase, querySkuDetailsAsync and querySkuDetailsById all check it
     * first, so with it false they make no billing call.
     */
    private boolean mSupported;

    /**
     * Static Handler on the main looper, shared by all instances. It is used only to post delayed
     * reconnect attempts, so those attempts run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private BillingClient mBillingClient;
    private final Activity mActivity;
    /**
     * True only between an OK setup result and the next disconnect. While it is false, pay reports
     * a connection failure and queryPurchase does nothing.
     */
    private boolean billingSetupComplete = false;
    /**
     * Response code of the latest setup attempt. pay passes it to dispatchGooglePay as the failure
     * code when it is called before setup has succeeded.
     */
    private int mSetUpResponseCode;
    /**
     * mParams, mExtra and mCallback hold the latest pay call only. Each pay overwrites them, and
     * onPurchasesUpdated reports against mParams, so a second pay made before the first result
     * arrives changes which order the first result is reported for.
     */
    private PayParams mParams;
    private String mExtra;
    private PaymentCallback mCallback;
    /**
     * Product details keyed by product ID. The map is created lazily by addSkuDetails and filled
     * by the post-setup preload and by pay's queries. pay and both getCachedProducts methods read
     * it; a missing map is treated as empty.
     */
    private HashMap<String, ProductDetails> mSkuDetailsMap;

    /**
     * mActivity is assigned before the try block, so it is set even when billing setup throws. It
     * is later used for string resources, the billing flow and the preload arrays.
     */
    public GooglePayManagerImpl(Activity activity) {
        mActivity = activity;
        try {
            // Probes for the billing library class. If it is absent, a ClassNotFoundException is
            // thrown and caught below, and mSupported stays false; linkage failures are caught by
            // the Error branch.
            Class.forName("com.android.billingclient.api.BillingClient");
            // The client delivers purchase results to onPurchasesUpdated. enablePendingPurchases
            // lets purchases come back in the PENDING state, which queryPurchase handles
            // separately.
            mBillingClient = BillingClient
                    .newBuilder(activity.getApplication())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            // 谷歌链接
            mBillingClient.startConnection(billingClientStateListener);
            // The connection was already started above, but only channel type 0 turns billing on.
            // Any other type leaves mSupported false, and onPurchasesUpdated likewise ignores
            // results unless the type is 0.
            if (Q1Sdk.sharedInstance().getConfig().getChannelType() == 0) {
                mSupported = true;
            }
            // Tracked whenever nothing was thrown, whatever the channel type.
            ReportHelper.track("gl_pay_init_suc");
        } catch (Exception e) {
            mSupported = false;
            ReportHelper.track("gl_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        } catch (Error e) {
            mSupported = false;
            ReportHelper.track("gl_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        }
    }

    /**
     * Current reconnect delay. The retry method changes it, and an OK setup resets it.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * Posts one startConnection after the current delay, then doubles the delay for the next
     * failure, up to the cap. Example: the first failure schedules a retry at 1000 ms and sets
     * 2000 ms; the eleventh consecutive failure schedules one at 900000 ms, because min(1024000,
     * 900000) was stored the time before. Each failed retry comes back through
     * onBillingSetupFinished or onBillingServiceDisconnected and calls this again.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBillingClient.startConnection(billingClientStateListener);
            }
        }, reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
        if (reconnectMilliseconds > RECONNECT_TIMER_MAX_TIME_MILLISECONDS) {
            ReportHelper.track("gl_service_connect_fail");
        }
    }

    /**
     * Shared by the constructor, the retry Runnable and the SERVICE_UNAVAILABLE branch of
     * dispatchGooglePay, so every connection attempt ends in the same two handlers.
     */
    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Stored before branching, so a failing code is available to pay until a later attempt
            // succeeds.
            mSetUpResponseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d("Q1SDK", "onBillingSetupFinished: " + mSetUpResponseCode + " " + debugMessage);

            if (mSetUpResponseCode != BillingClient.BillingResponseCode.OK) {
                retryBillingServiceConnectionWithExponentialBackoff();
            } else {
                // Resetting means a later disconnect starts retrying again at 1 s rather than at
                // the last delay reached.
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                // Must be set before the two calls below: queryPurchase returns at once while this
                // flag is false.
                billingSetupComplete = true;
                // Starts the asynchronous preload that fills the details map which pay checks
                // first, then reconciles purchases left over from earlier sessions.
                querySkuDetailsAsync();
                queryPurchase();
                ReportHelper.track("gl_service_connect_suc");
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // From here until the next OK setup, pay takes its not-connected path and
            // queryPurchase returns without querying.
            billingSetupComplete = false;
            // Each disconnect schedules one retry with the current delay, so repeated disconnects
            // keep increasing it until a setup succeeds.
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    };

    /**
     * Reconciliation. It issues two asynchronous queries, one for in-app purchases and one for
     * subscriptions, and then scans the local order rows returned by queryOrderInfoSuccess. It is
     * called after setup, when a purchase fails as already owned, and by callers of the base
     * class.
     */
    @Override
    public void queryPurchase() {
        if (!mSupported || mBillingClient == null || !billingSetupComplete) {
            return;
        }
        // Filled by the in-app callback and read by the database scan at the end of this method.
        // Only order numbers added before that scan runs stop a row from being confirmed a second
        // time.
        final List<String> confirmedOrderNoList = new ArrayList<>();

        int channelType = Q1Sdk.sharedInstance().getConfig().getChannelType();
        // Channel types 1 and 2 end here, before any query or database scan.
        if (channelType == 1 || channelType == 2) {
            return;
        }
        // App内购商品
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // A result counts only when it is OK and the list has at least one
                        // purchase. Anything else, including an empty list, is tracked as nothing
                        // to consume and ends this callback.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.size() <= 0) {
                            ReportHelper.track("gl_no_goods_consumed_inapp",
                                    ParamsHelper.createParams("msg", "There are no goods to be consumed"));
                            return;
                        }
                        for (Purchase purchase : list) {
                            // Flag read from shared preferences for each purchase, defaulting to
                            // 1. With 0, every purchase takes the consume-and-confirm branch,
                            // whatever its state.
                            int enablePending = SpUtils.getInt("enablePending", 1);
                            if (enablePending == 1) {
                                LogUtils.d("Google支持现金业务");
                            } else {
                                LogUtils.d("Google不支持现金业务");
                            }
                            // Three cases. PURCHASED (or any state when the flag is 0) is
                            // consumed, its row updated and confirmed with the server. PENDING
                            // with the flag at 1 is only reported and left unconsumed. Every other
                            // state is consumed with no row update and no confirmation.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED || enablePending == 0) {
                                // Consumption starts before the server confirmation and runs
                                // separately from it. A failed consume is only tracked here; the
                                // purchase stays owned and is returned again by the next query.
                                consumeAsync(purchase);

                                PayParams params = null;
                                String orderNo = "";
                                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                                if (accountIdentifiers != null) {
                                    orderNo = accountIdentifiers.getObfuscatedProfileId();
                                }

                                // 有orderNo时优先匹配当前这一单，否则查本地数据库
                                if (!TextUtils.isEmpty(orderNo)) {
                                    if (mParams != null && orderNo.equals(mParams.orderNo)) {
                                        params = mParams;
                                        LogUtils.d("queryPurchase 匹配到了支付参数");
                                    } else {
                                        params = DBHelper.getInstance().queryOrderInfo(orderNo).getParams();
                                        LogUtils.d("queryPurchase 走数据库查询 payparams = " + params.toString());
                                    }

                                } else if (mParams != null) {
                                    // 没有orderNo时，按商品ID匹配当前支付参数
                                    List<String> items = purchase.getProducts();
                                    for (String item : items) {
                                        if (mParams.orderItem.contains(item)) {
                                            params = mParams;
                                            break;
                                        }
                                    }

                                }
                                // An empty order number is added too. update below does nothing
                                // for an empty number, since it has no row to touch.
                                confirmedOrderNoList.add(orderNo);
                                // Sets the row to payStatus 1 and stores the platform order ID,
                                // original JSON and signature before the server request is sent.
                                update(orderNo, purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());

                                // Builds the confirmation from the purchase itself; params may be
                                // null, in which case the PayOrderInfo params are left unset.
                                orderConfirm(purchase, params);
                                ReportHelper.track("gl_has_goods_consumed_inapp", ParamsHelper.createParams("sku", purchase.getProducts()));

                                EventParams eventParams = Q1Utils.getPaymentEventParams(params, "purchaseState=" + purchase.getPurchaseState() + ";" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                Reporter.getInstance().trackGooglePurchased(eventParams);
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                // 如果为PENDING状态就不消耗，这个应该就是用户支付中状态，这个商品无法再被购买。也就是说他买了，钱被扣了，但没到账。
                                // 报上报打点即可
                                EventParams eventParams = Q1Utils.getPaymentEventParams(mParams, "purchaseState=" + purchase.getPurchaseState() + ";" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                // A pending purchase stays owned and is not consumed, so it is
                                // seen again by every later query until its state changes.
                                Reporter.getInstance().trackGooglePending(eventParams);
                                ReportHelper.track("gl_pending_transaction_inapp", ParamsHelper.createParams("sku", purchase.getProducts()));
                            } else {
                                // Purchases in any state other than PURCHASED or PENDING are
                                // consumed without a row update or a server confirmation.
                                consumeAsync(purchase);
                            }
                        }
                    }
                });

        // 查询订阅商品
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Same guard as the in-app query: a non-OK result or an empty list is
                        // tracked as nothing to confirm and ends the callback.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.size() <= 0) {
                            ReportHelper.track("gl_no_goods_consumed_subs",
                                    ParamsHelper.createParams("msg", "There are no goods to be consumed"));
                            return;
                        }
                        for (Purchase purchase : list) {
                            LogUtils.d("subs purchase: " + purchase.toString());
                            // Subscriptions are acknowledged, not consumed, so they stay owned.
                            // Every subscription returned is acknowledged again each time this
                            // runs, and none is written to the order table or sent to
                            // orderConfirm.
                            subsConfirm(purchase);
                            // Matched in the same order as for in-app purchases, but used only to
                            // build the report below.
                            PayParams payParams = null;
                            String orderNo = "";
                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                            if (accountIdentifiers != null) {
                                orderNo = accountIdentifiers.getObfuscatedProfileId();
                            }

                            // 有orderNo时优先匹配当前这一单，否则查本地数据库
                            if (!TextUtils.isEmpty(orderNo)) {
                                if (mParams != null && orderNo.equals(mParams.orderNo)) {
                                    payParams = mParams;
                                    LogUtils.d("queryPurchase 匹配到了支付参数");
                                } else {
                                    payParams = DBHelper.getInstance().queryOrderInfo(orderNo).getParams();
                                    LogUtils.d("queryPurchase 走数据库查询 payparams = " + payParams.toString());
                                }

                            } else if (mParams != null) {
                                // 没有orderNo时，按商品ID匹配当前支付参数
                                List<String> items = purchase.getProducts();
                                for (String item : items) {
                                    if (mParams.orderItem.contains(item)) {
                                        payParams = mParams;
                                        break;
                                    }
                                }

                            }

                            EventParams eventParams = Q1Utils.getPaymentEventParams(payParams, "purchaseState=" + purchase.getPurchaseState() + ";" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            Reporter.getInstance().trackGoogleSubs(eventParams);

                            ReportHelper.track("gl_has_goods_consumed_subs", ParamsHelper.createParams("sku", purchase.getProducts()));
                        }
                    }
                }
        );

        // Each row returned by queryOrderInfoSuccess whose order number was not confirmed above is
        // posted again through orderConfirm. A matching number is removed from the list, so a
        // second row with the same number is confirmed again.
        List<PayOrderInfo> list = DBHelper.getInstance().queryOrderInfoSuccess();
        if (list != null && list.size() > 0) {
            for (PayOrderInfo payOrderInfo : list) {
                String orderNo = payOrderInfo.getOrderNo();
                if (!TextUtils.isEmpty(orderNo) && confirmedOrderNoList.contains(orderNo)) {
                    confirmedOrderNoList.remove(orderNo);
                } else {
                    orderConfirm(payOrderInfo);
                }
            }
        }

    }

    /**
     * Acknowledges one subscription by its purchase token. The result is only logged and tracked;
     * nothing is retried here.
     */
    private void subsConfirm(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d("订阅成功： " + purchase.getProducts());
                    ReportHelper.track("gl_purchase_subs_suc", ParamsHelper.createParams("sku", purchase.getProducts()));
                } else {
                    ReportHelper.track("gl_purchase_subs_fail", ReportHelper.getPropertiesMap("Google billing consume failed", responseCode));
                    LogUtils.d("订阅失败, " + responseCode + ", " + purchase.getProducts());
                }
            }
        });
    }

    /**
     * Consumes one in-app purchase by its token so the product can be bought again. The result is
     * only logged and tracked; an unconsumed purchase reappears in the next queryPurchase.
     */
    private void consumeAsync(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d("消耗成功： " + purchase.getProducts());
                    ReportHelper.track("gl_purchase_consume_suc", ParamsHelper.createParams("sku", purchase.getProducts()));
                } else {
                    ReportHelper.track("gl_purchase_consume_fail", ReportHelper.getPropertiesMap("Google billing consume failed", responseCode));
                    LogUtils.d("消耗失败, " + responseCode + ", " + purchase.getProducts());
                }
            }
        });
    }

    /**
     * Builds an older-API query for a single ID of the given type. The list holds only that ID, so
     * the response can contain at most that product.
     */
    private SkuDetailsParams getSkuDetailsParamsV4(String sku, String skuType) {
        List<String> list = new ArrayList<>();
        list.add(sku);
        return SkuDetailsParams.newBuilder().setType(skuType).setSkusList(list).build();
    }

    /**
     * Starts one purchase. On success it ends in launchBillingFlow, and the outcome arrives
     * through onPurchasesUpdated. Every failure before launch goes to dispatchGooglePay, which
     * calls the stored callback and deletes the order row for params.orderNo.
     */
    @Override
    public void pay(final PayParams params, final String extra, final PaymentCallback callback) {
        // When billing is unsupported, the method returns without touching the fields or calling
        // the callback.
        if (!mSupported) {
            return;
        }
        // Stored before any check, so the failure paths below and the later onPurchasesUpdated all
        // report to this call's callback and params.
        mCallback = callback;
        mParams = params;
        mExtra = extra;
        // The goods ID comes from the base class's getOrderInfo. It is matched exactly against the
        // product IDs in the responses below.
        final String goodsId = getOrderInfo(params).getGoodsId();
        // Type 1 is queried as an in-app product and type 2 as a subscription. Any other value
        // fails with code 11, which dispatchGooglePay maps to its goods-not-exists message.
        int type = params.type;
        LogUtils.d("开始调用google支付： " + goodsId + ", " + " extra: " + extra);
        if (!billingSetupComplete) {
            // A toast is shown before the failure dispatch, and the dispatch uses the stored setup
            // response code rather than a fixed value.
            ToastUtils.showTips(R.string.hint_connect_google_service_error);
            dispatchGooglePay(mSetUpResponseCode, "connected failed.", params);
            return;
        }
        // The feature check picks the path. A non-OK result uses the older SkuDetails API, which
        // always queries; an OK result uses ProductDetails, which checks the cache first.
        boolean isFeatureSupported = mBillingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK;
        Log.e("Q1SDK", "isFeatureSupported =  " + isFeatureSupported);
        if (!isFeatureSupported) {
            ReportHelper.track("play_store_supported", ParamsHelper.createParams("isFeatureSupported", "V4"));
            SkuDetailsParams skuDetailsParams;
            if (type == 1) {
                skuDetailsParams = getSkuDetailsParamsV4(goodsId, BillingClient.SkuType.INAPP);
            } else if (type == 2) {
                skuDetailsParams = getSkuDetailsParamsV4(goodsId, BillingClient.SkuType.SUBS);
            } else {
                ToastUtils.showTips(R.string.hint_without_this_type_goods);
                dispatchGooglePay(11, ResUtils.getString(R.string.hint_without_this_type_goods), params);
                return;
            }

            LogUtils.d("skuDetails is null ,  need querySkuDetailsAsync. goodsId = " + goodsId);
            mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    int responseCode = billingResult.getResponseCode();
                    // A non-OK response or a null list is dispatched with the response code and
                    // the library's debug message.
                    if (responseCode != BillingClient.BillingResponseCode.OK || list == null) {
                        dispatchGooglePay(responseCode, billingResult.getDebugMessage(), params);
                        return;
                    }
                    // Only an exact ID match launches. These older-API details are not added to
                    // the cache.
                    for (SkuDetails details : list) {
                        if (details.getSku().equals(goodsId)) {
                            startPurchase(details, extra, params);
                            return;
                        }
                    }
                    LogUtils.d("无此商品： " + goodsId);
                    dispatchGooglePay(responseCode, billingResult.getDebugMessage(), params);
                }
            });
            return;
        }
        ReportHelper.track("play_store_supported", ParamsHelper.createParams("isFeatureSupported", "V5"));
        final QueryProductDetailsParams queryProductDetailsParams;
        // A cached entry skips the network query. The cache is filled by the post-setup preload
        // and by earlier successful lookups below.
        ProductDetails productDetails = getProductDetails(goodsId);
        if (productDetails != null) {
            LogUtils.d("skuDetails not null , skuDetails = " + GsonUtils.toJson(productDetails));
            startPurchase(productDetails, extra, params);
        } else {
            if (type == 1) {
                queryProductDetailsParams = getSkuDetailsParams(goodsId, BillingClient.ProductType.INAPP);
            } else if (type == 2) {
                queryProductDetailsParams = getSkuDetailsParams(goodsId, BillingClient.ProductType.SUBS);
            } else {
                ToastUtils.showTips(R.string.hint_without_this_type_goods);
                dispatchGooglePay(11, ResUtils.getString(R.string.hint_without_this_type_goods), params);
                return;
            }

            LogUtils.d("skuDetails is null ,  need querySkuDetailsAsync. goodsId = " + goodsId);
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    int responseCode = billingResult.getResponseCode();
                    // A non-OK response or a null list fails with the library's own code and debug
                    // message.
                    if (responseCode != BillingClient.BillingResponseCode.OK || list == null) {
                        dispatchGooglePay(responseCode, billingResult.getDebugMessage(), params);
                        return;
                    }
                    for (ProductDetails productDetails : list) {
                        String productId = productDetails.getProductId(); // 获取商品ID
                        Log.e("Q1SDK", "productDetails.productDetails = " + GsonUtils.toJson(productDetails.getOneTimePurchaseOfferDetails()));
                        Log.e("Q1SDK", "productDetails = " + GsonUtils.toJson(productDetails));
                        if (productId.equals(goodsId)) {
                            // Cached before launching, so the next pay for the same goods ID skips
                            // the query.
                            addSkuDetails(productId, productDetails);
                            startPurchase(productDetails, extra, params);
                            return;
                        }
                    }
                    LogUtils.d("无此商品： " + goodsId);
                    // An OK response that lacks the requested ID is reported as code 11, the
                    // goods-not-exists case.
                    dispatchGooglePay(11, "", params);
                }
            });
        }
    }

    /**
     * 生成 ProductDetailsParams 参数用于查询商品信息
     *
     * @param productIds 所有商品ID
     * @param productType 商品类型， INAPP商品 或者 SUBS 商品
     */
    private QueryProductDetailsParams getSkuDetailsParams(List<String> productIds , String productType) {
        // One Product entry is built per ID, all with the same type, and every entry goes into a
        // single request. An empty list yields a request with no products, but the caller only
        // builds it when there is at least one ID.
        List<QueryProductDetailsParams.Product> skuProductList = new ArrayList<>();
        for (String productId : productIds) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build();
            skuProductList.add(product);
        }

        return QueryProductDetailsParams.newBuilder().setProductList(skuProductList).build();
    }


    /**
     * Single-ID form used by pay and querySkuDetailsById; the request holds exactly one product.
     */
    private QueryProductDetailsParams getSkuDetailsParams(String productId , String productType) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(product);

        return QueryProductDetailsParams.newBuilder().setProductList(productList).build();
    }

    /**
     * Turns a billing response code into a PaymentResult with a localized message and reports it
     * three ways: to the stored pay callback, to the reporters, and to CallbackMgr. On any code
     * other than OK it also deletes the order row for params.orderNo.
     */
    private void dispatchGooglePay(int responseCode, String debugMessage, PayParams params) {
        PaymentResult result = new PaymentResult();
        // The result starts as the raw code. It is overwritten with 0 for OK and 6 for ERROR, and
        // every other code keeps its raw value; USER_CANCELED, for example, is delivered
        // unchanged. Pay type 1 is set for every result.
        result.setResult(responseCode);
        result.setPayType(1);
        String msg;
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            result.setResult(0);
            msg = ResUtils.getString(R.string.google_pay_success);
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            msg = mActivity.getString(R.string.google_pay_timeout);
        } else if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            msg = mActivity.getString(R.string.google_pay_not_support);
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            msg = mActivity.getString(R.string.google_pay_service_disconnected);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            msg = mActivity.getString(R.string.google_pay_cancel);
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            msg = mActivity.getString(R.string.google_pay_service_unavailable);
            // SERVICE_UNAVAILABLE also starts a new connection at once, outside the backoff
            // schedule, through the same state listener.
            mBillingClient.startConnection(billingClientStateListener);
        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            msg = mActivity.getString(R.string.google_pay_billing_unavailable);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            msg = mActivity.getString(R.string.google_pay_item_unavailable);
        } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            msg = mActivity.getString(R.string.google_pay_developer_error);
        } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
            result.setResult(6);
            msg = mActivity.getString(R.string.google_pay_inner_error);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            msg = mActivity.getString(R.string.google_pay_item_already_owned);
            // ITEM_ALREADY_OWNED runs reconciliation so that the owned purchase is consumed and
            // confirmed and the product can be bought again.
            queryPurchase();
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            msg = mActivity.getString(R.string.google_pay_item_not_owned);
        } else if (responseCode == 11) {
            msg = mActivity.getString(R.string.google_pay_goods_not_exists);
        } else {
            msg = mActivity.getString(R.string.google_pay_error);
        }
        result.setMessage(msg);
        LogUtils.d(result);
        // OK calls onSucceed, USER_CANCELED calls onCancel, and every other code calls onFailed
        // with the raw code and the message. A null stored callback skips this step, but the
        // CallbackMgr delivery below still happens.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (mCallback != null) {
                mCallback.onSucceed();
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (mCallback != null) {
                mCallback.onCancel();
            }
        } else {
            if (mCallback != null) {
                mCallback.onFailed(responseCode, msg);
            }
        }
        // On failure the pending row written by startPurchase is removed, so reconciliation never
        // sees it. On OK the row is kept; this method neither consumes nor confirms, and that work
        // happens in queryPurchase.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            if (params != null) {
                delete(params.orderNo);
            }
        }

        // The event params come from the params argument, which for onPurchasesUpdated is the
        // latest pay call's mParams.
        EventParams eventParams = Q1Utils.getPaymentEventParams(params, "resultCode=" + responseCode + ";msg=" + msg);
        Reporter.getInstance().trackGoogleDispatch(eventParams);
        ReportHelper.track("q1_dispatch_google_pay_response_code", ParamsHelper.createParams("payResponseCode", "{responseCode:" + responseCode + ",debugMessage:" + debugMessage + "}"));
        // 回掉客户端
        CallbackMgr.getInstance().onPaymentCallback(result);
    }

    /**
     * 启动支付流程
     *
     * @param skuDetails skuDetails
     * @param extra      透传字符，可以用来做双重校验
     * @param params     params
     */
    private void startPurchase(SkuDetails skuDetails, String extra, PayParams params) {
        // The pending row is written before launching, so a later failure dispatch can delete it
        // by order number.
        insert(extra, params);

        String obfuscatedProfileId = "test......setObfuscatedProfileId";
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(extra)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .setSkuDetails(skuDetails)
                .build();
        LogUtils.d("skuDetails = " + skuDetails + ", extra = " + extra);
        ReportHelper.track("gl_launch_billing_flow");
        EventParams eventParams = Q1Utils.getPaymentEventParams(params, "extra=" + extra + ";sku=" + skuDetails.toString());
        Reporter.getInstance().trackGoogleLaunch(eventParams);
        // The return value of launchBillingFlow is not read; the result arrives only through
        // onPurchasesUpdated.
        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
    }
    /**
     * Launches one product using the newer API. A pending row is written first, then a
     * single-product flow is built and started.
     */
    private void startPurchase(final ProductDetails productDetails, String extra, PayParams params) {
        LogUtils.d("productDetails = " + GsonUtils.toJson(productDetails));
        insert(extra, params);
        String productType = productDetails.getProductType();
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
        BillingFlowParams.ProductDetailsParams productDetailsParams;
        // A subscription needs an offer token, and the first offer is used. Price also reads the
        // first offer, so the price shown by getCachedProducts and querySkuDetailsById is the
        // price of the offer bought here. An in-app product, or a subscription with no offers, is
        // launched without a token.
        if (productType.equals(BillingClient.ProductType.SUBS) && subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.size() > 0) {
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    // 订阅商品取第一个优惠的 OfferToken
                    .setOfferToken(subscriptionOfferDetailsList.get(0).getOfferToken())
                    .build();
        } else {
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParams);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(extra)
                .setObfuscatedProfileId(params.orderNo)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        LogUtils.d("skuDetails = " + productDetails + ", extra = " + extra);
        ReportHelper.track("gl_launch_billing_flow");
        EventParams eventParams = Q1Utils.getPaymentEventParams(params, "extra=" + extra + ";sku=" + productDetails.toString());
        Reporter.getInstance().trackGoogleLaunch(eventParams);
        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
    }

    /**
     * google支付结果回调
     *
     * @param billingResult billingResult
     * @param list          list
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Called by the billing client with the result of a launched flow and any purchases.
        LogUtils.d("onPurchasesUpdated() called with: billingResult = [" + billingResult + "], list = [" + list + "]");
        // A null result is ignored, and nothing is reported.
        if (billingResult == null) {
            return;
        }
        // Results are ignored unless the channel type is 0, the same condition that sets
        // mSupported.
        if (Q1Sdk.sharedInstance().getConfig().getChannelType() != 0) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        LogUtils.w("onPurchasesUpdated()--->> Google Play Pay responseCode:" + responseCode + ",debugMessage:" + billingResult.getDebugMessage());
        // The purchase list is not examined here. Only the response code and message are reported,
        // against the latest pay call's params; consuming and confirming are left to
        // queryPurchase.
        dispatchGooglePay(responseCode, billingResult.getDebugMessage(), mParams);
    }

    /**
     * Writes a pending row: payStatus 0, the order number, the params serialized as JSON, extra
     * and the creation time in milliseconds. params must be non-null, since its orderNo is read
     * directly.
     */
    private void insert(String extra, PayParams params) {
        ContentValues values = new ContentValues();
        values.put("payStatus", 0);
        values.put("orderNo", params.orderNo);
        values.put("params", GsonUtils.toJson(params));
        values.put("extra", extra);
        values.put("createTime", System.currentTimeMillis());
        DBHelper.getInstance().insert(values);
    }

    /**
     * Removes the row for an order number. An empty or null number is ignored, so nothing is
     * deleted for it.
     */
    private void delete(String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        DBHelper.getInstance().delete(orderNo);
    }

    /**
     * Marks a row paid (payStatus 1) and attaches the platform order ID, original JSON and
     * signature. An empty order number is ignored, so purchases without a profile ID get no row
     * update.
     */
    private void update(String orderNo, String platformOrderId, String platformOriginalJson, String platformSignature) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("payStatus", 1);
        values.put("platformOrderId", platformOrderId);
        values.put("platformOriginalJson", platformOriginalJson);
        values.put("platformSignature", platformSignature);
        DBHelper.getInstance().update(values, orderNo);
    }

    /**
     * Builds the confirmation data from a purchase: extra from the account ID, the order number
     * from the profile ID, plus the original JSON, signature and platform order ID. Null account
     * identifiers throw a NullPointerException, which is caught and printed, so that purchase is
     * not confirmed.
     */
    private void orderConfirm(Purchase purchase, PayParams payParams) {
        try {
            PayOrderInfo payOrderInfo = new PayOrderInfo();
            payOrderInfo.setExtra(purchase.getAccountIdentifiers().getObfuscatedAccountId());
            payOrderInfo.setPlatformOriginalJson(purchase.getOriginalJson());
            payOrderInfo.setPlatformSignature(purchase.getSignature());
            payOrderInfo.setPlatformOrderId(purchase.getOrderId());
            payOrderInfo.setOrderNo(purchase.getAccountIdentifiers().getObfuscatedProfileId());
            // With null params the PayOrderInfo params are left at their default; orderConfirm
            // passes them on to the payload helpers as they are.
            if (payParams != null) {
                payOrderInfo.setParams(payParams);
            }
            orderConfirm(payOrderInfo);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 商品消费回调
     *
     * @param payOrderInfo 商品订单信息
     */
    private void orderConfirm(final PayOrderInfo payOrderInfo) {
        // A null order info is tracked and dropped before any request is made.
        if (payOrderInfo == null) {
            LogUtils.e("orderConfirm error , payOrderInfo or payParams is null.");
            ReportHelper.track("q1_order_begin", ParamsHelper.createParams("msg", "orderConfirm error , payOrderInfo or payParams is null."));
            return;
        }
        // 添加订单相关信息
        Map<String, String> developerPayloadMap = wrapperDeveloperPayloadMap(payOrderInfo.getExtra(), payOrderInfo.getPlatformOrderId());
        // The payload map built by the base class from extra and the platform order ID must have
        // at least two entries. With fewer, the attempt is tracked and stopped, and the row is
        // kept for the next scan.
        if (developerPayloadMap.size() < 2) {
            ReportHelper.track("q1_request_order_confirm_exception", ParamsHelper.createParams("msg", "roleId or userId is null."));
            return;
        }
        final String developerPayload = getDeveloperPayload(developerPayloadMap);
        // Built before the request, so an error callback can append the server's message to it.
        final String payExtra = Q1Utils.wrapperPayExtra(payOrderInfo.getParams(), payOrderInfo.getPlatformOrderId());
        final EventParams eventParams = Q1Utils.getPaymentEventParams(payOrderInfo.getParams(), payOrderInfo.getExtra());
        // Posts the purchase's original JSON and signature together with the developer payload for
        // server-side confirmation. A new CancellationTokenSource is passed on each call and not
        // kept, so this class never cancels the request.
        HttpHelper.googleOrderConfirm(payOrderInfo.getPlatformOriginalJson(), payOrderInfo.getPlatformSignature(), developerPayload, new RequestCallback<BaseRespEntity>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseRespEntity result) {
                LogUtils.d("确认订单成功：" + developerPayload);

                Reporter.getInstance().trackPayCheckOk(eventParams);

                ReportHelper.track("q1_request_order_confirm_suc", ParamsHelper.createParams("platform", ReportConstants.PLATFORM_GL));
            }

            @Override
            public void onError(int errorCode, String subErrorMsg) {
                LogUtils.d("确认订单出错：" + subErrorMsg);

                // On error, the event's extra becomes the pay extra followed by ";msg=" and the
                // server's message.
                String extra = payExtra + ";msg=" + subErrorMsg;
                eventParams.setExtra(extra);
                Reporter.getInstance().trackPayCheckError(eventParams);

                ReportHelper.track("q1_request_order_confirm_fail", ReportHelper.getPropertiesMap(subErrorMsg, errorCode));
            }

            @Override
            public void onFinish() {
                // When the request finishes, the local row for this order number is deleted; an
                // empty number deletes nothing.
                delete(payOrderInfo.getOrderNo());
                ReportHelper.track("q1_request_order_confirm_finish", ParamsHelper.createParams("platform", ReportConstants.PLATFORM_GL));
            }
        }, new CancellationTokenSource());
    }

    /**
     * Preloads product details after setup. It uses two resource arrays: in-app IDs are queried as
     * INAPP and subscription IDs as SUBS, each in a single request with no callback, so the
     * results only fill the cache.
     */
    private void querySkuDetailsAsync() {
        if (mActivity == null) {
            return;
        }
        String[] inapp = mActivity.getResources().getStringArray(R.array.google_play_inapp);
        if (inapp != null && inapp.length > 0) {
            querySkuDetailsAsync(inapp, BillingClient.ProductType.INAPP);
        }

        String[] subs = mActivity.getResources().getStringArray(R.array.google_play_subs);
        if (subs != null && subs.length > 0) {
            querySkuDetailsAsync(subs, BillingClient.ProductType.SUBS);
        }
    }

    /**
     * Form without a callback, used by the preload; results go only into the cache.
     */
    public void querySkuDetailsAsync(final String[] skus, final String productType) {
        querySkuDetailsAsync(skus, productType, null);
    }

    @Override
    public void querySkuDetailsAsync(final String[] skus, final String productType, final QueryProductInfoCallback callback) {
        // mSupported is checked first, so a client that was never built is not dereferenced. Not
        // supported or not ready reports -3 when a callback is given.
        if (!mSupported || !mBillingClient.isReady()) {
            if (callback != null) {
                callback.onFailed(-3, "Google service not connected, or billingClient not ready.");
            }
            return;
        }
        // A null array becomes an empty list. An empty list makes no request and never calls the
        // callback.
        List<String> skuList = skus == null ? new ArrayList<String>() : Arrays.asList(skus);
        if (skuList.size() > 0) {
            final QueryProductDetailsParams queryProductDetailsParams = getSkuDetailsParams(skuList,productType);
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    int responseCode = billingResult.getResponseCode();
                    // A non-OK response returns without calling the callback, so the caller gets
                    // neither success nor failure.
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    if (productDetailsList == null || productDetailsList.isEmpty()) {
                        // An OK response with no products reports -2, which usually means the
                        // requested IDs are not published.
                        if (callback != null) {
                            callback.onFailed(-2, " onSkuDetailsResponse: 发现SkuDetails为空。  检查您请求的sku是否被正确发布在Google Play控制台。");
                        }
                        LogUtils.d(" onSkuDetailsResponse: 发现SkuDetails为空。  检查您请求的sku是否被正确发布在Google Play控制台。");
                        return;
                    }
                    // Every returned product is cached whether or not a callback exists. The
                    // ProductInfo list is created only when there is a callback to receive it.
                    List<ProductInfo> list = null;
                    for (ProductDetails productDetails : productDetailsList) {
                        String productId = productDetails.getProductId(); // 获取商品ID
                        addSkuDetails(productId, productDetails);
                        if (callback != null) {
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            Price price = new Price(productDetails);
                            ProductInfo productInfo = new ProductInfo.Builder()
                                    .productId(productDetails.getProductId())
                                    .type(productDetails.getProductType())
                                    .price(price.formatted)
                                    .price_amount_micros(price.micros)
                                    .price_currency_code(price.currency)
                                    .title(productDetails.getTitle())
                                    .description(productDetails.getDescription())
                                    .build();
                            list.add(productInfo);
                        }
                    }
                    // Success is reported only when at least one product was converted, so the
                    // callback is called at most once per request.
                    if (list != null && list.size() > 0) {
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the map on first use. A later entry for the same ID replaces the earlier one.
     */
    private void addSkuDetails(String skuId, ProductDetails skuDetails) {
        if (mSkuDetailsMap == null) {
            mSkuDetailsMap = new HashMap<>();
        }
        mSkuDetailsMap.put(skuId, skuDetails);
    }

    /**
     * Returns null when nothing is cached yet or the ID is absent; pay then queries for it.
     */
    private ProductDetails getProductDetails(String skuId) {
        if (mSkuDetailsMap == null) {
            return null;
        }
        return mSkuDetailsMap.get(skuId);
    }

    /**
     * Builds ProductInfo for every cached product. Code 0 with a message means nothing is cached;
     * otherwise the code is 1, set to 2 if any entry fails to convert. Map iteration order is not
     * fixed, so the list order can vary.
     */
    @Override
    public ProductCachedResult getCachedProducts() {
        ProductCachedResult productCachedResult = new ProductCachedResult();
        if (mSkuDetailsMap == null || mSkuDetailsMap.size() <= 0) {
            productCachedResult.setCode(0);
            productCachedResult.setMsg("Cached products is null,  Please check and try again .");
            return productCachedResult;
        }
        productCachedResult.setCode(1);
        List<ProductInfo> list = new ArrayList<>();
        for (Map.Entry<String, ProductDetails> entry : mSkuDetailsMap.entrySet()) {
            ProductDetails skuDetails = entry.getValue();
            ProductInfo productInfo = addProductInfo(skuDetails);
            if (productInfo != null) {
                list.add(productInfo);
            } else {
                productCachedResult.setCode(2);
            }
        }
        productCachedResult.setProductInfoList(list);
        return productCachedResult;
    }

    @Override
    public ProductCachedResult getCachedProducts(String[] skuList) {
        ProductCachedResult productCachedResult = new ProductCachedResult();
        // A null or empty ID list returns code 0 before the cache is looked at.
        if (skuList == null || skuList.length <= 0) {
            productCachedResult.setCode(0);
            productCachedResult.setMsg("skuList is null.");
            return productCachedResult;
        }

        if (mSkuDetailsMap == null || mSkuDetailsMap.size() <= 0) {
            productCachedResult.setCode(0);
            productCachedResult.setMsg("Cached products is null,  Please check and try again .");
            return productCachedResult;
        }

        // Each requested ID is looked up. A missing ID gives null details, which addProductInfo
        // turns into null, and it is skipped.
        List<ProductInfo> list = new ArrayList<>();
        for (String key : skuList) {
            ProductDetails details = mSkuDetailsMap.get(key);
            ProductInfo productInfo = addProductInfo(details);
            if (productInfo != null) {
                list.add(productInfo);
            }
        }
        // Code 1 only when every requested ID was found. Example: three IDs with two cached gives
        // a list of two and code 2. A repeated cached ID is added twice and counts twice.
        if (skuList.length == list.size()) {
            productCachedResult.setCode(1);
        } else {
            productCachedResult.setCode(2);
        }
        productCachedResult.setProductInfoList(list);

        if (mActivity != null) {
            try {
                String code = null;
                // API 24 and later read the first locale of the configuration; earlier versions
                // use the single legacy locale field. An empty country code is not set on the
                // result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Resources res = mActivity.getResources();
                    // 获取国家地区信息
                    code = res.getConfiguration().getLocales().get(0).getCountry();
                } else {
                    Locale locale = mActivity.getResources().getConfiguration().locale;
                    // 获取国家地区信息
                    code = locale.getCountry();
                }
                if (!TextUtils.isEmpty(code)) {
                    productCachedResult.setCountry(code);
                }
            } catch (Exception e) {
                LogUtils.e("Q1SDK" + " 捕获异常 msg = " + e.getMessage());
            } catch (Error e) {
                LogUtils.e("Q1SDK" + " 捕获错误 msg = " + e.getMessage());
            }
        }

        return productCachedResult;
    }

    /**
     * Returns null only for null details, which getCachedProducts(String[]) passes for IDs not
     * cached. Prices come from Price.
     */
    private ProductInfo addProductInfo(ProductDetails details) {
        if (details == null) {
            return null;
        }
        Price price = new Price(details);
        return new ProductInfo.Builder()
                .productId(details.getProductId())
                .type(details.getProductType())
                .price(price.formatted)
                .price_amount_micros(price.micros)
                .price_currency_code(price.currency)
                .title(details.getTitle())
                .description(details.getDescription())
                .build();
    }

    @Override
    public void querySkuDetailsById(String goodsId, final QueryDetailCallback callback) {
        if (!mSupported) {
            callback.failed(-3);
            return;
        }
        final String sku = goodsId;
        QueryProductDetailsParams queryProductDetailsParams = getSkuDetailsParams(sku, BillingClient.ProductType.INAPP);
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                int responseCode = billingResult.getResponseCode();
                LogUtils.d("querySkuDetailsById: " + responseCode);
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    callback.failed(responseCode);
                    ReportHelper.track("gl_query_sku_details_fail", ReportHelper.getPropertiesMap("Google query sku detail error", responseCode));
                    return;
                }
                if (list == null || list.size() <= 0) {
                    callback.failed(-2);
                    ReportHelper.track("gl_query_sku_details_fail", ParamsHelper.createParams("No items were found", Integer.valueOf(-2)));
                    return;
                }
                String result = null;
                for (ProductDetails productDetails : list) {
                    String productId = productDetails.getProductId(); // 获取商品ID
                    if (productId.equals(sku)) {
                        result = skuDetailsResult2Json(productDetails);
                        // Success is reported for the first exact ID match only, then the loop
                        // stops.
                        callback.success(result);
                        ReportHelper.track("gl_query_sku_details_suc", ParamsHelper.createParams("goodsId", sku));
                        break;
                    }
                }
            }

            // Serializes the details to a JSON object. The packageName key holds the product's
            // name, and rewardToken is always false. Any exception is logged and gives an empty
            // string, because result is only set after the whole object is built.
            private String skuDetailsResult2Json(ProductDetails productDetails) {
                String result = "";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productId", productDetails.getProductId());
                    jsonObject.put("packageName", productDetails.getName());
                    jsonObject.put("type", productDetails.getProductType());
                    Price price = new Price(productDetails);
                    jsonObject.put("price", price.formatted);
                    jsonObject.put("price_amount_micros", price.micros);
                    jsonObject.put("price_currency_code", price.currency);
                    jsonObject.put("title", productDetails.getTitle());
                    jsonObject.put("description", productDetails.getDescription());
                    jsonObject.put("rewardToken", false);
                    result = jsonObject.toString();
                } catch (Exception e) {
                    LogUtils.d("skuDetailsResult2Json error, " + e.getMessage());
                }
                return result;
            }
        });
    }

    /**
     * A product's price: an in-app product's one-time offer; a subscription, which has none, the
     * recurring (last) pricing phase of its first offer, the offer startPurchase buys.
     */
    private static final class Price {
        /**
         * Display price, price in micros (millionths of the currency unit) and ISO 4217 currency
         * code, all taken from the same offer or pricing phase.
         */
        final String formatted;
        final long micros;
        final String currency;

        /**
         * Chooses the source once. A one-time offer makes the product in-app; otherwise the first
         * subscription offer's pricing phases are read.
         */
        Price(ProductDetails details) {
            ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
            if (oneTime != null) {
                formatted = oneTime.getFormattedPrice();
                micros = oneTime.getPriceAmountMicros();
                currency = oneTime.getPriceCurrencyCode();
            } else {
                List<ProductDetails.PricingPhase> phases = details.getSubscriptionOfferDetails().get(0)
                        .getPricingPhases().getPricingPhaseList();
                // The last phase is the recurring price. Example: a free-trial phase followed by a
                // monthly phase gives a list of two, size minus one is 1, and the monthly phase is
                // used; an offer with only one phase uses that phase.
                ProductDetails.PricingPhase recurring = phases.get(phases.size() - 1);
                formatted = recurring.getFormattedPrice();
                micros = recurring.getPriceAmountMicros();
                currency = recurring.getPriceCurrencyCode();
            }
        }
    }
}
