// Stand-in for OneSignal's OSNotificationDisplayedResult (com.onesignal.OSNotificationDisplayedResult),
// returned by NotificationExtenderService's displayNotification: a = androidNotificationId.
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int a;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.a = androidNotificationId;
    }
}
