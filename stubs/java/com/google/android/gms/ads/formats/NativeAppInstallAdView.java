/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads),
 * formats.NativeAppInstallAdView: a NativeAdView with the app install ad's own
 * asset views.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {
    private View mIconView;
    private View mStoreView;
    private View mPriceView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These setters only store the view, while the library's also register it as the ad's
     * clickable asset view.
     */
    public void setIconView(View view) {
        mIconView = view;
    }

    public View getIconView() {
        return mIconView;
    }

    public void setStoreView(View view) {
        mStoreView = view;
    }

    public View getStoreView() {
        return mStoreView;
    }

    public void setPriceView(View view) {
        mPriceView = view;
    }

    public View getPriceView() {
        return mPriceView;
    }
}
