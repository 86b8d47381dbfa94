// Stand-in for OneSignal's NotificationExtenderService: onNotificationProcessing, for the app to
// implement; displayNotification posts a notification shaped by the OverrideSettings' extender and
// returns its id. OneSignal.deliverNotification starts it: its start builds the received notification
// from the intent's extra "additionalData" (a null payload when the extra is missing) and calls
// onNotificationProcessing.
package com.onesignal;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private static int lastNotificationId;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(android.R.drawable.ic_dialog_info);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        int id = ++lastNotificationId;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        return new OSNotificationDisplayedResult(id);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String additionalData = intent.getStringExtra("additionalData");
            onNotificationProcessing(new OSNotificationReceivedResult(additionalData == null ? null : new OSNotificationPayload(new JSONObject(additionalData))));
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
