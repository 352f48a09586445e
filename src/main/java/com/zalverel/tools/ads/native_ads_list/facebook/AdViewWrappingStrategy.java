/*
 * Wraps each list ad in an inflated outline layout that holds one ad view at a time. Recycling
 * removes the wrapper's first child so the row can take a different ad view.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import zalverel.android.racingbiz.R;

public class AdViewWrappingStrategy extends AdViewWrappingStrategyBase {

    @Override
    protected void addAdViewToWrapper(@NonNull ViewGroup adViewWrapper, ViewGroup adView) {
        adViewWrapper.addView(adView);
    }

    @Override
    protected void recycleAdViewWrapper(@NonNull ViewGroup adViewWrapper, ViewGroup adView) {
        // Only index 0 is cleared, matching the single view that addAdViewToWrapper adds.
        if (adViewWrapper.getChildCount() > 0) {
            adViewWrapper.removeViewAt(0);
        }
    }

    @Override
    @NonNull
    protected ViewGroup getAdViewWrapper(ViewGroup parent) {
        return (ViewGroup) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_facebook_native_ad_outline, parent, false);
    }
}
