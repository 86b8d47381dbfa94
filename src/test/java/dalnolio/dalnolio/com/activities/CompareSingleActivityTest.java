/*
 * Covers the product page and its two fragments. The overview shows the title, price, cashback and
 * main store, a list of prices at in-stock stores, description bullets, similar products, and
 * either a buy footer or an out-of-stock footer. The specifications fragment lays the product's
 * properties out as table rows. openOverview waits for both the product and the similar products
 * before a test reads any view. Store rows and the buy button open a redirect link when signed in,
 * while a price row opens sign-in when signed out. A similar product opens another product page.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.deals.CompareOverviewFragment;
import dalnolio.dalnolio.com.deals.CompareProductsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompareSingleActivityTest extends AppTestBase {

    /**
     * Slug of the main product used in most tests. Its data has three stores, one of them out of
     * stock.
     */
    private static final String M31 = "samsung-galaxy-m31-ocean-blue-6gb-ram-128gb-storage";

    /** Opens the product page and waits until its overview has the product and the similar products. */
    private View openOverview(String slug) throws Exception {
        Intent intent = new Intent(app, CompareSingleActivity.class).putExtra("TitleSlug", slug);
        final CompareSingleActivity activity = Robolectric.buildActivity(CompareSingleActivity.class, intent).setup().get();
        final View overview = fragment(activity, CompareOverviewFragment.class).getView();
        // The similar-products section counts as ready when it is hidden or when its list has at
        // least one laid-out row. Waiting on the title alone could let tests read an empty similar
        // list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) overview.findViewById(R.id.title)).length() > 0
                        && (overview.findViewById(R.id.similarProductsLayout).getVisibility() != View.VISIBLE
                        || recycler(overview, R.id.similarProductsRecyclerview).getChildCount() > 0);
            }
        });
        return overview;
    }

    /**
     * Returns the first attached fragment of the given type and throws an AssertionError naming
     * the type if there is none. This gives a clearer failure than a null pointer later.
     */
    private static Fragment fragment(CompareSingleActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView recycler(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /**
     * Reads the text of a child view. It throws if the id is missing or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewShowsTheProductItsInStockPricesCheapestFirstAndItsDescription() throws Exception {
        View overview = openOverview(M31);

        assertEquals("Samsung Galaxy M31 (ocean Blue, 6gb Ram, 128gb Storage)", text(overview, R.id.title));
        assertEquals("15,999", text(overview, R.id.price));
        assertEquals("160", text(overview, R.id.cashBack));
        assertEquals("ShopKart", text(overview, R.id.storeNameText));
        RecyclerView prices = recycler(overview, R.id.comparePriceRecyclerview);
        // Only in-stock stores get a row, so two of the three stores appear. The rows are sorted
        // cheapest first, 15,999 before 16,499.
        assertEquals(2, prices.getAdapter().getItemCount());  // QuickBuy is out of stock
        assertEquals("ShopKart", text(prices.getChildAt(0), R.id.storename));
        assertEquals("15,999", text(prices.getChildAt(0), R.id.price));
        assertEquals("MegaMart", text(prices.getChildAt(1), R.id.storename));
        assertEquals("16,499", text(prices.getChildAt(1), R.id.price));
        RecyclerView bullets = recycler(overview, R.id.productDescriptionRecyclerview);
        assertEquals(3, bullets.getAdapter().getItemCount());
        assertEquals("6.4 inch Super AMOLED display", text(bullets.getChildAt(0), R.id.description));
        // With at least one store in stock, the buy footer shows and the out-of-stock footer is
        // gone.
        assertEquals(View.VISIBLE, overview.findViewById(R.id.buyNowFooterLayout).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.outOfStockLayout).getVisibility());
        // The similar products are looked up in the product's category, with the slug quoted and
        // only in-stock items included.
        assertEquals("category_slug:\"electronics\" AND instock:1", server.lastRequest("POST", "/search/query").json().getString("filters"));
    }

    @Test
    public void aPriceRowOpensSignInWhenSignedOutAndTheRedirectOnceSignedIn() throws Exception {
        View overview = openOverview(M31);
        // Row 1 is clicked while signed out, so it must start LoginActivity rather than open the
        // store.
        recycler(overview, R.id.comparePriceRecyclerview).getChildAt(1).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn("asha@example.com", "asha1234");
        // The login screen reports RESULT_CANCELED, yet the session created by signIn is what
        // counts: the second tap on the same row must open the redirect.
        shadowOf((Activity) overview.getContext()).receiveResult(login, Activity.RESULT_CANCELED, null);
        recycler(overview, R.id.comparePriceRecyclerview).getChildAt(1).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void aPriceRowOpensThatStoresRedirectWhenSignedIn() throws Exception {
        signIn("asha@example.com", "asha1234");
        View overview = openOverview(M31);
        recycler(overview, R.id.comparePriceRecyclerview).getChildAt(1).performClick();
        Intent redirect = nextStarted();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals("https", redirect.getData().getScheme());
        // The redirect URL names the store, the product slug and a link to the product on that
        // store's site.
        assertEquals("www.storefront.example", redirect.getData().getHost());
        assertEquals("MegaMart", redirect.getData().getQueryParameter("store"));
        assertEquals(M31, redirect.getData().getQueryParameter("slug"));
        assertTrue(redirect.getData().getQueryParameter("link").contains("megamart.example"));
    }

    @Test
    public void everyInStockStoreOfAProductShowsAsARowThatOpensThatStore() throws Exception {
        signIn("asha@example.com", "asha1234");
        RecyclerView prices = recycler(openOverview("apple-iphone-11-black-64gb"), R.id.comparePriceRecyclerview);
        // Stores in the order the rows are expected, each of which must be in stock for this
        // product.
        String[] stores = {"MegaMart", "CityElectro", "ShopKart"};
        // getChildCount counts rows that have been laid out, so it equals three only if every row
        // is on screen.
        assertEquals(stores.length, prices.getChildCount());
        for (int i = 0; i < stores.length; i++) {
            assertEquals(stores[i], text(prices.getChildAt(i), R.id.storename));
            prices.getChildAt(i).performClick();
            // Each row must send its own store in the redirect, so a row wired to the wrong store
            // fails here.
            assertEquals(stores[i], nextStarted().getData().getQueryParameter("store"));
        }
    }

    @Test
    public void buyOpensTheRedirectToTheProductsStore() throws Exception {
        signIn("asha@example.com", "asha1234");
        View overview = openOverview(M31);
        // Buy uses the main store shown in storeNameText and that store's product link, not the
        // cheapest row.
        overview.findViewById(R.id.buyFromStoreLayout).performClick();
        Intent redirect = nextStarted();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals("ShopKart", redirect.getData().getQueryParameter("store"));
        assertEquals("https://www.shopkart.example/p/" + M31, redirect.getData().getQueryParameter("link"));
    }

    @Test
    public void aSimilarProductOpensItsOwnPage() throws Exception {
        View overview = openOverview(M31);
        RecyclerView similar = recycler(overview, R.id.similarProductsRecyclerview);
        View first = similar.getChildAt(0);
        String slug = text(first, R.id.titleslug);
        // The first similar product must be a different slug from the product being viewed.
        assertTrue(slug.length() > 0 && !slug.equals(M31));
        first.performClick();
        Intent next = nextStarted();
        assertEquals(CompareSingleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(slug, next.getStringExtra("TitleSlug"));
        // The next page receives the similar product's display name as Label, which the page uses
        // as its title, as the specifications test shows.
        assertEquals(text(first, R.id.titleName), next.getStringExtra("Label"));
    }

    @Test
    public void aProductNoStoreHasShowsTheOutOfStockFooter() throws Exception {
        // This product has no store in stock, so the whole price list is empty.
        View overview = openOverview("mi-10-twilight-grey-8gb-ram-128gb-storage");
        assertEquals(View.VISIBLE, overview.findViewById(R.id.outOfStockLayout).getVisibility());
        assertEquals(View.GONE, overview.findViewById(R.id.buyNowFooterLayout).getVisibility());
        // The price alert icon is hidden as well, so no alert can be set on a product that is out
        // of stock.
        assertEquals(View.GONE, overview.findViewById(R.id.price_drop_alert_top_layout).getVisibility());
        assertEquals(0, recycler(overview, R.id.comparePriceRecyclerview).getAdapter().getItemCount());
    }

    @Test
    public void specificationsTabListsTheProductsProperties() throws Exception {
        Intent intent = new Intent(app, CompareSingleActivity.class).putExtra("TitleSlug", M31).putExtra("Label", "Galaxy M31");
        CompareSingleActivity activity = Robolectric.buildActivity(CompareSingleActivity.class, intent).setup().get();
        // The Label extra sets the activity title straight away, before the product data arrives.
        assertEquals("Galaxy M31", activity.getTitle().toString());
        final TableLayout table = (TableLayout) fragment(activity, CompareProductsFragment.class).getView().findViewById(R.id.layout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getChildCount() > 0;
            }
        });
        // The specifications sit two tables deep: the first child of the outer layout, then that
        // table's first child, holds the spec rows. The expected four rows start with the key
        // "ram" and the value "6 GB".
        TableLayout specs = (TableLayout) ((TableLayout) table.getChildAt(0)).getChildAt(0);
        assertEquals(4, specs.getChildCount());
        TableRow ram = (TableRow) specs.getChildAt(0);
        assertEquals("ram", ((TextView) ram.getChildAt(0)).getText().toString());
        assertEquals("6 GB", ((TextView) ram.getChildAt(1)).getText().toString());
    }

    @Test
    public void anUnknownProductEndsTheWaitWithTheErrorToast() throws Exception {
        Intent intent = new Intent(app, CompareSingleActivity.class).putExtra("TitleSlug", "no-such-product");
        Robolectric.buildActivity(CompareSingleActivity.class, intent).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only when the error toast appears, so the test fails if an unknown
                // slug never produces it.
                return "OOPS! Something went wrong".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNotNull(server.lastRequest("POST", "/search/query"));
        // The product lookup filters on the quoted slug, so "no-such-product" matches nothing and
        // the error path is taken.
        assertEquals("slug:\"no-such-product\"", server.lastRequest("POST", "/search/query").json().getString("filters"));
    }
}
