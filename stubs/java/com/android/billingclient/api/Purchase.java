/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing), Purchase and
 * Purchase.PurchasesResult. The store stand-in makes none; a test builds one from purchase JSON
 * ("productId" names the product) and hands it to BillingClient.setTestPurchases.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Only the sku, the JSON and the signature are exposed; the library also reads the order id,
 * purchase token and time from the JSON.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(@BillingClient.BillingResponse int responseCode, List<Purchase> purchasesList) {
            mResponseCode = responseCode;
            mPurchasesList = purchasesList;
        }

        @BillingClient.BillingResponse
        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
