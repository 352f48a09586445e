/*
 * Stand-in for the AdMob mediation adapter of Google Mobile Ads
 * (com.google.android.gms:play-services-ads): only its class names the extras of a request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
