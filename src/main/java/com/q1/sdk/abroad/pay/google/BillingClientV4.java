/*
 * Buys and lists products with the SkuDetails API of Billing Library 4. A map from SKU to
 * SkuDetails is shared by buy, queryProductsAsync and both queryCachedProducts methods. buy
 * launches at once when the product is cached. Otherwise it queries that one SKU, caches the match
 * and then launches. The launch result is posted to billingFlowInProcess. The queryCachedProducts
 * methods read only the cache, so they return nothing until an earlier buy or queryProductsAsync
 * call has cached details.
 */
package com.q1.sdk.abroad.pay.google;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.q1.sdk.abroad.callback.ResultCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.pay.common.PayCallback;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.PaymentUtils;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;
import com.q1.sdk.abroad.util.Base64Utils;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.TextManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Function：Google Play Billing Library 4.+ 版本
 */
public class BillingClientV4 implements BillingClientStrategy {

    /** 缓存已查询到的商品详情，key 为商品ID。 */
    private final Map<String, SkuDetails> cacheSkuDetails = new HashMap<>();

    /**
     * The cache starts empty; it is filled only by successful detail queries.
     */
    public BillingClientV4() {
    }

    @Override
    public void buy(final BillingClient billingClient, final PaymentInfo paymentInfo,
                    final MutableLiveData<Boolean> billingFlowInProcess) {
        // queryProducts is tracked on every buy, including cache hits that make no query.
        ReportHelper.track("queryProducts", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
        // A cache hit skips the network query and launches with the stored details.
        SkuDetails skuDetails = cacheSkuDetails.get(paymentInfo.getProductId());
        if(null != skuDetails) {
            LogUtils.d("支付流程", "读取 Google 缓存商品详情成功, 商品ID = " + paymentInfo.getProductId());
            boolean isSuccess = launchBillingFlow(billingClient, paymentInfo, skuDetails);
            // On false, launchBillingFlow has already sent the fail callback.
            billingFlowInProcess.postValue(isSuccess);
            return;
        }
        //实时查询商品详情需要 skuId 和 type
        LogUtils.d("支付流程", "实时查询 Google 详情, 商品ID = " + paymentInfo.getProductId());
        // The query covers a single SKU and uses the order's product type. If that type does not
        // match the product, the response lacks the SKU and the not-found failure below follows.
        List<String> skuList = new ArrayList<>();
        skuList.add(paymentInfo.getProductId());
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(paymentInfo.getProductType())
                .setSkusList(skuList)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<SkuDetails> list) {
                int responseCode = billingResult.getResponseCode();
                // Both failure paths, this one and the not-found one, return without posting to
                // billingFlowInProcess.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    LogUtils.w("支付流程", "查询 Google 商品详情失败, responseCode = " + responseCode
                            + ", debugMessage = " + billingResult.getDebugMessage());

                    HashMap<String, Object> map = PaymentUtils.wrapperPayExtraToMap(paymentInfo);
                    map.put("code", responseCode);
                    map.put("message", billingResult.getDebugMessage());
                    ReportHelper.track("queryProductsFail", map);
                    // The response code then decides between a retry handler and a final fail or
                    // cancel.
                    BillingClientUtils.dispatchPurchaseState(paymentInfo, responseCode, billingResult.getDebugMessage());

                } else {
                    for (SkuDetails skuDetails :list) {
                        // queryProductsSuc is tracked for each returned detail, before the SKU is
                        // compared.
                        LogUtils.i("支付流程", "查询 Google 商品详情成功 skuDetails = " + GsonUtils.toJson(skuDetails));
                        ReportHelper.track("queryProductsSuc", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
                        String sku = skuDetails.getSku();
                        // Only the detail whose SKU equals the order's product ID is cached and
                        // launched; the first match returns.
                        if(sku.equals(paymentInfo.getProductId())) {
                            cacheSkuDetails.put(sku, skuDetails);
                            boolean isSuccess = launchBillingFlow(billingClient, paymentInfo, skuDetails);
                            billingFlowInProcess.postValue(isSuccess);
                            return;
                        }
                    }
                    // Reached when the query succeeds but no returned SKU matches; the order fails
                    // with code 2005 and text 31033.
                    LogUtils.w("支付流程", "当前商品未查询到 Google 商品详情");
                    ReportHelper.track("queryProductsFail", PaymentUtils.wrapperPayExtraToMap(paymentInfo));
                    PayCallback.with(paymentInfo.getPayType())
                            .params(paymentInfo)
                            .fail(2005, TextManager.getTextToMultiLanguage(31033));
                }
            }
        });
    }

    /**
     * 拉起 Google 支付窗口
     */
    private boolean launchBillingFlow(@NonNull BillingClient billingClient, PaymentInfo paymentInfo,
                                      SkuDetails skuDetails) {
        // The account id is the Base64 of the order's extra data. The profile id is the Base64 of
        // a fixed prefix, a new uuid and the product type joined by '*', so every launch carries a
        // different profile id.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(Base64Utils.encodeToString(paymentInfo.getExtra()))
                .setObfuscatedProfileId(Base64Utils.encodeToString(
                        "IC*" + Q1Utils.uuid() + "*" + paymentInfo.getProductType()))
                .build();
        // Launch the billing flow
        if (billingClient.isReady()) {
            // The flow is launched on the SDK's current activity, and only an OK response counts
            // as success.
            BillingResult response = billingClient.launchBillingFlow(Q1Sdk.sharedInstance().getActivity(),
                    billingFlowParams);
            if (response.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogUtils.i("支付流程", "拉起 Google 支付窗口成功");
                return true;
            }
        }
        // A client that is not ready and a non-OK launch both end here: the order fails with 2005
        // and text 31034, and false is returned.
        PayCallback.with(paymentInfo.getPayType())
                .params(paymentInfo)
                .fail(2005, TextManager.getTextToMultiLanguage(31034));
        LogUtils.i("支付流程", "拉起 Google 支付窗口失败");
        return false;
    }

    @Override
    public List<ProductDetail> queryCachedProducts() {
        // Products come out in HashMap iteration order, not in the order they were queried.
        Iterator<Map.Entry<String, SkuDetails>> iterator = cacheSkuDetails.entrySet().iterator();
        List<ProductDetail> list = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, SkuDetails> entry = iterator.next();
            list.add(buildProductDetail(entry.getValue()));
        }
        return list;
    }

    @Override
    public List<ProductDetail> queryCachedProducts(String[] skuIds) {
        // A null skuIds becomes an empty list, so nothing matches and the result is empty.
        final List<String> skuList = skuIds == null ? new ArrayList<>() : Arrays.asList(skuIds);
        Iterator<Map.Entry<String, SkuDetails>> iterator = cacheSkuDetails.entrySet().iterator();
        List<ProductDetail> list = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, SkuDetails> entry = iterator.next();
            SkuDetails value = entry.getValue();
            if(skuList.contains(value.getSku())) {
                list.add(buildProductDetail(value));
            }
        }
        return list;
    }

    /**
     * 查询商品信息，并缓存查询到的商品详情。
     */
    @Override
    public void queryProductsAsync(final BillingClient billingClient, String[] skuIds, String productType,
                                   final ResultCallback<List<ProductDetail>> callback) {
        // A null skuIds is sent to the query as an empty SKU list.
        final List<String> skuList = skuIds == null ? new ArrayList<>() : Arrays.asList(skuIds);
        final List<ProductDetail> productList = new ArrayList<>();
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(productType).setSkusList(skuList).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                             @NonNull List<SkuDetails> list) {
                // 检查 billingResult
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // Details are cached and returned only when their SKU was requested.
                    for (SkuDetails details: list) {
                        String sku = details.getSku();
                        if(skuList.contains(sku)){
                            cacheSkuDetails.put(sku, details);
                            productList.add(buildProductDetail(details));
                        }
                    }
                }
                // The callback also fires after a failed query, with an empty list, so a failure
                // looks the same as no matches.
                if(callback != null){
                    callback.onResult(productList);
                }
            }
        });
    }

    private ProductDetail buildProductDetail(SkuDetails skuDetails) {
        // amount is the library's price in micros, so a price of 0.99 becomes 990000.
        return new ProductDetail.Builder()
                .productId(skuDetails.getSku())
                .localizedTitle(skuDetails.getTitle())
                .currencyCode(skuDetails.getPriceCurrencyCode())
                .amount(skuDetails.getPriceAmountMicros())
                .localePrice(skuDetails.getPrice())
                .localizedDescription(skuDetails.getDescription())
                .build();
    }
}
