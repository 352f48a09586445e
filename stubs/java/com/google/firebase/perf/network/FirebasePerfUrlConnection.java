/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf),
 * FirebasePerfUrlConnection only: nothing is measured here, the connection is passed through
 * unchanged.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /**
     * Returns the same object, where the library wraps HTTP connections to time them.
     */
    public static Object instrument(Object urlConnection) throws IOException {
        return urlConnection;
    }
}
