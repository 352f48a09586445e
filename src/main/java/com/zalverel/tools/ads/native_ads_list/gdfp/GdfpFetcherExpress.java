package com.zalverel.tools.ads.native_ads_list.gdfp;

import android.content.Context;
import android.os.Handler;

import com.clockbyte.admobadapter.AdPreset;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalverel.config.AdSettings;
import com.zalverel.tools.AdFunctions;
import com.zalverel.tools.EventsTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the list's ad views in request order; a view's list index is the ad index the adapter asks
 * for in getAdForIndex. A failed view is dropped, so the later ones move down one index.
 */
public class GdfpFetcherExpress extends GdfpFetcherBase {
    /**
     * Once more than this many loads fail in a row, no new load starts until one succeeds.
     */
    private static final int MAX_FETCH_ATTEMPT = 4;

    private final List<AdView> mPrefetchedAds = new ArrayList<>();
    private final List<AdPreset> mAdPresets = new ArrayList<>();
    private int mCurrentPresetIndex;

    public GdfpFetcherExpress(Context context) {
        mContext = new WeakReference<>(context);
    }

    public synchronized AdView getAdForIndex(int index) {
        if (index >= 0 && mPrefetchedAds.size() > index) {
            return mPrefetchedAds.get(index);
        }
        return null;
    }

    /**
     * Null or empty gives one preset with the default size and no unit id.
     */
    public synchronized void setAdPresets(Collection<AdPreset> adPresets) {
        mAdPresets.clear();
        if (adPresets == null || adPresets.isEmpty()) {
            mAdPresets.add(new AdPreset(null, null));
        } else {
            mAdPresets.addAll(adPresets);
        }
        mCurrentPresetIndex = 0;
    }

    /**
     * The presets are taken in turn, starting over after the last.
     */
    public synchronized AdPreset takeNextAdPreset() {
        AdPreset adPreset = mAdPresets.get(mCurrentPresetIndex % mAdPresets.size());
        mCurrentPresetIndex++;
        return adPreset;
    }

    public synchronized int getAdPresetsCount() {
        return mAdPresets.size();
    }

    public synchronized void fetchAd(final AdView adView) {
        if (mFetchFailCount > MAX_FETCH_ATTEMPT) {
            return;
        }
        Context context = mContext.get();
        if (context != null) {
            AdRequest.Builder builder = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, AdFunctions.getAdMobBundle());
            for (String testDeviceId : getTestDeviceIds()) {
                builder.addTestDevice(testDeviceId);
            }
            final AdRequest request = builder.build();
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adView.loadAd(request);
                }
            });
        } else {
            mFetchFailCount++;
        }
    }

    public synchronized void setupAd(final AdView adView) {
        if (mFetchFailCount > MAX_FETCH_ATTEMPT) {
            return;
        }
        if (!mPrefetchedAds.contains(adView)) {
            mPrefetchedAds.add(adView);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onFetched(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                onFailedToLoad(adView, errorCode);
            }

            @Override
            public void onAdOpened() {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE,
                        EventsTracker.AdPosition.NATIVE_LIST, AdSettings.instance().getNativeAdUnitId());
            }
        });
    }

    private synchronized void onFetched(AdView adView) {
        mFetchFailCount = 0;
        mNoOfFetchedAds++;
        onAdLoaded(mPrefetchedAds.indexOf(adView));
    }

    private synchronized void onFailedToLoad(AdView adView, int errorCode) {
        mFetchFailCount++;
        int adIndex = mPrefetchedAds.indexOf(adView);
        mPrefetchedAds.remove(adView);
        onAdFailed(adIndex, errorCode, adView);
    }

    @Override
    public synchronized int getFetchingAdsCount() {
        return mPrefetchedAds.size();
    }

    @Override
    public synchronized void destroyAllAds() {
        super.destroyAllAds();
        for (AdView adView : mPrefetchedAds) {
            adView.destroy();
        }
        mPrefetchedAds.clear();
    }
}
