/*
 * Reads and writes a few user flags and a set of subscription identifiers through AppPreferences,
 * each under a fixed key string. Push and "all" default to true when unset, and the welcome-screen
 * flag defaults to false. The wrapped Context is passed to the superclass, but the shown methods
 * do not use it.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.billingclient.api.Purchase;
import com.zalverel.application.AppPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySharedPreferences extends ContextWrapper {
    private String preferences_push_enabled = "is_push_enabled";
    private String preferences_subscription_order_ids = "subscription_order_ids";
    private String preferences_all_enabled = "is_all_enabled";
    private String submitted_welcome_screen = "welcome_screen_is_submitted";

    /**
     * Construct a MySharedPreferences context instance wrapping an existing context.
     *
     * @param base The Context to be wrapped.
     */
    public MySharedPreferences(Context base) {
        super(base);
    }

    public Boolean getPreferencesPush() {
        return AppPreferences.getValue(preferences_push_enabled, true);
    }

    public boolean getPreferenceWelcomeScreenConfirmPressed() {
        return AppPreferences.getValue(submitted_welcome_screen, false);
    }

    public void setPreferenceWelcomeScreenPressed() {
        AppPreferences.putValue(submitted_welcome_screen, true);
    }


    public void setPreferencesPush(Boolean value) {
        // A null argument throws a NullPointerException when it is unboxed.
        AppPreferences.putValue(preferences_push_enabled, value.booleanValue());
    }

    /**
     * Merges with the stored set instead of replacing it, so identifiers accumulate across calls
     * and repeats collapse; the value added for each purchase is its SKU.
     */
    public void setPreferencesSubscriptionOrderIdsFromPurchases(List<Purchase> value) {
        Set<String> subscription_order_ids = getPreferencesSubscriptionOrderIds();
        for (Purchase item : value) {
            subscription_order_ids.add(item.getSku());
        }
        AppPreferences.putValue(preferences_subscription_order_ids, subscription_order_ids);
    }

    public Set<String> getPreferencesSubscriptionOrderIds() {
        // An empty set is the default when nothing is stored yet.
        return AppPreferences.getValue(preferences_subscription_order_ids, new HashSet<String>());
    }

    public Boolean getPreferencesAll() {
        return AppPreferences.getValue(preferences_all_enabled, true);
    }

    public void setPreferencesAll(Boolean value) {
        AppPreferences.putValue(preferences_all_enabled, value.booleanValue());
    }
}
