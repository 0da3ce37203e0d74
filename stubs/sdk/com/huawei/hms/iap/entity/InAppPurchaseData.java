/* Stand-in for Huawei IAP (com.huawei.hms.iap.entity): reads a purchase's JSON data. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final String purchaseToken;

    public InAppPurchaseData(String inAppPurchaseData) throws JSONException {
        // Only purchaseToken is read; the SDK class parses every purchase field.
        purchaseToken = new JSONObject(inAppPurchaseData).optString("purchaseToken");
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
