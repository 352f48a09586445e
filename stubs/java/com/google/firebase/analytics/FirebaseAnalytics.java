/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics),
 * FirebaseAnalytics only. Events are recorded to the Android log under the tag
 * "FirebaseAnalytics", so a test can read them (Robolectric's ShadowLog).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    /**
     * Logs "logEvent NAME {key=value, ...}" (keys sorted) while collection is enabled.
     */
    public void logEvent(String name, Bundle params) {
        if (!mCollectionEnabled) {
            return;
        }
        // The event only reaches the log, not Firebase. The library also checks event and
        // parameter names, and that check is skipped here.
        StringBuilder text = new StringBuilder("logEvent ").append(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, text.append('}').toString());
    }
}
