/* Stand-in for Huawei IAP (com.huawei.hms.iap): answers from the store state kept in Iap. A purchase intent's
 * status carries an intent the caller starts for a result; parsePurchaseResultInfoFromIntent reads the product
 * back from that intent (or from the last purchase intent created) and answers cancelled unless set paid. */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IapClient {

    private static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";
    private static final String ACTION_SIGN_IN = "com.huawei.hms.iap.action.SIGN_IN";
    private static final String EXTRA_PRODUCT_ID = "productId";
    private static final String EXTRA_PRICE_TYPE = "priceType";
    private static final String EXTRA_PAYLOAD = "developerPayload";

    // The last purchase intent created, for a result intent that does not carry the product.
    private static PurchaseIntentReq pending;

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        int code = Iap.nextEnvReadyError;
        Iap.nextEnvReadyError = 0;
        if (code != 0) {
            Intent resolution = code == OrderStatusCode.ORDER_HWID_NOT_LOGIN ? new Intent(ACTION_SIGN_IN) : null;
            return Task.forException(new IapApiException(new Status(code, "env not ready", resolution)));
        }
        return Task.forResult(new IsEnvReadyResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        if (req.getProductIds() != null) {
            for (String productId : req.getProductIds()) {
                ProductInfo product = Iap.products.get(productId);
                if (product != null && product.getPriceType() == req.getPriceType()) {
                    list.add(product);
                }
            }
        }
        return Task.forResult(new ProductInfoResult(list));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        ProductInfo product = Iap.products.get(req.getProductId());
        if (product == null || product.getPriceType() != req.getPriceType()) {
            return Task.forException(new IapApiException(
                    new Status(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "product not found: " + req.getProductId())));
        }
        pending = req;
        Intent intent = new Intent(ACTION_PAY)
                .putExtra(EXTRA_PRODUCT_ID, req.getProductId())
                .putExtra(EXTRA_PRICE_TYPE, req.getPriceType())
                .putExtra(EXTRA_PAYLOAD, req.getDeveloperPayload());
        return Task.forResult(new PurchaseIntentResult(new Status(0, "success", intent)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        boolean paid = Iap.nextPurchasePaid;
        Iap.nextPurchasePaid = false;
        String productId;
        int priceType;
        String payload;
        if (data != null && data.hasExtra(EXTRA_PRODUCT_ID)) {
            productId = data.getStringExtra(EXTRA_PRODUCT_ID);
            priceType = data.getIntExtra(EXTRA_PRICE_TYPE, 0);
            payload = data.getStringExtra(EXTRA_PAYLOAD);
        } else if (pending != null) {
            productId = pending.getProductId();
            priceType = pending.getPriceType();
            payload = pending.getDeveloperPayload();
        } else {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, "no purchase in progress", null);
        }
        pending = null;
        for (String owned : Iap.ownedData.values()) {
            if (productId.equals(json(owned).optString("productId"))) {
                return new PurchaseResultInfo(OrderStatusCode.ORDER_PRODUCT_OWNED, "product already owned", null);
            }
        }
        if (!paid) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, "user cancel", null);
        }
        String purchaseData = newPurchaseData(productId, priceType, payload);
        String token = json(purchaseData).optString("purchaseToken");
        Iap.ownedData.put(token, purchaseData);
        Iap.ownedSignature.put(token, sign(purchaseData));
        return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, "success", purchaseData);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> dataList = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String> entry : Iap.ownedData.entrySet()) {
            if (json(entry.getValue()).optInt("kind") == req.getPriceType()) {
                dataList.add(entry.getValue());
                signatures.add(Iap.ownedSignature.get(entry.getKey()));
            }
        }
        return Task.forResult(new OwnedPurchasesResult(dataList, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        String data = Iap.ownedData.remove(req.getPurchaseToken());
        if (data == null) {
            return Task.forException(new IapApiException(
                    new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "product not owned")));
        }
        Iap.ownedSignature.remove(req.getPurchaseToken());
        return Task.forResult(new ConsumeOwnedPurchaseResult(data));
    }

    private String newPurchaseData(String productId, int priceType, String payload) {
        Iap.purchaseCount++;
        String packageName = activity != null ? activity.getPackageName() : "";
        byte[] seed = sha256(packageName + "|" + productId + "|" + payload + "|" + Iap.purchaseCount);
        String digits = new BigInteger(1, seed).toString() + "000000000000000000000000";
        ProductInfo product = Iap.products.get(productId);
        try {
            return new JSONObject()
                    .put("orderId", digits.substring(0, 24))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("productName", product != null ? product.getProductName() : productId)
                    .put("kind", priceType)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", String.format("%064x", new BigInteger(1, seed)) + "." + Iap.purchaseCount)
                    .put("consumptionState", 0)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        return Base64.encodeToString(sha256(data), Base64.NO_WRAP);
    }

    private static byte[] sha256(String data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
