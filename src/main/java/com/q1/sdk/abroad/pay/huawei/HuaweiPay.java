/*
 * Routes in-app payments for the "huawei" platform through a lazily created HuaweiClient, once the
 * inherited init step has set mInit. pay() records the pending order before it starts the
 * purchase. onActivityResult then hands the checkout result and that order back to the client, and
 * clears the order when the pay request code comes back. onResume asks the client for an
 * owned-purchase query, and the product queries go to the same client instance.
 */
package com.q1.sdk.abroad.pay.huawei;

import android.app.Activity;
import android.content.Intent;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.ResultCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.pay.common.InitManager;
import com.q1.sdk.abroad.pay.common.PayCallback;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.interf.IPay;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;
import com.q1.sdk.abroad.pay.huawei.api.HuaweiApi;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class HuaweiPay extends InitManager implements IPay {
    /**
     * Held for the life of this object; it is the activity given to the client when the client is
     * first built.
     */
    private Activity activity;
    /**
     * The order whose purchase is in flight. pay() sets it and onActivityResult clears it, and
     * activity results that arrive while it is null are ignored.
     */
    private PaymentInfo paymentInfo;
    private HuaweiClient billingClient;

    public HuaweiPay(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init, or with no pay() of this route under way, activity results are dropped
        // rather than forwarded: the legacy Huawei route uses the same request code.
        if (mInit && paymentInfo != null) {
            // While an order is pending, results with any request code are forwarded, but only the
            // Huawei pay code ends the pending order.
            billingClientContext().buyResult(requestCode, resultCode, data, paymentInfo);
            if (requestCode == HuaweiApi.REQUEST_CODE_HW_PAY) {
                paymentInfo = null;
            }
        }
    }

    @Override
    protected boolean checkInitParams() {
        // 仅 channelType 为 0 时启用华为支付
        return Q1Sdk.sharedInstance().getConfig().getChannelType() == 0;
    }

    @Override
    protected void initSuc() {

    }

    @Override
    protected void initFail() {

    }

    @Override
    protected String getClassForName() {
        // Names the HMS IAP entry class, the same com.huawei.hms.iap.Iap that HuaweiApi calls.
        return "com.huawei.hms.iap.Iap";
    }

    @Override
    protected String getPlatform() {
        return "huawei";
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        if (mInit) {
            // Runs on every resume once initialized, so the owned-purchase query repeats each time
            // the activity comes back to the foreground.
            billingClientContext().queryPurchase();
        }
    }

    @Override
    public void pay(PaymentInfo paymentInfo) {
        if (!mInit) {
            LogUtils.e("支付流程", "Huawei 支付功能初始化失败导致无法拉起支付窗口, 请游戏开发者检查华为SDK依赖集成, 以及channelType 是否等于0");
            // The purchase is not started. Code 2004 with a localized init-failed message goes
            // back through PayCallback, and the stored pending order is left as it was.
            PayCallback.with(paymentInfo.getPayType())
                    .params(paymentInfo)
                    .fail(2004, ResUtils.getString(R.string.pay_huawei_init_failed));
            return;
        }
        // Stored before buy() so that the later activity result can be paired with this order.
        this.paymentInfo = paymentInfo;
        LogUtils.d("支付流程", "Huawei 准备启动购买流程" + ", 商品ID = " + paymentInfo.getProductId() + ", 价格 = " + paymentInfo.getMoney() + ", 货币 = " + paymentInfo.getCurrencyType());
        billingClientContext().buy(paymentInfo);
    }

    public List<ProductDetail> queryCachedProducts() {
        return billingClientContext().queryCachedProducts();
    }

    public List<ProductDetail> queryCachedProducts(String[] prodIds) {
        return billingClientContext().queryCachedProducts(prodIds);
    }

    public void queryProductsAsync(String[] prodIds, String productType, ResultCallback<List<ProductDetail>> callback) {
        // Adapts the Huawei-package callback to the SDK callback. With a non-null callback, the
        // caller gets a non-null list on both paths, so a failed query looks like an empty result
        // except in the warning log.
        billingClientContext().queryProductsAsync(prodIds, new com.q1.sdk.abroad.pay.huawei.interf.ResultCallback<List<ProductDetail>>() {
            @Override
            public void onResult(List<ProductDetail> productDetailList) {
                if (callback != null) {
                    callback.onResult(productDetailList != null ? productDetailList : new ArrayList<>());
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onResult(new ArrayList<>());
                }
                LogUtils.w("支付开发者提示", "查询商品详情失败（异步）。msg:" + e.getMessage());
            }
        });
    }

    private HuaweiClient billingClientContext() {
        // Creates one client on first use and reuses it for every later call on this HuaweiPay.
        if (billingClient == null) {
            billingClient = new HuaweiClient(activity);
        }
        return billingClient;
    }
}
