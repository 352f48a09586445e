/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), the Ad Manager
 * PublisherAdView: a banner view (loading is in BaseAdView; the first size given is shown).
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublisherAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps only the first size, while the library's view accepts every size given.
     */
    public void setAdSizes(AdSize... adSizes) {
        mAdSize = adSizes[0];
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        load();
    }
}
