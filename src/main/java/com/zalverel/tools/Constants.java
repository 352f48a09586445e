/*
 * Holds string keys shared across the app: HTTP header names sent by
 * AuthorizeFunctions.getHttpHeaders, preference keys and local broadcast actions.
 * PURCHASE_ID_HEADER and COMMENTS_HEADER serve both as header names and as preference keys, so
 * changing either value also leaves any value stored under its old key unread.
 */
package com.zalverel.tools;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Constants {
    public static final String ZALVEREL_PREFERENCES = "ZalverelPreferences";

    public static final String PLATFORM_HEADER = "x-ml-platform";
    public static final String AUTH_HEADER = "x-ml-validation";
    public static final String POSTS_READ_LAST_7_DAYS_HEADER = "x-ml-posts-read-last-7-days";
    public static final String POSTS_READ_LAST_30_DAYS_HEADER = "x-ml-posts-read-last-30-days";
    public static final String POSTS_READ_LAST_1_DAY_HEADER = "x-ml-posts-read-last-1-day";
    public static final String PURCHASE_ID_HEADER = "x-ml-subscription-id";
    public static final String SUBSCRIBE_HEADER = "x-ml-is-user-subscribed";
    public static final String CONFIG = "config";
    public static final String SAVED_URL = "savedUrl";
    public static final String ARTICLE_TEXT_SIZE = "article_text_size";

    // Action strings for LocalBroadcastManager intents; senders and receivers must use the same
    // constant for delivery to match.
    public static final String UPDATED_AUTH_STATE_INTENT = "updated-auth-state";
    public static final String UPDATED_OAUTH_STATE_INTENT = "updated-oauth-state";
    public static final String UPDATED_SEARCH_QUERY_INTENT = "updated-search_query";
    public static final String UPDATED_FAVORITES_LIST_INTENT = "updated-favorites_list";
    public static final String CLICK_HOME_SCREEN_STATE_INTENT =  "click_home_screen";
    public static final String ARTICLE_LOADED_INTENT = "article-loaded";

    public static final String PRIVACY_ANALYTICS = "privacy_analytics";
    public static final String PRIVACY_CRASHLYTICS = "privacy_crashlytics";
    public static final String PRIVACY_ADVERTISING = "privacy_advertising";

    // Package-private, so only code in this package can refer to these keys.
    static final String COMMENTS_HEADER = "x-ml-commenter";
    static final String POSTS_PER_SESSION = "posts_per_session";
}
