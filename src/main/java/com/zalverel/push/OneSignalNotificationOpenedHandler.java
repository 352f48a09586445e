/*
 * Receives OneSignal notification-open events and stores the post id and url from the payload's
 * additional data in static fields. It reports the open to EventsTracker and passes both values to
 * every registered listener. The fields and the listener list are static, so they are shared by
 * all handler instances and keep their values until the reset methods are called.
 */
package com.zalverel.push;

import com.zalverel.tools.EventsTracker;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    public interface OpenedFromPushListener {
        void onOpenedFromPush(int postId, String postUrl);
    }

    /**
     * Static so that listeners added through NotificationManager reach whichever instance
     * OneSignal calls. Entries stay until removeListener.
     */
    private static final List<OpenedFromPushListener> listeners;

    // keys for push notification  payload data
    public static final String URL = "url";
    private static final String POST_ID = "post_id";

    // default values if post_id or url are not set in push payload
    private static int postId = -1;
    private static String postUrl;

    static {
        postIdToDefaultValue();
        postUrlToDefaultValue();
        listeners = new ArrayList<>();
    }

    /**
     * -1 marks that no notification has set a post id.
     */
    public static void postIdToDefaultValue() {
        postId = -1;
    }

    public static void postUrlToDefaultValue() {
        postUrl = null;
    }

    public static int getPostId() {
        return postId;
    }

    public static String getPostUrl() {
        return postUrl;
    }

    public OneSignalNotificationOpenedHandler(){
        super();
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult openedResult) {
        JSONObject data = openedResult.toJSONObject().optJSONObject("notification").optJSONObject("payload").optJSONObject("additionalData");
        if (data != null) {
            // optInt gives 0 when post_id is missing, so postId becomes 0. That equals
            // NOT_SET_POST_ID_VALUE and is not tracked. A negative id leaves postId unchanged.
            if (data.optInt(POST_ID) > -1) {
                postId = data.optInt(POST_ID);
                if (postId != NotificationManager.NOT_SET_POST_ID_VALUE) {
                    EventsTracker.getTracker().trackPushNotificationOpened(postId, null);
                }
            }
            // postUrl stays null when url is absent. It is tracked only when non-empty.
            postUrl = data.optString(URL, null);
            if (postUrl != null && !postUrl.isEmpty()) {
                EventsTracker.getTracker().trackPushNotificationOpened(null, postUrl);
            }
            for (OpenedFromPushListener openedFromPushListener : listeners) {
                openedFromPushListener.onOpenedFromPush(postId, postUrl);
            }
        } else {
            // Without additional data the open is tracked with no id or url. Listeners are not
            // called and the stored values stay as they were.
            EventsTracker.getTracker().trackPushNotificationOpened(null, null);
        }
    }

    public static void addListener(OpenedFromPushListener openedFromPushListener) {
        listeners.add(openedFromPushListener);
    }

    public static void removeListener(OpenedFromPushListener openedFromPushListener){
        listeners.remove(openedFromPushListener);
    }
}
