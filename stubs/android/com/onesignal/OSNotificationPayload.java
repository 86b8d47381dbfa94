// Stand-in for OneSignal's OSNotificationPayload (com.onesignal.OSNotificationPayload), which the app
// reaches only as OSNotification's field d: d = additionalData.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject d;

    OSNotificationPayload(JSONObject additionalData) {
        this.d = additionalData;
    }
}
