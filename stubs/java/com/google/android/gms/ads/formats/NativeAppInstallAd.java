/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads),
 * formats.NativeAppInstallAd: an app install ad whose assets are plain placeholders ("Ad", a grey
 * icon, no store and no price).
 */
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }

    /**
     * These getters give fixed text, where the library returns the loaded ad's assets.
     */
    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return "Ad";
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public CharSequence getStore() {
        return null;
    }

    public CharSequence getPrice() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return new PlainImage();
    }
}
