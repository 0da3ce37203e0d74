/*
 * Pays through a web purchase URL. pay asks the server through HttpHelper.createPayUrl for a URL,
 * sending the amount, currency, goods id, package name, user id, app id and order id. On success
 * it opens that URL with an ACTION_VIEW intent started for result. buildTargetIntent points the
 * intent at one of two known packages when either can handle it. The PaymentCallback passed to pay
 * is not called anywhere here.
 */
package com.q1.sdk.abroad.manager.impl;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import bolts.CancellationTokenSource;

import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.OrderInfo;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PayUrlEntity;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;

import java.util.List;

public class CatappultPayManagerImpl extends PayManager {

    /**
     * This is the request code given to startActivityForResult, so the host activity can match the
     * result for this purchase.
     */
    private static int RC_ONE_STEP = 10003;

    @Override
    public void pay(PayParams payParams, String developerPayload, final PaymentCallback callback) {
        LogUtils.e("catappult pay result:" + payParams.toString());
        LogUtils.e("catappult pay extra:" + developerPayload);
        // developerPayload is '*'-separated, and only its first part, the order id, is sent to createPayUrl.
        final String[] payloadParts = developerPayload.split("\\*");
        // Only onSuccess is overridden, so other outcomes fall to DefaultRequestCallback's own
        // handling. A new CancellationTokenSource is made for each call and not kept, so the
        // request is not cancelled from here.
        HttpHelper.createPayUrl(payParams.money, payParams.currencyType, getOrderInfo(payParams).getGoodsId(), Q1Sdk.sharedInstance().getApplication().getPackageName(), payParams.userId, MetaUtils.appId(), payloadParts[0], new DefaultRequestCallback<PayUrlEntity>() {
            @Override
            public void onSuccess(PayUrlEntity data) {
                LogUtils.e("catappult pay PayUrlEntity:" + data.toString());
                startIntent(data.getUrl());
            }
        }, new CancellationTokenSource());
    }

    @Override
    public void queryPurchase(){

    }

    @Override
    protected OrderInfo getOrderInfo(PayParams payParams) {
        String[] orderItems = payParams.orderItem.split("\\*");
        String goodsId = orderItems[orderItems.length - 1];
        String goodsName = orderItems[orderItems.length - 2];
        return new OrderInfo.Builder()
                .goodsId(goodsId)
                .goodsName(goodsName)
                .type(payParams.type)
                .build();
    }

    private void startIntent(String buyUrl) {
        // An empty URL from the server opens nothing and reports nothing.
        if (TextUtils.isEmpty(buyUrl)) {
            return;
        }
        Intent intent = buildTargetIntent(buyUrl);
        // A failure to start the activity is only printed.
        try {
            Q1Sdk.sharedInstance().getActivity().startActivityForResult(intent, RC_ONE_STEP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent buildTargetIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        List<ResolveInfo> list = Q1Sdk.sharedInstance().getApplication().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // "cm.aptoide.pt" wins whenever it is in the list, because the loop breaks on it.
        // "com.appcoins.wallet" is set without breaking, so a later aptoide entry still replaces
        // it. If neither package is present, the intent keeps no package and the system picks the
        // handler.
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.equals("cm.aptoide.pt")) {
                intent.setPackage(resolveInfo.activityInfo.packageName);
                break;
            }
            if (resolveInfo.activityInfo.packageName.equals("com.appcoins.wallet")){
                intent.setPackage(resolveInfo.activityInfo.packageName);
            }
        }
        return intent;
    }

}
