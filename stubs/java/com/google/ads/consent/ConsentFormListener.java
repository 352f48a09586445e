/*
 * Stand-in for the Google consent library (com.google.android.ads.consent:consent-library),
 * ConsentFormListener: empty callbacks that callers override.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
