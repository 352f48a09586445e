/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), Crashlytics only.
 * Once Fabric is started, logged exceptions and messages go to the Android log under the tag
 * "Crashlytics", so a test can read them (Robolectric's ShadowLog).
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        if (Fabric.isInitialized()) {
            // Only written to the Android log; the real kit records a non-fatal report for upload.
            Log.e(TAG, "logException", throwable);
        }
    }

    public static void log(String message) {
        if (Fabric.isInitialized()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    @Override
    public String toString() {
        return "Crashlytics";
    }
}
