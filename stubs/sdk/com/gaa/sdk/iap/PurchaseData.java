/* Stand-in for ONE store IAP (com.gaa.sdk.iap): a purchase made through PurchaseClient. */
package com.gaa.sdk.iap;

/**
 * Each field comes from a package-private constructor, unlike ONE store's class, which reads them
 * from the purchase JSON and returns that JSON through getOriginalJson.
 */
public class PurchaseData {

    private final String orderId;
    private final String packageName;
    private final String productId;
    private final String productType;
    private final long purchaseTime;
    private final String purchaseId;
    private final String developerPayload;
    private final String signature;

    PurchaseData(String orderId, String packageName, String productId, String productType, long purchaseTime,
                 String purchaseId, String developerPayload, String signature) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.productType = productType;
        this.purchaseTime = purchaseTime;
        this.purchaseId = purchaseId;
        this.developerPayload = developerPayload;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }
}
