// Stand-in for OneSignal's OneSignal class (com.onesignal.OneSignal). No push service is reached:
// a(Context) = startInit keeps the context and gives the Builder, whose a(...) calls keep the
// opened/received handlers and whose a() = init registers them; a(c) = idsAvailable answers
// LOCAL_USER_ID and LOCAL_REGISTRATION_ID on the main looper. deliverNotification starts the app's
// notification extender and hands the notification to the registered handlers, as a push would.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class v {

    public static final String LOCAL_USER_ID = "local-onesignal-user";
    public static final String LOCAL_REGISTRATION_ID = "local-push-registration";

    /** OSInFocusDisplayOption. */
    public enum g {
        Notification
    }

    /** NotificationOpenedHandler: a(r) = notificationOpened. */
    public interface e {
        void a(r result);
    }

    /** NotificationReceivedHandler: a(o) = notificationReceived. */
    public interface f {
        void a(o notification);
    }

    /** IdsAvailableHandler: a(userId, registrationId) = idsAvailable. */
    public interface c {
        void a(String userId, String registrationId);
    }

    /** OneSignal.Builder: a(g) = inFocusDisplaying, a(e) = setNotificationOpenedHandler,
     *  a(f) = setNotificationReceivedHandler, a() = init. */
    public static class Builder {
        private e openedHandler;
        private f receivedHandler;

        public Builder a(g option) {
            return this;
        }

        public Builder a(e handler) {
            openedHandler = handler;
            return this;
        }

        public Builder a(f handler) {
            receivedHandler = handler;
            return this;
        }

        public void a() {
            v.openedHandler = openedHandler;
            v.receivedHandler = receivedHandler;
        }
    }

    static e openedHandler;
    static f receivedHandler;
    static Context context;

    public static Builder a(Context context) {
        v.context = context;
        return new Builder();
    }

    public static void a(final c handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.a(LOCAL_USER_ID, LOCAL_REGISTRATION_ID);
            }
        });
    }

    /**
     * Delivers a notification carrying additionalData (or none, when null): starts the app's service
     * for the action com.onesignal.NotificationExtender (a k) with additionalData, if any, in its extra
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
        o notification = new o(new OSNotificationPayload(additionalData));
        if (receivedHandler != null) {
            receivedHandler.a(notification);
        }
        if (openedHandler != null) {
            p.Action action = new p.Action(actionId == null ? p.a.Opened : p.a.ActionTaken, actionId);
            openedHandler.a(new r(notification, action));
        }
    }
}
