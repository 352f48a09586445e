/*
 * Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics),
 * Tracker only. A sent hit is recorded to the Android log under the tag "GAv4", so a test can
 * read it (Robolectric's ShadowLog).
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    public static final String TAG = "GAv4";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /** The screen name is sent with every later hit ("&cd"). */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Logs "send {&amp;key=value, ...}" (keys sorted): the hit plus tracking id and screen name.
     */
    public void send(Map<String, String> params) {
        // Hits go only to the log, where the library queues them for dispatch to Analytics.
        Map<String, String> hit = new TreeMap<>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        Log.i(TAG, "send " + hit);
    }
}
