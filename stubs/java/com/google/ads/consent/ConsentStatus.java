/*
 * Stand-in for the Google consent library (com.google.android.ads.consent:consent-library),
 * ConsentStatus.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
