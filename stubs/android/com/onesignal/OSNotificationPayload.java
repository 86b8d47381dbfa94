// Stand-in for OneSignal's OSNotificationPayload, which the app reaches only as OSNotification's
// payload: additionalData.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;

    OSNotificationPayload(JSONObject additionalData) {
        this.additionalData = additionalData;
    }
}
