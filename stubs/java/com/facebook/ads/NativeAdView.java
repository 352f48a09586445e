/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.android:audience-network-sdk),
 * NativeAdView: only its Type (the template heights) is used.
 */
package com.facebook.ads;

public class NativeAdView {

    private NativeAdView() {
    }

    public enum Type {
        HEIGHT_100,
        HEIGHT_120,
        HEIGHT_300,
        HEIGHT_400
    }
}
