/*
 * Pays through GameSdk when that class is present, which init checks once. pay installs a
 * GamePayListener that turns the SDK's success, failure and cancel into a PaymentResult with pay
 * type 12 and result 0, 2001 or 1, sends it to CallbackMgr, tracks it and then calls the caller's
 * callback. It then builds a PayEntity from PayParams and starts the payment. Any failure before
 * startPay, including a missing GameSdk, goes through dispatchStartFail instead.
 */
package com.q1.sdk.abroad.manager.impl;

import android.util.Log;

import com.android.game.sdk.GamePayListener;
import com.android.game.sdk.GameSdk;
import com.android.game.sdk.entity.PayEntity;
import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.entity.AwPayExtDataEntity;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.MetaUtils;

import org.json.JSONObject;

public class ShenHunPayManagerImpl extends PayManager {

    /**
     * Set only by init; it stays false when GameSdk could not be loaded, which makes every pay
     * fail at once.
     */
    private boolean mInit = false;

    public ShenHunPayManagerImpl() {
        init();
    }

    private void init() {
        try {
            Class.forName("com.android.game.sdk.GameSdk");
            mInit = true;
            Log.d("Q1Sdk", "SHPayManageImpl mInit is=====" + mInit);
            ReportHelper.track("sh_pay_init_suc");
        } catch (ClassNotFoundException e) {
            ReportHelper.track("sh_pay_init_fail");
            e.printStackTrace();
        }
    }

    @Override
    public void pay(
            final PayParams payParams,
            final String developPayLoad,
            final PaymentCallback callback) {
        Log.d("Q1Sdk", "ShenHunPayManagerImpl is clicked");
        if (!mInit) {
            dispatchStartFail(callback, "sh pay init failed");
            return;
        }
        // The listener is set before the entity is built, so when building throws, it stays
        // installed and no payment starts.
        GameSdk.setGamePayListener(new GamePayListener() {
            public void onSuccess(String orderNum, String goodsId, String amount) {
                Log.d("Q1Sdk", "ShenHunPayManagerImpl onSuccess");
                PaymentResult result = new PaymentResult();
                // Pay type 12 is the value PaymentManagerImpl maps to "shPayManager".
                result.setPayType(12);
                result.setResult(0);
                ReportHelper.track("q1_dispatch_shenhun_response_code",
                        ParamsHelper.createParams("payResponseCode", "{pay sucecced}"));
                CallbackMgr.getInstance().onPaymentCallback(result);
                // The callback is optional here: each outcome reaches CallbackMgr even with a null
                // callback.
                if (callback != null) {
                    callback.onSucceed();
                }
            }

            public void onFail(String orderNum, String goodsId, String amount, String errMsg) {
                PaymentResult result = new PaymentResult();
                // No message is set on the result; errMsg reaches only the log and the caller.
                result.setResult(2001);
                result.setPayType(12);
                CallbackMgr.getInstance().onPaymentCallback(result);
                ReportHelper.track("q1_dispatch_shenhun_response_code",
                        ParamsHelper.createParams("payResponseCode", "{pay failed}"));
                Log.d("Q1Sdk", "ShenHunPayManagerImpl onFail,errMsg:" + errMsg);
                if (callback != null) {
                    callback.onFailed(2001, errMsg);
                }

            }

            public void onCancel(String orderNum) {
                Log.d("Q1Sdk", "ShenHunPayManagerImpl onCancel");
                PaymentResult result = new PaymentResult();
                result.setPayType(12);
                result.setResult(1);
                CallbackMgr.getInstance().onPaymentCallback(result);
                ReportHelper.track("q1_dispatch_shenhun_response_code",
                        ParamsHelper.createParams("payResponseCode",
                                "{pay cancel}"));
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        try {
            PayEntity payEntity = new PayEntity();
            payEntity.amount = payParams.money;

            // goodsId is the text after the last '*': "60*gem_100" gives "gem_100", and a string
            // with no '*' is used whole. split drops trailing empty parts, so "a*b*" gives "b".
            String[] orderItem = payParams.orderItem.split("\\*");
            payEntity.goodsId = orderItem[orderItem.length - 1];

            payEntity.goodsName = "";
            payEntity.orderNum = payParams.orderNo;
            payEntity.userId = payParams.userId;

            AwPayExtDataEntity ext = new AwPayExtDataEntity();
            // serverId and the MetaUtils pid are stored as strings; ext becomes their JSON
            // together with roleId.
            ext.setWorldid(String.valueOf(payParams.serverId));
            ext.setActorid(payParams.roleId);
            ext.setPid(String.valueOf(MetaUtils.pid()));
            payEntity.ext = GsonUtils.toJson(ext);
            // extParams must be a JSON object with a "notifyUrl" string. Otherwise the exception
            // below skips startPay and the payment fails.
            JSONObject object = new JSONObject(payParams.extParams);
            payEntity.notifyUrl = object.getString("notifyUrl");

            Log.d("Q1Sdk", "money is:" + payParams.money + ",orderItem is:"
                    + payParams.orderItem + ",orderNo is:" + payParams.orderNo + ""
                    + ",userId is:" + payParams.userId + ", payEntity ext is:"
                    + payEntity.ext + ",notifyUrl is:" + payEntity.notifyUrl);
            // Reached only when every field above was filled without throwing.
            GameSdk.startPay(payEntity);

        } catch (Exception e) {
            e.printStackTrace();
            // The exception message, which can be null, becomes errMsg for the caller.
            dispatchStartFail(callback, e.getMessage());
        }
    }

    /** A payment that could not start fails as the SDK's own failures do: 2001 to CallbackMgr, then the callback. */
    private void dispatchStartFail(PaymentCallback callback, String errMsg) {
        // Builds the same result as the listener's onFail and dispatches it before the caller
        // hears, with the callback again null-checked.
        PaymentResult result = new PaymentResult();
        result.setResult(2001);
        result.setPayType(12);
        CallbackMgr.getInstance().onPaymentCallback(result);
        if (callback != null) {
            callback.onFailed(2001, errMsg);
        }
    }

    @Override
    public void queryPurchase() {

    }
}
