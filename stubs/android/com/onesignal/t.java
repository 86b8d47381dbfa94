// Stand-in for OneSignal's OSNotificationReceivedResult (com.onesignal.OSNotificationReceivedResult),
// the argument of NotificationExtenderService's onNotificationProcessing (k.a(t)); the app reads
// none of its members.
package com.onesignal;

public class t {
}
