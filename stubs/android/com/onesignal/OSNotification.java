// Stand-in for OneSignal's OSNotification: payload.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
