/* Stand-in for Huawei IAP (com.huawei.hms.iap): the entry point, and the store side shared by every client:
 * products a test or run registered (addProduct), purchases made and not consumed, and the test hooks.
 * A purchase ends cancelled unless a test called setNextPurchasePaid(true). */
package com.huawei.hms.iap;

import android.app.Activity;

import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Iap {

    static final Map<String, ProductInfo> products = new LinkedHashMap<>();
    // Purchases made and not consumed: token -> purchase data JSON, token -> signature.
    static final Map<String, String> ownedData = new LinkedHashMap<>();
    static final Map<String, String> ownedSignature = new LinkedHashMap<>();
    static boolean nextPurchasePaid;
    static int nextEnvReadyError;
    static int purchaseCount;
    // The result of each purchase intent (by its request number) once parsed.
    static final Map<Integer, PurchaseResultInfo> results = new LinkedHashMap<>();
    static int requestCount;

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }

    /** Test hook: a product the store knows, for its id and price type (0 consumable, 1 non-consumable, 2 subscription),
     * at a price such as "0.99". */
    public static void addProduct(String productId, int priceType, String productName, String price, String currency) {
        products.put(productId, new ProductInfo(productId, priceType, productName, productName, price,
                new java.math.BigDecimal(price).movePointRight(6).longValueExact(), price, currency));
    }

    /** Test hook: the next purchase result is paid (true) or cancelled; it is reset by that result. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Test hook: the next isEnvReady fails with this status code (60050: not signed in); reset by that call. */
    public static void setNextEnvReadyError(int statusCode) {
        nextEnvReadyError = statusCode;
    }

    /** Test hook: forgets products, purchases and the next-call settings. */
    public static void reset() {
        products.clear();
        ownedData.clear();
        ownedSignature.clear();
        nextPurchasePaid = false;
        nextEnvReadyError = 0;
        purchaseCount = 0;
        results.clear();
        requestCount = 0;
    }
}
