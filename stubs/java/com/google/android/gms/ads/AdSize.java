/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), AdSize: a width and
 * height in dp. FULL_WIDTH means the screen width, AUTO_HEIGHT a banner height of 50 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getHeightInPixels(Context context) {
        // AUTO_HEIGHT is always 50 dp here; the real SDK picks 32, 50 or 90 by screen height.
        int heightDp = mHeight == AUTO_HEIGHT ? 50 : mHeight;
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
