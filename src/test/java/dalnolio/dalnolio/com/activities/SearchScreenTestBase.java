/*
 * Helpers shared by the search results and filter tests. They count and read the search requests
 * the test backend received, wait for a round of searches to finish or fail, and read or click
 * rows of the facet list, the value list and the price fields by their visible text. Each read or
 * click helper first drains the main looper so that the lists reflect all queued UI work. A title
 * or value that is not found fails the test, and the message lists the rows that were there.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the search, listing and filter screens share: the searches sent, the filter lists. */
abstract class SearchScreenTestBase extends AppTestBase {

    protected int searches() {
        int count = 0;
        for (BackendServer.Received r : server.requests()) {
            // Counts by path alone, whatever the method, so every search in server.requests() is
            // included.
            count += r.path.equals("/search/query") ? 1 : 0;
        }
        return count;
    }

    protected JSONObject lastSearch() {
        return server.lastRequest("POST", "/search/query").json();
    }

    /** Waits until the given number of searches went out and the screen has shown their answer. */
    protected void settle(final int searchCount) throws Exception {
        // Both parts are needed: the count is reached as soon as the request lands, before its
        // answer shows. The wait therefore also requires a dialog to exist, which is null before
        // any dialog, and to be hidden.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return searches() == searchCount && dialog != null && !dialog.isShowing();
            }
        });
    }

    /** Waits until a search that failed (the server is stopped) has closed the dialog with the error toast. */
    protected void settleFailed() throws Exception {
        // Does not count searches, so it fits both a failed first load and a failed later search.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return "OOPS! Something went wrong".equals(ShadowToast.getTextOfLatestToast()) && !dialog.isShowing();
            }
        });
    }

    protected List<String> facetRows(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.filtersRecyclerview);
        List<String> rows = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as children. Each row gives its title,
        // plus the count in brackets when the count view is visible, as in color (1).
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = (TextView) row.findViewById(R.id.selectedcount);
            rows.add(((TextView) row.findViewById(R.id.title)).getText()
                    + (count.getVisibility() == View.VISIBLE ? " (" + count.getText() + ")" : ""));
        }
        return rows;
    }

    protected void openFacet(Activity activity, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.filtersRecyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title)) {
                // Clicks the first row whose title matches exactly, then drains the looper so that
                // facet's values are listed before returning.
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no facet " + title + " in " + facetRows(activity));
    }

    protected List<String> values(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.filterSubList);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.checkBox);
            // A ticked box gets a trailing [x], as in Appliances [x].
            values.add(box.getText() + (box.isChecked() ? " [x]" : ""));
        }
        return values;
    }

    protected void toggle(Activity activity, String value) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.filterSubList);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.checkBox);
            if (box.getText().toString().equals(value)) {
                // Clicking toggles the box, so calling this twice for one value unticks it again.
                // Callers then use settle to wait for the searches this sends.
                box.performClick();
                return;
            }
        }
        fail("no value " + value + " in " + values(activity));
    }

    /**
     * Sets only the two texts; a later facet switch or apply is what passes them on.
     */
    protected void setPrices(Activity activity, String min, String max) {
        ((EditText) activity.findViewById(R.id.minValueText)).setText(min);
        ((EditText) activity.findViewById(R.id.maxValueText)).setText(max);
    }
}
