/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing), SkuDetails:
 * a product the store lists (only its id here).
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;

    /**
     * Takes the bare sku, not the library's SKU JSON string.
     */
    SkuDetails(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
