/*
 * Tests the category page for electronics. A single search request with filters and facets
 * produces a vertical layout of headings and horizontal lists: sub-categories, then top brands,
 * then a heading and a product row for each sub-category. Tapping a sub-category, brand or product
 * starts the listing or compare screen, with extras built from the tapped item and the page's
 * category.
 */
package dalnolio.dalnolio.com.deals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.CompareSingleActivity;
import dalnolio.dalnolio.com.activities.ListingActivity;
import dalnolio.dalnolio.com.activities.MainCategoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainCategoryFragmentTest extends AppTestBase {

    /**
     * Reads a text view inside the item at an adapter position; findViewHolderForAdapterPosition
     * returns null for an item that is not laid out, so only visible positions can be read.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSubCategoriesBrandsAndProductRowsOfTheCategoryAndOpensThem() throws Exception {
        final MainCategoryActivity activity = Robolectric.buildActivity(MainCategoryActivity.class,
                new Intent(app, MainCategoryActivity.class).putExtra("Category", "electronics")).setup().get();
        // The slug electronics is shown as the title Electronics.
        assertEquals("Electronics", activity.getTitle().toString());
        final LinearLayout page = (LinearLayout) activity.findViewById(R.id.categoryLayout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The 12 children are a heading and a list each for categories and brands, plus a
                // heading and a row for each of the four sub-categories.
                return page.getChildCount() == 12;
            }
        });
        JSONObject search = server.lastRequest("POST", "/search/query").json();
        // Only in-stock products are searched, and the sub_category and brand_slug facets supply
        // the two top lists.
        assertEquals("category_slug:electronics AND instock:1", search.getString("filters"));
        assertEquals("[\"sub_category\",\"brand_slug\"]", search.getJSONArray("disjunctiveFacets").toString());

        assertEquals("Categories", ((TextView) page.getChildAt(0)).getText().toString());
        RecyclerView subCategories = (RecyclerView) page.getChildAt(1);
        assertEquals(4, subCategories.getAdapter().getItemCount());
        assertEquals("Mobiles", text(subCategories, 0, R.id.categoryText));
        assertEquals("Top Brands", ((TextView) page.getChildAt(2)).getText().toString());
        RecyclerView brands = (RecyclerView) page.getChildAt(3);
        assertEquals(9, brands.getAdapter().getItemCount());
        assertEquals("Samsung", text(brands, 0, R.id.brandName));
        assertEquals("Mobiles", ((TextView) page.getChildAt(4)).getText().toString());
        RecyclerView mobiles = (RecyclerView) page.getChildAt(5);
        assertEquals(9, mobiles.getAdapter().getItemCount());
        assertEquals("Headphones", ((TextView) page.getChildAt(6)).getText().toString());

        subCategories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent listing = nextStarted();
        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("Mobiles", listing.getStringExtra("ActivityTitle"));
        // The started intent is built into a real listing to show that nine items load for
        // Mobiles.
        final ListingActivity mobileListing = Robolectric.buildActivity(ListingActivity.class, listing).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) mobileListing.findViewById(R.id.recyclerviewComponent);
                return list.getAdapter().getItemCount() == 9;
            }
        });

        brands.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent brandListing = nextStarted();
        assertEquals(ListingActivity.class.getName(), brandListing.getComponent().getClassName());
        // The brand query joins the page's category and the brand's slug with AND, and isBrand
        // marks it as a brand listing.
        assertEquals("category_slug:electronics AND brand_slug:samsung", brandListing.getStringExtra("listingQuery"));
        assertEquals("Samsung", brandListing.getStringExtra("ActivityTitle"));
        assertTrue(brandListing.getBooleanExtra("isBrand", false));

        mobiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent product = nextStarted();
        assertEquals(CompareSingleActivity.class.getName(), product.getComponent().getClassName());
        // A product tap passes its slug and its display label to the compare screen.
        assertEquals("samsung-galaxy-m31-ocean-blue-6gb-ram-128gb-storage", product.getStringExtra("TitleSlug"));
        assertEquals("Samsung Galaxy M31 (ocean Blue, 6gb Ram, 128gb Storage)", product.getStringExtra("Label"));
    }
}
