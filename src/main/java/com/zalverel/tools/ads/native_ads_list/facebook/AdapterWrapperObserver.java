/*
 * Observes the source adapter and forwards each change to the wrapper adapter it was given. Range
 * changes are mapped item by item through the calculator using the fetcher's fetching count at
 * that moment; every other kind of change becomes notifyDataSetChanged on the wrapper.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.v7.widget.RecyclerView;

/**
 * Passes the changes of the wrapped adapter on to the wrapper. Ad rows keep their places while
 * items are added, removed or moved, so such changes reach the wrapper as a full refresh; changed
 * items are mapped to their rows.
 */
class AdapterWrapperObserver extends RecyclerView.AdapterDataObserver {
    /**
     * The wrapper adapter that receives the forwarded calls, not the source adapter.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private final FacebookAdapterCalculator mAdapterCalculator;
    private final FacebookAdsFetcherBase mAdsFetcher;

    AdapterWrapperObserver(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                           FacebookAdapterCalculator adapterCalculator,
                           FacebookAdsFetcherBase adsFetcher) {
        mAdapter = adapter;
        mAdapterCalculator = adapterCalculator;
        mAdsFetcher = adsFetcher;
    }

    @Override
    public void onChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        // Read once per call, so every item in the range is mapped with the same count.
        int adsCount = mAdsFetcher.getFetchingAdsCount();
        for (int i = positionStart; i < positionStart + itemCount; i++) {
            // One notifyItemChanged per source item, so ad rows lying between the mapped rows are
            // not refreshed.
            mAdapter.notifyItemChanged(mAdapterCalculator.translateSourceIndexToWrapperPosition(i, adsCount));
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        mAdapter.notifyDataSetChanged();
    }
}
