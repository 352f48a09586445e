/*
 * Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics),
 * GoogleAnalytics only: hands out Trackers, which record their hits to the Android log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Gives a Tracker that only logs its hits, so nothing reaches Analytics.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
