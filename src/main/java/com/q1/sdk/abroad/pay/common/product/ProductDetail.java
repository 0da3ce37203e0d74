/*
 * Immutable, store-neutral product record filled through its Builder: each setter stores one value
 * and returns the builder for chaining, and build copies the current values into a new
 * ProductDetail. No field is checked, so any value never set stays null, or 0 for amount.
 */
package com.q1.sdk.abroad.pay.common.product;

/**
 * A store product as the game receives it, the same for every store: id, localized title and description, currency,
 * amount (as the store gives it) and the localized price text.
 */
public class ProductDetail {
    private final String productId;
    private final String localizedTitle;
    private final String currencyCode;
    /**
     * The store's figure is kept as given, with no conversion; the currency is in currencyCode and
     * the display text is in localePrice.
     */
    private final long amount;
    private final String localePrice;
    private final String localizedDescription;

    /**
     * Copies every builder field once, so a builder that is reused after build, e.g. with a new
     * productId, yields a second object and leaves the first unchanged.
     */
    private ProductDetail(Builder builder) {
        productId = builder.productId;
        localizedTitle = builder.localizedTitle;
        currencyCode = builder.currencyCode;
        amount = builder.amount;
        localePrice = builder.localePrice;
        localizedDescription = builder.localizedDescription;
    }

    public String getProductId() {
        return productId;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getAmount() {
        return amount;
    }

    public String getLocalePrice() {
        return localePrice;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    /**
     * Holds plain mutable fields; build neither validates nor resets them, so values carry over to
     * the next build.
     */
    public static final class Builder {
        private String productId;
        private String localizedTitle;
        private String currencyCode;
        private long amount;
        private String localePrice;
        private String localizedDescription;

        public Builder productId(String val) {
            productId = val;
            return this;
        }

        public Builder localizedTitle(String val) {
            localizedTitle = val;
            return this;
        }

        public Builder currencyCode(String val) {
            currencyCode = val;
            return this;
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder localePrice(String val) {
            localePrice = val;
            return this;
        }

        public Builder localizedDescription(String val) {
            localizedDescription = val;
            return this;
        }

        public ProductDetail build() {
            return new ProductDetail(this);
        }
    }
}
