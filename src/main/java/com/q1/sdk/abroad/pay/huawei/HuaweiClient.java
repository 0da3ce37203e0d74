/*
 * Drives Huawei in-app purchasing for one Activity by wrapping HuaweiApi calls in callbacks that
 * log, send tracking events and hand outcomes to HuaweiClientUtils. A purchase runs buy, then
 * checkEnvReady, then a product lookup in cacheProductDetails or a live query, then
 * launchBillingFlow. The purchase outcome arrives separately through buyResult. queryPurchase
 * fetches the purchases still owned on the account and consumes each one, and each successful
 * consume stores the order locally and starts confirmation. The product cache is shared by the
 * query methods and buy, so products fetched earlier let buy skip the live lookup.
 */
package com.q1.sdk.abroad.pay.huawei;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.pay.common.PayDialog;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.PaymentUtils;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;
import com.q1.sdk.abroad.pay.huawei.api.HuaweiApi;
import com.q1.sdk.abroad.pay.huawei.data.DataUtils;
import com.q1.sdk.abroad.pay.huawei.interf.IBillingClient;
import com.q1.sdk.abroad.pay.huawei.interf.ResultCallback;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 支付客户端
 */
public class HuaweiClient implements IBillingClient {
    /**
     * Product details keyed by product id. queryProductsAsync and the live lookup in buy fill it,
     * and both queryCachedProducts overloads and buy read it. This class only adds or replaces
     * entries and never removes them.
     */
    private final Map<String, ProductInfo> cacheProductDetails = new HashMap<>();
    private HuaweiApi huaweiApi;
    private Activity activity;

    /**
     * Every HuaweiApi call in this class passes this Activity.
     */
    public HuaweiClient(Activity activity) {
        huaweiApi = new HuaweiApi();
        this.activity = activity;
    }


    @Override
    public List<ProductDetail> queryCachedProducts() {
        // Converts every cached product in HashMap order, so the list order is not stable. The
        // list is empty until a query has filled the cache.
        Iterator<Map.Entry<String, ProductInfo>> iterator = cacheProductDetails.entrySet().iterator();
        List<ProductDetail> result = new ArrayList<>();
        while (iterator.hasNext()) {
            ProductInfo next = iterator.next().getValue();
            result.add(DataUtils.buildProductDetail(next));
        }
        return result;
    }

    @Override
    public List<ProductDetail> queryCachedProducts(String[] productIds) {
        // A null array becomes an empty list, so nothing matches and the result is empty.
        // Duplicate ids still give each product once, because the loop walks the map and not the
        // ids.
        List<String> productList = productIds == null ? new ArrayList<>() : Arrays.asList(productIds);
        Iterator<Map.Entry<String, ProductInfo>> iterator = cacheProductDetails.entrySet().iterator();
        List<ProductDetail> result = new ArrayList<>();
        while (iterator.hasNext()) {
            ProductInfo next = iterator.next().getValue();
            if (productList.contains(next.getProductId())) {
                result.add(DataUtils.buildProductDetail(next));
            }
        }
        return result;
    }

    @Override
    public void queryProductsAsync(String[] productIds, ResultCallback<List<ProductDetail>> callback) {
        // Null ids become an empty list, which is both sent to the API and used as the filter
        // below, so the callback then receives an empty list.
        List<String> productList = productIds == null ? new ArrayList<>() : Arrays.asList(productIds);
        List<ProductDetail> productDetailList = new ArrayList<>();
        getHuaweiApi().queryProductsAsync(activity, productList, new ResultCallback<List<ProductInfo>>() {
            @Override
            public void onResult(List<ProductInfo> productInfos) {
                for (ProductInfo item : productInfos) {
                    String productId = item.getProductId();
                    // Only products that were asked for are cached and returned. For example,
                    // asking for a and b and receiving a, b and c caches and returns only a and b.
                    if (productList.contains(productId)) {
                        cacheProductDetails.put(productId, item);
                        productDetailList.add(DataUtils.buildProductDetail(item));
                    }
                }
                // A null callback is allowed, and the cache has already been updated by this
                // point.
                if (callback != null) {
                    callback.onResult(productDetailList);
                }
            }

            @Override
            public void onError(Exception exception) {
                if (callback != null) {
                    callback.onError(exception);
                }
            }
        });
    }

