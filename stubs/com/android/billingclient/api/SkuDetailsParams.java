/*
 * Stand-in for Google Play Billing's product query (see BillingClient in this folder).
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private List<String> skus;
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return skus;
    }

    String getSkuType() {
        return type;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Unlike the library, a missing type or SKU list is not rejected here.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
