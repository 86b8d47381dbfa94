/*
 * These tests deliver a push and check that the notification extender service declared in the
 * manifest receives it. They run that service once with the started intent and check that it posts
 * exactly one notification in the app's colour. When the push carries data, the matching screen is
 * started as well.
 */
package dalnolio.dalnolio.com.onesignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.activities.DealsSingleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationExtenderBareBonesExampleTest extends AppTestBase {

    @Test
    public void aPushIsShownInTheAppsColourByTheDeclaredExtenderAndOpensItsScreen() throws Exception {
        OneSignal.deliverNotification(new JSONObject("{category:DEALSINGLE, titleSlug:flat-50}"), null);
        Intent start = shadowOf(app).getNextStartedService();
        // The started intent is resolved through the package manager, which proves the manifest
        // routes it to NotificationExtenderBareBonesExample. The first match is taken.
        assertEquals(NotificationExtenderBareBonesExample.class.getName(),
                app.getPackageManager().queryIntentServices(start, 0).get(0).serviceInfo.name);

        assertShownOnceInTheAppsColour(start);
        assertEquals(DealsSingleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushWithNoDataIsShownAndOpensNoScreen() {
        OneSignal.deliverNotification(null, null);
        assertShownOnceInTheAppsColour(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertShownOnceInTheAppsColour(Intent start) {
        // The service is built with the delivered intent and given one start command, with flags 0
        // and start id 1, which is when it posts the notification.
        Robolectric.buildService(NotificationExtenderBareBonesExample.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The alpha byte is masked off, so only the red, green and blue bytes must match.
        assertEquals(0xc82254, shown.get(0).color & 0xffffff);
    }
}
