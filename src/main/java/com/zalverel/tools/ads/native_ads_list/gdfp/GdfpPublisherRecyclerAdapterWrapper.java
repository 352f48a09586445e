package com.zalverel.tools.ads.native_ads_list.gdfp;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.clockbyte.admobadapter.AdPreset;
import com.clockbyte.admobadapter.AdmobAdapterCalculator;
import com.clockbyte.admobadapter.NativeHolder;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Collection;
import java.util.Collections;

import zalverel.android.racingbiz.R;

/**
 * Wraps a RecyclerView Adapter and inserts Google DFP express ads into its list
 */
public class GdfpPublisherRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GdfpFetcherBase.GdfpListener {

    /**
     * Typed as String only; nothing in this class reads it.
     */
    private final String TAG = GdfpPublisherRecyclerAdapterWrapper.class.getCanonicalName();

    private static final int DEFAULT_VIEWTYPE_SOURCE_MAX = 0;
    private static final int VIEW_TYPE_AD_EXPRESS        = 0;
    private static final int DEFAULT_NO_OF_DATA_BETWEEN_ADS = 10;
    private static final int DEFAULT_LIMIT_OF_ADS = 3;

    private Context mContext;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private GdfpFetcherExpress adFetcher;
    private AdmobAdapterCalculator AdapterCalculator = new AdmobAdapterCalculator();

    private int viewTypeBiggestSource;

    /**
     * Default constructor
     * @param context The context of the app
     * @param adUnitId The unit ID of a native ad at DFP console
     * @param testDeviceIds Devices ID for test purposes
     */
    public GdfpPublisherRecyclerAdapterWrapper(Context context,
                                      String adUnitId,
                                      String[] testDeviceIds){
        // Delegates with a null AdSize; the single preset then carries only the unit id.
        this(context, adUnitId, testDeviceIds, null);
    }

    /**
     * Default constructor. Use this if you are going to load more than one type of native ads.
     * @param context The context of the app
     * @param adPresetCollection a collection of key-unit pairs to load ads with different units (like cards and installs/etc)
     * @param testDeviceIds Devices ID for test purposes
     */
    public GdfpPublisherRecyclerAdapterWrapper(Context context,
                                      Collection<AdPreset> adPresetCollection,
                                      String[] testDeviceIds){
        init(context, adPresetCollection, testDeviceIds);
    }

    public GdfpPublisherRecyclerAdapterWrapper(Context context,
                                      String[] testDeviceIds){
        /*no ad presets*/
        init(context, null, testDeviceIds);
    }

    public GdfpPublisherRecyclerAdapterWrapper(Context context,
                                              String adUnitId){
        this(context, adUnitId, null, null);
        /*just adUnitId*/
    }

    public GdfpPublisherRecyclerAdapterWrapper(Context context,
                                               Collection<AdPreset> adPresetCollection){
        this(context,adPresetCollection,null);
        /*not testDeviceIds*/
    }

    public GdfpPublisherRecyclerAdapterWrapper(Context context,
                                              String adUnitId,
                                              AdSize adSize){
        /*adUnitId and adSize*/
        this(context, adUnitId, null, adSize);
    }

    public GdfpPublisherRecyclerAdapterWrapper(Context context,
                                              String adUnitId,
                                              String[] testDeviceIds,
                                              AdSize adSize){
        /*all params*/
        init(context, Collections.singletonList(new AdPreset(adUnitId, adSize)), testDeviceIds);
    }

    public GdfpPublisherRecyclerAdapterWrapper(Context context,
                                               String[] testDeviceIds,
                                               AdSize adSize){
        /*without adUnitId*/
        init(context, Collections.singletonList(new AdPreset(null, adSize)), testDeviceIds);
    }


