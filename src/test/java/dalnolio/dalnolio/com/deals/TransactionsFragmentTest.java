/*
 * Robolectric tests of the account list screens, which all run in TransactionsActivity. Each test
 * signs in through AppTestBase, opens a list by its title with openList, and reads the
 * RecyclerView back as one string per row with rows. It then compares those strings with the
 * account data the test server holds and checks which requests reached the server. One test runs
 * the whole activity lifecycle while the server is locked, so the request's failure arrives after
 * the screen is destroyed.
 */
package dalnolio.dalnolio.com.deals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.TransactionsActivity;
import dalnolio.dalnolio.com.utils.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier lets every expected row fit on screen, because a RecyclerView only has
 * children for the rows it has laid out.
 */
@Config(qualifiers = "w411dp-h1200dp")
public class TransactionsFragmentTest extends AppTestBase {

    /** Each row as the texts of the given views and its badge, "pending" or "approved". */
    private static List<String> rows(Activity activity, int... ids) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // getChildCount counts attached row views only, so any row scrolled off screen would be
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                text.append(((TextView) row.findViewById(id)).getText()).append(' ');
            }
            // The badge is identified by the drawable resource its background was inflated from,
            // which the shadow records. A background from any other source gives an id that
            // matches neither shape and ends as "none".
            int badge = shadowOf(row.findViewById(R.id.approvedPendingTextView).getBackground()).getCreatedFromResId();
            // Every appended text is followed by a space, so the label joins cleanly. For example,
            // the ids (reference, status, date, points) give "PT1002 PENDING 2020-06-20 20 " and
            // then "pending".
            rows.add(text + (badge == R.drawable.shape_pending ? "pending" : badge == R.drawable.shape_approved ? "approved" : "none"));
        }
        return rows;
    }

    @Test
    public void eachListShowsItsRowsWithStatusBadges() throws Exception {
        signIn("asha@example.com", "asha1234");
        // These are the four views read for the reward, transaction and redemption lists:
        // reference, status text, date and points.
        int[] recent = {R.id.accountReferenceId, R.id.approvedPendingTextView, R.id.approvedDate, R.id.accountMunafaPoints};

        Activity rewards = openList("All Rewards");
        assertEquals(Arrays.asList("PT1002 PENDING 2020-06-20 20 pending", "PT1001 APPROVED 2020-06-02 10 approved",
                "PT1003 APPROVED 2020-05-11 50 approved"), rows(rewards, recent));
        // The add-ticket button is hidden on this list and expected to be visible only on Customer
        // Support, which is checked below.
        assertEquals(View.GONE, rewards.findViewById(R.id.addTicket).getVisibility());

        // The last row has an empty date text, so the test expects two spaces in a row there. It
        // also expects a CANCELLED status to carry the pending shape.
        assertEquals(Arrays.asList("MM-88120455 PENDING 2020-06-08 230 pending", "SK-40021345 APPROVED 2020-05-14 1440 approved",
                "CE-10098812 CANCELLED 2020-04-27 150 pending", "GZ-50031277 PENDING  60 pending"), rows(openList("All Transactions"), recent));

        assertEquals(Arrays.asList("RD1002 PROCESSING 2020-06-15 100 pending", "RD1001 COMPLETED 2020-05-20 200 approved"),
                rows(openList("All Redemptions"), recent));

        Activity support = openList("Customer Support");
        assertEquals(Arrays.asList("QB-7712003 boAt Rockerz 450 PENDING 1299 pending", "SK-39911870 Philips Hair Dryer REJECTED 799 pending"),
                rows(support, R.id.orderId, R.id.accountReferenceId, R.id.approvedPendingTextView, R.id.accountAmount));
        assertEquals(View.VISIBLE, support.findViewById(R.id.addTicket).getVisibility());

        // Price alerts read only the price field and the status. The status HIT is the one
        // expected to get the approved shape.
        assertEquals(Arrays.asList("14999 PENDING pending", "1399 HIT approved", "45000 OUTOFSTOCK pending"),
                rows(openList("Price Alerts"), R.id.priceEditText, R.id.approvedPendingTextView));
        // lastRequest matches by path prefix. The last GET under user 101 is expected to be the
        // price-alert list, because it was opened last.
        assertEquals("/users/101/priceAlerts/", server.lastRequest("GET", "/users/101/").path);
    }

    @Test
    public void aFailedRequestAfterTheScreenIsLeftDoesNotCrash() throws Exception {
        // The saved tokens are strings the server is not expected to accept, so the list request
        // fails.
        AppHelper.saveUserData("not-a-token", "not-a-refresh-token", "101", "{}", app);
        Intent intent = new Intent(app, TransactionsActivity.class).putExtra("ToolBar Title", "All Transactions").putExtra("Title", "All Transactions");
        // The stand-in answers a request only once it has the lock, so the answer comes after the screen is gone.
        synchronized (server) {
            Robolectric.buildActivity(TransactionsActivity.class, intent).setup().pause().stop().destroy();
        }
        // The screen's progress dialog is expected to be closed once the failure is handled.
        // waitFor polls until it is, which also assumes a dialog was shown at all.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Handling the failure for a destroyed screen must not show a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anEmptyListShowsNoResultsAndARedemptionWithNoDateIsListed() throws Exception {
        // This account is expected to have no transactions and one redemption with no date. The
        // test expects its user id to be 103.
        signIn("neha@example.com", "neha1234");
        Activity activity = openList("All Transactions");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResultsFound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals("/users/103/transactions/", server.lastRequest("GET", "/users/103/").path);
        // The empty approved-date text leaves two spaces between PROCESSING and the points.
        assertEquals(Arrays.asList("RD1003 PROCESSING  40 pending"), rows(openList("All Redemptions"),
                R.id.accountReferenceId, R.id.approvedPendingTextView, R.id.approvedDate, R.id.accountMunafaPoints));
    }
}
