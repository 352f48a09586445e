/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), AdListener: the
 * callbacks of a banner, interstitial or native ad load. All are empty; callers override them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
