/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing), BillingClient.
 * A store that answers unpaid: connecting succeeds, no purchase exists unless a test puts one in
 * with setTestPurchases, and a billing flow is always cancelled (no payment can be taken here).
 * Every callback is posted to the main looper, never run from inside the call.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Only OK and USER_CANCELED are defined here; the library also defines error codes such as
     * SERVICE_DISCONNECTED and ITEM_ALREADY_OWNED.
     */
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Map<String, List<Purchase>> sTestPurchases = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * For tests only: the purchases that queryPurchases(skuType) reports from now on (none clears).
     */
    public static void setTestPurchases(String skuType, Purchase... purchases) {
        sTestPurchases.put(skuType, new ArrayList<>(Arrays.asList(purchases)));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * Gives OK for any feature, connected or not, whereas the library answers per feature and
     * gives SERVICE_DISCONNECTED before setup.
     */
    public int isFeatureSupported(String feature) {
        return BillingResponse.OK;
    }

    /**
     * Answers OK even before startConnection has finished, where the library reports
     * SERVICE_DISCONNECTED.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if (sTestPurchases.containsKey(skuType)) {
            purchases.addAll(sTestPurchases.get(skuType));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Builds without a listener, unlike the library, which throws IllegalArgumentException
         * when none was set.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