    private void init(Context context, Collection<AdPreset> adPresetCollection, String[] testDeviceIds){
        // Defaults place an ad after every 10 source items, with at most 3 ads in the list.
        setViewTypeBiggestSource(DEFAULT_VIEWTYPE_SOURCE_MAX);

        setNoOfDataBetweenAds(DEFAULT_NO_OF_DATA_BETWEEN_ADS);

        setLimitOfAds(DEFAULT_LIMIT_OF_ADS);

        mContext = context;
        adFetcher = new GdfpFetcherExpress(mContext);
        if (testDeviceIds!= null)
         for (String deviceId: testDeviceIds)
         {
             adFetcher.addTestDeviceId(deviceId);

         }

        adFetcher.addListener(this);
        // Presets must be set before the prefetch below, because each prefetch takes the next
        // preset from the fetcher.
        adFetcher.setAdPresets(adPresetCollection);

        //prefetch ads
        prefetchAds(2);

    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    /**
     * Must be called before the wrapper is bound. getItemCount returns 0 while no adapter is set,
     * but view type lookup and binding dereference it. Positions are forwarded as the source
     * adapter reports them, with no ad offsets added.
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter){
        mAdapter = adapter;

        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are forwarded one item at a time because RecyclerView.Adapter has no
                // range-move notification. For example, from 2 to 5 with count 3 sends (2,5),
                // (3,6), (4,7).
                for (int i = 0; i<itemCount; i++)
                    notifyItemMoved(fromPosition+i, toPosition+i);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Access to the adapter calculator class for more logic control
     * @return AdapterCalculator
     */
    public AdmobAdapterCalculator getAdapterCalculator(){
        return AdapterCalculator;
    }


    /**
     * Set the adapter calculator class for more logic control.
      * @param adapterCalculator pointer to the class
     */
    public void setAdapterCalculator(AdmobAdapterCalculator adapterCalculator){
        AdapterCalculator = adapterCalculator;
    }

    public int getAdPresetsCount(){
        // Returns 0 when no fetcher exists, unlike the other counters, which dereference it.
        return adFetcher!=null?adFetcher.getAdPresetsCount():0;
    }

    /**
     * Get the counter of fetched ads
     * @return adFetcher.getFetchedAdsCount(); AD COUNT
     */
    public int getFetchedAdsCount(){
        return adFetcher.getFetchedAdsCount();
    }


    /**
     * Gets the ads that has to be fetched.
     * Note: it is not an exact count of the ads you have.
     * @return COUNT OF ADS
     */
    public int getFetchingAdsCount(){
        return adFetcher.getFetchingAdsCount();
    }

    /**
     * ViewType for Express Ads, that do not support custom binding
     * @return ViewType for Express Ads, that allow the binding of any view
     */
    public int getViewTypeAdExpress(){
        // The ad type is one above the largest source type. With the default maximum of 0 it is 1,
        // so source view types must not exceed viewTypeBiggestSource or they collide with ads.
        return getViewTypeBiggestSource()+VIEW_TYPE_AD_EXPRESS + 1;
    }

    /**
     * Average offset in item indexes between two ads of the list.
     * @return number of items between 2 ads
     */
    public int getNoOfDataBetweenAds(){
        return AdapterCalculator.getNoOfDataBetweenAds();
    }

    /**
     * Average offset in item indexes between two ads of the list.
     * @param noOfData desired number of items for between the ads
     */
    public void setNoOfDataBetweenAds(int noOfData){
        AdapterCalculator.setNoOfDataBetweenAds(noOfData);
    }

    /**
     * Index of the first Ad
     * @return index of the first ad
     */
    public int getFirstAdIndex(){
        return AdapterCalculator.getFirstAdIndex();
    }

    /**
     * Set the index Of the first Ad to appear in the list
     * @param index
     */
    public void setFirstAdIndex(int index){
        AdapterCalculator.setFirstAdIndex(index);
    }

    /**
     * Number of ads to appear in the list.
     * @return Number of ads to appear in the list.
     */
    public int getLimitOfAds(){
        return AdapterCalculator.getLimitOfAds();
    }
    /**
     * Number of ads to appear in the list.
     */
    public void setLimitOfAds(int limitOfAds){
        AdapterCalculator.setLimitOfAds(limitOfAds);
    }

    /**
     * @return int viewTypeBiggestSource;
     */

    public int getViewTypeBiggestSource(){
        return viewTypeBiggestSource;
    }

    /**
     * @param viewTypeBiggestSource - set max number, that your base adapter can provide
     */
    public void setViewTypeBiggestSource(int viewTypeBiggestSource){
        this.viewTypeBiggestSource = viewTypeBiggestSource;
    }

    /**
     * prefetch ads ahead of the current ad needed in the list
     * @param moreAdsToPrefech - how many prefetch attempts to do under one call
     * @return the last prefetched ad
     */
    private AdView prefetchAds(int moreAdsToPrefech){
        AdView lastPrefetchedAd = null;
        // Each attempt builds a view from the next preset and sets it up now. The fetch itself is
        // posted to the main looper, delayed 0, 150, 300 ms and so on. The returned view's fetch
        // has therefore not started yet; the result is null when the count is 0 or less.
        for (int i=0; i<moreAdsToPrefech; i++) {
            final AdView item;
            item = AdViewHelper.getExpressAdView(mContext,adFetcher.takeNextAdPreset());
            adFetcher.setupAd(item);

            Handler h = new Handler(mContext.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adFetcher.fetchAd(item);
                }
            }, i*150);

            lastPrefetchedAd = item;
        }
        return lastPrefetchedAd;
    }


    /**
     * Binds your adapter with ad's or with your data depends on current position
     * @param holder The holder with view for bind with data
     * @param position The position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null holder is ignored.
        if (holder==null) return;

        if (holder.getItemViewType() == getViewTypeAdExpress()) {

            ViewGroup adViewWrapper = ((NativeHolder) holder).getAdViewWrapper();

            // Maps the wrapper position to the ad's index among fetched ads.
            int indexFetching = AdapterCalculator.getAdIndex(position);

            AdView adView = adFetcher.getAdForIndex(indexFetching);

            // Fallback binds a freshly created view whose fetch is only posted, so it shows once
            // loading completes.
            if (adView == null) {
                // This should not usually happen
                adView = prefetchAds(1);
            }

            // Recycled wrappers may still hold the previously bound AdView; it is removed before
            // adding the new one.
            recycleAdViewWrapper(adViewWrapper, adView);

            // A View can have only one parent; addView throws IllegalStateException if the ad is
            // still attached elsewhere.
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            addAdViewToWrapper(adViewWrapper, adView);
        } else {
            // Non-ad positions are translated back to the source adapter's position before
            // delegating.
            int originalPosition = AdapterCalculator.getOriginalContentPosition(position, adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            mAdapter.onBindViewHolder(holder, originalPosition);
        }
    }

    protected void addAdViewToWrapper(@NonNull ViewGroup adViewWrapper, AdView adView) {
        adViewWrapper.addView(adView);
    }

    protected void recycleAdViewWrapper(@NonNull ViewGroup adViewWrapper, AdView adView) {
        // Stops at the first AdView, since binding only ever adds one per wrapper.
        for (int i = 0; i < adViewWrapper.getChildCount(); i++) {
            View view = adViewWrapper.getChildAt(i);
            if (view instanceof AdView) {
                adViewWrapper.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Creates an holder with containing View
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Final, so subclasses cannot bypass the ad view type check.
        if (viewType == getViewTypeAdExpress()) {
            ViewGroup adViewWrapper = getAdViewWrapper(parent);
            return new NativeHolder(adViewWrapper);
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    private ViewGroup getAdViewWrapper(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches item views itself.
        return (ViewGroup)inflater.inflate(R.layout.web_ad_container, parent, false);
    }

    @Override
    public int getItemCount() {

        if (mAdapter!=null) {
            // An empty source gives 0 items, so ads are never shown on their own.
            int adCount = AdapterCalculator.getAdsCountToPublish(adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            return mAdapter.getItemCount() > 0 ? mAdapter.getItemCount() + adCount : 0;
        } else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Side effect: RecyclerView queries the view type for each position it lays out, so
        // scrolling drives further prefetching.
        checkNeedFetchAd(position);

        if (AdapterCalculator.canShowAdAtPosition(position, adFetcher.getFetchingAdsCount())) {
            return getViewTypeAdExpress();
        } else {
            int originalPosition = AdapterCalculator.getOriginalContentPosition(position,
                    adFetcher.getFetchingAdsCount(),
                    mAdapter.getItemCount());
            return mAdapter.getItemViewType(originalPosition);
        }
    }

    private void checkNeedFetchAd(int position){
        if (AdapterCalculator.hasToFetchAd(position, adFetcher.getFetchingAdsCount())){
            prefetchAds(1);
        }

    }
    /**
     * Should be called every time when we want to reinit your adapter and all of the ads
     */
    public void reinitialize(){
        // Order matters: old ads are destroyed, two new ones are queued, and only then is the list
        // rebound.
        adFetcher.destroyAllAds();
        prefetchAds(2);
        notifyDataSetChanged();
    }


    public void release(){
        adFetcher.release();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever items are inserted or removed before them.
        return position;
    }


    /**
     * Part of callback
     * @param adIndex position of the ad that has to be updated in the view
     */
    @Override
    public void onAdChanged(int adIndex) {
        // Converts the ad's index to its position in the wrapped list.
        int positionWrapper = getAdapterCalculator().translateAdToWrapperPosition(adIndex);
        if (positionWrapper != 0)//case that this is not the first item in the wrapper
        {
            notifyItemChanged(Math.max(0,positionWrapper-1)); //also update the item before the ad
        } else
        {
            notifyItemChanged(1); //just update 1 item after beginning
        }
    }

    /**
     * Part of callback. Refreshes the whole list.
     */
    @Override
    public void onAdChanged() {
        notifyDataSetChanged();
    }

    /**
     * Hides the view of an ad that could not be fetched and refreshes the items from its position.
     * @param adIndex index of the ad, that can not be fetched
     * @param errorCode error code
     * @param adObject the ad view
     */
    @Override
    public void onAdFailed(int adIndex, int errorCode, Object adObject) {

        // hide the ads view
        AdView adView = (AdView) adObject;

        // adObject is cast to AdView; a null object skips the hiding and only refreshes items.
        if (adView != null) {
            ViewParent adWrapper = adView.getParent();

            // A detached view, or one directly inside the RecyclerView, is hidden itself.
            // Otherwise the climb stops at the ancestor whose parent is the RecyclerView, or at
            // the top of a detached tree, and that whole row is hidden.
            if (adWrapper == null || adWrapper instanceof RecyclerView) {
                adView.setVisibility(View.GONE);

            } else {
                // hide the topmost wrapper below the RecyclerView
                while (adWrapper.getParent() != null && !(adWrapper.getParent() instanceof RecyclerView)) {
                    adWrapper = adWrapper.getParent();
                }
                View view = (View) adWrapper;
                view.setVisibility(View.GONE);
            }
        }

        //hide few elements
        int positionWrapper = getAdapterCalculator().translateAdToWrapperPosition(Math.max(adIndex,0));
        // notifyItemRangeChanged takes a start and a count. An ad at position 10 refreshes 25
        // items starting at 10; a negative adIndex is clamped to ad 0.
        this.notifyItemRangeChanged(positionWrapper, positionWrapper + 15);
    }

}
