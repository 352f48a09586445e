/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), Fabric only. with() starts it (logged
 * under the tag "Fabric"); isInitialized() says whether it was started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    public static final String TAG = "Fabric";

    private static volatile Fabric sInstance;

    private Fabric() {
    }

    /**
     * Kits are only named in the log, while Fabric itself would start each one.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            Log.i(TAG, "Initialized with kits " + Arrays.toString(kits));
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }
}
