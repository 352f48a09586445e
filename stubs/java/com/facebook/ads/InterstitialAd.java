/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.android:audience-network-sdk),
 * InterstitialAd. A load always succeeds (onAdLoaded on the main looper after the call returns);
 * show() of a loaded ad reports onInterstitialDisplayed, then onInterstitialDismissed, and the ad
 * is used up.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mAdListener;
    private boolean mLoaded;

    /**
     * context and placementId are ignored.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onInterstitialDisplayed(InterstitialAd.this);
                    // Dismissed at once with nothing on screen; the real ad opens a full-screen
                    // activity until closed.
                    mAdListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mLoaded = false;
    }
}
