/*
 * Stand-in for the Google consent library (com.google.android.ads.consent:consent-library),
 * ConsentInformation. The status is the one stored with setConsentStatus (in the app's shared
 * preferences; UNKNOWN at first), and the request location is always in the EEA. An info update
 * reports the stored status on the main looper after the call returns.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFERENCES_NAME = "consent_stand_in";
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences mPreferences;

    private ConsentInformation(Context context) {
        mPreferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // A new object on every call, unlike the real singleton; state stays shared through the
        // preferences.
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // publisherIds are ignored and nothing is fetched, so onFailedToUpdateConsentInfo is never
        // called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        mPreferences.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(mPreferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }
}
