/*
 * Stand-in for the Google consent library (com.google.android.ads.consent:consent-library),
 * ConsentInfoUpdateListener.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
