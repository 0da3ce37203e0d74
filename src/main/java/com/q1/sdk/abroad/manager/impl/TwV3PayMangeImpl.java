/*
 * Builds an HhPayParams from the SDK's PayParams and starts a purchase through the external API.
 * The outcome never comes back here: pay first hands the caller's callback to the manager
 * registered as "twV3LoginManager", whose listener receives the pay result. That login manager
 * must therefore exist and be initialised before a purchase. queryPurchase does nothing.
 */
package com.q1.sdk.abroad.manager.impl;

import android.text.TextUtils;

import com.happyhour.mobilesdk.API;
import com.happyhour.mobilesdk.net.model.HhPayParams;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TwV3PayMangeImpl extends PayManager {

    private boolean mInit = false;

    public TwV3PayMangeImpl() {
        init();
    }

    /**
     * mInit is set before the success report, so only an exception or Error thrown while reporting
     * resets it to false.
     */
    private void init() {
        try {
            mInit = true;
            ReportHelper.track("tw_v3_pay_init_suc");
        } catch (Exception e) {
            mInit = false;
            ReportHelper.track("tw_v3_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        } catch (Error e) {
            mInit = false;
            ReportHelper.track("tw_v3_pay_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        }
    }

    @Override
    public void pay(PayParams payParams, String developerPayload, PaymentCallback paymentCallback) {
        if (!mInit) {
            return;
        }
        // The TWV3 login manager's SDK listener gets the pay result and tells this callback.
        ((TwV3LoginManagerImpl) Q1Sdk.sharedInstance().getManager("twV3LoginManager")).setPaymentCallback(paymentCallback);

        HhPayParams hhPayParams = new HhPayParams();
        hhPayParams.setServerId(String.valueOf(payParams.serverId));
        hhPayParams.setRoleId(payParams.roleId);
        if (!TextUtils.isEmpty(payParams.orderItem)) {
            // orderItem is split on '*', and the fifth field becomes the product id. For example,
            // "a*b*c*d*p1" gives "p1". With fewer than five fields no product id is set and the
            // gap is reported, but the purchase still goes ahead.
            String[] order = payParams.orderItem.split("\\*");
            int orderIndex = 5;
            if (order.length >= orderIndex) {
                hhPayParams.setProductId(order[orderIndex - 1]);
            }  else {
                ReportHelper.track("tw_v3_has_goods_consumed",
                        ParamsHelper.createParams("msg", "tw_v3 pay order fail : goodsId or goodsName is null."));
                LogUtils.e("TwV3PayMangeImpl:pay, pay order fail : goodsId or goodsName is null.");
            }

        }
        String notifyUrl = "";
        if (!TextUtils.isEmpty(payParams.extParams)) {
            try {
                // extParams is optional JSON. optString returns "" for missing keys, so absent
                // fields leave the HhPayParams unset. Malformed JSON is logged, and the purchase
                // continues without role name, level, server name or notify URL.
                JSONObject jsonObject = new JSONObject(payParams.extParams);
                String roleName = jsonObject.optString("roleName");
                if (!TextUtils.isEmpty(roleName)) {
                    hhPayParams.setRoleName(roleName);
                }
                String roleLevel = jsonObject.optString("roleLevel");
                if (!TextUtils.isEmpty(roleLevel)) {
                    hhPayParams.setRoleLevel(roleLevel);
                }
                String serverName = jsonObject.optString("serverName");
                if (!TextUtils.isEmpty(serverName)) {
                    hhPayParams.setServerName(serverName);
                }

                notifyUrl = jsonObject.optString("notifyUrl");

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e("TwV3PayMangeImpl:pay, parse params.extParams fail, error msg:" + e.getMessage());
            }

        }
        hhPayParams.setCpOrderId(payParams.orderNo);
        // ext1 carries the app id from metadata, ext2 the amount as given, and ext3 the notify URL
        // when one was provided.
        hhPayParams.setExt1(MetaUtils.twV3AppId());
        hhPayParams.setExt2(payParams.money);

        if (!TextUtils.isEmpty(notifyUrl)) {
            hhPayParams.setExt3(notifyUrl);
            LogUtils.d("TwV3PayMangeImpl:pay, notifyUrl = " + notifyUrl);
        } else {
            LogUtils.e("TwV3PayMangeImpl:pay, notifyUrl is null.");
        }

        API.getInstance().twPay(Q1Sdk.sharedInstance().getActivity(),hhPayParams);
        ReportHelper.track("gl_launch_tw_v3_flow");
    }

    @Override
    public void queryPurchase() {

    }
}
