/*
 * Drives the entries of the account screen and its signed-out guard. With a user signed in, each
 * of five entries must start TransactionsActivity with its own toolbar title and a non-empty
 * "Title" extra. With no one signed in, setting up the screen must start LoginActivity and finish
 * the account screen.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountActivityTest extends AppTestBase {

    @Test
    public void eachEntryOpensItsListInTransactionsActivity() throws Exception {
        signIn("asha@example.com", "asha1234");
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // entries and titles are parallel arrays, so index i of one goes with index i of the
        // other. Reordering just one of them breaks the test.
        int[] entries = {R.id.allRewards, R.id.allTransactions, R.id.allRedemptions, R.id.customerSupport, R.id.priceAlerts};
        String[] titles = {"All Rewards", "All Transactions", "All Redemptions", "Customer Support", "Price Alerts"};
        for (int i = 0; i < entries.length; i++) {
            account.findViewById(entries[i]).performClick();
            // Each click must start exactly one activity, because nextStarted is called once per
            // entry.
            Intent started = nextStarted();
            assertEquals(TransactionsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(titles[i], started.getStringExtra("ToolBar Title"));
            // If the "Title" extra is absent, getStringExtra returns null and this line throws
            // instead of failing the assertion.
            assertFalse(started.getStringExtra("Title").isEmpty());
        }
    }

    @Test
    public void signedOutGoesToSignIn() throws Exception {
        // No signIn call comes first, so the activity sees a signed-out user while it is being set
        // up.
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(account.isFinishing());
    }
}
