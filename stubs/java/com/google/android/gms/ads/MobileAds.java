/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), MobileAds: there is
 * no ad service to start here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Empty here, while the library's initialize starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
