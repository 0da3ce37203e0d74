/*
 * Lazily opens and caches two MMKV stores, one for purchases and one for Huawei purchases, so each
 * store is opened once per process. MMKV must be initialized before either method is called.
 */
package com.q1.sdk.abroad.db;

import com.tencent.mmkv.MMKV;

public class MMkvHelper {
    private static MMKV purchaseMMkv;
    private static final String ID_PURCHASE = "purchase";
    private static MMKV huaweiPurchaseMMkv;
    private static final String HUAWEI_PURCHASE = "huawei_purchase";

    public static MMKV purchaseInstance() {
        if (purchaseMMkv == null) {
            purchaseMMkv = MMKV.mmkvWithID(ID_PURCHASE);
        }
        return purchaseMMkv;
    }
    public static MMKV huaweiPurchaseInstance() {
        if (huaweiPurchaseMMkv == null) {
            huaweiPurchaseMMkv = MMKV.mmkvWithID(HUAWEI_PURCHASE);
        }
        return huaweiPurchaseMMkv;
    }
}
