/*
 * Stand-in for the OneSignal Android SDK 3.x (com.onesignal:OneSignal), OneSignal only.
 * There is no push service here: it keeps the subscription flag, the last tags sent and the
 * opened-handler that init() registers. A test reads them with isSubscribed() and
 * getSentTags(), and delivers an opened notification to the app's handler with
 * openNotification(additionalData).
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler mOpenedHandler;

        private Builder() {
        }

        /**
         * Ignored here, like unsubscribeWhenNotificationsAreDisabled below, while the SDK applies
         * both.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mOpenedHandler = handler;
            return this;
        }

        /**
         * Only registers the handler, while the SDK's init also starts push registration.
         */
        public void init() {
            sOpenedHandler = mOpenedHandler;
        }
    }

    private static NotificationOpenedHandler sOpenedHandler;
    private static boolean sSubscribed = true;
    private static JSONObject sSentTags;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** No notification is ever shown by this stand-in, so there is none to clear. */
    public static void clearOneSignalNotifications() {
    }

    public static void setSubscription(boolean enable) {
        sSubscribed = enable;
    }

    public static void sendTags(JSONObject keyValues) {
        // Replaces the stored tags, while the SDK sends them to its server, where they merge with
        // tags sent before.
        sSentTags = keyValues;
    }

    /** For tests: the flag last given to setSubscription (true before any call). */
    public static boolean isSubscribed() {
        return sSubscribed;
    }

    /** For tests: the tags last given to sendTags, or null. */
    public static JSONObject getSentTags() {
        return sSentTags;
    }

    /**
     * For tests: the user opened a notification carrying additionalData (may be null). It goes
     * to the handler registered by init(); returns false when there is none.
     */
    public static boolean openNotification(JSONObject additionalData) {
        NotificationOpenedHandler handler = sOpenedHandler;
        if (handler == null) {
            return false;
        }
        handler.notificationOpened(new OSNotificationOpenResult(additionalData));
        return true;
    }
}
