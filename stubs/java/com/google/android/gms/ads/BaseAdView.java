/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), BaseAdView: the
 * banner view that AdView and PublisherAdView share. A load always succeeds: after the call
 * returns, the main looper puts a plain placeholder labelled "Ad" in the view and then calls
 * onAdLoaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {
    protected AdSize mAdSize = AdSize.BANNER;
    private String mAdUnitId;
    private AdListener mAdListener;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void destroy() {
        removeAllViews();
    }

    protected void load() {
        // No check that the ad unit id and size are set, where the real view throws
        // IllegalStateException on loadAd without them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mAdSize.getHeightInPixels(getContext())));
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }
}
