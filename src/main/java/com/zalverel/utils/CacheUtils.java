package com.zalverel.utils;

import com.zalverel.application.AppPreferences;

/**
 * Update times of cached data, kept in AppPreferences. getSettings stores the config's under
 * "settings_update_time".
 */
public class CacheUtils {

    /**
     * Resets the update time under key, so the data counts as never loaded.
     */
    public static void closeCache(String key) {
        AppPreferences.putValue(key, 0L);
    }

    public static boolean isSettingPreviouslyLoaded() {
        return AppPreferences.getValue("settings_update_time", 0L) > 0;
    }
}
