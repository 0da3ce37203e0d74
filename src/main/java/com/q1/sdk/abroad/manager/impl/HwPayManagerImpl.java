/*
 * Runs a Huawei in-app purchase from start to finish. pay first sweeps the owned purchases, then
 * checks the IAP environment, builds a purchase intent and opens the checkout under
 * REQUEST_CODE_HW_PAY. The host activity must forward onActivityResult so the checkout outcome can
 * be parsed and passed to dispatchHwPay. Each owned purchase that queryPurchase finds is sent to
 * the server for confirmation and is consumed only after the server accepts it. mParams and
 * mCallback are shared instance state that each pay call overwrites, so an earlier call still in
 * flight reports to the newest callback.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.constants.ReportConstants;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BaseRespEntity;
import com.q1.sdk.abroad.entity.OrderInfo;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;

import org.json.JSONException;

/**
 * Huawei IAP payment path. Every public method does nothing unless the IAP class was found at
 * construction, but pay, which then fails. Results go to the per-call callback and also to CallbackMgr.
 */
public class HwPayManagerImpl extends PayManager {

    /**
     * Request code for the HUAWEI ID sign-in resolution. onActivityResult ignores results with
     * this code, so signing in does not resume the payment.
     */
    public static final int REQUEST_CODE_HW_INIT = 9999;
    /**
     * Request code for the checkout page. This is the only code whose result onActivityResult
     * parses.
     */
    public static final int REQUEST_CODE_HW_PAY = 6666;
    /**
     * Last params that passed the IAP check in pay. confirmOrder reads it for report parameters,
     * so the sweep at the start of pay still sees the previous call's params, or null on the first
     * call.
     */
    private PayParams mParams;
    /**
     * Replaced on every pay call, even when IAP is absent. dispatchHwPay drops results while this
     * is still null.
     */
    private PaymentCallback mCallback;
    /**
     * True only when the Iap class loaded in init.
     */
    private boolean needHuawei;

    public HwPayManagerImpl() {
        init();
    }

    private void init() {

        // Probing by name lets the class decide before any IAP type is touched. Calling Iap
        // without the library would fail with a linkage error.
        try {
            Class.forName("com.huawei.hms.iap.Iap");
            needHuawei = true;
            ReportHelper.track("hw_pay_init_suc");
        } catch (ClassNotFoundException e) {
            needHuawei = false;
            ReportHelper.track("hw_pay_init_fail", ParamsHelper.createParams("msg",e.getMessage()));
        }
        if (!needHuawei) {
            return;
        }
    }

