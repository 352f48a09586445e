/*
 * Keeps the user's sign-in and subscription state in app preferences and turns it into the HTTP
 * headers sent with requests. The authorization header string doubles as the signed-in flag, being
 * empty when signed out. Changing either sign-in or subscription status wipes the cached posts
 * table, so content fetched under the old state is not shown. OAuth verification and token refresh
 * go through PianoClient, and a successful verification is broadcast locally and written back into
 * the preference keys read here.
 */
package com.zalverel.tools;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalverel.application.AppPreferences;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.config.type.CommentsSystem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AuthorizeFunctions {
    public static void authorizationLogout() {
        setAuthorizationHeader("");
    }

    public static String getAuthorizationHeader() {
        return AppPreferences.getValue("header", "");
    }

    /**
     * Posts are cleared only when the signed-in state flips: an empty value while signed in, or a
     * non-empty value while signed out. Replacing one non-empty header with another keeps the
     * cache. The check must run before the new value is stored, because isAuthorized reads the
     * stored header.
     */
    public static void setAuthorizationHeader(final String ah) {
        if ((isAuthorized() && ah.isEmpty()) || (!isAuthorized() && !ah.isEmpty())) {
            DatabaseFunctions.clearPostsFromDb(BaseApplication.getContext());
        }
        AppPreferences.putValue("header", ah);
    }

    private static String getRefreshToken() {
        return AppPreferences.getValue("refresh_token", "");
    }

    public static void setRefreshToken(final String token) {
        AppPreferences.putValue("refresh_token", token);
    }

    public static boolean isTokenExpired() {
        final long current = new Date().getTime();
        // An unset expiry reads as "0", so the token counts as expired until setTokenExpireTime
        // has run once.
        final long expiresAt = Long.valueOf(AppPreferences.getValue("expires_in", "0"));
        return current > expiresAt;
    }

    public static void setTokenExpireTime(final Integer expiresIn) {
        // Stores an absolute time: current epoch milliseconds plus expiresIn seconds, e.g.
        // 1,000,000 + 3600 * 1000 = 4,600,000.
        AppPreferences.putValue("expires_in", String.valueOf(new Date().getTime() + expiresIn * 1000L));
    }

    public static void refreshToken(final PianoClient.RefreshTokenCallback callback) {
        PianoClient.instance().requestRefreshToken(getRefreshToken(), callback);
    }

    /**
     * On success the local broadcast with granted true goes out before the header, refresh token
     * and expiry are stored; on failure it carries granted false and nothing is stored.
     */
    public static void updateOAuthState(final String token) {
        PianoClient.instance().verifyUser(token, new PianoClient.VerifyCallback() {

            @Override
            public void onFailure(OAuthException e) {
                Intent intent = new Intent(Constants.UPDATED_OAUTH_STATE_INTENT);
                intent.putExtra("granted", false);
                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
            }

            @Override
            public void onSuccess(String refreshToken, Integer expiresIn) {
                Intent intent = new Intent(Constants.UPDATED_OAUTH_STATE_INTENT);
                intent.putExtra("granted", true);
                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
                setAuthorizationHeader(token);
                setRefreshToken(refreshToken);
                setTokenExpireTime(expiresIn);
            }
        });
    }

    private static String getCommentsHeaders() {
        return AppPreferences.getValue(Constants.COMMENTS_HEADER, "");
    }

    public static void setCommentsHeaders(String headers) {
        AppPreferences.putValue(Constants.COMMENTS_HEADER, headers);
    }

    public static String getPurchaseId() {
        // A non-empty stored id takes precedence over the configured in-app purchase id. The
        // configured id is returned otherwise, including after setSubscriptionStatus(false) has
        // emptied the stored one.
        String default_id = SubscriptionSettings.instance().getInAppPurchaseId();
        String id = AppPreferences.getValue(Constants.PURCHASE_ID_HEADER, "");
        if (!id.isEmpty()) {
            return id;
        }
        return default_id;
    }

    public static void setPurchaseId(String id) {
        AppPreferences.putValue(Constants.PURCHASE_ID_HEADER, id);

    }

    public static void setSubscriptionStatus(boolean status) {
        // Compared with the stored value before it is overwritten, so posts are cleared only on a
        // real change.
        if (isSubscribed() != status) {
            DatabaseFunctions.clearPostsFromDb(BaseApplication.getContext());
        }
        if (status == false) {
            setPurchaseId("");
        }
        AppPreferences.putValue("subscribed", status);
    }

    /**
     * Platform and subscription-flag headers are always present. The purchase id is added only
     * when subscribed, the auth header only when signed in, and the comments header only when
     * comments are not disabled and a value has been stored.
     */
    public static Map<String, String> getHttpHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put(Constants.PLATFORM_HEADER, "Android");

        if (isSubscribed()) {
            headers.put(Constants.PURCHASE_ID_HEADER, getPurchaseId());
        }

        headers.put(Constants.SUBSCRIBE_HEADER, String.valueOf(isSubscribed()));

        if (isAuthorized()) {
            headers.put(Constants.AUTH_HEADER, getAuthorizationHeader());
        }

        if (CommentsSettings.instance().getSystem() != CommentsSystem.DISABLED &&
                !getCommentsHeaders().isEmpty()) {
            headers.put(Constants.COMMENTS_HEADER, getCommentsHeaders());
        }

        return headers;
    }


    public static boolean isSubscribed() {
        return AppPreferences.getValue("subscribed", false);
    }

    public static boolean isAuthorized() {
        return !(getAuthorizationHeader().equals(""));
    }

}
