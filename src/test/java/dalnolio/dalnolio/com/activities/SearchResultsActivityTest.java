/*
 * Tests SearchResultsActivity, the product grid for a search. It covers the pause before a typed
 * query is searched, paging forty hits at a time while scrolling, re-searching on a sorted index,
 * the empty state, and the assistant search action. open and query build the screen, grid returns
 * its RecyclerView, and waitForItems polls the adapter count. scrollDown and sortBy act as the
 * user does, and the request checks use searches and lastSearch from SearchScreenTestBase. Several
 * tests stop the server or time replies to check that failed or late answers leave the grid alone.
 */
package dalnolio.dalnolio.com.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchResultsActivityTest extends SearchScreenTestBase {

    private SearchResultsActivity open(Intent intent) {
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    private Intent query(String text) {
        return new Intent(app, SearchResultsActivity.class).putExtra("Query", text);
    }

    private RecyclerView grid(SearchResultsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerviewComponent);
    }

    private void waitForItems(final SearchResultsActivity activity, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.adapter.getItemCount() == count;
            }
        });
    }

    /** Scrolls to the end of the grid, as a user flinging down does. */
    private void scrollDown(SearchResultsActivity activity) {
        // Scrolling far past the end reaches the bottom whatever the page length. Idling then runs
        // the scroll callbacks that ask for the next page.
        grid(activity).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sortBy(SearchResultsActivity activity, int option) {
        activity.findViewById(R.id.sortBy).performClick();
        // The sort choices live in a popup window, so the option is looked up in its content view
        // and not in the activity.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(option).performClick();
    }

    @Test
    public void typedTextSearchesAfterThePauseShowsTheGridAndATapOpensTheProduct() throws Exception {
        SearchResultsActivity activity = open(new Intent(app, SearchResultsActivity.class));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        ((TextView) searchView.findViewById(R.id.search_src_text)).setText("sam");
        // sam is replaced within 300 ms. Since only one search follows and it is for samsung, text
        // that is replaced that quickly is never searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((TextView) searchView.findViewById(R.id.search_src_text)).setText("samsung");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No search has been received yet right after the pause, so results are awaited below
        // rather than asserted at once.
        assertNull(server.lastRequest("POST", "/search/query"));

        waitForItems(activity, 6);
        assertEquals(1, searches());
        JSONObject search = lastSearch();
        assertEquals("samsung", search.getString("query"));
        assertEquals("dalnolioNew", search.getString("index"));
        // Searches go to the default index, keep only in-stock hits and ask for 40 per page.
        assertEquals("instock:1", search.getString("filters"));
        assertEquals(40, search.getInt("hitsPerPage"));
        assertEquals("4 of 6", ShadowToast.getTextOfLatestToast());

        grid(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = nextStarted();
        assertEquals(CompareSingleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("samsung-galaxy-m31-ocean-blue-6gb-ram-128gb-storage", started.getStringExtra("TitleSlug"));
        assertEquals("Samsung Galaxy M31 (ocean Blue, 6gb Ram, 128gb Storage)", started.getStringExtra("Label"));
    }

    @Test
    public void scrollingLoadsTheNextPageOfFortyUntilAShortPage() throws Exception {
        SearchResultsActivity activity = open(query("men"));
        waitForItems(activity, 40);
        assertEquals(0, lastSearch().getInt("page"));

        scrollDown(activity);
        waitForItems(activity, 42);
        assertEquals(1, lastSearch().getInt("page"));
        assertEquals("men", lastSearch().getString("query"));

        scrollDown(activity);
        scrollDown(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, searches());
    }

    @Test
    public void afterASortScrollingGoesOnLoadingPages() throws Exception {
        SearchResultsActivity activity = open(query("men"));
        waitForItems(activity, 40);
        scrollDown(activity);
        waitForItems(activity, 42);

        // A sort restarts paging at page 0 on the sorted index, dropping back to 40 items. Paging
        // then continues on that same index.
        sortBy(activity, R.id.sortByLowHigh);
        waitForItems(activity, 40);
        assertEquals("dalnolioNewLow", lastSearch().getString("index"));
        assertEquals(0, lastSearch().getInt("page"));

        scrollDown(activity);
        waitForItems(activity, 42);
        assertEquals("dalnolioNewLow", lastSearch().getString("index"));
        assertEquals(1, lastSearch().getInt("page"));
    }

    @Test
    public void aFailedLaterPageKeepsTheResultsShown() throws Exception {
        SearchResultsActivity activity = open(query("men"));
        waitForItems(activity, 40);
        server.stop();
        scrollDown(activity);
        // Polls for a full second so that the failed page request has time to come back. After
        // that, the grid and the sort/filter bar must still be visible with the first 40 items.
        final long end = System.currentTimeMillis() + 1000;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerViewVisibility).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sortFilterLayout).getVisibility());
        assertEquals(40, activity.adapter.getItemCount());
    }

    @Test
    public void aLateReplyToTheEarlierSortIsDropped() throws Exception {
        SearchResultsActivity activity = open(query("samsung"));
        waitForItems(activity, 6);
        sortBy(activity, R.id.sortByLowHigh);
        // Waits until the low-to-high search has been sent, then 300 ms more, before choosing
        // high-to-low. The grid must end in high-to-low order, first price 64,999, even if the
        // earlier reply lands last.
        while (searches() < 2) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        sortBy(activity, R.id.sortByHighLow);
        final SearchResultsActivity shown = activity;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses >= rather than ==, so a doubled list would also end the wait and then fail
                // the exact count of 6 below.
                return searches() == 3 && shown.adapter.getItemCount() >= 6;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, activity.adapter.getItemCount());
        assertEquals("64,999", ((TextView) grid(activity).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txtViewPrice)).getText().toString());
    }

    @Test
    public void noHitsShowTheEmptyStateAndBlockSortAndFilters() throws Exception {
        final SearchResultsActivity activity = open(query("zzzz"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no hits, the grid is gone and the empty message shows. Sort and filter then
                // only toast, and nothing is started.
                return searches() == 1 && activity.findViewById(R.id.recyclerViewVisibility).getVisibility() == View.GONE
                        && ((TextView) activity.findViewById(R.id.noResultsFoundText)).getText().toString().equals("No Results To Show");
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResultsFoundListing).getVisibility());
        activity.findViewById(R.id.sortBy).performClick();
        assertEquals("No Products Available", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.filter_layout).performClick();
        assertEquals("No Filters for this Query", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachSortOptionRerunsTheSearchOnItsIndex() throws Exception {
        SearchResultsActivity activity = open(query("samsung"));
        waitForItems(activity, 6);

        sortBy(activity, R.id.sortByLowHigh);
        waitForItems(activity, 6);
        assertEquals("dalnolioNewLow", lastSearch().getString("index"));
        assertEquals("samsung", lastSearch().getString("query"));
        assertEquals("Price: Low to High", ((TextView) activity.findViewById(R.id.sortByText)).getText().toString());
        // 9,990 and 64,999 are the first prices in ascending and descending order, shown with a
        // thousands comma.
        assertEquals("9,990", ((TextView) grid(activity).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txtViewPrice)).getText().toString());

        sortBy(activity, R.id.sortByHighLow);
        waitForItems(activity, 6);
        assertEquals("dalnolioNewHigh", lastSearch().getString("index"));
        assertEquals("64,999", ((TextView) grid(activity).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txtViewPrice)).getText().toString());

        sortBy(activity, R.id.sortByPopularity);
        waitForItems(activity, 6);
        assertEquals("dalnolioNew", lastSearch().getString("index"));
        assertEquals("Popularity", ((TextView) activity.findViewById(R.id.sortByText)).getText().toString());
    }

    @Test
    public void theAssistantSearchActionStartsASearch() throws Exception {
        // The assistant action carries the text in SearchManager.QUERY rather than in the Query
        // extra the other tests use.
        Intent intent = new Intent("com.google.android.gms.actions.SEARCH_ACTION").setClass(app, SearchResultsActivity.class)
                .putExtra(SearchManager.QUERY, "iphone");
        SearchResultsActivity activity = open(intent);
        waitForItems(activity, 2);
        assertEquals("iphone", lastSearch().getString("query"));
    }
}
