/*
 * Immutable product built only through its Builder. The private constructor copies all seven
 * builder fields at once, so the builder may be filled in any order and reused. Unset strings stay
 * null and unset micros stay 0.
 */
package com.q1.sdk.abroad.entity;

/**
 * A store product as the game receives it (Google Play details): id, type, formatted price, price in micros,
 * currency, title and description.
 */
public class ProductInfo {
    private final String productId;
    /**
     * The store's type as a string, unlike OrderInfo, whose type is the number 1 or 2.
     */
    private final String type;
    /**
     * Display text that already includes the currency formatting. Use price_amount_micros for any
     * arithmetic.
     */
    private final String price;
    /**
     * Price in millionths of the currency unit: 1990000 is 1.99. A long is used because an int
     * would top out at 2147483647 micros, about 2147.48 units.
     */
    private final long price_amount_micros;
    private final String price_currency_code;
    private final String title;
    private final String description;

    private ProductInfo(Builder builder) {
        productId = builder.productId;
        type = builder.type;
        price = builder.price;
        price_amount_micros = builder.price_amount_micros;
        price_currency_code = builder.price_currency_code;
        title = builder.title;
        description = builder.description;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Each setter returns this so calls chain. build may be called more than once, and each call
     * makes a new ProductInfo from the builder's current values.
     */
    public static final class Builder {
        private String productId;
        private String type;
        private String price;
        private long price_amount_micros;
        private String price_currency_code;
        private String title;
        private String description;

        public Builder productId(String val) {
            productId = val;
            return this;
        }

        public Builder type(String val) {
            type = val;
            return this;
        }

        public Builder price(String val) {
            price = val;
            return this;
        }

        public Builder price_amount_micros(long val) {
            price_amount_micros = val;
            return this;
        }

        public Builder price_currency_code(String val) {
            price_currency_code = val;
            return this;
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public ProductInfo build() {
            return new ProductInfo(this);
        }
    }
}