    @Override
    public void pay(final PayParams params, final String extra, final PaymentCallback callback) {
        // 加查询待发货商品
        queryPurchase();
        // Only the callback is stored here, so mParams keeps its previous value and the 2001
        // failure reaches the caller at once.
        if (!needHuawei) {
            mCallback = callback;
            dispatchHwPay(2001, "HUAWEI IAP init failed");
            return;
        }

        mParams = params;
        mCallback = callback;
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        // The environment check must succeed before a purchase intent is created. Success
        // continues into payInternal with the same arguments.
        Task<IsEnvReadyResult> isEnvReady = Iap.getIapClient(activity).isEnvReady();
        isEnvReady.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                ReportHelper.track("hw_pay_env_ready_suc");
                payInternal(params, extra, callback);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception e) {
                if (e instanceof IapApiException) {
                    final IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    LogUtils.d("HUAWEI IAP init failed: " + status);
                    // The failure is dispatched before any resolution runs, so the caller already
                    // has onFailed while the sign-in page may still open. The payment is not
                    // retried after that.
                    dispatchHwPay(status.getStatusCode(), status.getErrorString());
                    if (status.getStatusCode() == 60050) {
                        // 如果当前用户未登录，则调用startResolutionForResult接口拉起华为HUAWEI ID账号登录页面
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, REQUEST_CODE_HW_INIT);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                        // 如果当前地区不支持华为支付，请开发者注意给用户适当提示
                        LogUtils.d("The current region does not support HUAWEI IAP.");
                    }
                } else {
                    // Errors that are not IAP errors collapse into the same 2001 code used when
                    // the library is missing.
                    LogUtils.d("HUAWEI IAP init failed: " + e.getMessage());
                    dispatchHwPay(2001, "HUAWEI IAP init failed");
                }
            }
        });
    }

    private void payInternal(final PayParams params, final String extra, final PaymentCallback callback) {
        mParams = params;
        mCallback = callback;
        final OrderInfo orderInfo = getOrderInfo(params);
        String productId = orderInfo.getGoodsId();
        LogUtils.d("hw pay: " + productId);
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);      // 消耗型商品填("0")， 非消耗型商品填("1")， 订阅型商品填("2")。
        // Order type 2 maps to the subscription price type 2, and every other type maps to
        // consumable 0. For example, type 1 sends 0. Price type 1 is never produced here.
        req.setPriceType(orderInfo.getType() != 2 ? 0 : 2);
        // The payload is built from extra by the base helpers and travels with the purchase, so it
        // comes back inside the purchase data the server later confirms.
        req.setDeveloperPayload(getDeveloperPayload(wrapperDeveloperPayloadMap(extra, "")));
        ReportHelper.track("hw_launch_purchase_intent");
        final Activity activity = Q1Sdk.sharedInstance().getActivity();
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        // Success here only means the intent was created. The payment outcome arrives later
        // through onActivityResult.
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // 获取拉起收银台页面意图并进行跳转处理。
                Status status = result.getStatus();
                // Without a resolution the checkout can't open, and the payment fails.
                if (status.hasResolution()) {
                    try {
                        // Opens the checkout page, and its result comes back under
                        // REQUEST_CODE_HW_PAY.
                        status.startResolutionForResult(activity, REQUEST_CODE_HW_PAY);
                    } catch (IntentSender.SendIntentException exp) {

                    }
                } else {
                    dispatchHwPay(2001, "hw purchase intent has no resolution");
                }
                // Tracked whether or not a resolution existed.
                ReportHelper.track("hw_purchase_intent_result_suc");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // The code comes from the exception and the message from its status. Both are
                    // passed through unchanged as the failure.
                    int returnCode = apiException.getStatusCode();
                    dispatchHwPay(returnCode, status.getErrorString());
                } else {
                    // 其他外部错误
                    dispatchHwPay(2001, e.getMessage());
                }
            }
        });
    }

    @Override
    public void queryPurchase() {
        if (!needHuawei) {
            return;
        }
        final Activity activity = Q1Sdk.sharedInstance().getActivity();
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // Price type 0 queries only consumables, which is what payInternal sends for every
        // non-subscription order.
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // The data and signature lists are read in parallel by index, so each purchase
                // string is paired with the signature at the same position.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppSignature = result.getInAppSignature().get(i);
                        LogUtils.d("inAppPurchaseData: " + inAppPurchaseData);
                        // Each owned purchase is confirmed on its own. Its outcome goes only to
                        // reports and logs, never to mCallback.
                        confirmOrder(inAppPurchaseData, inAppSignature);

                    }
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.d("inAppPurchaseData error: " + e.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!needHuawei) {
            return;
        }
        if (requestCode == REQUEST_CODE_HW_PAY) {
            // With no intent data the method returns without dispatching, so the caller gets no
            // outcome for this payment.
            if (data == null) {
                LogUtils.e("hw pay failed, data is null");
                return;
            }

            // The parsed return code goes to dispatchHwPay. 0 means success, 60000 means cancel,
            // 60051 triggers a re-query, and anything else is a failure.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(Q1Sdk.sharedInstance().getActivity()).parsePurchaseResultInfoFromIntent(data);
            LogUtils.e("hw pay: " + purchaseResultInfo.getReturnCode());
            LogUtils.e("hw pay: " + purchaseResultInfo.getErrMsg());

            dispatchHwPay(purchaseResultInfo.getReturnCode(), purchaseResultInfo.getErrMsg());
        }
    }

    private void confirmOrder(String inAppPurchaseData, String inAppSignature) {
        // Built once, before the request, from the current mParams. The callbacks capture these
        // values, so a later pay call cannot change what this confirmation reports.
        final String extra = Q1Utils.wrapperPayExtra(mParams);
        final EventParams eventParams = Q1Utils.getPaymentEventParams(mParams, extra);

        // The server checks the purchase data against its signature. Consumption happens only in
        // onSuccess, so a rejected or failed confirmation leaves the purchase owned and the next
        // queryPurchase sends it again.
        HttpHelper.hwOrderConfirm(inAppPurchaseData, inAppSignature, "huawei", new DefaultRequestCallback<BaseRespEntity>() {

            @Override
            public void onSuccess(BaseRespEntity entity) {
                LogUtils.d("确认hw订单成功： " + inAppPurchaseData);
                consume(inAppPurchaseData);
                Reporter.getInstance().trackPayCheckOk(eventParams);
                ReportHelper.track("q1_request_order_confirm_suc", ParamsHelper.createParams("platform", ReportConstants.PLATFORM_HW));
            }

            @Override
            public void onError(int code, String msg) {
                // Appends the server message to the report extra, for example
                // "<extra>;msg=timeout".
                String newExtra = extra + ";msg=" + msg;
                eventParams.setExtra(newExtra);
                Reporter.getInstance().trackPayCheckError(eventParams);
                ReportHelper.track("q1_request_order_confirm_fail", ReportHelper.getPropertiesMap(msg, code));
            }

            @Override
            public void onFinish() {
                // Calls the base class first so its finish handling still runs before the finish
                // event is tracked.
                super.onFinish();
                ReportHelper.track("q1_request_order_confirm_finish", ParamsHelper.createParams("platform", ReportConstants.PLATFORM_HW));
            }
        });
    }

    private void consume(String inAppPurchaseData) {
        // If the JSON cannot be parsed, the token stays "" and the consume request is still sent
        // with it.
        String purchaseToken = "";
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (JSONException e) {
        }
        // Consuming ends ownership, so the consumable can be bought again and is no longer
        // returned by queryPurchase.
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(Q1Sdk.sharedInstance().getActivity()).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                ReportHelper.track("hw_purchase_consume_suc");
                LogUtils.d("hw consume succeed: " + result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) e;
                    Status status = iapApiException.getStatus();
                    int returnCode = iapApiException.getStatusCode();
                    ReportHelper.track("hw_purchase_consume_fail", ReportHelper.getPropertiesMap(status.getErrorString(), returnCode));
                    LogUtils.e("hw consume failed: " + returnCode);
                } else {
                    // 其他外部错误
                    LogUtils.e("hw consume failed: " + e.getMessage());
                    // For errors that are not IAP errors, the message is used as the property key
                    // with 601 as its value.
                    ReportHelper.track("hw_purchase_consume_fail", ParamsHelper.createParams(e.getMessage(), Integer.valueOf(601)));
                }
            }
        });
    }

    /**
     * Maps an IAP return code onto the callback outcome and onto a PaymentResult for CallbackMgr.
     */
    private void dispatchHwPay(int result, String msg) {
        if (null == mCallback) {
            return;
        }
        PaymentResult paymentResult = new PaymentResult();
        // Pay type 4 marks Huawei results. The OneStore path uses 2 and the MyCard path uses 3.
        paymentResult.setPayType(4);
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        // Success uses the localized string resource as its message and ignores msg.
        if (result == 0) {
            paymentResult.setResult(0);
            paymentResult.setMessage(activity.getString(R.string.str_pay_success));
            mCallback.onSucceed();
            // the new purchase is confirmed with the server and consumed now
            queryPurchase();
        } else if (result == 60000) {
            // 用户取消
            paymentResult.setResult(1);
            // Cancel is reported as result 1, which is also the cancel value the OneStore path
            // checks for.
            paymentResult.setMessage(msg);
            mCallback.onCancel();
        } else if (result == 60051) {
            // product already owned: re-query owned purchases, and the payment fails with the code
            queryPurchase();
            // The code is passed through as the result, so 60051 stays 60051.
            paymentResult.setResult(result);
            paymentResult.setMessage(msg);
            mCallback.onFailed(result, msg);
        } else {
            // Every other code, including 2001 and raw IAP codes, is passed through unchanged as a
            // failure.
            paymentResult.setResult(result);
            paymentResult.setMessage(msg);
            mCallback.onFailed(result, msg);
        }
        // Runs for every branch.
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }

}
