/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), InterstitialAd. A
 * load always succeeds (onAdLoaded on the main looper after the call returns); show() of a loaded
 * ad reports onAdOpened, then onAdClosed, and the ad is used up.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd(AdRequest adRequest) {
        // Unlike the real ad, there is no IllegalStateException when no ad unit id is set.
        mLoading = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                    // Closed at once with nothing shown; the real ad stays up until dismissed.
                    mAdListener.onAdClosed();
                }
            }
        });
    }
}
