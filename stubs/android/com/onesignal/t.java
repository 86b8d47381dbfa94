// Stand-in for OneSignal's OSNotificationReceivedResult (com.onesignal.OSNotificationReceivedResult),
// the argument of NotificationExtenderService's onNotificationProcessing (k.a(t)): payload = the
// push's payload, built by k from the start intent; the app reads none of its members.
package com.onesignal;

public class t {

    public OSNotificationPayload payload;

    t(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
