/*
 * Starts the third-party SDKs and notifications at app launch. Each privacy preference defaults to
 * true, so a feature runs unless the user turned it off. Mobile ads start only once the remote
 * config is loaded and supplies a non-empty app id. Notifications are always initialised and then
 * switched to the caller's flag.
 */
package com.zalverel.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.config.AdSettings;
import com.zalverel.config.Config;
import com.zalverel.push.NotificationManager;
import com.zalverel.tools.Constants;
import com.zalverel.tools.EventsTracker;

import io.fabric.sdk.android.Fabric;

import zalverel.android.racingbiz.R;

public class SdkInitializer {
    public static void init(Context context, boolean enable_notifications) {
        if(Config.isLoaded()) {
            String appId = AdSettings.instance().getAppId();
            if (!appId.isEmpty()) {
                MobileAds.initialize(context, appId);
            }
        }

        // With the default true, crash reporting starts unless the user opted out.
        if (AppPreferences.getValue(Constants.PRIVACY_CRASHLYTICS, true)) {
            Fabric.with(context, new Crashlytics());
        }
        if (AppPreferences.getValue(Constants.PRIVACY_ANALYTICS, true)) {
            FirebaseAnalytics.getInstance(context.getApplicationContext())
                    // Enable analytics now
                    .setAnalyticsCollectionEnabled(true);

            // The tracker is activated only when settings were already cached from an earlier run.
            if (CacheUtils.isSettingPreviouslyLoaded())
                EventsTracker.activateAnalytics();

            final String facebookAnalyticsId = AppResources.getString(R.string.facebook_appid);
            if (!facebookAnalyticsId.isEmpty()){
                // The application id must be set before sdkInitialize starts the SDK.
                FacebookSdk.setApplicationId(facebookAnalyticsId);
                FacebookSdk.sdkInitialize(context.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        // Runs once the SDK reports it is initialised, so event logging and the
                        // tracker id are set only after that.
                        FacebookSdk.setAutoLogAppEventsEnabled(true);
                        EventsTracker.getTracker().setFacebookId(facebookAnalyticsId);
                    }
                });
            }
        }

        // An opt-out only downgrades consent to non-personalized. Opting back in does not change
        // the status here.
        if (!AppPreferences.getValue(Constants.PRIVACY_ADVERTISING, true)){
            ConsentInformation.getInstance(context)
                    .setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }

        NotificationManager.init(context.getApplicationContext());
        NotificationManager.toggleNotifications(enable_notifications);
    }
}
