/*
 * Tests the price-alert rows for a signed-in user. Editing the target price sends a PUT and locks
 * the field again, and a confirmed delete removes the row both here and at the server. The product
 * name opens the compare screen, and an out-of-stock row refuses both edit and compare. The
 * @Before step signs in and opens a fresh Price Alerts list for every test, and rows are addressed
 * by their position among the list's children.
 */
package dalnolio.dalnolio.com.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.CompareSingleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen so that all three alert rows are laid out as children of the list, which row(i)
 * relies on.
 */
@Config(qualifiers = "w411dp-h1200dp")
public class PriceDropAdapterTest extends AppTestBase {

    private RecyclerView list;

    @Before
    public void openPriceAlerts() throws Exception {
        signIn("asha@example.com", "asha1234");
        list = (RecyclerView) openList("Price Alerts").findViewById(R.id.recyclerView);
    }

    /**
     * getChildAt indexes laid-out child views, not adapter positions; the two match only while no
     * row is scrolled off.
     */
    private View row(int i) {
        return list.getChildAt(i);
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void editedTargetPriceIsSavedWithPut() throws Exception {
        row(0).findViewById(R.id.priceDropEditBtn).performClick();
        EditText price = (EditText) row(0).findViewById(R.id.priceEditText);
        assertTrue(price.isEnabled());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.priceDropSaveBtn).getVisibility());
        // The surrounding spaces are trimmed, so 13999 is what reaches the server.
        price.setText(" 13999 ");
        row(0).findViewById(R.id.priceDropSaveBtn).performClick();
        waitForToast("Details successfully edited");
        // Alert pa1 is in the first row, and the PUT goes to its own path with a trailing slash.
        assertEquals("13999", server.lastRequest("PUT", "/priceAlerts/pa1/").json().getString("targetPrice"));
        assertFalse(price.isEnabled());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.priceDropEditBtn).getVisibility());
    }

    @Test
    public void confirmedDeleteRemovesTheAlertHereAndAtTheServer() throws Exception {
        row(0).findViewById(R.id.userAccDeleteBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Deletion", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Details deleted successfully");
        // Three alerts become two in the adapter, and reopening the list from the server also
        // shows two.
        assertEquals(2, list.getAdapter().getItemCount());
        // lastRequest matches on the /priceAlerts/ prefix, and the full path shows that pa1 was
        // the one deleted.
        assertEquals("/priceAlerts/pa1/", server.lastRequest("DELETE", "/priceAlerts/").path);
        RecyclerView reopened = (RecyclerView) openList("Price Alerts").findViewById(R.id.recyclerView);
        assertEquals(2, reopened.getAdapter().getItemCount());
    }

    @Test
    public void productNameOpensCompare() throws Exception {
        row(1).findViewById(R.id.modelName).performClick();
        Intent compare = nextStarted();
        assertEquals(CompareSingleActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals("boat-rockerz-450-bluetooth-headphones-luscious-black", compare.getStringExtra("TitleSlug"));
        assertEquals("boAt Rockerz 450 Bluetooth Headphones (Luscious Black)", compare.getStringExtra("Label"));
    }

    @Test
    public void outOfStockAlertRefusesEditAndCompare() throws Exception {
        // Row 2 is out of stock, so the edit button leaves the field disabled and the save button
        // gone.
        row(2).findViewById(R.id.priceDropEditBtn).performClick();
        assertFalse(row(2).findViewById(R.id.priceEditText).isEnabled());
        assertEquals(View.GONE, row(2).findViewById(R.id.priceDropSaveBtn).getVisibility());
        row(2).findViewById(R.id.modelName).performClick();
        assertEquals("This Product is Out Of Stock", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
