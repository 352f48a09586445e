/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), AdView: a banner
 * view (loading is in BaseAdView).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        load();
    }
}
