/*
 * Wraps a source RecyclerView adapter and interleaves native ad rows among its items, with a
 * calculator mapping between wrapped positions, source positions and ad indexes. The source
 * adapter, calculator, fetcher and wrapping strategy are all set through the Builder, and its
 * build call starts the first loads. While the list scrolls, getItemViewType may request one more
 * ad, and each ad row is bound to the fetcher's holder for its index. Rows whose ad has not loaded
 * yet are updated from the fetcher's load and failure reports, which arrive through the listener
 * methods here.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.clockbyte.admobadapter.NativeHolder;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.zalverel.tools.AdFunctions;

public class FacebookNativeRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FacebookAdsFetcherBase.FacebookListener{

    private static final int DEFAULT_LIMIT_OF_ADS = 3;
    private static final int DEFAULT_NO_OF_DATA_BETWEEN_ADS = 10;
    private static final int DEFAULT_VIEWTYPE_SOURCE_MAX = 0;
    private static final int VIEW_TYPE_AD_NATIVE = 0;
    private static final NativeAdView.Type DEFAULT_AD_TYPE = NativeAdView.Type.HEIGHT_120;
    private final String TAG = FacebookNativeRecyclerAdapterWrapper.class.getCanonicalName();

    private Context mContext;
    private FacebookAdsFetcher adFetcher;
    private FacebookAdapterCalculator AdapterCalculator = new FacebookAdapterCalculator();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private String unitId;
    private int viewTypeBiggestSource;
    private AdViewWrappingStrategyBase AdViewWrappingStrategy = new AdViewWrappingStrategy();
    private NativeAdView.Type mNativeAdViewType = DEFAULT_AD_TYPE;

    private FacebookNativeRecyclerAdapterWrapper(){}

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    public FacebookAdapterCalculator getAdapterCalculator() {
        return AdapterCalculator;
    }

    public int getFetchedAdsCount() {
        return adFetcher.getFetchedAdsCount();
    }

    public int getFetchingAdsCount() {
        return adFetcher.getFetchingAdsCount();
    }

    /**
     * Ad rows use the view type one above viewTypeBiggestSource, so with the default of 0 ads get
     * type 1. Source view types above viewTypeBiggestSource would collide with it.
     */
    private int getViewTypeAdNative() {
        return VIEW_TYPE_AD_NATIVE + getViewTypeBiggestSource() + 1;
    }

    public int getViewTypeBiggestSource() {
        return viewTypeBiggestSource;
    }

    public void setViewTypeBiggestSource(int viewTypeBiggestSource) {
        this.viewTypeBiggestSource = viewTypeBiggestSource;
    }

    /***
     * create Builder to configure your own FacebookNativeRecyclerAdapterWrapper
     * @param context your activity context
     * @return Builder with default configuration DEFAULT_LIMIT_OF_ADS,
     * DEFAULT_NO_OF_DATA_BETWEEN_ADS, DEFAULT_VIEWTYPE_SOURCE_MAX, DEFAULT_AD_TYPE
     */
    public static Builder builder(@NonNull Context context) {
        // The Builder is an inner class, so it is created on a fresh outer instance and configures
        // that same instance, which build later returns.
        return new FacebookNativeRecyclerAdapterWrapper().new Builder(context);
    }

    /**
     * Creates noOfAds holders and registers each with the fetcher at once, so the fetching count
     * grows before any load ends. Their loads start 50 ms apart: for 2 ads the first is posted at
     * 0 ms and the second at 50 ms. Returns the last holder created, or null when noOfAds is 0.
     */
    private NativeFacebookAdViewHolder prefetchAds(int noOfAds) {
        NativeFacebookAdViewHolder result = null;
        for (int i = 0; i < noOfAds; i++) {
            NativeAd FBnativeAd = new NativeAd(mContext, unitId);
            final ViewGroup adView = AdFunctions.getFacebookAdView(LayoutInflater.from(mContext), mNativeAdViewType);
            final NativeFacebookAdViewHolder item =
                    new NativeFacebookAdViewHolder(FBnativeAd, mNativeAdViewType, adView);
            adFetcher.setupAd(item);
            final int waitTime = i;
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    adFetcher.fetchAd(item);
                }
            }, waitTime * 50);
            result = item;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int rawPosition) {
        if (holder == null) {
            return;
        }

        // Rows that are not ads are bound by the source adapter, at the position the calculator
        // derives from the current fetching count and source size.
        if (holder.getItemViewType() != getViewTypeAdNative()) {
            int originalContentPosition = AdapterCalculator.getOriginalContentPosition(rawPosition,
                    adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            mAdapter.onBindViewHolder(holder, originalContentPosition);
        } else {
            ViewGroup adView;
            ViewGroup adViewWrapper = ((NativeHolder) holder).getAdViewWrapper();

            //remove old adView from wrapper container
            int adIndex = AdapterCalculator.getAdIndex(rawPosition);
            NativeFacebookAdViewHolder adViewHolder = adFetcher.getAdForIndex(adIndex);
            // When no holder exists yet for this index, one is created and its load started, so
            // the row always gets a view.
            if (adViewHolder == null) {
                adViewHolder = prefetchAds(1);
            }

            adView = adViewHolder.getAdViewContainer();
            // The ad view must first leave both the wrapper and any former parent, because Android
            // rejects adding a view that already has a parent.
            AdViewWrappingStrategy.recycleAdViewWrapper(adViewWrapper, adView);
            //remove detached adView from previous parent
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            //set new adView container to wrapper
            AdViewWrappingStrategy.addAdViewToWrapper(adViewWrapper, adView);

            // An unloaded ad keeps its current visibility here; onAdLoaded makes it visible once
            // the load ends.
            if (adViewHolder.getAd().isAdLoaded()) {
                changeAdVisibility(adViewHolder, View.VISIBLE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the computed ad view type gets a wrapper; the source adapter creates every other
        // type.
        if (viewType == getViewTypeAdNative()) {
            ViewGroup adViewWrapper = AdViewWrappingStrategy.getAdViewWrapper(parent);
            return new NativeHolder(adViewWrapper);
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        int adsCount, dataCount;
        int result;
        if (mAdapter != null) {
            //avoid show ad if data is empty
            adsCount = AdapterCalculator.getAdsCountToPublish(adFetcher.getFetchingAdsCount(),
                    mAdapter.getItemCount());
            dataCount = mAdapter.getItemCount();
            result = dataCount > 0 ? dataCount + adsCount : 0;
        } else {
            result = 0;
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // The fetch check runs first, so any holder it adds already counts toward the fetching
        // count that decides whether this position is an ad.
        checkNeedFetchAd(position);
        if (AdapterCalculator.canShowAdAtPosition(position, adFetcher.getFetchingAdsCount())) {
            return getViewTypeAdNative();
        } else {
            int originalContentPosition = AdapterCalculator.getOriginalContentPosition(position,
                    adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            return mAdapter.getItemViewType(originalContentPosition);
        }
    }

    private void checkNeedFetchAd(int position) {
        if (AdapterCalculator.hasToFetchAd(position, adFetcher.getFetchingAdsCount())) {
            prefetchAds(1);
        }
    }

    /**
     *  to reset/restart adapter to fetch new ad from facebook network
     */
    public void reinitialize() {
        // Destroying first empties the fetcher's holder list, so the two fresh holders take ad
        // indexes 0 and 1.
        adFetcher.destroyAllAds();
        prefetchAds(FacebookAdsFetcher.PREFETCHED_ADS_SIZE);
        notifyDataSetChanged();
    }

    /***
     * to release adapter to handle disappeared listener
     */
    public void release () {
        adFetcher.release();
    }

    @Override
    public void onAdLoaded(int adIndex, Object notifier) {
        int position = getAdapterCalculator().translateAdToWrapperPosition(adIndex);
        changeAdVisibility((NativeFacebookAdViewHolder)notifier, View.VISIBLE);
        // Refreshes the row before the ad's position, clamped at 0, or row 1 when the ad sits at
        // 0. For example, a position of 11 refreshes row 10, and a position of 1 refreshes row 0.
        notifyItemChanged((position != 0) ? Math.max(0, position - 1) : 1);
    }

    @Override
    public void onAdsCountChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onAdFailed(int adIndex, int errorCode, Object viewHolder) {
        changeAdVisibility((NativeFacebookAdViewHolder)viewHolder, View.GONE);
        // The fetcher reports -1 for a holder it no longer lists, so the index is clamped to 0.
        int position = getAdapterCalculator().translateAdToWrapperPosition(Math.max(adIndex, 0));
        // The second argument is an item count, so for position 10 this refreshes 25 rows starting
        // at row 10.
        notifyItemRangeChanged(position, 15 + position);
    }

    /**
     * Sets visibility on the ad view itself when it is detached or sits directly under a
     * RecyclerView. Otherwise it climbs to the ancestor just below the RecyclerView, or to the
     * topmost one if there is none, so the whole row is shown or hidden. A null holder is ignored.
     */
    private void changeAdVisibility(NativeFacebookAdViewHolder nativeFacebookAdViewHolder, int visibility) {
        if(nativeFacebookAdViewHolder == null) return;

        ViewParent parent = nativeFacebookAdViewHolder.getAdViewContainer().getParent();

        if ((parent == null) || (parent instanceof RecyclerView)) {
            nativeFacebookAdViewHolder.getAdViewContainer().setVisibility(visibility);
        } else {
            while(parent.getParent() != null && !(parent.getParent() instanceof RecyclerView)) {
                parent = parent.getParent();
            }
            ((View)parent).setVisibility(visibility);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are wrapped positions, so an item's id changes whenever ads or data before it shift
        // its position.
        return position;
    }

    public class Builder{

        /**
         * Sets the defaults on the outer adapter and creates its fetcher with this adapter as
         * listener, so load and failure reports reach it.
         */
        private Builder(Context context) {
            mContext = context;
            viewTypeBiggestSource = DEFAULT_VIEWTYPE_SOURCE_MAX;
            AdapterCalculator.setNoOfDataBetweenAds(DEFAULT_NO_OF_DATA_BETWEEN_ADS);
            AdapterCalculator.setLimitOfAds(DEFAULT_LIMIT_OF_ADS);
            adFetcher = new FacebookAdsFetcher(mContext);
            adFetcher.addListener(FacebookNativeRecyclerAdapterWrapper.this);
        }

        /**
         * prefetchAds reads the type whenever it builds holders, so it must be set before build to
         * shape the first ones.
         */
        public Builder setNativeAdViewType(NativeAdView.Type adViewType) {
            mNativeAdViewType = adViewType;
            return this;
        }

        public Builder setFirstAdIndex(int value) {
            AdapterCalculator.setFirstAdIndex(value);
            return this;
        }

        public Builder setLimitOfAds(int value) {
            AdapterCalculator.setLimitOfAds(value);
            return this;
        }

        public Builder setNoOfDataBetweenAds(int noOfDataBetweenAds) {
            AdapterCalculator.setNoOfDataBetweenAds(noOfDataBetweenAds);
            return this;
        }

        public Builder setViewTypeBiggestSource(int viewTypeBiggestSource) {
            FacebookNativeRecyclerAdapterWrapper.this.viewTypeBiggestSource = viewTypeBiggestSource;
            return this;
        }

        public Builder setTestDeviceIds(@NonNull String[] testDeviceIds){
            // Replaces the fetcher's test device ids instead of adding to them.
            adFetcher.getTestDeviceIds().clear();
            for (String devId : testDeviceIds) {
                adFetcher.addTestDeviceId(devId);
            }
            return this;
        }

        /**
         * Every prefetchAds call reads the unit id, including the one in build, so it belongs
         * before build.
         */
        public Builder setSingleAdUnitId(@NonNull String unitId) {
            FacebookNativeRecyclerAdapterWrapper.this.unitId = unitId;
            return this;
        }

        /***
         * use this method to set configured AdapterCalculator instead
         * of setFirstAdIndex, setLimitOfAds, setNoOfDataBetweenAds
         * @param adapterCalculator configured AdapterCalculator
         * @return Builder
         */
        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator adapterCalculator) {
            // The supplied calculator keeps its own spacing, ad limit and first ad index.
            AdapterCalculator = adapterCalculator;
            return this;
        }

        public Builder setAdViewWrappingStrategy(@NonNull AdViewWrappingStrategyBase adViewWrappingStrategy) {
            AdViewWrappingStrategy = adViewWrappingStrategy;
            return this;
        }

        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator adapterCalculator,
                                            int noOfDataBetweenAds,
                                            int limitOfAds,
                                            int firstAdIndex) {
            // The spacing, limit and first index are applied to the supplied calculator after it
            // has replaced the current one.
            AdapterCalculator = adapterCalculator;
            return setNoOfDataBetweenAds(noOfDataBetweenAds)
                    .setLimitOfAds(limitOfAds)
                    .setFirstAdIndex(firstAdIndex);
        }

        public Builder setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            // Item count, view types and binding all read this adapter; until it is set,
            // getItemCount returns 0.
            mAdapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterWrapperObserver(FacebookNativeRecyclerAdapterWrapper.this,
                    AdapterCalculator, adFetcher));
            FacebookNativeRecyclerAdapterWrapper.this.notifyDataSetChanged();
            return this;
        }

        /***
         * build the configured adapter
         * @return FacebookNativeRecyclerAdapterWrapper
         */
        public FacebookNativeRecyclerAdapterWrapper build() {
            // Starts loading PREFETCHED_ADS_SIZE ads, so holders for ad indexes 0 and 1 exist
            // before the list first asks.
            prefetchAds(FacebookAdsFetcher.PREFETCHED_ADS_SIZE);
            return FacebookNativeRecyclerAdapterWrapper.this;
        }
    }
}
