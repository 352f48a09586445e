/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads),
 * formats.NativeAdView: the root of a native ad layout, which keeps the asset views the app
 * registers. setNativeAd puts the placeholder in its MediaView.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private MediaView mMediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores the ad and only fills the registered MediaView with the placeholder. The library
     * also tracks impressions and clicks for the registered views.
     */
    public void setNativeAd(NativeAd nativeAd) {
        if (mMediaView != null) {
            mMediaView.showPlaceholder();
        }
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public View getBodyView() {
        return mBodyView;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
    }
}
