/*
 * Keeps the list of native ad holders for the ad list, starts their loads on the main thread and
 * turns SDK callbacks into index-based load and failure reports. setupAd first registers a holder
 * by adding it to the list and attaching a listener, then fetchAd loads it. A holder's list
 * position is the ad index that getAdForIndex and the reports use. A shared consecutive-failure
 * counter gates both steps: it rises on each failure or lost context, resets on a success, and
 * once it exceeds MAX_FETCH_ATTEMPT no further holders are registered or loaded.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.zalverel.config.AdSettings;
import com.zalverel.tools.EventsTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FacebookAdsFetcher extends FacebookAdsFetcherBase{
    private final String TAG = FacebookAdsFetcher.class.getCanonicalName();
    private List<NativeFacebookAdViewHolder> mPrefetchedAds = new ArrayList<>();
    /**
     * With the strict > checks, loading stops after the fifth consecutive failure: counts 1
     * through 4 still pass, but 5 > 4 does not.
     */
    public static final int MAX_FETCH_ATTEMPT = 4;
    public static final int PREFETCHED_ADS_SIZE = 2;
    public FacebookAdsFetcher (Context context) {
        mContext = new WeakReference<>(context);
    }

    public synchronized NativeFacebookAdViewHolder getAdForIndex(int index) {
        if (index >= 0 && mPrefetchedAds.size() > index) {
            return mPrefetchedAds.get(index);
        }
        return null;
    }

    protected synchronized void fetchAd(final NativeFacebookAdViewHolder adView) {
        if (mFetchFailCount > MAX_FETCH_ATTEMPT) {
            return;
        }
        // The context is held weakly, so once it is gone the attempt counts as a failure instead
        // of a load. The load itself is posted to the main looper, whatever thread calls fetchAd.
        Context context = mContext.get();
        if (context != null) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adView.getAd().loadAd();
                }
            });
        } else {
            mFetchFailCount++;
        }
    }

    protected synchronized void setupAd(final NativeFacebookAdViewHolder adView) {
        if (mFetchFailCount > MAX_FETCH_ATTEMPT) {
            return;
        }
        // The contains check keeps a holder from being listed twice when setupAd is repeated for
        // it.
        if (!mPrefetchedAds.contains(adView)) {
            mPrefetchedAds.add(adView);
        }
        adView.getAd().setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                onFailedToLoad(adView, adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onFetched(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE,
                        EventsTracker.AdPosition.NATIVE_LIST, AdSettings.instance().getNativeAdUnitId());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    private synchronized void onFetched(NativeFacebookAdViewHolder adViewHolder) {
        mFetchFailCount = 0;
        mNoOfFetchedAds++;
        adViewHolder.initAdView();
        // The index is the holder's list position, whatever order the loads finish in.
        onAdLoaded(mPrefetchedAds.indexOf(adViewHolder), adViewHolder);
    }

    private synchronized void onFailedToLoad(NativeFacebookAdViewHolder adViewHolder, int errorCode) {
        mFetchFailCount++;
        // The loaded count stays; the failed holder's list position is reported.
        int adIndex = mPrefetchedAds.indexOf(adViewHolder);
        // The index is read before removal, because indexOf would return -1 afterwards.
        mPrefetchedAds.remove(adViewHolder);
        onAdFailed(adIndex, errorCode, adViewHolder);
    }

    @Override
    public synchronized int getFetchingAdsCount() {
        return mPrefetchedAds.size();
    }

    @Override
    public synchronized void destroyAllAds() {
        super.destroyAllAds();
        for (NativeFacebookAdViewHolder adViewHolder : mPrefetchedAds) {
            adViewHolder.getAd().destroy();
        }
        mPrefetchedAds.clear();
    }
}
