/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads),
 * formats.NativeContentAd: a content ad whose assets are plain placeholders ("Ad", a grey logo).
 */
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }

    /**
     * These getters give fixed placeholder text instead of the loaded ad's assets.
     */
    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return "Ad";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getLogo() {
        return new PlainImage();
    }
}
