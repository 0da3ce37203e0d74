/* Stand-in for Huawei IAP (com.huawei.hms.iap.entity). */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {

    private final String consumePurchaseData;

    public ConsumeOwnedPurchaseResult(String consumePurchaseData) {
        this.consumePurchaseData = consumePurchaseData;
    }

    @Override
    public String toString() {
        return "ConsumeOwnedPurchaseResult{consumePurchaseData=" + consumePurchaseData + "}";
    }
}
