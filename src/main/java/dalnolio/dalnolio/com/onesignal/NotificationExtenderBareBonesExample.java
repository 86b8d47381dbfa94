package dalnolio.dalnolio.com.onesignal;

import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.k;
import com.onesignal.t;

import java.math.BigInteger;

public class NotificationExtenderBareBonesExample extends k {

   @Override
   protected boolean a(t notification) {
      k.a overrideSettings = new k.a();
      overrideSettings.a = new NotificationCompat.Extender() {
         @Override
         public NotificationCompat.Builder extend(NotificationCompat.Builder mutableNotification) {
            return mutableNotification.setColor(new BigInteger("c82254", 16).intValue());
         }
      };

      // Display the notification with the overridden settings and log the resulting id
      Log.d("OneSignalExample", "Notification displayed with id: " + a(overrideSettings).a);
      return true;
   }
}
