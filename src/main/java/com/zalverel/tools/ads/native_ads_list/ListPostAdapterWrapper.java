/*
 * Decides once, in factory, which adapter a post list uses, and answers position questions against
 * it. At most one of the two ad wrappers is set; every method checks the Facebook wrapper first,
 * then the DFP/AdMob one, and falls back to the plain posts adapter. Position answers come from
 * the chosen wrapper's calculator, fed with the wrapper's count of ads being fetched at the time
 * of the call.
 */
package com.zalverel.tools.ads.native_ads_list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.tools.AdFunctions;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.gdfp.GdfpPublisherRecyclerAdapterWrapper;

/**
 * The adapter a post list shows: the posts with native ads mixed in for the configured platform, or
 * the posts alone when list ads are off. Positions are those of the shown adapter, ads included.
 */
public class ListPostAdapterWrapper {
    /**
     * Always set, and wrapped by whichever ad wrapper exists, so post changes are notified here.
     */
    private final ListPostsAdapter mSourceAdapter;
    private final FacebookNativeRecyclerAdapterWrapper mFacebookWrapper;
    private final GdfpPublisherRecyclerAdapterWrapper mGdfpWrapper;

    /**
     * Private, so factory is the only way to build one and at most one wrapper is ever set.
     */
    private ListPostAdapterWrapper(ListPostsAdapter sourceAdapter,
                                   FacebookNativeRecyclerAdapterWrapper facebookWrapper,
                                   GdfpPublisherRecyclerAdapterWrapper gdfpWrapper) {
        mSourceAdapter = sourceAdapter;
        mFacebookWrapper = facebookWrapper;
        mGdfpWrapper = gdfpWrapper;
    }

    /**
     * An ad follows every frequency posts, from the top of the list, at most limitOfAds of them.
     * DFP/AdMob ads are as wide as the list (less totalPadding when usePadding), one column of two
     * with useDualCard.
     */
    public static ListPostAdapterWrapper factory(AdPlatform platform, Activity activity, ListPostsAdapter adapter,
                                                 String unitId, String adType, int frequency, int height,
                                                 boolean useDualCard, int limitOfAds, int totalPadding,
                                                 boolean usePadding) {
        // A frequency of 0 or less counts as ads off, like a disabled app or platform or an empty
        // unit id; the result then acts as the posts adapter alone.
        if (BaseApplication.shouldDisableAllKindOfAds() || platform == AdPlatform.DISABLED
                || TextUtils.isEmpty(unitId) || frequency <= 0) {
            return new ListPostAdapterWrapper(adapter, null, null);
        }
        // Every platform other than FACEBOOK and DISABLED takes the AdMob/DFP path below.
        if (platform == AdPlatform.FACEBOOK) {
            // This path computes no width; the view type comes from the ad type and height through
            // AdFunctions.
            FacebookNativeRecyclerAdapterWrapper wrapper = FacebookNativeRecyclerAdapterWrapper.builder(activity)
                    .setSingleAdUnitId(unitId)
                    .setNativeAdViewType(AdFunctions.getFacebookNativeHeight(adType, height))
                    .setNoOfDataBetweenAds(frequency)
                    .setLimitOfAds(limitOfAds)
                    .setAdapter(adapter)
                    .build();
            return new ListPostAdapterWrapper(adapter, wrapper, null);
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthPx = metrics.widthPixels - (usePadding ? totalPadding : 0);
        if (useDualCard) {
            widthPx /= 2;
        }
        // Example: a 1080 px wide screen at density 3.0, with totalPadding 48 and usePadding,
        // leaves 1032 px, 516 px with useDualCard, so the ad is 172 dp wide; the int cast drops
        // any fraction of a dp.
        AdSize adSize = new AdSize((int) (widthPx / metrics.density), AdFunctions.getAdmobNativeHeight(adType, height));
        GdfpPublisherRecyclerAdapterWrapper wrapper = new GdfpPublisherRecyclerAdapterWrapper(activity, unitId, adSize);
        wrapper.setNoOfDataBetweenAds(frequency);
        wrapper.setLimitOfAds(limitOfAds);
        wrapper.setAdapter(adapter);
        return new ListPostAdapterWrapper(adapter, null, wrapper);
    }

    /**
     * The adapter to set on the RecyclerView.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getmAdapter() {
        if (mFacebookWrapper != null) {
            return mFacebookWrapper;
        }
        if (mGdfpWrapper != null) {
            return mGdfpWrapper;
        }
        return mSourceAdapter;
    }

    /**
     * The posts changed; the ad wrappers hear it through the posts adapter.
     */
    public void notifyDataSetChanged() {
        mSourceAdapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        // Includes ad rows when a wrapper is in use, so it can exceed the posts count.
        return getmAdapter().getItemCount();
    }

    public boolean isAdPosition(int position) {
        if (mFacebookWrapper != null) {
            // The fetching count is read anew on each call and passed to the calculator with the
            // position.
            return mFacebookWrapper.getAdapterCalculator().canShowAdAtPosition(position,
                    mFacebookWrapper.getFetchingAdsCount());
        }
        if (mGdfpWrapper != null) {
            return mGdfpWrapper.getAdapterCalculator().canShowAdAtPosition(position,
                    mGdfpWrapper.getFetchingAdsCount());
        }
        // With no wrapper no row is an ad.
        return false;
    }

    /**
     * The index in the posts of a post row.
     */
    public int getOriginalContentPosition(int position) {
        // The calculator also gets the posts adapter's current item count alongside the fetching
        // count.
        if (mFacebookWrapper != null) {
            return mFacebookWrapper.getAdapterCalculator().getOriginalContentPosition(position,
                    mFacebookWrapper.getFetchingAdsCount(), mSourceAdapter.getItemCount());
        }
        if (mGdfpWrapper != null) {
            return mGdfpWrapper.getAdapterCalculator().getOriginalContentPosition(position,
                    mGdfpWrapper.getFetchingAdsCount(), mSourceAdapter.getItemCount());
        }
        // Without ads, list rows and post indices are the same.
        return position;
    }
}
