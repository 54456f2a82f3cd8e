/*
 * Stand-in for Google Play Billing's product details (see BillingClient in this folder), read from
 * an entry of catalogue.json.
 */
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {

    private final String sku;
    private final String type;
    private final JSONObject product;

    SkuDetails(String sku, String type, JSONObject product) {
        this.sku = sku;
        this.type = type;
        this.product = product;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return product.optString("title");
    }

    public String getDescription() {
        return product.optString("description");
    }

    public String getPrice() {
        return product.optString("price");
    }

    public long getPriceAmountMicros() {
        return product.optLong("price_amount_micros");
    }

    /**
     * An absent original_price_micros gives 0 here; the library falls back to
     * getPriceAmountMicros.
     */
    public long getOriginalPriceAmountMicros() {
        return product.optLong("original_price_micros");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + product;
    }
}
