/*
 * Stand-in for Google Play Billing's purchase flow parameters (see BillingClient in this folder).
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "BillingFlowParams: " + skuDetails.getSku();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Unlike the library's build, this one does not throw when no SKU details were set.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
