/*
 * Tests the missing-order claim form. openForm builds ReportMissingActivity and waits until the
 * store spinner holds the user's stores, send clicks the send button and returns the newest toast,
 * and type fills one field. The first test walks the validation messages field by field, checks
 * that nothing is posted while any check fails, and checks that a failed post keeps every input.
 * The second test reaches the form from the Customer Support list and picks the date through the
 * date dialog. It then posts the claim and finds it first in a reopened list.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w411dp-h1200dp")
public class ReportMissingActivityTest extends AppTestBase {

    /** Builds the form and waits for the user's visited stores in the spinner. */
    private Activity openForm(Intent intent) throws Exception {
        final Activity form = Robolectric.buildActivity(ReportMissingActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner stores = (Spinner) form.findViewById(R.id.storeSpinner);
                // The count must be four: the placeholder at index 0 followed by three stores
                // (item 0 is No Store Selected, item 3 is Quickbuy). Waiting on the count rather
                // than on a non-null adapter makes sure the stores answer has arrived.
                return stores.getAdapter() != null && stores.getAdapter().getCount() == 4;
            }
        });
        return form;
    }

    /**
     * Returns the newest toast whatever showed it, so a click that toasts nothing would return an
     * earlier toast's text.
     */
    private static String send(Activity form) {
        form.findViewById(R.id.reportMissingSendBtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void fieldsAreCheckedInOrderBeforeAnythingIsSentAndKeptWhenTheSendFails() throws Exception {
        signIn("asha@example.com", "asha1234");
        Activity form = openForm(new Intent(app, ReportMissingActivity.class));
        Spinner stores = (Spinner) form.findViewById(R.id.storeSpinner);
        assertEquals("No Store Selected", stores.getAdapter().getItem(0));
        assertEquals("Quickbuy", stores.getAdapter().getItem(3));

        // The checks run in a fixed order: store, order name, order id, amount, then date. Filling
        // one field moves the message on to the next.
        assertEquals("Please Enter Store Name", send(form));
        stores.setSelection(3);
        assertEquals("Please Enter Order Name", send(form));
        type(form, R.id.orderName, "boAt Rockerz 450");
        assertEquals("Please Enter Order Id", send(form));
        type(form, R.id.orderId, "QB-7719001");
        assertEquals("Please Enter Order Amount", send(form));
        // An amount with three decimals is refused as it is typed, leaving the field empty, so
        // send still asks for the amount. The two-decimal value below is kept.
        type(form, R.id.orderAmount, "1299.555");
        assertEquals("", ((TextView) form.findViewById(R.id.orderAmount)).getText().toString());
        assertEquals("Please Enter Order Amount", send(form));
        type(form, R.id.orderAmount, "1299.55");
        assertEquals("Please Enter Order Date", send(form));
        // Drains queued main-thread work so that any post started by the clicks above would have
        // reached the server before the assertNull.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.lastRequest("POST", "/missingTransactions"));

        // a send that fails keeps what was typed
        type(form, R.id.orderDate, "06/09/2020");
        // Stopping the server makes the post fail, which brings up the generic error toast polled
        // for below.
        server.stop();
        send(form);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "OOPS! Something went wrong".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("QB-7719001", ((TextView) form.findViewById(R.id.orderId)).getText().toString());
        assertEquals("06/09/2020", ((TextView) form.findViewById(R.id.orderDate)).getText().toString());
        // The store choice survives as well: position 3 is the Quickbuy picked earlier.
        assertEquals(3, stores.getSelectedItemPosition());
    }

    @Test
    public void reportedClaimIsCreatedAndThenListedUnderCustomerSupport() throws Exception {
        signIn("asha@example.com", "asha1234");
        // The list's add button starts the form, and nextStarted hands that exact intent to
        // openForm.
        openList("Customer Support").findViewById(R.id.addTicket).performClick();
        Activity form = openForm(nextStarted());

        ((Spinner) form.findViewById(R.id.storeSpinner)).setSelection(2);
        type(form, R.id.orderName, "Sony WH-1000XM4");
        type(form, R.id.orderId, "MM-88200001");
        type(form, R.id.orderAmount, "24990.50");
        form.findViewById(R.id.show_calender).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June, and the field then reads
        // month/day/year: 06/09/2020.
        picker.updateDate(2020, 5, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("06/09/2020", ((TextView) form.findViewById(R.id.orderDate)).getText().toString());

        send(form);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Your Complaint Successfully Saved.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JSONObject claim = server.lastRequest("POST", "/missingTransactions/").json();
        // Joining the fields lets one assertion show every sent value. Spinner position 2 was sent
        // as Megamart, and the amount keeps its two decimals.
        assertEquals("MM-88200001 Sony WH-1000XM4 24990.50 06/09/2020 Megamart 101", claim.getString("orderID") + " "
                + claim.getString("orderName") + " " + claim.getString("orderAmount") + " " + claim.getString("orderDate")
                + " " + claim.getString("orderStore") + " " + claim.getString("user"));
        // A saved claim clears the form, the reverse of the failed send in the first test.
        assertEquals("", ((TextView) form.findViewById(R.id.orderId)).getText().toString());

        RecyclerView claims = (RecyclerView) openList("Customer Support").findViewById(R.id.recyclerView);
        View newest = claims.getChildAt(0);
        // The reopened list holds three claims. The new one is child 0, showing its store and
        // PENDING.
        assertEquals(3, claims.getAdapter().getItemCount());
        assertEquals("MM-88200001", ((TextView) newest.findViewById(R.id.orderId)).getText().toString());
        assertEquals("Megamart", ((TextView) newest.findViewById(R.id.storeName)).getText().toString());
        assertEquals("PENDING", ((TextView) newest.findViewById(R.id.approvedPendingTextView)).getText().toString());
    }
}
