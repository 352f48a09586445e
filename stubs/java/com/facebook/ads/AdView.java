/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.android:audience-network-sdk), AdView:
 * a banner. A load always succeeds: after the call returns, the main looper puts a plain
 * placeholder labelled "Ad" in the view and then calls onAdLoaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdSize mAdSize = AdSize.BANNER_HEIGHT_50;
    private AdListener mAdListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        // placementId is ignored; the real view requests ads for it.
        super(context);
        mAdSize = adSize;
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Placeholder.show(AdView.this,
                        Math.round(mAdSize.getHeight() * getResources().getDisplayMetrics().density));
                if (mAdListener != null) {
                    // Unlike the real SDK, no onLoggingImpression follows.
                    mAdListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
