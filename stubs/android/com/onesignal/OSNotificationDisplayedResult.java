// Stand-in for OneSignal's OSNotificationDisplayedResult, returned by NotificationExtenderService's
// displayNotification: androidNotificationId.
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int androidNotificationId;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }
}
