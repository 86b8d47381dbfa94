/*
 * Tests SearchFilterActivity, the facet screen that refines a search. open builds it from an
 * intent, and query makes that intent with the search text under Query. Every facet change sends
 * further searches, so each test calls settle with the running total of searches and waits for the
 * dialog to close before reading lists. The SearchScreenTestBase helpers read and click facet
 * rows, values and price fields by their text. Apply and clear are checked through the intents
 * they start, and two tests stop the server to cover failed loads.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.RangeSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchFilterActivityTest extends SearchScreenTestBase {

    private SearchFilterActivity open(Intent intent) {
        return Robolectric.buildActivity(SearchFilterActivity.class, intent).setup().get();
    }

    private Intent query(String text) {
        return new Intent(app, SearchFilterActivity.class).putExtra("Query", text);
    }

    @Test
    public void showsTheFacetsAndApplyReopensTheResultsWithTheRefinementsAndPrice() throws Exception {
        SearchFilterActivity activity = open(query("men").putExtra("indexName", "dalnolioNewLow")
                .putExtra("sortText", "Price: Low to High"));
        // Opening the screen sends two searches, and each later tick adds two more, hence the
        // totals 2, 4, 6 and 8.
        settle(2);
        assertEquals(Arrays.asList("category", "price", "color", "fabric", "size"), facetRows(activity));
        assertEquals(Arrays.asList("Men Fashion"), values(activity));
        openFacet(activity, "price");
        // Min and max start at the price bounds from the facet answer, 399 and 2099 here.
        assertEquals("399", ((EditText) activity.findViewById(R.id.minValueText)).getText().toString());
        assertEquals("2099", ((EditText) activity.findViewById(R.id.maxValueText)).getText().toString());

        openFacet(activity, "color");
        // Color has seven values. Ticking one shows its count on the row as color (1), and the
        // refinement key becomes properties.color.
        assertEquals(7, ((ListView) activity.findViewById(R.id.filterSubList)).getAdapter().getCount());
        toggle(activity, "Black");
        settle(4);
        assertEquals("color (1)", facetRows(activity).get(2));
        assertEquals("{\"properties.color\":[\"Black\"]}", lastSearch().getJSONObject("refinements").toString());
        openFacet(activity, "price");
        RangeSeekBar<?> slider = (RangeSeekBar<?>) ((LinearLayout) activity.findViewById(R.id.seekbar_placeholder)).getChildAt(0);
        // Dragging from the left edge to the middle moves the lower thumb. The minimum then reads
        // the midpoint of the range: (399 + 2099) / 2 = 1249.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 10, 0));
        assertEquals("1249", ((EditText) activity.findViewById(R.id.minValueText)).getText().toString());
        // Typed prices replace the dragged value, and these typed values are what the results
        // screen receives.
        setPrices(activity, "500", "1500");
        activity.findViewById(R.id.apply).performClick();

        Intent started = nextStarted();
        assertEquals(SearchResultsActivity.class.getName(), started.getComponent().getClassName());
        // Masks the flags so that only CLEAR_TOP is checked, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("dalnolioNewLow", started.getStringExtra("indexName"));
        final SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, started).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Building the results screen sends the fifth search. That search must carry the
                // query, index, colour refinement and typed price range, and the screen shows four
                // hits.
                return searches() == 5 && results.adapter.getItemCount() == 4;
            }
        });
        JSONObject search = lastSearch();
        assertEquals("men", search.getString("query"));
        assertEquals("dalnolioNewLow", search.getString("index"));
        assertEquals("{\"properties.color\":[\"Black\"]}", search.getJSONObject("refinements").toString());
        assertEquals("[\"price>=500\",\"price<=1500\"]", search.getJSONArray("numericFilters").toString());
        // The filter label puts a comma after each chosen value, so a single value reads Black,.
        assertEquals("Black,", ((TextView) results.findViewById(R.id.filterTextView)).getText().toString());
        assertEquals("Price: Low to High", ((TextView) results.findViewById(R.id.sortByText)).getText().toString());
    }

    @Test
    public void categoryIsASingleChoice() throws Exception {
        SearchFilterActivity activity = open(query("samsung"));
        settle(2);
        toggle(activity, "Electronics");
        settle(4);
        toggle(activity, "Appliances");
        settle(6);
        // Category keeps one choice: ticking Appliances replaces Electronics in the refinement,
        // and the list leaves Electronics unticked.
        assertEquals("{\"category\":[\"Appliances\"]}", lastSearch().getJSONObject("refinements").toString());
        assertEquals(Arrays.asList("Electronics", "Appliances [x]"), values(activity));
    }

    @Test
    public void clearRestartsTheScreenWithTheQueryAndSortOrder() throws Exception {
        SearchFilterActivity activity = open(query("men").putExtra("indexName", "dalnolioNewLow")
                .putExtra("sortText", "Price: Low to High"));
        settle(2);
        toggle(activity, "Men Fashion");
        settle(4);
        // Clear restarts this same screen with exactly four extras (query, clearState true, index
        // and sort text), and the assertTrue below confirms the current screen is finishing.
        activity.findViewById(R.id.clear).performClick();
        Intent started = nextStarted();
        assertEquals(SearchFilterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("men", started.getStringExtra("Query"));
        assertEquals(true, started.getBooleanExtra("clearState", false));
        assertEquals("dalnolioNewLow", started.getStringExtra("indexName"));
        assertEquals("Price: Low to High", started.getStringExtra("sortText"));
        assertEquals(4, started.getExtras().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadClosesTheDialogWithAMessageAndClearStaysPut() throws Exception {
        // The server is stopped before opening, so the first load fails and clear then starts
        // nothing.
        server.stop();
        SearchFilterActivity activity = open(query("men"));
        settleFailed();
        activity.findViewById(R.id.clear).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedSearchAfterATickClosesTheDialogWithAMessage() throws Exception {
        SearchFilterActivity activity = open(query("men"));
        settle(2);
        server.stop();
        toggle(activity, "Men Fashion");
        settleFailed();
    }

    @Test
    public void uncheckingTheLastValueOfAFacetDropsItsRefinement() throws Exception {
        SearchFilterActivity activity = open(query("men"));
        settle(2);
        openFacet(activity, "color");
        toggle(activity, "Black");
        settle(4);
        openFacet(activity, "fabric");
        toggle(activity, "Cotton");
        settle(6);
        // Ticking Cotton a second time unticks it. With no fabric value left, that key leaves the
        // refinements rather than staying as an empty list.
        toggle(activity, "Cotton");
        settle(8);
        assertEquals("{\"properties.color\":[\"Black\"]}", lastSearch().getJSONObject("refinements").toString());
    }

    @Test
    public void aWiderPriceRangeAfterANarrowerOneTakesEffect() throws Exception {
        SearchFilterActivity activity = open(query("men"));
        settle(2);
        openFacet(activity, "price");
        // Typed prices reach a search only when another facet is opened. The wider 500–2000 range
        // must replace the earlier 1000–1500 one.
        setPrices(activity, "1000", "1500");
        openFacet(activity, "color");
        settle(4);
        openFacet(activity, "price");
        setPrices(activity, "500", "2000");
        openFacet(activity, "color");
        settle(6);
        assertEquals("[\"price>=500\",\"price<=2000\"]", lastSearch().getJSONArray("numericFilters").toString());

        openFacet(activity, "price");
        // Even a range set back to the full 399–2099 bounds is passed on apply as explicit filters
        // in priceArray.
        setPrices(activity, "399", "2099");
        activity.findViewById(R.id.apply).performClick();
        assertEquals("[\"price>=399\",\"price<=2099\"]", nextStarted().getStringExtra("priceArray"));
    }

    @Test
    public void eachFacetAnswerLeavesOneSlider() throws Exception {
        SearchFilterActivity activity = open(query("men"));
        settle(2);
        toggle(activity, "Men Fashion");
        settle(4);
        // Every facet answer refills the slider placeholder. After two answers it must still hold
        // exactly one slider.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.seekbar_placeholder)).getChildCount());
    }
}
