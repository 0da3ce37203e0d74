/*
 * Runs OneStore in-app purchases through the GAA IAP client. The constructor probes for the client
 * class, builds a PurchaseClient with one listener for purchase updates and starts connecting
 * right away. pay requires the connection to be up already: it neither waits for one nor starts
 * one. Every purchase delivered by the update listener or by queryPurchase is confirmed with the
 * server and consumed only after that succeeds. The purchase outcome itself goes to mCallback and
 * to CallbackMgr, and connection losses are retried from one budget in mRetry that nothing here
 * refills.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;

import bolts.CancellationTokenSource;

import com.gaa.sdk.auth.GaaSignInClient;
import com.gaa.sdk.auth.OnAuthListener;
import com.gaa.sdk.auth.SignInResult;
import com.gaa.sdk.base.ResultListener;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.gaa.sdk.iap.QueryPurchasesListener;
import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BaseRespEntity;
import com.q1.sdk.abroad.entity.OrderInfo;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OneStorePayManagerImpl extends PayManager {

    /**
     * True only when the class was found, the channel type is 0 and building the client threw
     * nothing.
     */
    private boolean mSupported;
    /**
     * Activity captured at construction and used for the purchase, sign-in and update flows.
     */
    private Activity mActivity;
    /**
     * Replaced by each pay call. The update listener reports to whichever callback was set last.
     */
    private PaymentCallback mCallback;
    private PurchaseClient mPurchaseClient;
    private GaaSignInClient mGaaSignInClient;
    /**
     * Set on successful setup and cleared on disconnection. Both pay and queryPurchase require it.
     */
    private boolean mConnected = false;
    /**
     * Remaining reconnection attempts, shared by setup failures and disconnections.
     */
    private volatile int mRetry = 3;
    private PurchasesUpdatedListener mPurchasesUpdatedListener;


    public OneStorePayManagerImpl(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        try {
            // A missing class raises ClassNotFoundException, which the Exception branch catches.
            // Linkage errors from the SDK land in the Error branch.
            Class.forName("com.gaa.sdk.iap.PurchaseClient");
            // A non-zero channel type returns with mSupported false and no client built.
            // queryPurchase then exits at once, and pay fails with 2001.
            if (Q1Sdk.sharedInstance().getConfig().getChannelType() != 0) {
                LogUtils.d("OneStorePayManagerImpl:init, ChannelType error return");
                return;
            }
            // This listener receives the result of every launchPurchaseFlow, as well as purchases
            // the store pushes on its own.
            mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> list) {
                    // On success, each purchase is sent for confirmation, and the code still falls
                    // through to the dispatch below.
                    if (iapResult.isSuccess() && list != null) {
                        for (PurchaseData purchase : list) {
                            handlePurchase(purchase);
                        }
                    } else if (iapResult.getResponseCode() == 11) {
                        // update or install needed
                        launchUpdateOrInstall();
                    } else if (iapResult.getResponseCode() == 10) {
                        // login needed
                        launchSignInFlow();
                    }
                    // Dispatch runs for every update, including codes 10 and 11 where a sign-in or
                    // update flow also opens. For example, code 10 reaches onFailed(10, message).
                    dispatchOneStorePayResult(iapResult.getResponseCode(), iapResult.getMessage());
                }
            };
            mPurchaseClient = PurchaseClient.newBuilder(mActivity)
                    .setListener(mPurchasesUpdatedListener)
                    .build();
            mGaaSignInClient = GaaSignInClient.getClient(mActivity);
            startConnect();
            // The channel type is always 0 here, because other values returned above, so reaching
            // this line marks the store as supported.
            if (Q1Sdk.sharedInstance().getConfig().getChannelType() == 0) {
                mSupported = true;
            }
            ReportHelper.track("os_pay_init_suc");
        } catch (Exception e) {
            mSupported = false;
            ReportHelper.track("os_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        } catch (Error error) {
            mSupported = false;
            ReportHelper.track("os_pay_init_fail", ParamsHelper.createParams("msg", error.getMessage()));
        }
    }

    /**
     * Success sets mConnected and picks up pending purchases. Sign-in and update flows reconnect
     * when they succeed. Other failures and disconnections (which clear mConnected) go to retry.
     */
    private void startConnect() {
        mPurchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult iapResult) {
                if (iapResult.isSuccess()) {
                    mConnected = true;
                    // Pending purchases are swept on every successful setup, including
                    // reconnections after sign-in or update.
                    queryPurchase();
                    ReportHelper.track("os_service_connect_suc");
                } else if (iapResult.getResponseCode() == 11) {
                    launchUpdateOrInstall();
                } else if (iapResult.getResponseCode() == 10) {
                    launchSignInFlow();
                } else {
                    retry();
                }
            }

            @Override
            public void onServiceDisconnected() {
                // Cleared before retry so the retry check sees the service as disconnected.
                mConnected = false;
                retry();
            }
        });
    }

    private void retry() {
        // The counter drops before the check. From 3, the first two failures leave 2 and 1 and
        // reconnect. The third leaves 0, is reported, and no further attempt is made. Any later
        // failure only decrements further and reports again.
        mRetry--;
        LogUtils.d("onBillingServiceDisconnected, Residual retry times : " + mRetry);
        // If a connection came up meanwhile, nothing happens, although the counter was still
        // spent.
        if (mRetry > 0 && !mConnected) {
            startConnect();
        } else if (mRetry <= 0 && !mConnected) {
            ReportHelper.track("os_service_connect_fail", ReportHelper.getPropertiesMap("The OneStore service connection failed", mRetry));
        }
    }

    /**
     * If unsupported, the payment fails at once.
     */
    @Override
    public void pay(final PayParams params, String extra, PaymentCallback callback) {
        // Set before the checks so the dispatches below have a callback to call.
        mCallback = callback;
        // Unsupported covers a missing library, a non-zero channel type and a failed client build,
        // and all of them end in code 2001.
        if (!mSupported) {
            dispatchOneStorePayResult(2001, "OneStore pay is not supported");
            return;
        }

        final OrderInfo orderInfo = getOrderInfo(params);
        LogUtils.d("开始调用onestore支付： " + orderInfo.getGoodsId() + ",  extra: " + extra);
        // A lost or not yet established connection fails the payment with code 100 and a fixed
        // message. No reconnection is attempted here.
        if (!mConnected) {
            dispatchOneStorePayResult(100, "One Store 서 비 스 는 연결 이 되 지 않 습 니 다.");
            return;
        }
        // The payload comes back inside the purchase data and is forwarded to the server when the
        // order is confirmed.
        String developerPayload = getDeveloperPayload(wrapperDeveloperPayloadMap(extra, ""));
        PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
                .setProductId(orderInfo.getGoodsId())
                .setProductType("inapp")
                .setDeveloperPayload(developerPayload)
                .setProductName(orderInfo.getGoodsName())
                .setPromotionApplicable(false).build();

        // Nothing is returned here. The outcome arrives in mPurchasesUpdatedListener.
        mPurchaseClient.launchPurchaseFlow(mActivity, purchaseFlowParams);
    }

    @Override
    public void queryPurchase() {
        // The null check covers the early return in init, where the client is never built.
        if (!mSupported || !mConnected || mPurchaseClient == null) {
            return;
        }
        // Only managed "inapp" products are queried. The purchases found are confirmed and
        // consumed but are not reported to mCallback.
        mPurchaseClient.queryPurchasesAsync("inapp", new QueryPurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> list) {
                if (iapResult.isSuccess() && list != null) {

                    LogUtils.d("onestore onPurchasesResponse iapResult.isSuccess()");
                    for (PurchaseData purchaseData : list) {
                        LogUtils.d("onestore onPurchasesResponse :" + purchaseData.getProductId());
                        handlePurchase(purchaseData);
                    }
                } else if (iapResult.getResponseCode() == 11) {
                    launchUpdateOrInstall();
                } else if (iapResult.getResponseCode() == 10) {
                    launchSignInFlow();
                }
            }
        });
    }

    /**
     * Updates and queries share this single path, so every purchase goes through server
     * confirmation before it is consumed.
     */
    private void handlePurchase(PurchaseData purchase) {
        oneStoreOrderConfirm(purchase);
    }

    /**
     * Consumption runs only after the server has confirmed the order. Its result is only tracked
     * and logged.
     */
    private void consumeAsync(final PurchaseData data) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseData(data)
                .build();
        mPurchaseClient.consumeAsync(consumeParams, new ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult result, PurchaseData purchase) {
                if (result.isSuccess()) {
                    LogUtils.d("消耗成功： " + purchase.getProductId());
                    ReportHelper.track("os_purchase_consume_suc", ParamsHelper.createParams("sku", purchase.getProductId()));
                } else {
                    ReportHelper.track("os_purchase_consume_fail", ReportHelper.getPropertiesMap("OneStore billing consume failed", result.getResponseCode()));
                    LogUtils.d("消耗失败, " + result.getResponseCode() + ", " + purchase.getProductId());
                }
            }
        });
    }

    private void oneStoreOrderConfirm(final PurchaseData purchase) {
        String developerPayload = "";
        // A LinkedHashMap hands the fields to getDeveloperPayload in insertion order, which a
        // HashMap would not preserve.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("orderId", purchase.getOrderId());
        map.put("packageName", purchase.getPackageName());
        map.put("productId", purchase.getProductId());
        map.put("purchaseTime", String.valueOf(purchase.getPurchaseTime()));
        map.put("purchaseId", purchase.getPurchaseId());
        map.put("developerPayload", purchase.getDeveloperPayload());
        developerPayload = getDeveloperPayload(map);
        // The server checks the assembled purchase fields against the store signature. Only
        // success leads to consumption, so a purchase it rejects stays in the store and is sent
        // again by the next queryPurchase.
        HttpHelper.onestoreOrderConfirm(developerPayload, purchase.getSignature(), "onestore", new DefaultRequestCallback<BaseRespEntity>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseRespEntity entity) {
                LogUtils.d("onestore 确认订单成功");
                consumeAsync(purchase);
            }

            @Override
            public void onError(int code, String msg) {
                // A failure is only logged. The purchase stays unconsumed and nothing reaches
                // mCallback.
                LogUtils.d("onestore 确认订单失败，" + code + ",msg: " + msg);
            }

            @Override
            public void onFinish() {

            }
        }, new CancellationTokenSource());
    }

    /**
     * Passes the store code through: 0 calls onSucceed, 1 calls onCancel and every other code
     * calls onFailed with that code. CallbackMgr receives every result with pay type 2.
     */
    private void dispatchOneStorePayResult(int result, String msg) {
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setResult(result);
        paymentResult.setMessage(msg);
        paymentResult.setPayType(2);
        LogUtils.d(paymentResult);
        if (result == 0) {
            mCallback.onSucceed();
        } else if (result == 1) {
            // 用户取消
            mCallback.onCancel();
        } else {
            mCallback.onFailed(result, msg);
        }
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }

    /**
     * Reconnects once the user has signed in; a dismissed or failed sign-in is not prompted again.
     */
    private void launchSignInFlow() {
        mGaaSignInClient.launchSignInFlow(mActivity, new OnAuthListener() {
            @Override
            public void onResponse(SignInResult signInResult) {
                if (signInResult.isSuccessful()) {
                    startConnect();
                }
            }
        });
    }

    /**
     * Reconnects once the update or install succeeded (code 0); a dismissed one is not prompted again.
     */
    private void launchUpdateOrInstall() {
        mGaaSignInClient.launchUpdateOrInstallFlow(mActivity, new ResultListener() {
            @Override
            public void onResponse(int responseCode, String message) {
                if (responseCode == 0) {
                    startConnect();
                }
            }
        });
    }

}
