/*
 * Turns a Q1 PayParams into TwPayParams and starts a TwPlatform payment. pay first registers its
 * callback on the twLoginManager instance, because results come back through that class's SDK
 * listener rather than here. It then copies in the order item, the optional JSON extParams and
 * fixed fields such as the app id and amount, and calls twPay on the SDK's current activity.
 */
package com.q1.sdk.abroad.manager.impl;

import android.text.TextUtils;

import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.tanwan.mobile.TwPlatform;
import com.tanwan.mobile.net.model.TwPayParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TwPayManageImpl extends PayManager {
    private boolean mInit = false;

    public TwPayManageImpl() {
        init();
    }

    private void init() {
        try {
            // mInit is set before the track call, so only an exception or error thrown by that
            // call leaves it false.
            mInit = true;
            ReportHelper.track("tw_pay_init_suc");
        } catch (Exception e) {
            mInit = false;
            ReportHelper.track("tw_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        } catch (Error e) {
            mInit = false;
            ReportHelper.track("tw_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        }
    }

    @Override
    public void queryPurchase() {

    }

    @Override
    public void pay(PayParams params, String ext, PaymentCallback callback) {
        // The manager registered as twLoginManager must be a TwLoginManagerImpl, or the cast below
        // throws before any order is built.
        if(!mInit)return;
        // The TW login manager's SDK listener gets the pay result and tells this callback.
        ((TwLoginManagerImpl) Q1Sdk.sharedInstance().getManager("twLoginManager")).setPaymentCallback(callback);
        // 1. 获取 Tw params
        TwPayParams twPayParams = new TwPayParams();
        twPayParams.setServerId(String.valueOf(params.serverId));
        twPayParams.setRoleId(params.roleId);
        if (!TextUtils.isEmpty(params.orderItem)) {
            // orderItem is split on a literal asterisk and the fifth part is the product id.
            // "a*b*c*d*sku1" gives sku1, but "a*b*c*d*" yields only four parts because split drops
            // trailing empty strings. That case is tracked and logged, and the payment still goes
            // ahead without a product id.
            String[] goodsItems = params.orderItem.split("\\*");
            if (goodsItems.length >= 5) {
                twPayParams.setProductId(goodsItems[4]);
            } else {
                ReportHelper.track("tw_has_goods_consumed", ParamsHelper.createParams("msg", "tw pay order fail : goodsId or goodsName is null."));
                LogUtils.e("pay order fail : goodsId or goodsName is null.");
            }
        }

        String notifyUrl = "";
        // 2. 获取 extParams
        if (!TextUtils.isEmpty(params.extParams)) {
            // If the JSON fails to parse, no field from extParams is set and the payment still
            // proceeds.
            try {
                JSONObject jsonObject = new JSONObject(params.extParams);
                // Each key is optional: a missing one is read as "" and left unset.
                String roleName = jsonObject.optString("roleName");
                if (!TextUtils.isEmpty(roleName)) {
                    twPayParams.setRoleName(roleName);
                }
                String roleLevel = jsonObject.optString("roleLevel");
                if (!TextUtils.isEmpty(roleLevel)) {
                    twPayParams.setRoleLevel(roleLevel);
                }
                String serverName = jsonObject.optString("serverName");
                if (!TextUtils.isEmpty(serverName)) {
                    twPayParams.setServerName(serverName);
                }
                // notifyUrl stays "" when absent or when the JSON does not parse, and ext3 is then
                // left unset.
                notifyUrl = jsonObject.optString("notifyUrl");
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e("TwPayManagerImpl parse params.extParams fail, error msg:" + e.getMessage());
            }
        }

        // 3. 回传参数
        twPayParams.setCpOrderId(params.orderNo);
        // ext1 carries the app id and ext2 the amount exactly as given in params.money, both sent
        // back with the order.
        twPayParams.setExt1(MetaUtils.twAppId());
        twPayParams.setExt2(params.money); // 回传金额

        if (!TextUtils.isEmpty(notifyUrl)) {
            twPayParams.setExt3(notifyUrl);
            LogUtils.d("TwPayManagerImpl notifyUrl = " + notifyUrl);
        } else {
            LogUtils.e("TwPayManagerImpl notifyUrl is null.");
        }
        // 4. 调用支付
        TwPlatform.getInstance().twPay(Q1Sdk.sharedInstance().getActivity(), twPayParams);
        // Recorded after twPay returns; the payment outcome arrives later through the login
        // manager's listener.
        ReportHelper.track("gl_launch_tw_flow");
    }

}
