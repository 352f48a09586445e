/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), formats.NativeAd:
 * the base of the native ad formats, with its Image asset.
 */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /** The image every stand-in ad carries: one plain grey square. */
    static class PlainImage extends Image {
        @Override
        public Drawable getDrawable() {
            // Gives a new grey drawable on each call, where the library returns the ad's image
            // asset.
            return new ColorDrawable(Color.LTGRAY);
        }
    }
}
