/*
 * Stand-in for the OneSignal Android SDK 3.x (com.onesignal:OneSignal), OSNotificationOpenResult
 * only: an opened notification, as JSON {"notification":{"payload":{"additionalData":{...}}}}.
 */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationOpenResult {

    private final JSONObject mAdditionalData;

    OSNotificationOpenResult(JSONObject additionalData) {
        mAdditionalData = additionalData;
    }

    /**
     * Holds only payload.additionalData, while the SDK's JSON also carries the action and other
     * notification fields.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            JSONObject payload = new JSONObject();
            if (mAdditionalData != null) {
                payload.put("additionalData", mAdditionalData);
            }
            JSONObject notification = new JSONObject();
            notification.put("payload", payload);
            json.put("notification", notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
