/* Stand-in for Google Play Billing (com.android.billingclient.api): the older product details, built from
 * a product a test or run registered with BillingClient.addProduct. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {

    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, String title, String description, String price,
               long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Package-private here, while the real getType is public; toString builds its JSON from the
     * fields rather than returning the JSON the details came from.
     */
    String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", sku).put("type", type).put("title", title).put("description", description)
                    .put("price", price).put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", priceCurrencyCode);
        } catch (JSONException ignored) {
        }
        return "SkuDetails: " + json;
    }
}
