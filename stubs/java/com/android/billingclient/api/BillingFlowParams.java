/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing),
 * BillingFlowParams: holds what a purchase flow would be started with.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Has no getters, unlike the library's getSku and getSkuType, so the values set here cannot be
 * read back.
 */
public class BillingFlowParams {
    private String mSku;
    private String mType;
    private ArrayList<String> mOldSkus;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            mParams.mType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            mParams.mOldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
