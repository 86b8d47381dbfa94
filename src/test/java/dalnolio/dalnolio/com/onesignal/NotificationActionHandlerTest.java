/*
 * These tests check how pushes given to OneSignal.deliverNotification become started activities.
 * open delivers a JSON payload with an optional action id, then takes the next activity intent the
 * app started, and each test checks its component, action and extras. The payload's category picks
 * the screen, and a category the tests do not list falls back to the splash screen. The share_id
 * action turns a deal or product push into a share chooser instead.
 */
package dalnolio.dalnolio.com.onesignal;

import android.content.Intent;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.activities.CompareSingleActivity;
import dalnolio.dalnolio.com.activities.DealListingActivity;
import dalnolio.dalnolio.com.activities.DealsSingleActivity;
import dalnolio.dalnolio.com.activities.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes delivered through the OneSignal stand-in to the handlers that MunafaApplication registers. */
public class NotificationActionHandlerTest extends AppTestBase {

    private Intent open(String data, String actionId) throws Exception {
        // A null actionId stands for a plain tap on the notification, as the other calls pass a
        // button id here.
        OneSignal.deliverNotification(new JSONObject(data), actionId);
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // call gives the next started intent. It gives null if the handler started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationOpensTheScreenItsCategoryNames() throws Exception {
        // org.json's parser accepts unquoted keys and single-quoted values. The expected Title is
        // storeName with each word capitalised: "mega mart" becomes "Mega Mart".
        Intent store = open("{category:DEALLISTING, activityType:store, storeName:'mega mart'}", null);
        assertEquals(DealListingActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("store", store.getStringExtra("ActivityType"));
        assertEquals("mega mart", store.getStringExtra("StoreName"));
        assertEquals("Mega Mart", store.getStringExtra("Title"));

        // An action id other than share_id still opens the listing screen, with the category name
        // passed through.
        Intent category = open("{category:DEALLISTING, activityType:category, categoryName:travel}", "view_id");
        assertEquals("travel", category.getStringExtra("CategoryName"));
        // For activityType all, the title is fixed to "All Deals" and no name is needed.
        assertEquals("All Deals", open("{category:DEALLISTING, activityType:all}", null).getStringExtra("Title"));

        Intent deal = open("{category:DEALSINGLE, titleSlug:flat-50, label:'Flat 50'}", null);
        assertEquals(DealsSingleActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals("flat-50", deal.getStringExtra("TitleSlug"));
        assertEquals("Flat 50", deal.getStringExtra("Title"));

        Intent product = open("{category:COMPARESINGLE, titleSlug:phone-x, label:'Phone X'}", null);
        assertEquals(CompareSingleActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("phone-x", product.getStringExtra("TitleSlug"));
        assertEquals("Phone X", product.getStringExtra("Label"));

        // NEWS matches none of the handled categories, so the splash screen is started.
        Intent other = open("{category:NEWS}", null);
        assertEquals(SplashScreenActivity.class.getName(), other.getComponent().getClassName());
    }

    @Test
    public void aDirectLinkGetsTheSignedInEmail() throws Exception {
        signIn("asha@example.com", "asha1234");
        // The {{email}} placeholder in directLink is replaced with the signed-in account's email
        // before the link is opened.
        Intent link = open("{category:'DIRECT LINK', directLink:'https://www.pricehub.example/offer?u={{email}}'}", null);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.pricehub.example/offer?u=asha@example.com", link.getDataString());
    }

    @Test
    public void updateAvailableOpensTheStorePage() throws Exception {
        Intent update = open("{category:'UPDATE AVAILABLE'}", null);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=dalnolio.dalnolio.com", update.getDataString());
    }

    @Test
    public void theShareActionSharesTheProductOrDealLink() throws Exception {
        // With share_id, a chooser is started that wraps a send intent. Its text holds the product
        // path /p/<titleSlug>/ or the deal path /deals/<titleSlug>/.
        Intent product = open("{category:COMPARESINGLE, titleSlug:phone-x}", "share_id");
        assertEquals(Intent.ACTION_CHOOSER, product.getAction());
        Intent sent = product.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/p/phone-x/"));

        Intent deal = open("{category:DEALSINGLE, titleSlug:flat-50}", "share_id");
        sent = deal.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/deals/flat-50/"));
        // Only the two choosers were started, so no screen is opened alongside a share.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aReceivedNotificationLogsItsData() throws Exception {
        OneSignal.deliverNotification(new JSONObject("{customkey:value-1}"), null);
        boolean logged = false;
        // ShadowLog keeps every android.util.Log call. The test passes if any line under the
        // OneSignalExample tag contains the pushed value.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignalExample")) {
            logged |= item.msg.contains("value-1");
        }
        assertTrue(logged);
    }

    @Test
    public void aPushWithNoDataAfterOneWithDataOpensNoScreen() throws Exception {
        // open has already taken this push's intent off the queue, so anything left afterwards
        // comes from the empty push.
        open("{category:DEALSINGLE, titleSlug:flat-50, label:'Flat 50'}", null);
        OneSignal.deliverNotification(null, null);
        // A push with no data must not reuse the previous push's data to open a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
