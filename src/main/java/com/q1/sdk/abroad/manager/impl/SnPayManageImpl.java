/*
 * Starts in-app purchases through the native SDK's userPayment and turns their outcomes into
 * PaymentResult reports. pay starts a payment and registers a listener. An immediate start failure
 * is reported at once, but the real outcome arrives later as a response code on the listener.
 * dispatchGooglePay maps that code to a message and result, tells the callback saved in mCallback,
 * and always sends the result to CallbackMgr. Each pay call replaces both mCallback and the
 * listener, so only the latest caller hears later codes.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;
import android.util.Log;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.util.ToastUtils;
import com.simplesdk.base.userpayment.GoogleListenerCallback;
import com.simplesdk.base.userpayment.SDKCallback;
import com.simplesdk.base.userpayment.StartPaymentResult;
import com.simplesdk.base.userpayment.State;
import com.simplesdk.base.userpayment.UserPaymentInterface;
import com.simplesdk.simplenativeandroidsdk.SimpleNativeAndroidSDK;

import org.json.JSONObject;

public class SnPayManageImpl extends PayManager {
    /**
     * Kept from the constructor; the shown methods do not read it.
     */
    private Activity mActivity;
    /**
     * Shared between pay and the listener path; a later pay overwrites it.
     */
    private PaymentCallback mCallback;
    private UserPaymentInterface userPayment;
    private boolean mInit = false;

    /**
     * userPayment is fetched before init() probes for the SDK class.
     */
    public SnPayManageImpl(Activity activity) {
        mActivity = activity;
        userPayment = SimpleNativeAndroidSDK.getUserPaymentInterface();
        Log.d("Q1Sdk", "SnPayManageImpl up is=====" + userPayment);
        init();
    }

    @Override
    public void pay(final PayParams params, String detail, final PaymentCallback callback) {
        // Saved for dispatchGooglePay, which runs from the listener after pay has returned.
        mCallback = callback;
        Log.d("Q1Sdk", "SnPayManageImpl pay start====");

        try {
            // Only the part after the last '*' is the item id; for example "a*b*sku1" gives
            // "sku1", and a string without '*' is used whole.
            String[] orderItemSplit = params.orderItem.split("\\*");
            String item = orderItemSplit[orderItemSplit.length - 1];
            String environment = String.valueOf(Q1Sdk.sharedInstance().getConfig().getSnEnvironment());
            // Joins order number and role id, for example orderNo "1001" and roleId "42" give
            // "1001_42".
            String paymentOrderId = params.orderNo + "_" + params.roleId;
            Log.d("Q1Sdk", " params.orderItem is:" + item + ",params.orderNo:" + paymentOrderId
                    + ",params.roleId:" + params.roleId
                    + ",environment:" + environment);
            userPayment.startPaymentWithEnvId(item, paymentOrderId, environment, new SDKCallback<StartPaymentResult>() {
                @Override
                public void success(StartPaymentResult result) {
                    // A successful start is not final; the result comes through the listener set
                    // below.
                    Log.d("Q1Sdk", "success to startPayment please wait for the listener to send items");
                }

                @Override
                public void fail(State state) {
                    // The caller is told only when a non-empty message exists, but CallbackMgr
                    // below is always told.
                    if ((null != callback) && (state != null) && (state.getMsg().length() > 0)) {
                        callback.onFailed(2001, state.getMsg());
                    }
                    PaymentResult mPaymentResult = new PaymentResult();
                    mPaymentResult.setPayType(10);
                    mPaymentResult.setResult(2001);
                    try {
                        // An empty JSONObject serialises to "{}", so that becomes the message.
                        JSONObject jsonObject = new JSONObject();
                        mPaymentResult.setMessage(jsonObject.toString());
                    } catch (Exception e) {
                        mPaymentResult.setMessage("");
                        e.printStackTrace();
                    }
                    CallbackMgr.getInstance().onPaymentCallback(mPaymentResult);

                    Log.d("Q1Sdk", "fail to startPayment with " + (state != null ? state.getCode() + " " + state.getMsg() : null));
                }
            });
            // Registered after the payment starts; every response code from it goes to
            // dispatchGooglePay with no debug message.
            userPayment.setGoogleListenerCallback(new GoogleListenerCallback() {
                @Override
                public void callbackCode(int responseCode) {
                    dispatchGooglePay(responseCode, null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void queryPurchase() {

    }

    /**
     * Only checks that the SDK class can be loaded; catching Error as well covers class-loading
     * errors, which are not Exceptions.
     */
    public void init() {
        Log.d("Q1Sdk", "SnPayManageImpl init start=====");
        try {
            Class.forName("com.simplesdk.simplenativeandroidsdk.SimpleNativeAndroidSDK");
            Log.d("Q1Sdk", "SnPayManageImpl try start=====");
            mInit = true;
            Log.d("Q1Sdk", "SnPayManageImpl mInit is=====" + mInit);
            ReportHelper.track("sn_pay_init_suc");
        } catch (Exception e) {
            mInit = false;
            ReportHelper.track("sn_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        } catch (Error e) {
            mInit = false;
            ReportHelper.track("sn_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        }
    }

    /**
     * The result starts as the raw code. When mCallback is set, it is then overwritten to 0 for
     * success, 1 for cancel and 2001 for any other code. With no callback, the raw code is kept.
     */
    private void dispatchGooglePay(int responseCode, String debugMessage) {
        PaymentResult mPaymentResult = new PaymentResult();
        mPaymentResult.setResult(responseCode);
        mPaymentResult.setPayType(10);
        String message = TextManager.getTextByGoogleCode(responseCode);
        // The listed codes keep the text from getTextByGoogleCode, and codes 0, 6 and 7 do too.
        // Any unlisted code, such as 9 or 12, gets the generic google_pay_error text instead.
        switch (responseCode) {
            case -3:
            case -2:
            case -1:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 11:
                break;
            case 0: // success
                mPaymentResult.setResult(0);
                break;
            case 6:
                mPaymentResult.setResult(6);
                break;
            case 7:
                // Code 7 also triggers queryPurchase before being reported as a failure below.
                queryPurchase();
                break;
            default:
                message = TextManager.getTextByResId(R.string.google_pay_error);
                break;
        }

        mPaymentResult.setMessage(message);

        LogUtils.d(mPaymentResult);
        if (responseCode == 0) {
            if (mCallback != null) {
                mCallback.onSucceed();
                mPaymentResult.setResult(0);
                Log.d("Q1Sdk", "pay successed");
            }
        } else if (responseCode == 1) {
            if (mCallback != null) {
                mCallback.onCancel();
                mPaymentResult.setResult(1);
                Log.d("Q1Sdk", "pay cancel");
            }
        } else {
            // For example, code 7 with a callback set calls onFailed(7, message), records 2001 and
            // shows the message as a toast.
            if (mCallback != null) {
                mCallback.onFailed(responseCode, message);
                mPaymentResult.setResult(2001);
                ToastUtils.showTips(message);
                Log.d("Q1Sdk", "pay failure");
            }
        }

        // The debugMessage is always null on the listener path, so the payload reads like
        // "{responseCode:7,debugMessage:null}".
        ReportHelper.track("q1_dispatch_sn_response_code",
                ParamsHelper.createParams("payResponseCode", "{responseCode:" + responseCode + ",debugMessage:" + debugMessage + "}"));
        CallbackMgr.getInstance().onPaymentCallback(mPaymentResult);

    }
}
