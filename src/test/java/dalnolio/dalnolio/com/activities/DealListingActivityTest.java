/*
 * Drives DealListingActivity against the test base's backend server. It checks that each list type
 * sends its own filter to GET /deals, that rows show the returned fields, and that tapping a row
 * starts the single-deal screen. Each test uses three helpers in order: open builds the launch
 * intent, rows waits until the adapter and its first view holder exist, and text reads one field
 * from a bound row. A view holder only exists once the list has been laid out, so text must not
 * run before rows.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;

public class DealListingActivityTest extends AppTestBase {

    /**
     * Every launch carries ActivityType and Title. The extra argument is the one filter key for
     * that type, and it is skipped when null, as in the all-deals case.
     */
    private Activity open(String type, String extra, String value) {
        Intent intent = new Intent(app, DealListingActivity.class).putExtra("ActivityType", type).putExtra("Title", "Deals");
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        return Robolectric.buildActivity(DealListingActivity.class, intent).setup().get();
    }

    private RecyclerView rows(Activity activity, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.dealsRecyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are needed. The count can match before the RecyclerView lays out, and
                // findViewHolderForAdapterPosition returns null until position 0 is bound, which
                // would make text throw.
                return list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        return list;
    }

    /**
     * Assumes the row at position is bound; an unbound row gives a null holder and a
     * NullPointerException.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void storeDealsAreListedAndATapOpensTheDeal() throws Exception {
        RecyclerView list = rows(open("store", "StoreName", "shopkart"), 2);
        // The store extra must reach the server as the store query parameter.
        assertEquals("shopkart", server.lastRequest("GET", "/deals").param("store"));
        assertEquals("Flat 40% Off on Fashion", text(list, 0, R.id.titleName));
        assertEquals("Shopkart", text(list, 0, R.id.storeName));
        assertEquals("8% Munafa Points", text(list, 0, R.id.munafaPoints));

        // Position 1 is the second deal, so the slug and title in the started intent must come
        // from that row, not from the first.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = nextStarted();
        assertEquals(DealsSingleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shopkart-running-shoes-at-1499", next.getStringExtra("TitleSlug"));
        assertEquals("Running Shoes at Rs. 1,499", next.getStringExtra("Title"));
    }

    @Test
    public void eachListTypeAsksForItsOwnDeals() throws Exception {
        RecyclerView list = rows(open("category", "CategoryName", "home-and-kitchen"), 1);
        assertEquals("home-and-kitchen", server.lastRequest("GET", "/deals").param("category"));
        assertEquals("Kitchen Appliances Sale", text(list, 0, R.id.titleName));
        assertEquals("Promo Deal", text(list, 0, R.id.munafaPoints));

        // Each open builds a new activity, and each check reads the latest /deals request, so
        // every assertion applies only to the launch just before it. A banners list sends its
        // query as the tag parameter.
        rows(open("banners", "bannerQuery", "summer-sale"), 3);
        assertEquals("summer-sale", server.lastRequest("GET", "/deals").param("tag"));

        rows(open("all", null, null), 7);
        // With no extra, the request has an empty query string, so no filter parameter is sent at
        // all.
        assertEquals("", server.lastRequest("GET", "/deals").query);
    }

    @Test
    public void anEmptyListSaysSo() throws Exception {
        Activity activity = open("banners", "bannerQuery", "no-such-tag");
        final View empty = activity.findViewById(R.id.emptyText);
        // Waits for the empty-state view rather than for the list, because an empty adapter never
        // binds a holder at position 0.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No deals found", ((TextView) empty).getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.dealsRecyclerview)).getAdapter().getItemCount());
    }
}
