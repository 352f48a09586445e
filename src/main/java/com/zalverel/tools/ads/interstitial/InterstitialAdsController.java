/*
 * A lazily created singleton that holds at most one AdMob and one Facebook interstitial and a
 * counter of counted requests. showInterstitial is the main entry: it counts, shows and clears the
 * held ad when due, and always ends by calling loadInterstitial, which makes a new ad object only
 * when the current one is missing, failed or taken. The click listeners report mShownPosition,
 * which is set just before each show. Only getInstance is synchronized, so the other methods share
 * these fields without a lock.
 */
package com.zalverel.tools.ads.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.AdSettings;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.tools.AdFunctions;
import com.zalverel.tools.EventsTracker;

/**
 * The one interstitial of the app, shared by the article and page screens. Every counted request
 * adds one; a loaded ad is shown once the count reaches the configured interval, and then the count
 * starts again and the next ad loads. AdMob and DFP load through the AdMob interstitial, Facebook
 * through its own. Whether a subscriber sees ads is up to the callers.
 */
public class InterstitialAdsController {
    private static InterstitialAdsController sInstance;

    /**
     * A shown ad is not shown again, so each load gets a new ad object.
     */
    private InterstitialAd mAdMobInterstitial;
    private com.facebook.ads.InterstitialAd mFacebookInterstitial;
    /**
     * The Facebook ad is only asked isAdLoaded, so this flag marks a running load: set before
     * loadAd, cleared on load or error, and reset by destroyInterstitial.
     */
    private boolean mFacebookLoading;
    /**
     * Kept while a due ad is not yet loaded and across destroyInterstitial; only a show sets it
     * back to 0.
     */
    private int mRequestCount;
    /**
     * Unit id of the latest load; each listener captures its own copy, so a click reports the unit
     * its ad was loaded with.
     */
    private String mUnitId;
    private EventsTracker.AdPosition mShownPosition;

    private InterstitialAdsController() {
    }

    public static synchronized InterstitialAdsController getInstance() {
        if (sInstance == null) {
            sInstance = new InterstitialAdsController();
        }
        return sInstance;
    }

    private static boolean isEnabled() {
        // Loading and showing both check this first; getAdMobInterstitial does not.
        return !BaseApplication.shouldDisableAllKindOfAds()
                && AdSettings.instance().getPlatform() != AdPlatform.DISABLED
                && !TextUtils.isEmpty(AdSettings.instance().getInterstitialUnitId());
    }

    /**
     * Starts a load unless an ad is already loading or loaded.
     */
    public void loadInterstitial() {
        if (!isEnabled()) {
            return;
        }
        mUnitId = AdSettings.instance().getInterstitialUnitId();
        if (AdSettings.instance().getPlatform() == AdPlatform.FACEBOOK) {
            loadFacebookInterstitial();
        } else {
            loadAdMobInterstitial();
        }
    }

    private void loadAdMobInterstitial() {
        // A null ad, a failed one or one taken for showing is replaced; one loading or loaded is
        // kept.
        if (mAdMobInterstitial != null && (mAdMobInterstitial.isLoading() || mAdMobInterstitial.isLoaded())) {
            return;
        }
        final String unitId = mUnitId;
        mAdMobInterstitial = new InterstitialAd(BaseApplication.getContext());
        mAdMobInterstitial.setAdUnitId(unitId);
        mAdMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, mShownPosition, unitId);
            }
        });
        // Every AdMob or DFP request carries the extras bundle from AdFunctions for the AdMob
        // adapter.
        mAdMobInterstitial.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, AdFunctions.getAdMobBundle())
                .build());
    }

    private void loadFacebookInterstitial() {
        if (mFacebookInterstitial != null && (mFacebookLoading || mFacebookInterstitial.isAdLoaded())) {
            return;
        }
        // An old Facebook ad that is neither loading nor loaded is destroyed before a new one
        // replaces it.
        if (mFacebookInterstitial != null) {
            mFacebookInterstitial.destroy();
        }
        final String unitId = mUnitId;
        mFacebookInterstitial = new com.facebook.ads.InterstitialAd(BaseApplication.getContext(), unitId);
        mFacebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                mFacebookLoading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                mFacebookLoading = false;
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, mShownPosition, unitId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Set before loadAd so a call during the load returns early at the guard above.
        mFacebookLoading = true;
        mFacebookInterstitial.loadAd();
    }

    /**
     * A request passing count=true adds one to the count. With an interval of 0 or less nothing is
     * shown. When the count has reached the interval and an ad is loaded, it is shown, the count
     * starts again and the next ad loads; until an ad is loaded the count keeps its value.
     */
    public void showInterstitial(Activity activity, EventsTracker.AdPosition position, boolean count) {
        // A request with count false, or one while ads are off, changes nothing and does not start
        // a load.
        if (!isEnabled() || !count) {
            return;
        }
        mRequestCount++;
        int interval = AdSettings.instance().getInterstitialInterval();
        // Example: with interval 3, the first two counted requests only load; the third shows a
        // loaded ad and resets to 0, or else the count stays at 3 and the fourth tries again. An
        // interval of 0 or less never shows, and the count keeps growing.
        if (interval > 0 && mRequestCount >= interval && isLoaded()) {
            mRequestCount = 0;
            mShownPosition = position;
            if (AdSettings.instance().getPlatform() == AdPlatform.FACEBOOK) {
                com.facebook.ads.InterstitialAd shown = mFacebookInterstitial;
                // Clearing the field before show lets loadInterstitial below start the next ad at
                // once.
                mFacebookInterstitial = null;
                shown.show();
            } else {
                InterstitialAd shown = mAdMobInterstitial;
                mAdMobInterstitial = null;
                shown.show();
            }
        }
        loadInterstitial();
    }

    private boolean isLoaded() {
        // The current platform decides which ad is checked, so an ad held for the other platform
        // counts as not loaded.
        if (AdSettings.instance().getPlatform() == AdPlatform.FACEBOOK) {
            return mFacebookInterstitial != null && mFacebookInterstitial.isAdLoaded();
        }
        return mAdMobInterstitial != null && mAdMobInterstitial.isLoaded();
    }

    /**
     * Null unless the platform is AdMob and an ad has been asked for.
     */
    public InterstitialAd getAdMobInterstitial() {
        // Also null for DFP, although DFP ads are held in this same field.
        if (AdSettings.instance().getPlatform() != AdPlatform.ADMOB) {
            return null;
        }
        return mAdMobInterstitial;
    }

    public void destroyInterstitial() {
        // The Facebook ad is destroyed, the AdMob one only dropped.
        if (mFacebookInterstitial != null) {
            mFacebookInterstitial.destroy();
            mFacebookInterstitial = null;
        }
        mFacebookLoading = false;
        mAdMobInterstitial = null;
    }
}
