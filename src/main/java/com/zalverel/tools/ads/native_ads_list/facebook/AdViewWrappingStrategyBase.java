/*
 * Three hooks a subclass fills in around one row container: getAdViewWrapper must return a
 * non-null container, and the other two get that container and the ad view, which carries no null
 * annotation.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * How an ad view is put into, and taken out of, the row view that holds it in the list.
 */
public abstract class AdViewWrappingStrategyBase {

    protected abstract void addAdViewToWrapper(@NonNull ViewGroup adViewWrapper, ViewGroup adView);

    protected abstract void recycleAdViewWrapper(@NonNull ViewGroup adViewWrapper, ViewGroup adView);

    @NonNull
    protected abstract ViewGroup getAdViewWrapper(ViewGroup parent);
}
