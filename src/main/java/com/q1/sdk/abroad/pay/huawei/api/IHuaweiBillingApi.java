package com.q1.sdk.abroad.pay.huawei.api;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.huawei.interf.ResultCallback;

import java.util.List;

/**
 * Asynchronous HMS IAP operations. Each result is delivered through ResultCallback: onResult on
 * success and onError with the exception on failure. For createPurchase, onResult means checkout
 * was opened, not that payment succeeded. buyResult only handles the request code used when
 * checkout was started.
 */
public interface IHuaweiBillingApi {

    /**
     * 检查华为应用内支付环境是否可用
     *
     * @param activity 当前 Activity
     * @param callback 查询结果回调
     */
    void isEnvReady(Activity activity, ResultCallback<IsEnvReadyResult> callback);

    /**
     * 查询商品详情
     *
     * @param activity 当前 Activity
     * @param productIds 商品ID列表
     * @param callback 查询结果回调
     */
    void queryProductsAsync(Activity activity, List<String> productIds, ResultCallback<List<ProductInfo>> callback);

    /**
     * 查询补单
     *
     * @param activity 当前 Activity
     * @param callback 查询结果回调
     */
    void queryPurchase(Activity activity, ResultCallback<OwnedPurchasesResult> callback);

    /**
     * 消耗商品
     *
     * @param activity 当前 Activity
     * @param purchaseData 补单数据
     * @param callback 查询结果回调
     */
    void consumeOwnedPurchase(Activity activity, String purchaseData, ResultCallback<ConsumeOwnedPurchaseResult> callback);

    /**
     * 创建购买订单
     *
     * @param activity 当前 Activity
     * @param callback 创建购买订单结果回调
     */
    void createPurchase(Activity activity, PaymentInfo paymentInfo,  ResultCallback<String> callback);

    /**
     * 获取购买结果
     *
     * @param activity 当前 Activity
     * @param callback 获取购买结果回调
     */
    void buyResult(Activity activity, int requestCode, int resultCode, Intent data, ResultCallback<PurchaseResultInfo> callback);
}
