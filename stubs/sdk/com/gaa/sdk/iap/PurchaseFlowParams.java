/* Stand-in for ONE store IAP (com.gaa.sdk.iap). */
package com.gaa.sdk.iap;

public class PurchaseFlowParams {

    private final String productId;
    private final String productType;
    private final String developerPayload;
    private final String productName;

    private PurchaseFlowParams(Builder builder) {
        productId = builder.productId;
        productType = builder.productType;
        developerPayload = builder.developerPayload;
        productName = builder.productName;
    }

    String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    String getDeveloperPayload() {
        return developerPayload;
    }

    String getProductName() {
        return productName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;
        private String productType;
        private String developerPayload;
        private String productName;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * The flag is dropped; the SDK passes it on with the purchase request.
         */
        public Builder setPromotionApplicable(boolean promotionApplicable) {
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(this);
        }
    }
}
