/*
 * Covers the price-drop alert screen that is reached from the overview of a product page. A
 * signed-in user enters a target price, the screen posts it to /priceAlerts and finishes, and the
 * new alert then shows as a pending row in TransactionsActivity under "Price Drop Alerts". A blank
 * target is refused with a field error, and no request is sent.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.deals.CompareOverviewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ComparePriceDropAlertActivityTest extends AppTestBase {

    /**
     * Product slug used by both tests. The server's data for it gives a current price of 12,999.
     */
    private static final String M21 = "samsung-galaxy-m21-midnight-blue-4gb-ram-64gb-storage";

    /** The overview's alert icon, signed in, with the product shown. */
    private Intent alertIntentFromOverview() throws Exception {
        Intent intent = new Intent(app, CompareSingleActivity.class).putExtra("TitleSlug", M21);
        CompareSingleActivity page = Robolectric.buildActivity(CompareSingleActivity.class, intent).setup().get();
        View overview = null;
        // The overview fragment is found by type. If none is present, overview stays null and the
        // next line throws.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof CompareOverviewFragment) {
                overview = f.getView();
            }
        }
        final TextView title = (TextView) overview.findViewById(R.id.title);
        // The alert icon is clicked only after the title has text, meaning the product data has
        // arrived, so the intent it starts carries the loaded product.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.length() > 0;
            }
        });
        overview.findViewById(R.id.price_drop_alert_top_layout).performClick();
        return nextStarted();
    }

    @Test
    public void aSavedAlertIsCreatedAndThenListedUnderPriceAlerts() throws Exception {
        signIn("rohan@example.com", "rohan1234");
        Intent alert = alertIntentFromOverview();
        assertEquals(ComparePriceDropAlertActivity.class.getName(), alert.getComponent().getClassName());
        final ComparePriceDropAlertActivity activity = Robolectric.buildActivity(ComparePriceDropAlertActivity.class, alert).setup().get();
        // The alert screen shows the price it receives with a thousands separator, so 12999 reads
        // "Current Price: 12,999".
        assertEquals("Current Price: 12,999", ((TextView) activity.findViewById(R.id.productPrice)).getText().toString());

        ((EditText) activity.findViewById(R.id.targetPrice)).setText("11999");
        activity.findViewById(R.id.setAlertBtn).performClick();
        // The screen finishes after the alert is saved, so waiting for isFinishing orders the
        // request check below after the post.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        JSONObject sent = server.lastRequest("POST", "/priceAlerts").json();
        assertEquals(M21, sent.getString("slug"));
        // The target goes to the server as the typed string "11999", not as a number.
        assertEquals("11999", sent.getString("targetPrice"));

        // The "Title" extra selects which list TransactionsActivity loads, here the price drop
        // alerts.
        Intent list = new Intent(app, TransactionsActivity.class).putExtra("ToolBar Title", "Price Drop Alerts").putExtra("Title", "Price Drop Alerts");
        TransactionsActivity alerts = Robolectric.buildActivity(TransactionsActivity.class, list).setup().get();
        final RecyclerView rows = (RecyclerView) alerts.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() > 0;
            }
        });
        // Exactly one alert must exist, so a duplicate post would fail this check.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Samsung Galaxy M21 (midnight Blue, 4gb Ram, 64gb Storage)", ((TextView) rows.getChildAt(0).findViewById(R.id.modelName)).getText().toString());
        assertEquals("11999", ((TextView) rows.getChildAt(0).findViewById(R.id.priceEditText)).getText().toString());
        // A newly created alert is listed with the status PENDING.
        assertEquals("PENDING", ((TextView) rows.getChildAt(0).findViewById(R.id.approvedPendingTextView)).getText().toString());
    }

    @Test
    public void anEmptyTargetPriceIsRefused() throws Exception {
        signIn("rohan@example.com", "rohan1234");
        // Builds the alert intent directly with the extras the screen reads: slug, Price as an
        // int, Title and ProductUrl.
        Intent alert = new Intent(app, ComparePriceDropAlertActivity.class).putExtra("slug", M21).putExtra("Price", 12999)
                .putExtra("Title", "Samsung Galaxy M21").putExtra("ProductUrl", "https://www.shopkart.example/p/" + M21);
        ComparePriceDropAlertActivity activity = Robolectric.buildActivity(ComparePriceDropAlertActivity.class, alert).setup().get();
        ((EditText) activity.findViewById(R.id.targetPrice)).setText("  ");
        activity.findViewById(R.id.setAlertBtn).performClick();
        assertEquals("Field Required", ((EditText) activity.findViewById(R.id.targetPrice)).getError().toString());
        // lastRequest returns null when no matching request was made, which proves the refusal
        // happens before any network call.
        assertNull(server.lastRequest("POST", "/priceAlerts"));
    }
}
