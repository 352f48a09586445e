/*
 * Resolves the backend base URL from preferences and resources, then builds each API endpoint by
 * adding a path to getPluginsUrl(). A non-empty "appetizer_url" preference overrides everything
 * else. The ROOT_URL and PLUGIN_URL preferences count only when demo mode is allowed. The list
 * type from PostSettings chooses between "/list" and "/posts" endpoints. It also holds a
 * brightness test used to pick light or dark foregrounds.
 */
package com.zalverel.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.InterfaceSettings;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;

import zalverel.android.racingbiz.R;

public class SettingsUtils {

    public static final String ROOT_URL = "root_url";
    public static final String PLUGIN_URL = "plugin_url";

    public static boolean isInDemoModeButHasNoUrl(){
        if (AppResources.getBoolean((R.bool.demo_mode_allow))) {
            String appetizer_url = AppPreferences.getValue("appetizer_url", "");
            String root_url = AppPreferences.getValue(ROOT_URL, "");

            if ((root_url.length() == 0 ||  root_url.equals("http://")) && appetizer_url.length() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInternalBrowserDisabled(){
        return  AppResources.getBoolean(R.bool.disable_internal_browser);
    }

    public static boolean willDetectInternalLink() {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.detect_internal_link);
    }

    /**
     * Order of precedence: the appetizer preference first, then the ROOT_URL preference (only in
     * demo mode and only when non-empty), then the root_url resource.
     */
    public static String getRootUrl() {
        if (AppPreferences.getValue("appetizer_url", "").length() > 0) {
            return AppPreferences.getValue("appetizer_url", "");
        }

        String url = AppResources.getString(R.string.root_url);
        if (AppResources.getBoolean(R.bool.demo_mode_allow)) {
            String urlFromPreference = AppPreferences.getValue(ROOT_URL, "");
            if (urlFromPreference.length() > 0) {
                url = urlFromPreference;
            }
        }

        return url;
    }

    /**
     * Order of precedence: appetizer plus suffix, then the demo PLUGIN_URL preference, then the
     * resource root plus suffix, then getRootUrl() plus suffix. For a root R this gives R +
     * "/ml-api/v2".
     */
    public static String getPluginsUrl() {
        if (AppPreferences.getValue("appetizer_url", "").length() > 0) {
            return AppPreferences.getValue("appetizer_url", "") + "/ml-api/v2";
        }

        String url;
        if (AppResources.getBoolean(R.bool.demo_mode_allow)) {
            String urlFromPreference = AppPreferences.getValue(PLUGIN_URL, "");
            if (urlFromPreference.length() > 0) {
                // The preference is returned as stored, with no "/ml-api/v2" added, so it must
                // already be a full API base.
                return urlFromPreference;
            }
        }

        String plugin_url = AppResources.getString(R.string.root_url);
        if (!TextUtils.isEmpty(plugin_url)) {
            url = plugin_url + "/ml-api/v2";
        } else {
            // Reached only when the resource root is empty. getRootUrl() can then still return the
            // demo ROOT_URL preference.
            url = getRootUrl() + "/ml-api/v2";
        }

        return url;
    }

    public static String getAuthUrl() {
        return getPluginsUrl() + "/auth?action=login";
    }

    public static String getWebPostsUrl() {
        return getPluginsUrl() + "/list";
    }

    public static String getPostsUrl() {
        return getPluginsUrl() + "/posts";
    }

    public static String getFavoritesUrl() {
        // Callers append comma-free or joined ids after "post_ids=". The WEB list type uses the
        // "/list" endpoint and every other type uses "/posts".
        return getPluginsUrl() + (PostSettings.instance().getType() == ListType.WEB ? "/list?post_ids=" : "/posts?post_ids=");
    }

    public static String getFullArticleUrl() {
        return getPluginsUrl() + "/post";
    }

    public static String getCommentsUrl() {
        return getPluginsUrl() + "/comments/?post_id=";
    }

    public static String getSearchUrl() {
        return getPluginsUrl() + (PostSettings.instance().getType() == ListType.WEB ? "/list?search=" : "/posts?search=");
    }

    public static String getPageUrl() {
        return getPluginsUrl() + "/page/?page_ID=";
    }

    public static String getCategoryUrl(Integer terminId) {
        String pluginsUrl = getPluginsUrl();
        // For term 7 with a non-WEB type this gives the plugins URL +
        // "/posts?taxonomy=category&term_id=7&order=DESC&orderby=date". A null id is concatenated
        // as "null".
        return (PostSettings.instance().getType() == ListType.WEB ? pluginsUrl + "/list?taxonomy=category" : pluginsUrl + "/posts?taxonomy=category")
                + "&term_id=" + terminId + "&order=DESC&orderby=date";
    }

    public static String getConfigUrl() {
        return getPluginsUrl() + "/config" + "?app_version=2";
    }

    public static String getPluginUrl() {
        // Only the relative API path is returned, not a full URL.
        return "/ml-api/v2";
    }

    public static String getDisqusUrl(){
        return getPluginsUrl() + "/comments/disqus/?shortname=" + CommentsSettings.instance().getDisqusShortName();
    }

    public static boolean isActionBarTextDark() {
        int color = getBackgroundTextColor();
        return isColorDark(color);
    }

    // perceived brightness on a 0..255 scale
    static boolean isColorDark(int color) {
        // Weighted luma on a 0 to 255 scale. For pure red (255,0,0) the result is 255*299/1000 =
        // 76.2, which is below 125, so it counts as dark. White gives 255, which is light.
        float brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000.0f;
        return brightness < 125.0f;
    }

    public static int getBackgroundTextColor() {
        // Color.WHITE is passed as the fallback for the configured text colour string.
        return Utils.safeParseColor(InterfaceSettings.instance().getBackgroundText(), Color.WHITE);
    }
}
