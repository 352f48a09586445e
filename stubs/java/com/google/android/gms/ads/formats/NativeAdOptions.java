/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads),
 * formats.NativeAdOptions (no options are used here).
 */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    /**
     * No options can be set, unlike the library's builder.
     */
    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
