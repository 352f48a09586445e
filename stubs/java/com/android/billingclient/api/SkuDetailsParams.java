/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing),
 * SkuDetailsParams: the products and product type a details query asks for.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which also offers getSkuType, this stub stores the query type but never
 * exposes it.
 */
public class SkuDetailsParams {
    private List<String> mSkusList = new ArrayList<>();
    private String mSkuType;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return mSkusList;
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            mParams.mSkuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
