/*
 * Customises how the notification SDK displays each incoming push: every push is shown with an
 * accent color set through a builder extender, and its Android notification id is logged.
 */
package dalnolio.dalnolio.com.onesignal;

import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

public class NotificationExtenderBareBonesExample extends NotificationExtenderService {

   @Override
   protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
      OverrideSettings overrideSettings = new OverrideSettings();
      overrideSettings.extender = new NotificationCompat.Extender() {
         @Override
         public NotificationCompat.Builder extend(NotificationCompat.Builder mutableNotification) {
            // The hex digits are parsed in base 16; the value fits in 24 bits, so the resulting
            // color int has an alpha byte of zero.
            return mutableNotification.setColor(new BigInteger("c82254", 16).intValue());
         }
      };

      // Display the notification with the overridden settings and log the resulting id
      Log.d("OneSignalExample", "Notification displayed with id: " + displayNotification(overrideSettings).androidNotificationId);
      return true;
   }
}
