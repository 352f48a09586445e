// Stand-in for AdmobAdapterCalculator of the clockbyte admobadapter library
// (com.clockbyte.admobadapter): the placement of ad rows among the rows of a wrapped list.
package com.clockbyte.admobadapter;

/**
 * Positions are wrapper positions (ads included) unless named source positions. An ad slot is every
 * (noOfDataBetweenAds + 1)-th row from firstAdIndex on; the i-th slot shows ad i while i is below the
 * limit and below the count of ads asked for. Example with 10 between ads, first index 0 and 3 ads
 * over 25 items: ads at rows 0, 11 and 22, items 0-9 at rows 1-10, 10-19 at 12-21, 20-24 at 23-27.
 */
public class AdmobAdapterCalculator {
    private int mNoOfDataBetweenAds = 10;
    private int mFirstAdIndex = 0;
    private int mLimitOfAds = 3;

    public int getNoOfDataBetweenAds() {
        return mNoOfDataBetweenAds;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        mNoOfDataBetweenAds = noOfDataBetweenAds;
    }

    public int getFirstAdIndex() {
        return mFirstAdIndex;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        mFirstAdIndex = firstAdIndex;
    }

    public int getLimitOfAds() {
        return mLimitOfAds;
    }

    public void setLimitOfAds(int limitOfAds) {
        mLimitOfAds = limitOfAds;
    }

    /**
     * Ad rows a list of sourceItemsCount items gets when adsCount ads are asked for: one per slot
     * that has items before it or the first slot, at most the limit and at most adsCount.
     */
    public int getAdsCountToPublish(int adsCount, int sourceItemsCount) {
        if (adsCount <= 0 || sourceItemsCount <= 0 || mNoOfDataBetweenAds <= 0) {
            return 0;
        }
        int expected = sourceItemsCount >= mFirstAdIndex + 1
                ? (sourceItemsCount - mFirstAdIndex) / mNoOfDataBetweenAds + 1 : 0;
        return Math.min(mLimitOfAds, Math.min(adsCount, expected));
    }

    /**
     * The source position of a content row: the row less the ads placed before it.
     */
    public int getOriginalContentPosition(int position, int adsCount, int sourceItemsCount) {
        int adsBefore = getAdIndex(position) + 1;
        return position - Math.min(adsBefore, getAdsCountToPublish(adsCount, sourceItemsCount));
    }

    /**
     * Index of the slot at or before the row, -1 before the first slot.
     */
    public int getAdIndex(int position) {
        if (position < mFirstAdIndex) {
            return -1;
        }
        return (position - mFirstAdIndex) / (mNoOfDataBetweenAds + 1);
    }

    public boolean canShowAdAtPosition(int position, int adsCount) {
        int adIndex = getAdIndex(position);
        return isAdSlot(position) && adsCount > 0 && adIndex >= 0 && adIndex < mLimitOfAds
                && adIndex < adsCount;
    }

    /**
     * True when the row lies in the range of a slot within the limit whose ad has not been asked for.
     */
    public boolean hasToFetchAd(int position, int adsCount) {
        int adIndex = getAdIndex(position);
        return position >= mFirstAdIndex && adIndex >= 0 && adIndex < mLimitOfAds && adIndex >= adsCount;
    }

    public int translateAdToWrapperPosition(int adIndex) {
        return adIndex * (mNoOfDataBetweenAds + 1) + mFirstAdIndex;
    }

    public int translateSourceIndexToWrapperPosition(int sourcePosition, int adsCount) {
        int adsBefore = sourcePosition >= mFirstAdIndex && mNoOfDataBetweenAds > 0
                ? (sourcePosition - mFirstAdIndex) / mNoOfDataBetweenAds + 1 : 0;
        return sourcePosition + Math.max(0, Math.min(mLimitOfAds, Math.min(adsCount, adsBefore)));
    }

    private boolean isAdSlot(int position) {
        return position >= mFirstAdIndex && (position - mFirstAdIndex) % (mNoOfDataBetweenAds + 1) == 0;
    }
}
