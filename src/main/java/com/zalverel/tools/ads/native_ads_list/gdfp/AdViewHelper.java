/*
 * Builds a new AdView from the preset's size and unit id without loading it or setting a listener.
 */
package com.zalverel.tools.ads.native_ads_list.gdfp;

import android.content.Context;
import android.view.ViewGroup;

import com.clockbyte.admobadapter.AdPreset;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class AdViewHelper {

    /**
     * A new list ad view for the preset's unit and size, as wide as its row and as high as the ad.
     */
    static AdView getExpressAdView(Context context, AdPreset adPreset) {
        AdView adView = new AdView(context);
        AdSize adSize = adPreset.getAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(adPreset.getAdUnitId());
        // getHeightInPixels scales the dp height by this context's density: 250 dp at density 2.0
        // gives 500 px.
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                adSize.getHeightInPixels(context)));
        return adView;
    }
}
