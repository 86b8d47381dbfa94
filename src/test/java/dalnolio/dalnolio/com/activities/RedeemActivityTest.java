/*
 * Robolectric tests for the redeem screen: a points balance text and a grid of redemption options,
 * both loaded from the test server. Most tests sign in, build the activity and wait until the
 * balance and all six options are shown. They then find cards by option name with row. Lifecycle
 * round trips through the ActivityController check that the balance and options are fetched again
 * or reset when the screen returns after a sign-in, a sign-out or while offline. A tap on a card
 * either toasts a reason or starts RedeemCheckout for a result, with the option's details as
 * extras.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RedeemActivityTest extends AppTestBase {

    @Test
    public void signedInShowsTheBalanceAndTheOptions() throws Exception {
        // User 101 has a balance of 1200 points.
        signIn("asha@example.com", "asha1234");
        final RedeemActivity activity = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerviewComponent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The balance and the option list arrive asynchronously, so the wait covers both
                // before any card is looked up.
                return points(activity).equals("1200") && grid.getAdapter().getItemCount() == 6;
            }
        });
        View wallet = row(grid, "Paytm Wallet");
        assertEquals("Wallet Transfer", ((TextView) wallet.findViewById(R.id.optionType)).getText().toString());
        // The options request is made without an authorization header, even though a user is
        // signed in.
        assertNull(server.lastRequest("GET", "/redemptionOptions").header("authorization"));
    }

    @Test
    public void signedOutShowsZeroAndNoOptionsUntilASignInElsewhere() throws Exception {
        ActivityController<RedeemActivity> controller = Robolectric.buildActivity(RedeemActivity.class).setup();
        final RedeemActivity activity = controller.get();
        // Idling runs any posted work, so the signed-out checks see the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", points(activity));
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerviewComponent);
        assertEquals(0, grid.getAdapter().getItemCount());
        // While signed out the screen shows 0 and an empty grid, and does not request the options
        // at all.
        assertNull(server.lastRequest("GET", "/redemptionOptions"));

        // signed in while the screen was hidden: back on it, the balance and the options load
        signIn("asha@example.com", "asha1234");
        // The full pause-stop-restart-start-resume sequence stands for leaving and coming back.
        // The load must happen on this return, not only when the screen is created.
        controller.pause().stop().restart().start().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return points(activity).equals("1200") && grid.getAdapter().getItemCount() == 6;
            }
        });
    }

    @Test
    public void openedOfflineTheScreenCanBeLeftAndReturnedTo() throws Exception {
        signIn("asha@example.com", "asha1234");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<RedeemActivity> controller = Robolectric.buildActivity(RedeemActivity.class).setup();
        // After the offline return, the latest dialog's positive button must finish the screen.
        controller.pause().stop().restart().start().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aTapChecksSignInRangeAndMinimumBeforeOpeningCheckout() throws Exception {
        // User 102 has only 80 points, which is between the recharge minimum and the wallet
        // minimum.
        signIn("rohan@example.com", "rohan1234");
        ActivityController<RedeemActivity> controller = Robolectric.buildActivity(RedeemActivity.class).setup();
        final RedeemActivity activity = controller.get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerviewComponent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return points(activity).equals("80") && grid.getAdapter().getItemCount() == 6;
            }
        });

        // Movie Tickets is not open yet. The wallet (100) and voucher (200) minimums are both
        // above the 80-point balance, so each tap only toasts and no screen starts.
        row(grid, "Movie Tickets").performClick();
        assertEquals("Coming SOON", ShadowToast.getTextOfLatestToast());
        row(grid, "Paytm Wallet").performClick();
        assertEquals("You need minimum 100 Points for Paytm Wallet", ShadowToast.getTextOfLatestToast());
        row(grid, "Shopping Voucher").performClick();
        assertEquals("You need minimum 200 Points for Shopping Voucher", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The prepaid recharge minimum of 40 is within the balance, so checkout starts for a
        // result. maxValue carries the user's 80-point balance and id carries the option id.
        row(grid, "Prepaid Mobile Recharge").performClick();
        Intent checkout = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RedeemCheckout.class.getName(), checkout.getComponent().getClassName());
        assertEquals("Mobile Recharge", checkout.getStringExtra("optionType"));
        assertEquals("Prepaid Mobile Recharge", checkout.getStringExtra("optionName"));
        assertEquals("40", checkout.getStringExtra("minValue"));
        assertEquals("80", checkout.getStringExtra("maxValue"));
        assertEquals("2", checkout.getStringExtra("id"));
        // This option has no slabs, so the extra is absent rather than an empty list.
        assertNull(checkout.getStringArrayListExtra("slabs"));

        // signed out while the screen was hidden: the balance goes back to 0 and a tap asks to sign in
        app.getSharedPreferences("UserData", 0).edit().clear().commit();
        controller.pause().stop().restart().start().resume();
        // After returning, the balance resets to 0. The cards stay listed, but a tap now asks for
        // a login and starts nothing.
        assertEquals("0", points(activity));
        row(grid, "Prepaid Mobile Recharge").performClick();
        assertEquals("Please Login to access Redeem Options", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Reads the balance exactly as displayed, so comparisons are against strings such as "1200".
     */
    static String points(RedeemActivity activity) {
        return ((TextView) activity.findViewById(R.id.availableCashBack)).getText().toString();
    }

    /** The card of the option with this name, scrolled into view. */
    static View row(RecyclerView grid, String name) {
        // Scrolls to each position in turn and idles so that its view holder is bound.
        // findViewHolderForAdapterPosition only finds laid-out holders, and the grid may not show
        // every card at once.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View card = grid.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) card.findViewById(R.id.optionName)).getText().toString().equals(name)) {
                return card;
            }
        }
        // Ends the test with an assertion failure when no card carries the name.
        throw new AssertionError("no option " + name);
    }
}
