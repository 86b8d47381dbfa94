/*
 * Checks the side effects of the application singleton under Robolectric: the screen views it
 * sends to analytics, the events it pushes to CleverTap, how it routes a push notification, the
 * font it puts behind the monospace typeface, and its centred-toast helper. Each assertion reads
 * only the newest entry that a library records, such as the last item of Tracker.sentHits or
 * CleverTapAPI.pushedEvents, so hits sent earlier in the run do not change the result.
 */
package dalnolio.dalnolio.com;

import android.graphics.Typeface;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import java.util.Map;

import dalnolio.dalnolio.com.activities.DealsSingleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class MunafaApplicationTest extends AppTestBase {

    @Test
    public void startSetsUpAnalyticsPushCleverTapAndTheMonospaceFont() throws Exception {
        MunafaApplication application = MunafaApplication.getInstance();
        // getInstance must return the very object the test base holds as app. If it returned
        // another instance, the hooks below would be set up on a different object.
        assertSame(app, application);

        application.sendScreenView("Home");
        // In the analytics measurement protocol, "&t" is the hit type and "&cd" is the screen
        // name.
        Map<String, String> hit = Tracker.sentHits.get(Tracker.sentHits.size() - 1);
        assertEquals("screenview", hit.get("&t"));
        assertEquals("Home", hit.get("&cd"));

        application.pushCleverTapEvent("App Opened");
        assertEquals("App Opened", CleverTapAPI.pushedEvents.get(CleverTapAPI.pushedEvents.size() - 1).get("name"));

        // A notification payload whose category is DEALSINGLE must open the single-deal screen.
        // The second argument is passed as null.
        OneSignal.deliverNotification(new JSONObject().put("category", "DEALSINGLE").put("titleSlug", "flat-50-off"), null);
        assertEquals(DealsSingleActivity.class.getName(), nextStarted().getComponent().getClassName());

        ShadowTypeface monospace = Shadow.extract(Typeface.MONOSPACE);
        assertEquals("OpenSans-Regular_0.ttf", monospace.getFontDescription().getFamilyName());
    }

    @Test
    public void aCentredToastIsShownWhereTheTextToastHasNoView() {
        MunafaApplication.showCenteredToast(app, "No Network Connection");
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
    }
}
