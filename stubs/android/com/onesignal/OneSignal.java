// Stand-in for OneSignal's OneSignal class. No push service is reached: startInit keeps the context
// and gives the Builder, whose setters keep the opened/received handlers and whose init registers
// them; idsAvailable answers LOCAL_USER_ID and LOCAL_REGISTRATION_ID on the main looper. deliverNotification starts the app's
// notification extender and hands the notification to the registered handlers, as a push would.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class OneSignal {

    public static final String LOCAL_USER_ID = "local-onesignal-user";
    public static final String LOCAL_REGISTRATION_ID = "local-push-registration";

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            OneSignal.openedHandler = openedHandler;
            OneSignal.receivedHandler = receivedHandler;
        }
    }

    static NotificationOpenedHandler openedHandler;
    static NotificationReceivedHandler receivedHandler;
    static Context context;

    public static Builder startInit(Context context) {
        OneSignal.context = context;
        return new Builder();
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(LOCAL_USER_ID, LOCAL_REGISTRATION_ID);
            }
        });
    }

    /**
     * Delivers a notification carrying additionalData (or none, when null): starts the app's service
     * for the action com.onesignal.NotificationExtender (a NotificationExtenderService) with additionalData, if any, in its extra
     * "additionalData",
     * then hands it to the received handler, then to the opened handler, as a tap on it (action
     * Opened) or, when actionId is not null, on its action button actionId (action ActionTaken).
     * Handlers not registered through init are skipped.
     */
    public static void deliverNotification(JSONObject additionalData, String actionId) {
        Intent extender = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        if (additionalData != null) {
            extender.putExtra("additionalData", additionalData.toString());
        }
        context.startService(extender);
        OSNotification notification = new OSNotification(new OSNotificationPayload(additionalData));
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(notification);
        }
        if (openedHandler != null) {
            OSNotificationAction action = new OSNotificationAction(actionId == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken, actionId);
            openedHandler.notificationOpened(new OSNotificationOpenResult(notification, action));
        }
    }
}
