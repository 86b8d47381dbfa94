// Stand-in for OneSignal's OSNotificationReceivedResult, the argument of NotificationExtenderService's
// onNotificationProcessing: payload = the push's payload, built by the service from the start intent; the app reads none of its members.
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;

    OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
