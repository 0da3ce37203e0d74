/* Stand-in for Huawei IAP (com.huawei.hms.iap.entity). */
package com.huawei.hms.iap.entity;

public class ProductInfo {

    private final String productId;
    private final int priceType;
    private final String productName;
    private final String productDesc;
    private final String price;
    private final long microsPrice;
    private final String originalLocalPrice;
    private final String currency;

    public ProductInfo(String productId, int priceType, String productName, String productDesc, String price,
                       long microsPrice, String originalLocalPrice, String currency) {
        this.productId = productId;
        this.priceType = priceType;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.microsPrice = microsPrice;
        this.originalLocalPrice = originalLocalPrice;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getOriginalLocalPrice() {
        return originalLocalPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
