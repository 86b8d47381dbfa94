// Stand-in for OneSignal's NotificationExtenderService (com.onesignal.NotificationExtenderService):
// a(t) = onNotificationProcessing, for the app to implement; a(k.a) = displayNotification posts a
// notification shaped by the OverrideSettings' extender and returns its id; k.a = OverrideSettings
// with a = extender. v.deliverNotification starts it: its start builds the received notification (t)
// from the intent's extra "additionalData" (a null payload when the extra is missing) and calls a(t).
package com.onesignal;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class k extends Service {

    public static class a {
        public NotificationCompat.Extender a;
    }

    private static int lastNotificationId;

    protected abstract boolean a(t notification);

    protected OSNotificationDisplayedResult a(a overrideSettings) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(android.R.drawable.ic_dialog_info);
        if (overrideSettings != null && overrideSettings.a != null) {
            builder = overrideSettings.a.extend(builder);
        }
        int id = ++lastNotificationId;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        return new OSNotificationDisplayedResult(id);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String additionalData = intent.getStringExtra("additionalData");
            a(new t(additionalData == null ? null : new OSNotificationPayload(new JSONObject(additionalData))));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
