package dalnolio.dalnolio.com.onesignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.onesignal.t;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import dalnolio.dalnolio.com.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationExtenderBareBonesExampleTest extends AppTestBase {

    @Test
    public void theDeclaredExtenderShowsTheNotificationInTheAppsColour() {
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName()), 0);
        assertEquals(NotificationExtenderBareBonesExample.class.getName(), services.get(0).serviceInfo.name);

        NotificationExtenderBareBonesExample service = Robolectric.setupService(NotificationExtenderBareBonesExample.class);
        assertTrue(service.a(new t()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(0xc82254, shown.get(0).color & 0xffffff);
    }
}