    @Override
    public void queryPurchase() {
        LogUtils.d("支付流程", "开始查询huawei订单缓存");
        // A bare PaymentInfo carrying only payType 4 and the platform derived from it, used only
        // as the payload of this query's tracking events.
        PaymentInfo paymentInfo = new PaymentInfo.Builder()
                .payType(4)
                .platform(PaymentUtils.getPlatform(4))
                .build();

        ReportHelper.track("queryPurchase", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
        getHuaweiApi().queryPurchase(activity, new ResultCallback<OwnedPurchasesResult>() {
            @Override
            public void onResult(OwnedPurchasesResult ownedPurchasesResult) {
                ReportHelper.track("queryPurchaseSuc", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
                // The data list and the signature list are read at the same index, so entry j of
                // each must belong to the same purchase. Each purchase is then consumed
                // independently of the others.
                if (ownedPurchasesResult != null && ownedPurchasesResult.getInAppPurchaseDataList() != null) {
                    for (int j = 0; j < ownedPurchasesResult.getInAppPurchaseDataList().size(); j++) {
                        LogUtils.d("支付流程", "查询huawei订单缓存成功，开始消耗");
                        String inAppPurchaseData = ownedPurchasesResult.getInAppPurchaseDataList().get(j);
                        String inAppSignature = ownedPurchasesResult.getInAppSignature().get(j);
                        LogUtils.d("inAppPurchaseData: " + inAppPurchaseData);
                        // Parses the purchase JSON into order fields, then keeps the raw data and
                        // signature on the object for the consume call and the stored order.
                        PaymentInfo purchaseInfo = DataUtils.getPaymentInfo(inAppPurchaseData);
                        purchaseInfo.setPlatformPurchaseData(inAppPurchaseData);
                        purchaseInfo.setPlatformDataSignature(inAppSignature);
                        consumeOwnedPurchase(purchaseInfo);
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                LogUtils.d("支付流程", "查询huawei订单缓存失败， msg:" + exception.getMessage());
                HashMap<String, Object> stringObjectHashMap = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                stringObjectHashMap.put("msg", exception.getMessage());
                ReportHelper.track("queryPurchaseFail", stringObjectHashMap);
            }
        });
        // Runs at once without waiting for the async query above, and confirms orders already
        // stored locally by earlier consumes.
        HuaweiClientUtils.queryPurchaseDB();
    }


    /**
     * 消耗商品
     */
    private void consumeOwnedPurchase(PaymentInfo paymentInfo) {
        LogUtils.d("支付流程", "开始消耗huawei订单， 订单号：" + paymentInfo.getSdkOrderID());
        ReportHelper.track("purchaseConsume", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
        // Consumption is keyed by the raw purchase data, not by the parsed fields.
        getHuaweiApi().consumeOwnedPurchase(activity, paymentInfo.getPlatformPurchaseData(), new ResultCallback<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onResult(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                LogUtils.d("支付流程", "消耗huawei订单成功， 订单号：" + paymentInfo.getSdkOrderID());
                ReportHelper.track("purchaseConsumeSuc", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
                // Only a successful consume stores the order and starts confirmation; a failed
                // consume below is only logged and tracked.
                HuaweiClientUtils.insertConsumePurchase(consumeOwnedPurchaseResult, paymentInfo);
            }

            @Override
            public void onError(Exception exception) {
                LogUtils.d("支付流程", "消耗huawei订单失败， 订单号：" + paymentInfo.getSdkOrderID() + "msg:" + exception.getMessage());
                HashMap<String, Object> stringObjectHashMap = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                stringObjectHashMap.put("msg", exception.getMessage());
                ReportHelper.track("purchaseConsumeFail", stringObjectHashMap);
            }
        });
    }


    /**
     * 发起支付
     */
    @Override
    public void buy(PaymentInfo paymentInfo) {
        // Every step after the environment check runs inside its success callback, so no product
        // is looked up or launched on a device that fails the check.
        checkEnvReady(paymentInfo, new ResultCallback<IsEnvReadyResult>() {
            @Override
            public void onResult(IsEnvReadyResult isEnvReadyResult) {
                ReportHelper.track("queryProducts", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
                // Any cached entry for the id skips the network lookup. Only the presence of the
                // entry matters here, because the stored details are not passed on.
                ProductInfo productInfo = cacheProductDetails.get(paymentInfo.getProductId());
                if (productInfo != null) {
                    ReportHelper.track("queryProductsSuc", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
                    LogUtils.d("支付流程", "读取 Huawei 缓存商品详情成功, 商品ID = " + paymentInfo.getProductId());
                    launchBillingFlow(paymentInfo);
                } else {
                    LogUtils.d("支付流程", "实时查询 Huawei 商品详情, 商品ID = " + paymentInfo.getProductId());
                    // Live lookup for this id alone. A match is cached, so a repeat buy of the
                    // same product takes the cached branch.
                    getHuaweiApi().queryProductsAsync(activity, Arrays.asList(paymentInfo.getProductId()), new ResultCallback<List<ProductInfo>>() {
                        @Override
                        public void onResult(List<ProductInfo> products) {
                            for (ProductInfo product : products) {
                                LogUtils.i("支付流程", "查询 Huawei 商品详情成功 skuDetails = " + GsonUtils.toJson(product));
                                // Tracked for each returned product before the id comparison, so a
                                // list of several products records several success events.
                                ReportHelper.track("queryProductsSuc", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
                                if (product.getProductId().equals(paymentInfo.getProductId())) {
                                    cacheProductDetails.put(paymentInfo.getProductId(), product);
                                    launchBillingFlow(paymentInfo);
                                    // Returning stops the scan at the first matching id, so
                                    // billing launches once. Leaving the loop means no product
                                    // matched, and the order fails with 2005.
                                    return;
                                }
                            }
                            LogUtils.w("支付流程", "当前商品未查询到 Huawei 商品详情");
                            HashMap<String, Object> stringObjectHashMap = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                            stringObjectHashMap.put("msg", "当前商品未查询到 Huawei 商品详情");
                            ReportHelper.track("queryProductsFail", stringObjectHashMap);
                            HuaweiClientUtils.dispatchPurchaseState(paymentInfo, 2005, "未查询到 Huawei 商品详情");
                        }

                        @Override
                        public void onError(Exception e) {
                            LogUtils.w("支付流程", "查询 Huawei 商品详情失败, debugMessage = " + e.getMessage());
                            HashMap<String, Object> stringObjectHashMap = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                            stringObjectHashMap.put("msg", e.getMessage());
                            ReportHelper.track("queryProductsFail", stringObjectHashMap);
                            HuaweiClientUtils.dispatchPurchaseState(paymentInfo, 2005, e.getMessage());
                        }
                    });
                }

            }

            // checkEnvReady reports the failure to the pay callback itself right after calling
            // this, so nothing more happens here.
            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * 支付结果获取
     */
    @Override
    public void buyResult(int requestCode, int resultCode, Intent data, PaymentInfo paymentInfo) {
        LogUtils.d("支付流程", "开始获取huawei支付结果成功");
        // HuaweiApi turns the Activity result into a PurchaseResultInfo. On success this client is
        // passed on so that an already-owned product can trigger queryPurchase.
        getHuaweiApi().buyResult(activity, requestCode, resultCode, data, new ResultCallback<PurchaseResultInfo>() {
            @Override
            public void onResult(PurchaseResultInfo purchaseResultInfo) {
                LogUtils.d("支付流程", "获取huawei支付结果成功");
                HuaweiClientUtils.dispatchPurchaseState(HuaweiClient.this, purchaseResultInfo, paymentInfo);
            }

            @Override
            public void onError(Exception exception) {
                LogUtils.w("支付流程", "获取huawei支付结果失败, debugMessage = " + exception.getMessage());
                // A failure to read the result ends the order with code 2008.
                HuaweiClientUtils.dispatchPurchaseState(paymentInfo, 2008, exception.getMessage());
            }
        });
    }

    /**
     * 判断当前设备是否支持华为支付
     */
    private void checkEnvReady(PaymentInfo paymentInfo, ResultCallback<IsEnvReadyResult> callback) {
        LogUtils.d("支付流程", "开始检查是否支持华为支付");
        ReportHelper.track("payEnvCheck", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
        getHuaweiApi().isEnvReady(activity, new ResultCallback<IsEnvReadyResult>() {
            @Override
            public void onResult(IsEnvReadyResult isEnvReadyResult) {
                LogUtils.d("支付流程", "支持华为支付");
                ReportHelper.track("payEnvCheckSuc", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
                // Continues the buy flow through the callback supplied by buy.
                callback.onResult(isEnvReadyResult);
            }

            @Override
            public void onError(Exception e) {
                LogUtils.w("支付流程", "不支持华为支付" + e.getMessage());
                HashMap<String, Object> stringObjectHashMap = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                stringObjectHashMap.put("msg", e.getMessage());
                ReportHelper.track("payEnvCheckFail", stringObjectHashMap);
                // The caller's error callback runs before the dialog or the failure dispatch
                // below.
                callback.onError(e);
                // 检验不成功
                // 未登录帐号时弹窗让用户选择继续或取消支付
                if (((IapApiException) e).getStatus().getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                    // When no account is logged in, a dialog keeps the order open. Continue
                    // restarts buy from the environment check, and cancel fails the order with
                    // 2006.
                    new PayDialog(paymentInfo) {
                        @Override
                        public void onContinuePay(PaymentInfo paymentInfo) {
                            buy(paymentInfo);
                        }

                        @Override
                        public void onCancelPay(PaymentInfo paymentInfo) {
                            HuaweiClientUtils.dispatchPurchaseState(paymentInfo, 2006, "user no login and cancel");
                        }
                    }.show();
                } else {
                    // Any other environment failure ends the order at once with 2006.
                    HuaweiClientUtils.dispatchPurchaseState(paymentInfo, 2006, e.getMessage());
                }
            }
        });
    }


    /**
     * 拉起支付界面
     */
    private void launchBillingFlow(PaymentInfo paymentInfo) {
        LogUtils.d("支付流程", "开始拉起华为支付页面");
        ReportHelper.track("platformCall", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
        // Success here only means the payment screen was started; the purchase outcome is handled
        // separately in buyResult.
        getHuaweiApi().createPurchase(activity, paymentInfo, new ResultCallback<String>() {
            @Override
            public void onResult(String inAppPurchaseData) {
                LogUtils.d("支付流程", "拉起华为支付页面成功");
                ReportHelper.track("platformCallSuc", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
            }

            @Override
            public void onError(Exception exception) {
                LogUtils.w("支付流程", "拉起华为支付页面失败" + exception.getMessage());
                HashMap<String, Object> stringObjectHashMap = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                stringObjectHashMap.put("msg", exception.getMessage());
                ReportHelper.track("platformCallFail", stringObjectHashMap);
                // A failure to open the payment screen ends the order with 2007.
                HuaweiClientUtils.dispatchPurchaseState(paymentInfo, 2007, exception.getMessage());
            }
        });
    }

    /**
     * Every HuaweiApi call in this class goes through this accessor.
     */
    public HuaweiApi getHuaweiApi() {
        return huaweiApi;
    }
}
