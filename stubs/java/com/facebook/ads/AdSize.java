/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.android:audience-network-sdk), AdSize:
 * the banner heights in dp.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    private final int mHeight;

    private AdSize(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }
}
