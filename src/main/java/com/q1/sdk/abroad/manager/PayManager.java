/*
 * Base class for store-specific payment back ends. Subclasses must implement pay and
 * queryPurchase, while the product queries, cache lookups and onActivityResult default to doing
 * nothing or returning null. It also supplies helpers that turn the '*'-separated orderItem into
 * an OrderInfo and build the developer payload map that getDeveloperPayload serialises to JSON.
 */
package com.q1.sdk.abroad.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.callback.QueryDetailCallback;
import com.q1.sdk.abroad.callback.QueryProductInfoCallback;
import com.q1.sdk.abroad.entity.OrderInfo;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class  PayManager implements Resultable {

    public abstract void pay(PayParams payParams, String order, PaymentCallback callback);

    public void querySkuDetailsById(String orderItem, QueryDetailCallback callback) {}

    public abstract void queryPurchase();

    public void querySkuDetailsAsync(String[] orderItems, String itemType, QueryProductInfoCallback callback) {}

    public ProductCachedResult getCachedProducts(String[] orderItems) { return null;}

    public ProductCachedResult getCachedProducts() { return null;}

    /**
     * The last two '*'-separated segments are the product id and the product name, so
     * "a*Gems*gem_100" gives id gem_100 and name Gems. An orderItem with fewer than two segments
     * throws ArrayIndexOutOfBoundsException.
     */
    protected OrderInfo getOrderInfo(PayParams payParams) {
        String[] orderItem = payParams.orderItem.split("\\*");
        String productId = orderItem[orderItem.length - 1];
        String productName = orderItem[orderItem.length - 2];

        return new OrderInfo.Builder()
                .goodsId(productId)
                .goodsName(productName)
                .type(payParams.type)
                .build();
    }

    protected String getDeveloperPayload(Map<String, String> payloadMap) {
        return GsonUtils.toJson(payloadMap);
    }

    /**
     * A non-empty payload such as "9001*42*7" maps to orderId 9001, userid 42 and actorid 7, and
     * any further segments are ignored. With fewer than three segments the map stays empty. An
     * empty or null payload instead takes the current user id and role id and adds
     * purchaseOrderId. LinkedHashMap keeps this insertion order in the serialised JSON.
     */
    protected Map<String, String> wrapperDeveloperPayloadMap(String payload, String purchaseOrderId) {
        Map<String, String> payloadMap = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(payload)) {
            String[] payloadArray = payload.split("\\*");
            if (payloadArray.length >= 3) {
                payloadMap.put("orderId", payloadArray[0]);
                payloadMap.put("userid", payloadArray[1]);
                payloadMap.put("actorid", payloadArray[2]);
            }
        } else {
            payloadMap.put("userid", AccountUtils.getUserId());
            payloadMap.put("actorid", GameDataManager.getInstance().getRoleId());
            payloadMap.put("purchaseOrderId", purchaseOrderId);
        }

        LogUtils.d("developerPayLoad : " + payloadMap.toString());
        return payloadMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
