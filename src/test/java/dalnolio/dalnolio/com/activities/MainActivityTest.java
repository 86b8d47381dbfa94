/*
 * Robolectric tests for the home screen, whose sections are filled from the test server's home
 * feed. launchWithFeed builds the activity and waits for the store logo list to gain children
 * before the test looks at or taps anything. collectTexts flattens the text of a view tree for
 * content checks. Taps on banners and list items are verified through the intent they start and
 * its extras. A stopped server is used to check the failure toast.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /** Opens the home screen and waits until the feed's last section, the store logos, is shown. */
    private MainActivity launchWithFeed() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView stores = (RecyclerView) activity.findViewById(R.id.storesRecyclerView);
        // A RecyclerView only has child views once the feed reply has been bound to it, so a
        // non-zero child count marks that the data has arrived.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stores.getChildCount() > 0;
            }
        });
        return activity;
    }

    /**
     * Walks the tree depth first and adds the text of each TextView, Button subclasses included,
     * in child order. Views that are neither a TextView nor a ViewGroup are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void homeFeedIsShownAndABannerOpensItsTarget() throws Exception {
        // This test signs in before opening the feed, while the other feed tests run signed out.
        signIn("asha@example.com", "asha1234");
        MainActivity activity = launchWithFeed();
        assertNotNull(server.lastRequest("GET", "/homeFeed"));

        ViewPager banners = (ViewPager) activity.findViewById(R.id.bannerPager);
        // The feed's five banners give the pager five pages and the indicator row one child each.
        assertEquals(5, banners.getAdapter().getCount());
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.pageIndicators)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.smallBanner).getVisibility());
        List<String> texts = new ArrayList<>();
        // Texts are gathered from the pager's parent, so the neighbouring sections' category,
        // product, price and store labels are searched together with the banners.
        collectTexts((View) banners.getParent(), texts);
        for (String shown : new String[]{"Food & Grocery", "Personal & Health Care", "Top Mobiles", "Laptops & TVs",
                "Apple Iphone 11 (black, 64gb)", "53,999", "MegaMart", "GadgetZone"}) {
            // The failure message lists everything collected, so a missing label shows what was on
            // screen instead.
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }

        // the carousel moves on by itself every 4 s, so the first page is brought back before the tap
        banners.setCurrentItem(0, false);
        // Idling lets the page jump be laid out before child positions are compared.
        shadowOf(Looper.getMainLooper()).idle();
        View firstPage = null;
        // The child whose left edge equals the pager's scroll offset is the page on screen. With
        // item 0 selected, that is the first banner.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                firstPage = banners.getChildAt(i);
            }
        }
        // The first banner opens the deal screen, with the banner's slug and title passed as
        // extras.
        firstPage.performClick();
        Intent next = nextStarted();
        assertEquals(DealsSingleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gadgetzone-power-bank-deal", next.getStringExtra("TitleSlug"));
        assertEquals("Electronics Sale", next.getStringExtra("Title"));
    }

    @Test
    public void feedTapsOpenTheirScreens() throws Exception {
        MainActivity activity = launchWithFeed();

        ((RecyclerView) activity.findViewById(R.id.dealCategoriesRecyclerView)).getChildAt(1).performClick();
        // The child index is the on-screen position. The second deal category is Fashion, which
        // opens a "category" listing with that name as both CategoryName and Title.
        Intent next = nextStarted();
        assertEquals(DealListingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("category", next.getStringExtra("ActivityType"));
        assertEquals("Fashion", next.getStringExtra("CategoryName"));
        assertEquals("Fashion", next.getStringExtra("Title"));

        ((RecyclerView) activity.findViewById(R.id.compareCategoriesRecyclerView)).getChildAt(2).performClick();
        // The third compare category opens the category screen with its slug "personal-health".
        next = nextStarted();
        assertEquals(MainCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("personal-health", next.getStringExtra("Category"));

        // The product rows are RecyclerViews stacked in one LinearLayout. The first product of the
        // fourth row opens the compare screen with its slug and a label that starts with the
        // product name.
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.productRowsLayout);
        ((RecyclerView) rows.getChildAt(3)).getChildAt(0).performClick();
        next = nextStarted();
        assertEquals(CompareSingleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lenovo-ideapad-slim-3-core-i3-10th-gen-4gb-1tb-hdd-15-6-inch", next.getStringExtra("TitleSlug"));
        assertTrue(next.getStringExtra("Label").startsWith("Lenovo Ideapad Slim 3"));

        ((RecyclerView) activity.findViewById(R.id.topStoresRecyclerView)).getChildAt(1).performClick();
        // A top store opens a "store" listing that takes the lowercase slug as StoreName and the
        // display name as Title.
        next = nextStarted();
        assertEquals(DealListingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("store", next.getStringExtra("ActivityType"));
        assertEquals("megamart", next.getStringExtra("StoreName"));
        assertEquals("MegaMart", next.getStringExtra("Title"));

        ((RecyclerView) activity.findViewById(R.id.storesRecyclerView)).getChildAt(3).performClick();
        // A logo in the store list opens the same kind of store listing, here for the fourth
        // store's slug.
        next = nextStarted();
        assertEquals("store", next.getStringExtra("ActivityType"));
        assertEquals("gadgetzone", next.getStringExtra("StoreName"));
    }

    @Test
    public void feedFailureSaysSo() throws Exception {
        // With the server stopped before the activity is built, the feed request fails and must
        // end in the generic error toast.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "OOPS! Something went wrong".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void searchActionOpensSearch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search action is found as a view in the activity and clicked directly.
        activity.findViewById(R.id.action_search).performClick();
        assertEquals(SearchResultsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
