/*
 * Stand-in for the Google consent library (com.google.android.ads.consent:consent-library),
 * ConsentForm. There is no form to fetch or choice to make here: load() reports loaded, show()
 * reports opened, then closed with the stored consent status (and no ad-free wish), each on the
 * main looper after the call returns.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final ConsentFormListener mListener;

    private ConsentForm(Builder builder) {
        mContext = builder.mContext;
        mListener = builder.mListener;
    }

    public void load() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onConsentFormLoaded();
                }
            }
        });
    }

    public void show() {
        // No load is needed first, where the real form reports an error when shown before loading.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onConsentFormOpened();
                    mListener.onConsentFormClosed(
                            ConsentInformation.getInstance(mContext).getConsentStatus(), false);
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private ConsentFormListener mListener;

        public Builder(Context context, URL privacyPolicyUrl) {
            // privacyPolicyUrl is ignored.
            mContext = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The options are ignored; the form never offers them.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
