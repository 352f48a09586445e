/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.android:audience-network-sdk),
 * AdError. The stand-in's loads never fail, so nothing here makes one.
 */
package com.facebook.ads;

public class AdError {
    private final int mErrorCode;

    public AdError(int errorCode, String errorMessage) {
        // The message is dropped, unlike the real class, which keeps it.
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
