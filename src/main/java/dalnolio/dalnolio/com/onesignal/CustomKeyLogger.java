package dalnolio.dalnolio.com.onesignal;

import android.util.Log;

import com.onesignal.o;
import com.onesignal.v;

import org.json.JSONObject;

public class CustomKeyLogger implements v.f {
  @Override
  public void a(o result) {
    JSONObject data = result.d.d;
    if (data != null) {
      Log.i("OneSignalExample", "customkey set with value: " + data);
    }
  }
}
