// Stand-in for OneSignal's OSNotificationOpenResult (com.onesignal.OSNotificationOpenResult):
// a = notification, b = action.
package com.onesignal;

public class r {

    public o a;
    public p.Action b;

    r(o notification, p.Action action) {
        this.a = notification;
        this.b = action;
    }
}
