/*
 * Logs the extra data object of each received push at info level under a fixed tag; a push that
 * carries no extra data logs nothing.
 */
package dalnolio.dalnolio.com.onesignal;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class CustomKeyLogger implements OneSignal.NotificationReceivedHandler {
  @Override
  public void notificationReceived(OSNotification result) {
    JSONObject data = result.payload.additionalData;
    if (data != null) {
      Log.i("OneSignalExample", "customkey set with value: " + data);
    }
  }
}
