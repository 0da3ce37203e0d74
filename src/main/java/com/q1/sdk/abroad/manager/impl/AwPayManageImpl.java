/*
 * Connects the SDK's PayManager contract to the AwInSDK payment SDK. The constructor checks that
 * the SDK class loads and registers this object as the SDK's pay listener. pay builds a PayData
 * from PayParams, from its '*'-separated order item and from optional JSON extras, then hands it
 * to the SDK. Results come back through onSuccess, onFail and onCancel. Each one reports to the
 * callback saved by the latest pay call and also to CallbackMgr, tagged with pay type 8. Only one
 * callback is held, so a second pay replaces the first one's callback.
 */
package com.q1.sdk.abroad.manager.impl;

import android.text.TextUtils;
import android.util.Log;

import com.awin.sdk.AwInSDK;
import com.awin.sdk.bean.PayData;
import com.awin.sdk.callback.PayListener;
import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.entity.AwPayExtDataEntity;
import com.q1.sdk.abroad.entity.PayExtDataEntity;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AwPayManageImpl extends PayManager implements PayListener {

    private PaymentCallback mPaymentCallback;
    private boolean mInit = false;

    public AwPayManageImpl() {
        init();
    }

    private void init() {
        try {
            // Loading the class by name first turns a missing AwInSDK library into a caught
            // exception or error here, which leaves mInit false.
            Class.forName("com.awin.sdk.AwInSDK");
            AwInSDK.getInstance().setPayListener(this);
            mInit = true;
            ReportHelper.track("aw_pay_init_suc");
        } catch (Exception e) {
            mInit = false;
            ReportHelper.track("aw_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        } catch (Error error) {
            mInit = false;
            ReportHelper.track("aw_pay_init_fail", ParamsHelper.createParams("msg", error.getMessage()));
        }

    }

    @Override
    public void pay(PayParams payParams, String developerPayload, PaymentCallback callback) {

        PayData payData;

        // The callback is saved before the init check so that the failure reported through onFail
        // below reaches this caller.
        this.mPaymentCallback = callback;
        // Without a working SDK the payment fails at once, as the SDK's own failures do.
        if (!mInit) {
            onFail(null, payParams.orderNo, null, "aw pay init failed");
            return;
        }
        payData = new PayData();
        // Both amounts start as the same money value; amount_usd may be replaced from extParams
        // below.
        payData.amount = payParams.money;
        //美金
        payData.amount_usd = payParams.money;

        if (!TextUtils.isEmpty(payParams.orderItem)) {
            // Only the fourth and fifth '*' parts are used, as goods name and goods id. For
            // example "a*b*c*Gem Pack*gem_100" gives goodsName "Gem Pack" and goodsId "gem_100".
            // With fewer than five parts the gap is reported and logged, but the payment still
            // goes ahead without goods fields.
            String[] items = payParams.orderItem.split("\\*");
            if (items.length >= 5) {   // 参数校验
                payData.goodsName = items[3];
                payData.goodsId = items[4];
            } else {
                ReportHelper.track("aw_has_goods_consumed", ParamsHelper.createParams("msg", "pay order fail : goodsId or goodsName is null."));
                LogUtils.e("pay order fail : goodsId or goodsName is null.");
            }
        }

        if (!TextUtils.isEmpty(payParams.extParams)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(payParams.extParams);
                // Each key is optional; only JSON that does not parse is logged, and payment
                // continues.
                String amountUsd = jsonObj.optString("amount_usd");
                // optString returns an empty string for a missing key, so an absent key keeps the
                // value set above.
                if (!TextUtils.isEmpty(amountUsd)) {
                    payData.amount_usd = amountUsd;
                }
                String notifyUrl = jsonObj.optString("notifyUrl");
                if (!TextUtils.isEmpty(notifyUrl)) {
                    payData.notify_url = notifyUrl;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e("AwPayManagerImpl parse params.extParams fail, error msg:" + e.getMessage());
            }
        }

        payData.amount_unit = payParams.currencyType;
        payData.orderNum = payParams.orderNo;
        // site_uid is read from a static field on PayExtDataEntity, so it holds whatever account
        // was stored there before this call.
        payData.site_uid = PayExtDataEntity.account;

        // The server id and the role id are each written under two key names, and the entity is
        // serialised to JSON as the ext string.
        AwPayExtDataEntity ext = new AwPayExtDataEntity();
        ext.setWorldid(String.valueOf(payParams.serverId));
        ext.setServer_id(String.valueOf(payParams.serverId));
        ext.setActorid(payParams.roleId);
        ext.setRole_id(payParams.roleId);
        ext.setPid(String.valueOf(MetaUtils.pid()));
        payData.ext = GsonUtils.toJson(ext);

        LogUtils.d("Pay Params string : " + payParams.toString());
        LogUtils.d("Pay PayData string : " + GsonUtils.toJson(payData));

        // No result is returned here; it arrives later through one of the listener methods below.
        AwInSDK.getInstance().pay(payData);
        ReportHelper.track("aw_launch_login");
    }

    @Override
    public void queryPurchase(){
    }

    @Override
    public void onSuccess(String techId, String orderNum, String orderNo) {
        Log.d("0916pay", "AwPayManageImpl, onSuccess(), cpOrderId: " + techId + ",爱玩SDK订单号: " + orderNum);
        if (this.mPaymentCallback != null) {
            this.mPaymentCallback.onSucceed();
        }
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setPayType(8);
        paymentResult.setResult(0);
        paymentResult.setMessage("Pay Successful");
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }

    @Override
    public void onFail(String techId, String orderNum, String goodsId, String error) {
        if (this.mPaymentCallback != null) {
            this.mPaymentCallback.onFailed(2001, error);
        }
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setPayType(8);
        paymentResult.setResult(2001);
        paymentResult.setMessage(error);
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }

    @Override
    public void onCancel(String techId) {
        if (this.mPaymentCallback != null) {
            this.mPaymentCallback.onCancel();
        }
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setPayType(8);
        paymentResult.setResult(2001);
        paymentResult.setMessage("User pay cancel");
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
    }

}
