/*
 * Runs the Google Play Billing purchase path for the game. The constructor builds a BillingClient
 * and hands it to GoogleServiceConnect. pay maps the game's product type, remembers the payment
 * and passes it to BillingClientV4 through the BillingClientStrategy interface. Play's purchase
 * results come back through onPurchasesUpdated and go to BillingClientUtils with that remembered
 * payment. mInit, inherited from InitManager, gates the entry points, and connection state is read
 * from serviceConnect rather than kept here.
 */
package com.q1.sdk.abroad.pay.google;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.ResultCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.pay.common.InitManager;
import com.q1.sdk.abroad.pay.common.PayCallback;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.interf.IPay;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment channel backed by Google Play Billing (the "googlePay" manager). It connects at construction when the
 * library is present and the channel type is 0; pay, onResume and the product queries act only then. Purchase
 * updates go to BillingClientUtils with the info of the latest pay.
 */
public class GooglePay extends InitManager implements IPay, PurchasesUpdatedListener {

    /**
     * One strategy instance serves buy, queryProductsAsync and both queryCachedProducts overloads.
     */
    private final BillingClientStrategy strategy = new BillingClientV4();
    private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>();
    private final GoogleServiceConnect serviceConnect = new GoogleServiceConnect();
    private BillingClient billingClient;
    /**
     * Holds only the latest pay's info; onPurchasesUpdated passes it with every update, and it
     * stays null until a pay call gets past the mInit check.
     */
    private PaymentInfo paymentInfo;

    public GooglePay(Activity activity) {
        if (mInit) {
            // Built only when mInit is true, so billingClient stays null otherwise; only the
            // Application is passed to the builder, never the Activity.
            billingClient = BillingClient.newBuilder(activity.getApplication())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            // Connecting is asynchronous, so pay and onResume check serviceConnect.isConnected
            // before they use the client.
            serviceConnect.startConnect(billingClient);
        }
    }

    @Override
    protected String getClassForName() {
        return "com.android.billingclient.api.BillingClient";
    }

    @Override
    protected boolean checkInitParams() {
        // 仅 channelType 为 0 时启用 Google 支付
        return Q1Sdk.sharedInstance().getConfig().getChannelType() == 0;
    }

    @Override
    protected void initSuc() {

    }

    @Override
    protected void initFail() {

    }

    @Override
    protected String getPlatform() {
        return "google";
    }

    @Override
    public void pay(PaymentInfo paymentInfo) {
        if (!mInit) {
            LogUtils.e("支付流程", "Google 支付功能初始化失败导致无法拉起支付窗口, 请检查 Billing 依赖集成, 以及 channelType 是否等于0");
            // Fails at once with code 2004 through PayCallback, without touching billingClient,
            // which is null in this state.
            PayCallback.with(paymentInfo.getPayType())
                    .params(paymentInfo)
                    .fail(2004, ResUtils.getString(R.string.hint_connect_google_service_error));
            return;
        }
        // The game's type (1 in-app, 2 subscription, see PaymentUtils.createPaymentInfo) as Play Billing names it.
        if ("1".equals(paymentInfo.getProductType())) {
            // Any value other than "1" or "2" falls through both branches and is passed on
            // unchanged.
            paymentInfo.setProductType(BillingClient.ProductType.INAPP);
        } else if ("2".equals(paymentInfo.getProductType())) {
            paymentInfo.setProductType(BillingClient.ProductType.SUBS);
        }
        // Stored before the connection check, so a later purchase update is dispatched with this
        // info; a second pay replaces it.
        this.paymentInfo = paymentInfo;
        LogUtils.d("支付流程", "Google 准备启动购买流程, 商品ID = " + paymentInfo.getProductId()
                + ", 商品类型 = " + paymentInfo.getProductType());
        // No reconnect is started here; the failure is reported as SERVICE_DISCONNECTED, and
        // GoogleServiceConnect's own retry restores the link.
        if (!serviceConnect.isConnected()) {
            BillingClientUtils.dispatchPurchaseState(paymentInfo,
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Google billing service not connected");
            return;
        }
        strategy.buy(billingClient, paymentInfo, billingFlowInProcess);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Play calls this listener for purchase updates on this client; the info passed is the
        // most recent pay's, or null if no pay got that far.
        BillingClientUtils.dispatchPurchaseUpdated(paymentInfo, billingResult, list);
    }

    /**
     * Purchases paid but not yet confirmed (or subscriptions not acknowledged) are handled again on each resume.
     */
    @Override
    public void onResume() {
        // Skipped entirely while disconnected, and nothing is queued, so those purchases wait for
        // the next resume that has a live connection.
        if (mInit && serviceConnect.isConnected()) {
            BillingClientUtils.refreshPurchasesAsync(billingClient, BillingClient.ProductType.INAPP);
            BillingClientUtils.refreshPurchasesAsync(billingClient, BillingClient.ProductType.SUBS);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public GoogleServiceConnect googleServiceConnect() {
        return serviceConnect;
    }

    public List<ProductDetail> queryCachedProducts() {
        return strategy.queryCachedProducts();
    }

    /**
     * Like the overload above, this delegates without checking mInit or the connection.
     */
    public List<ProductDetail> queryCachedProducts(String[] productIds) {
        return strategy.queryCachedProducts(productIds);
    }

    /**
     * The callback gets the products found (an empty list when none, or when Google payment is not available).
     */
    public void queryProductsAsync(String[] productIds, String productType, ResultCallback<List<ProductDetail>> callback) {
        if (!mInit) {
            if (callback != null) {
                callback.onResult(new ArrayList<ProductDetail>());
            }
            return;
        }
        // Only mInit is checked, not the connection; a null callback is passed on to the strategy
        // as it is.
        strategy.queryProductsAsync(billingClient, productIds, productType, callback);
    }
}
