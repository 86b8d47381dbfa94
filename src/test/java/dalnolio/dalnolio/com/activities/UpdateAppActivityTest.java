/*
 * Tests the update screen in the two modes set by the isMinorVersion extra. A minor update offers
 * Not Now, which continues to onboarding and writes launch_count 1. The forced update offers Exit,
 * and both the back key and cancel leave the app. The update button opens the market link, and
 * when that cannot be resolved but a browser handles the web store URL, the web URL is opened
 * instead.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UpdateAppActivityTest extends AppTestBase {

    @Test
    public void notNowOnAMinorUpdateRecordsTheCounterAndGoesOn() throws Exception {
        Intent minor = new Intent(app, UpdateAppActivity.class).putExtra("isMinorVersion", true);
        final UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class, minor).setup().get();
        assertEquals("Not Now", ((TextView) screen.findViewById(R.id.canceltext)).getText().toString());

        // Not Now starts onboarding; the screen's finish is polled for rather than asserted
        // straight away.
        screen.findViewById(R.id.cancelLayout).performClick();
        assertEquals(LoginMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Declining records launch_count 1 in appLaunches, the same counter the splash tests read.
        assertEquals(1, app.getSharedPreferences("appLaunches", 0).getLong("launch_count", 0));
    }

    @Test
    public void updateOpensTheStorePageWithAWebFallback() throws Exception {
        UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        screen.findViewById(R.id.updateLayout).performClick();
        // Activity checking is off at this point, so the market intent is recorded as started.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=dalnolio.dalnolio.com", market.getDataString());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=dalnolio.dalnolio.com");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // A browser is registered for the web URL and activity checking is switched on, so the
        // market link no longer resolves and the second click falls back to the web store.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.updateLayout).performClick();
        assertEquals(web, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void backOrCancelOnTheForcedUpdateLeavesTheApp() throws Exception {
        final UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        assertEquals("Exit", ((TextView) screen.findViewById(R.id.canceltext)).getText().toString());
        assertLeavesApp(screen, new Runnable() {
            @Override
            public void run() {
                screen.onBackPressed();
            }
        });

        // A fresh screen is built because the first one has already been left.
        final UpdateAppActivity again = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        assertLeavesApp(again, new Runnable() {
            @Override
            public void run() {
                again.findViewById(R.id.cancelLayout).performClick();
            }
        });
    }
}
