/*
 * Connects the app to OneSignal push messaging when the manifest carries a OneSignal app id;
 * otherwise push calls do nothing. init picks the platform and stores it in a static field, which
 * toggleNotifications and updateTags check before calling OneSignal, so init should run before
 * them. Tag updates read the user's topic choices from preferences and send them to OneSignal as
 * one tag map. Opened notifications go to OneSignalNotificationOpenedHandler, whose static
 * listener list setNotificationOpenedListener adds to.
 */
package com.zalverel.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalverel.application.AppPreferences;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NotificationManager {

    /**
     * Manifest meta-data key read by the platform check.
     */
    public static final String ONE_SIGNAL_APP_ID = "onesignal_app_id";

    /**
     * OneSignalNotificationOpenedHandler treats this post id as not set and does not track it. It
     * is also what a missing post_id yields there.
     */
    public static final int NOT_SET_POST_ID_VALUE = 0;
    public static final String NOT_SET_POST_URL_VALUE = null;

    /**
     * Null until init runs. While null, every platform check fails and no OneSignal call is made.
     */
    private static NotificationPlatform currentNotificationPlatform;

    private enum NotificationPlatform {
        ONE_SIGNAL, NULL
    }

    /**
     * If the package is not found or there is no meta-data bundle, the key stays null and NULL is
     * chosen. An empty key also selects NULL.
     */
    private static NotificationPlatform determineCurrentNotificationPlatform(Context context){
        PackageManager packageManager = context.getPackageManager();
        Bundle bundle;
        String myApiKey = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bundle = applicationInfo.metaData;
            myApiKey = bundle != null ? (String) bundle.get(ONE_SIGNAL_APP_ID) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (myApiKey != null && !myApiKey.isEmpty()) {
            return NotificationPlatform.ONE_SIGNAL;
        } else {
            return NotificationPlatform.NULL;
        }
    }

    public static void init(Context context) {
        currentNotificationPlatform = determineCurrentNotificationPlatform(context);
        switch (currentNotificationPlatform) {
            case ONE_SIGNAL:
                // Shows notifications even while the app is in the foreground and drops the
                // subscription when the user disables notifications. It also registers the opened
                // handler, then removes notifications already in the tray.
                OneSignal.startInit(context)
                        .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                        .unsubscribeWhenNotificationsAreDisabled(true)
                        .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler())
                        .init();
                OneSignal.clearOneSignalNotifications();
        }
    }

    public static void setNotificationOpenedListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener openedFromPushListener) {
        OneSignalNotificationOpenedHandler.addListener(openedFromPushListener);
    }

    public static void toggleNotifications(boolean value) {
        if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {
            OneSignal.setSubscription(value);
        }
        if (value) {
            // update tags only if value is true
            updateTags();
        }
    }

    /**
     * Reads the all-topics switch and both tag sets even when no platform is active; each set is
     * empty if never saved. The tags are only sent for OneSignal.
     */
    public static void updateTags() {
        boolean allTagsOn = new MySharedPreferences(BaseApplication.getContext()).getPreferencesAll();

        // checked tags
        Set<String> checkedTags = AppPreferences.getValue("checkedTags", new HashSet<String>());

        // unchecked tags
        Set<String> uncheckedTags = AppPreferences.getValue("uncheckedTags", new HashSet<String>());

        if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {
            sendTagsToOneSignal(checkedTags, uncheckedTags, allTagsOn);
        }
    }

    /**
     * With all on, the all tag is set and checked tags are blanked, while unchecked tags are
     * ignored: checked {news} gives {all=all, news=}. Otherwise checked tags map to their own
     * name, unchecked tags to an empty string, and all is blanked. Checked {news} with unchecked
     * {sport} gives {news=news, sport=, all=}. A tag in both sets ends empty because unchecked
     * tags are written after checked ones.
     */
    private static void sendTagsToOneSignal(Set<String> checkedTags, Set<String> uncheckedTags, boolean allTagsOn) {
        Map<String, String> tags = new HashMap<>();
        if (allTagsOn) {
            toggleOneSignalAllTag(tags, true);
            toggleOneSignalTags(tags, checkedTags, false);
        } else {
            toggleOneSignalTags(tags, checkedTags, true);
            toggleOneSignalTags(tags, uncheckedTags, false);
            toggleOneSignalAllTag(tags, false);
        }
        OneSignal.sendTags(new JSONObject(tags));
    }

    private static void toggleOneSignalTags(Map<String, String> tags, Set<String> theTags, boolean value) {
        for (String tag : theTags) {
            if (value) {
                tags.put(tag, tag);
            } else {
                tags.put(tag, "");
            }
        }
    }

    private static void toggleOneSignalAllTag(Map<String, String> tags, boolean value) {
        if (value) {
            tags.put("all", "all");
        } else {
            tags.put("all", "");
        }
    }

}
