// Stand-in for OneSignal's OSNotification (com.onesignal.OSNotification): d = payload.
package com.onesignal;

public class o {

    public OSNotificationPayload d;

    o(OSNotificationPayload payload) {
        this.d = payload;
    }
}
