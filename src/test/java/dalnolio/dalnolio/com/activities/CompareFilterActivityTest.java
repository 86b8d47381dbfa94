/*
 * Exercises the filter screen that sits over a product listing. The screen loads facets for the
 * listing query, lets the user tick facet values and enter a price range, and then either reopens
 * ListingActivity with those refinements on Apply or restarts itself with the listing's settings
 * on Clear. Helpers inherited from SearchScreenTestBase drive the screen and read the search
 * requests it has sent. In every test the argument passed to settle grows by two after each step
 * that leads to a search (2 after opening, 4 after the first tick, and so on).
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompareFilterActivityTest extends SearchScreenTestBase {

    private CompareFilterActivity open(Intent intent) {
        return Robolectric.buildActivity(CompareFilterActivity.class, intent).setup().get();
    }

    /**
     * Builds the base intent that every test starts from, holding the listing query and the raw
     * title "men fashion". Tests add toRemove, indexName, sortText or isBrand when they need them.
     */
    private Intent listing(String listingQuery) {
        return new Intent(app, CompareFilterActivity.class).putExtra("listingQuery", listingQuery)
                .putExtra("ActivityTitle", "men fashion");
    }

    @Test
    public void showsTheListingsFacetsWithoutToRemoveAndApplyReopensTheListing() throws Exception {
        // toRemove names facets that the listing hides, so "properties.fabric" must not appear as
        // a row on this screen.
        CompareFilterActivity activity = open(listing("category_slug:men-fashion")
                .putStringArrayListExtra("toRemove", new ArrayList<>(Arrays.asList("properties.fabric")))
                .putExtra("indexName", "dalnolioNewHigh").putExtra("sortText", "Price: High to Low"));
        settle(2);
        // With fabric removed and no brand flag set, the rows are price, color and size, in that
        // order.
        assertEquals(Arrays.asList("price", "color", "size"), facetRows(activity));
        // The first search appends " AND instock:1" to the listing query, so the facet counts come
        // only from items in stock.
        assertEquals("category_slug:men-fashion AND instock:1", lastSearch().getString("filters"));
        // The price boxes start at the range bounds of the listing's results, which are 399 and
        // 2099 for this data.
        assertEquals("399", ((EditText) activity.findViewById(R.id.minValueText)).getText().toString());
        assertEquals("2099", ((EditText) activity.findViewById(R.id.maxValueText)).getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.seekbar_placeholder)).getChildCount());

        openFacet(activity, "color");
        toggle(activity, "Black");
        settle(4);
        // A facet row shows how many of its values are ticked, so after Black is ticked the color
        // row (index 1) reads "color (1)".
        assertEquals("color (1)", facetRows(activity).get(1));
        openFacet(activity, "price");
        setPrices(activity, "500", "1500");
        activity.findViewById(R.id.apply).performClick();

        Intent started = nextStarted();
        assertEquals(ListingActivity.class.getName(), started.getComponent().getClassName());
        // The mask keeps just the CLEAR_TOP bit, so the check still passes if other flags are also
        // set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(Arrays.asList("properties.fabric"), started.getStringArrayListExtra("toRemove"));
        // The default of true makes this check meaningful: it passes only if isBrand is actually
        // carried as false.
        assertFalse(started.getBooleanExtra("isBrand", true));
        final ListingActivity listing = Robolectric.buildActivity(ListingActivity.class, started).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The listing counts as loaded once the total number of searches reaches five, one
                // more than the count the filter screen had reached, and its adapter holds four
                // products.
                return searches() == 5 && ((RecyclerView) listing.findViewById(R.id.recyclerviewComponent)).getAdapter().getItemCount() == 4;
            }
        });
        JSONObject search = lastSearch();
        assertEquals("category_slug:men-fashion AND instock:1", search.getString("filters"));
        assertEquals("dalnolioNewHigh", search.getString("index"));
        // Ticked values travel as refinements keyed by the full attribute name. The price range
        // travels separately as numericFilters, with one bound per entry: 500 and 1500 become
        // ["price>=500","price<=1500"].
        assertEquals("{\"properties.color\":[\"Black\"]}", search.getJSONObject("refinements").toString());
        assertEquals("[\"price>=500\",\"price<=1500\"]", search.getJSONArray("numericFilters").toString());
        // The listing title-cases the raw title that came in through ActivityTitle, so "men
        // fashion" shows as "Men Fashion".
        assertEquals("Men Fashion", listing.getTitle().toString());
        // The filter summary lists each ticked value followed by a comma, so one tick shows as
        // "Black,".
        assertEquals("Black,", ((TextView) listing.findViewById(R.id.filterTextView)).getText().toString());
    }

    @Test
    public void aBrandListingHasNoPriceFilter() throws Exception {
        // When isBrand is set, the price facet and its slider are left out entirely, and fabric
        // shows because no toRemove is passed.
        CompareFilterActivity activity = open(listing("category_slug:men-fashion AND brand_slug:levis").putExtra("isBrand", true));
        settle(2);
        assertEquals(Arrays.asList("color", "fabric", "size"), facetRows(activity));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.seekbar_placeholder)).getChildCount());
        // disjunctiveFacets holds only the non-price attributes, each with its "properties."
        // prefix.
        assertEquals("[\"properties.color\",\"properties.fabric\",\"properties.size\"]",
                lastSearch().getJSONArray("disjunctiveFacets").toString());
    }

    @Test
    public void clearRestartsTheScreenWithTheListingItsIndexAndBrand() throws Exception {
        // Clear must restart this screen and carry over the listing's settings while dropping the
        // ticked values.
        CompareFilterActivity activity = open(listing("category_slug:men-fashion")
                .putStringArrayListExtra("toRemove", new ArrayList<>(Arrays.asList("properties.fabric")))
                .putExtra("indexName", "dalnolioNewHigh").putExtra("sortText", "Price: High to Low").putExtra("isBrand", true));
        settle(2);
        openFacet(activity, "color");
        toggle(activity, "Black");
        settle(4);
        activity.findViewById(R.id.clear).performClick();
        Intent started = nextStarted();
        assertEquals(CompareFilterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("category_slug:men-fashion", started.getStringExtra("listingQuery"));
        assertEquals("men fashion", started.getStringExtra("ActivityTitle"));
        assertEquals(Arrays.asList("properties.fabric"), started.getStringArrayListExtra("toRemove"));
        assertTrue(started.getBooleanExtra("clearState", false));
        assertEquals("dalnolioNewHigh", started.getStringExtra("indexName"));
        assertEquals("Price: High to Low", started.getStringExtra("sortText"));
        assertTrue(started.getBooleanExtra("isBrand", false));
        // Seven extras are expected: listingQuery, ActivityTitle, toRemove, clearState, indexName,
        // sortText and isBrand. Any stray extra, such as a carried-over tick, changes the count.
        assertEquals(7, started.getExtras().size());
    }

    @Test
    public void aFailedLoadClosesTheDialogWithAMessageAndClearStaysPut() throws Exception {
        // Stopping the server before the screen opens makes the very first facet load fail.
        server.stop();
        CompareFilterActivity activity = open(listing("category_slug:men-fashion"));
        settleFailed();
        activity.findViewById(R.id.clear).performClick();
        // After a failed load, Clear must not start anything, so getNextStartedActivity returns
        // null.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedSearchAfterATickClosesTheDialogWithAMessage() throws Exception {
        CompareFilterActivity activity = open(listing("category_slug:men-fashion"));
        settle(2);
        // The server is stopped only after the first load succeeds, so the failure falls on the
        // search that the tick sends.
        server.stop();
        openFacet(activity, "color");
        toggle(activity, "Black");
        settleFailed();
    }

    @Test
    public void uncheckingTheLastValueOfAFacetDropsItsRefinement() throws Exception {
        CompareFilterActivity activity = open(listing("category_slug:men-fashion"));
        settle(2);
        openFacet(activity, "color");
        toggle(activity, "Black");
        settle(4);
        openFacet(activity, "fabric");
        toggle(activity, "Cotton");
        settle(6);
        // Unticking Cotton, the only ticked fabric value, must remove the fabric key from the
        // refinements entirely, leaving only color.
        toggle(activity, "Cotton");
        settle(8);
        assertEquals("{\"properties.color\":[\"Black\"]}", lastSearch().getJSONObject("refinements").toString());
    }

    @Test
    public void aWiderPriceRangeAfterANarrowerOneTakesEffect() throws Exception {
        CompareFilterActivity activity = open(listing("category_slug:men-fashion"));
        settle(2);
        // A narrow range of 1000 to 1500 goes in first. In this test the search that uses the
        // typed prices follows switching to another facet, as the settle calls show.
        setPrices(activity, "1000", "1500");
        openFacet(activity, "color");
        settle(4);
        openFacet(activity, "price");
        setPrices(activity, "500", "2000");
        openFacet(activity, "color");
        settle(6);
        // The later, wider 500 to 2000 range must replace the narrower one rather than be
        // intersected with it.
        assertEquals("[\"price>=500\",\"price<=2000\"]", lastSearch().getJSONArray("numericFilters").toString());

        openFacet(activity, "price");
        // Even when the range is set back to the listing's full bounds of 399 to 2099, Apply still
        // passes both bounds as priceArray.
        setPrices(activity, "399", "2099");
        activity.findViewById(R.id.apply).performClick();
        assertEquals("[\"price>=399\",\"price<=2099\"]", nextStarted().getStringExtra("priceArray"));
    }

    @Test
    public void eachFacetAnswerLeavesOneSlider() throws Exception {
        CompareFilterActivity activity = open(listing("category_slug:men-fashion"));
        settle(2);
        openFacet(activity, "color");
        toggle(activity, "Black");
        settle(4);
        // Each facet answer rebuilds the slider, so the placeholder holds one child after two
        // searches, not two.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.seekbar_placeholder)).getChildCount());
    }
}
