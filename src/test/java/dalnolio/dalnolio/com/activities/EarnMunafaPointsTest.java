/*
 * Covers EarnMunafaPoints, a screen of point-earning tasks, against the backend server. Tests
 * check the points shown for each task, the page or screen each row opens, and the claim each row
 * posts to /addPromo. They also check how done, pending and clickable states follow from the
 * user's claims. Each signed-in test signs in before building the activity, and the signed-out
 * test shows that nothing is fetched or started without a session. claim waits for the last
 * /addPromo body to carry a given campaign id, and dialogMessage reads the text of the latest
 * dialog.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;
import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.RateUsDialog;
import dalnolio.dalnolio.com.utils.SourceConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EarnMunafaPointsTest extends AppTestBase {

    @Test
    public void tasksShowTheirPointsOpenTheirPagesAndRecordTheClaims() throws Exception {
        signIn("rohan@example.com", "rohan1234");
        // The controller is kept so the test can later pause and resume this same activity
        // instance.
        ActivityController<EarnMunafaPoints> controller = Robolectric.buildActivity(EarnMunafaPoints.class).setup();
        final EarnMunafaPoints activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the transaction label is awaited. The other point labels are asserted
                // without waiting, so they must already be set once this one reads +50.
                return text(activity, R.id.transactionPoints).equals("+50");
            }
        });
        assertEquals("+10", text(activity, R.id.fbPoints));
        assertEquals("+10", text(activity, R.id.twitterPoints));
        assertEquals("+20", text(activity, R.id.reviewPoints));
        assertEquals("+100", text(activity, R.id.referPoints));
        // A fresh user starts with no task marked done.
        assertEquals(View.GONE, activity.findViewById(R.id.done1).getVisibility());

        activity.findViewById(R.id.fbLayout).performClick();
        assertEquals("https://www.facebook.com/ExampleDeals/", nextStarted().getDataString());
        // Each task row has its own campaign id: the first social row posts claim 1 and the second
        // posts claim 2.
        assertEquals("1", claim("1").getString("promotionalConfiguration"));
        activity.findViewById(R.id.twitterLayout).performClick();
        assertEquals("https://twitter.com/exampledeals", nextStarted().getDataString());
        JSONObject twitter = claim("2");
        // The claim body carries the signed-in email and starts out with status pending.
        assertEquals("rohan@example.com", twitter.getString("email"));
        assertEquals("pending", twitter.getString("status"));

        activity.findViewById(R.id.referLayout).performClick();
        assertEquals(ReferralActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.transactionsLayout).performClick();
        Intent deals = nextStarted();
        assertEquals(DealListingActivity.class.getName(), deals.getComponent().getClassName());
        assertEquals("all", deals.getStringExtra("ActivityType"));
        assertEquals("All Deals", deals.getStringExtra("Title"));
        // Tapping the transactions row also sets the static SourceConstants fields platformName
        // and utmCampaign. These stay set in the process after the screen is left.
        assertEquals("earn-points-game", SourceConstants.platformName);
        assertEquals("50-munafapoints", SourceConstants.utmCampaign);
        activity.findViewById(R.id.accountBtn).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.termsCondition).performClick();
        // Both dialogs are checked only by the start of their message text.
        assertTrue(dialogMessage().startsWith("Points for each task are credited once per account."));
        activity.findViewById(R.id.steps).performClick();
        assertTrue(dialogMessage().startsWith("1. Participate in the Game."));

        // back on the screen, the claimed tasks are marked done
        controller.pause().resume();
        // done2 is awaited because claim 2 was the last one posted. Once it shows, the row for
        // claim 1 is asserted without further waiting.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.done2).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done1).getVisibility());
        // A done row stops taking clicks.
        assertFalse(activity.findViewById(R.id.fbLayout).isClickable());
        // Task 3 was never claimed in this test, so its pending view shows and its row stays
        // clickable.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pending3).getVisibility());
        assertTrue(activity.findViewById(R.id.playstoreLayout).isClickable());
    }

    @Test
    public void anOrderMarksTheTransactionTaskDoneAndLeavesTheTasksNotDoneOpen() throws Exception {
        signIn("asha@example.com", "asha1234");
        final EarnMunafaPoints activity = Robolectric.buildActivity(EarnMunafaPoints.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until both done5 and done3 show; every other state is then asserted
                // without waiting.
                return activity.findViewById(R.id.done5).getVisibility() == View.VISIBLE
                        && activity.findViewById(R.id.done3).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done1).getVisibility());
        // All three of these rows must be unclickable for this user.
        for (int row : new int[]{R.id.fbLayout, R.id.playstoreLayout, R.id.transactionsLayout}) {
            assertFalse(activity.findViewById(row).isClickable());
        }
        // the order does not mark the Twitter task, which this user never did
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pending2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.done2).getVisibility());
        assertTrue(activity.findViewById(R.id.twitterLayout).isClickable());
        // The refer row also stays open for this user.
        assertTrue(activity.findViewById(R.id.referLayout).isClickable());
    }

    @Test
    public void aPausedCampaignDisablesTheRows() throws Exception {
        // The campaign is paused on the server before the screen loads. Every row, including steps
        // and terms, is then unclickable and the point labels stay empty.
        server.setCampaignActive("earn-points-game", false);
        signIn("rohan@example.com", "rohan1234");
        final EarnMunafaPoints activity = Robolectric.buildActivity(EarnMunafaPoints.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The description text is the wait signal for the paused state.
                return text(activity, R.id.description).startsWith("This Campaign is Paused for now.");
            }
        });
        for (int row : new int[]{R.id.fbLayout, R.id.twitterLayout, R.id.playstoreLayout, R.id.referLayout,
                R.id.transactionsLayout, R.id.steps, R.id.termsCondition}) {
            assertFalse(activity.findViewById(row).isClickable());
        }
        assertEquals("", text(activity, R.id.fbPoints));
    }

    @Test
    public void signedOutTheScreenAsksToSignIn() throws Exception {
        EarnMunafaPoints activity = Robolectric.buildActivity(EarnMunafaPoints.class).setup().get();
        // showedToast matches any toast shown so far, not only the latest one.
        assertTrue(ShadowToast.showedToast("You need to Login to access this feature"));
        activity.findViewById(R.id.fbLayout).performClick();
        activity.findViewById(R.id.accountBtn).performClick();
        // When signed out, neither click starts an activity and no promotional configuration is
        // requested.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.lastRequest("GET", "/promotionalConfiguration"));
    }

    @Test
    public void afterRatingHereTheRatePromptNoLongerComesBack() throws Exception {
        signIn("rohan@example.com", "rohan1234");
        // Seeds launch_count in the apprater preferences, so the later absence of the rate dialog
        // is tied to the dontshowagain flag and not to a low launch count.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 9).commit();
        EarnMunafaPoints activity = Robolectric.buildActivity(EarnMunafaPoints.class).setup().get();
        activity.findViewById(R.id.playstoreLayout).performClick();
        // The Play Store row opens the app's market page by package name and posts claim 3.
        assertEquals("market://details?id=dalnolio.dalnolio.com", nextStarted().getDataString());
        assertEquals("3", claim("3").getString("promotionalConfiguration"));
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));

        AppHelper.showRateDialogIfNeeded(activity);
        // A null latest dialog, or a dialog of another type, passes; only a RateUsDialog fails.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
    }

    private static String text(EarnMunafaPoints activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was dismissed or never shown.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the promo claim of this campaign id and returns its body. */
    private JSONObject claim(final String campaignId) throws Exception {
        // A one-element array lets the anonymous Callable pass the parsed body back out, since
        // captured locals must be final.
        final JSONObject[] body = new JSONObject[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BackendServer.Received post = server.lastRequest("POST", "/addPromo");
                body[0] = post == null ? null : post.json();
                // Matching on the campaign id keeps an earlier claim from satisfying the
                // condition. A missing request or body gives false.
                return body[0] != null && body[0].optString("promotionalConfiguration").equals(campaignId);
            }
        });
        return body[0];
    }
}
