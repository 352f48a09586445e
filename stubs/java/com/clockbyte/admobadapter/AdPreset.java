// Stand-in for AdPreset of the clockbyte admobadapter library (com.clockbyte.admobadapter):
// the unit id and size one list ad is requested with.
package com.clockbyte.admobadapter;

import com.google.android.gms.ads.AdSize;

public class AdPreset {
    private static final int DEFAULT_HEIGHT = 150;

    private final String mAdUnitId;
    private final AdSize mAdSize;

    /**
     * A null size stands for a full-width ad of the default height.
     */
    public AdPreset(String adUnitId, AdSize adSize) {
        mAdUnitId = adUnitId;
        mAdSize = adSize != null ? adSize : new AdSize(AdSize.FULL_WIDTH, DEFAULT_HEIGHT);
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }
}
