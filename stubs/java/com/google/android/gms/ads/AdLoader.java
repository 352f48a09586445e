/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), AdLoader: loads one
 * native ad. A load always succeeds: after the call returns, the main looper hands a placeholder
 * content ad (or, with no content listener, an app install ad) to its listener, then calls
 * onAdLoaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final Builder mBuilder;

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mBuilder.mContentAdListener != null) {
                    // Always the content ad when both listeners are set, where the real loader may
                    // deliver either format.
                    mBuilder.mContentAdListener.onContentAdLoaded(new NativeContentAd());
                } else if (mBuilder.mAppInstallAdListener != null) {
                    mBuilder.mAppInstallAdListener.onAppInstallAdLoaded(new NativeAppInstallAd());
                }
                if (mBuilder.mAdListener != null) {
                    mBuilder.mAdListener.onAdLoaded();
                }
            }
        });
    }

    public static class Builder {
        private AdListener mAdListener;
        private NativeContentAd.OnContentAdLoadedListener mContentAdListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallAdListener;

        /**
         * context and adUnitId are ignored.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentAdListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mAppInstallAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // The options are ignored.
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
