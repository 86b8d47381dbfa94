/*
 * Drives ListingActivity, a product grid opened with a listingQuery filter and a title, against
 * the search backend that SearchScreenTestBase exposes through lastSearch. Tests check the search
 * parameters sent and the product and search screens opened from the grid and the menu. They also
 * check paging on scroll and the sort popup. A sort finishes the activity and relaunches it with a
 * new index and label, which a second instance must then apply.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListingActivityTest extends SearchScreenTestBase {

    private ListingActivity open(Intent intent) {
        return Robolectric.buildActivity(ListingActivity.class, intent).setup().get();
    }

    /**
     * listingQuery becomes the search filter, and the activity appends an in-stock clause. The
     * title is shown capitalised, so "personal health" becomes "Personal Health".
     */
    private Intent listing(String listingQuery, String title) {
        return new Intent(app, ListingActivity.class).putExtra("listingQuery", listingQuery).putExtra("ActivityTitle", title);
    }

    private RecyclerView grid(ListingActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerviewComponent);
    }

    /**
     * Only the adapter count is compared, so a loaded page is seen only when it changes the count.
     */
    private void waitForItems(final ListingActivity activity, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(activity).getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void showsTheListingsProductsInStockAndOpensAProductOrTheSearch() throws Exception {
        ListingActivity activity = open(listing("category_slug:personal-health", "personal health"));
        waitForItems(activity, 3);
        assertEquals("Personal Health", activity.getTitle().toString());
        // For example, "category_slug:personal-health" is sent as "category_slug:personal-health
        // AND instock:1".
        assertEquals("category_slug:personal-health AND instock:1", lastSearch().getString("filters"));
        assertEquals("dalnolioNew", lastSearch().getString("index"));
        // The toast reports the items shown out of the total hits, here 3 of 3.
        assertEquals("3 of 3", ShadowToast.getTextOfLatestToast());

        grid(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent product = nextStarted();
        assertEquals(CompareSingleActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("philips-bt3221-15-cordless-beard-trimmer-black", product.getStringExtra("TitleSlug"));
        assertEquals("Philips Bt3221/15 Cordless Beard Trimmer (black)", product.getStringExtra("Label"));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchResultsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        ListingActivity activity = open(listing("category_slug:men-fashion", "men fashion"));
        waitForItems(activity, 40);
        // Scrolling far past the end and then idling the main looper lets the scroll handling run
        // and request more. The count rises from 40 to 42, the request asks for page 1, and the
        // filter is kept.
        grid(activity).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        waitForItems(activity, 42);
        assertEquals(1, lastSearch().getInt("page"));
        assertEquals("category_slug:men-fashion AND instock:1", lastSearch().getString("filters"));
    }

    @Test
    public void aSortRelaunchesTheListingOnTheChosenIndex() throws Exception {
        ListingActivity activity = open(listing("category_slug:personal-health", "personal health"));
        waitForItems(activity, 3);
        activity.findViewById(R.id.sortBy).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.sortByHighLow).performClick();

        // Choosing a sort starts a new ListingActivity that carries indexName and sortText, and
        // finishes this one.
        Intent relaunch = nextStarted();
        assertTrue(activity.isFinishing());
        assertEquals(ListingActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("dalnolioNewHigh", relaunch.getStringExtra("indexName"));
        assertEquals("Price: High to Low", relaunch.getStringExtra("sortText"));
        // The relaunch intent is opened by hand; the new instance must search the chosen index and
        // show the sort label.
        ListingActivity sorted = open(relaunch);
        waitForItems(sorted, 3);
        assertEquals("dalnolioNewHigh", lastSearch().getString("index"));
        assertEquals("Price: High to Low", ((TextView) sorted.findViewById(R.id.sortByText)).getText().toString());
        // With the high-to-low index, the first row shows a price of 2,199.
        assertEquals("2,199", ((TextView) grid(sorted).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txtViewPrice)).getText().toString());
    }
}
