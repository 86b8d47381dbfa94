/*
 * Exercises DealsSingleActivity, the page for one deal opened by its slug, against the backend
 * server. Tests cover the fetched fields, the slab and similar-deal lists, the two tabs and their
 * WebView content, and copying the coupon. They also cover the grab-offer button when signed in,
 * signed out and expired, and an unknown slug. open starts the activity with TitleSlug and Title
 * and waits until the title view has text, so each test asserts against a loaded deal. Whether a
 * test signs in before or after open decides which grab-offer state it sees.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.deals.DealSingleFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealsSingleActivityTest extends AppTestBase {

    /**
     * Slug of the deal most tests load. It is also the path segment checked on the detail request
     * and the slug expected in the redirect URL.
     */
    private static final String FASHION = "shopkart-flat-40-off-on-fashion";

    /** Opens the deal page and waits until the deal is shown. */
    private Activity open(String slug) throws Exception {
        Intent intent = new Intent(app, DealsSingleActivity.class).putExtra("TitleSlug", slug).putExtra("Title", "A deal");
        final Activity activity = Robolectric.buildActivity(DealsSingleActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty title means the deal response has not been applied yet, so non-empty
                // text is the load signal.
                return text(activity, R.id.title).length() > 0;
            }
        });
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDealWithItsSlabsSimilarDealsAndTerms() throws Exception {
        Activity activity = open(FASHION);
        // The detail request carries the slug in its path as /deals/<slug>/, including the
        // trailing slash.
        assertEquals("/deals/" + FASHION + "/", server.lastRequest("GET", "/deals/").path);
        assertEquals("Flat 40% Off on Fashion", text(activity, R.id.title));
        assertEquals("Shopkart", text(activity, R.id.targetStore));
        assertEquals("FASHION40", text(activity, R.id.couponCodeOnButton));
        assertEquals("8% Munafa Points", text(activity, R.id.expired));
        // getChildCount counts laid-out child views, not adapter items, so 2 means both slab rows
        // were bound. The similar list below is checked by adapter count instead.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.munafaSlabRecyclerview)).getChildCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.topCouponsAndDealsRecyclerview)).getAdapter().getItemCount());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());
        assertEquals("Terms & Conditions", tabs.getTabAt(1).getText().toString());
        assertEquals("<p>Get a flat 40% off on shirts, jeans and dresses.</p>",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        // The terms WebView is loaded with the asset folder as its base URL, so the font-face url
        // in the injected style points at a bundled font file. The terms HTML sits inside body.
        ShadowWebView.LoadDataWithBaseURL terms = shadowOf((WebView) activity.findViewById(R.id.terms)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", terms.baseUrl);
        // Passing terms.data as the message prints the whole loaded HTML if the check fails.
        assertTrue(terms.data, terms.data.contains("<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/OpenSans-Regular_0.ttf\")}"));
        assertTrue(terms.data.contains("<body><ul><li>Minimum order of Rs. 999.</li><li>Valid once per user.</li></ul></body>"));
    }

    @Test
    public void aDealWithNoCategoriesIsStillShown() throws Exception {
        DealsSingleActivity activity = (DealsSingleActivity) open(FASHION);
        DealSingleFragment overview = null;
        // Finds the overview fragment by type. If several match, the last one wins; if none match,
        // overview stays null and loadDeal throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DealSingleFragment) {
                overview = (DealSingleFragment) fragment;
            }
        }
        // Calls loadDeal directly with an empty categories array and no similar deals. The page
        // must still fill the title, and the store name capitalised from the store slug.
        overview.loadDeal(new JSONObject("{\"title\": \"Rs. 500 off\", \"store\": \"flyhigh\", \"categories\": []}"), new JSONArray());
        assertEquals("Rs. 500 off", text(activity, R.id.title));
        assertEquals("Flyhigh", text(activity, R.id.targetStore));
    }

    @Test
    public void copyingTheCouponPutsItOnTheClipboard() throws Exception {
        Activity activity = open(FASHION);
        // The click goes to the coupon layout, not to the code text, and that is what triggers the
        // copy.
        activity.findViewById(R.id.couponCodeLayout).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FASHION40", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Coupon Code FASHION40 Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grabOfferSignedInOpensTheStoreRedirect() throws Exception {
        // The returned session supplies the refresh token expected in the redirect URL.
        JSONObject session = signIn("asha@example.com", "asha1234");
        Activity activity = open(FASHION);
        activity.findViewById(R.id.grabOffer).performClick();
        Intent next = nextStarted();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        String url = next.getData().toString();
        // Only a prefix and one fragment of the URL are checked, so the encoded link value and any
        // trailing parameters can vary without failing the test.
        assertTrue(url, url.startsWith("https://www.storefront.example/redirect/?store=shopkart&refreshToken="
                + session.getString("refreshToken") + "&link="));
        assertTrue(url, url.contains("&location=dealsingle&slug=" + FASHION + "&platform=android&category=fashion&"));
    }

    @Test
    public void grabOfferSignedOutOpensSignInAndRedirectsOnceSignedIn() throws Exception {
        Activity activity = open(FASHION);
        activity.findViewById(R.id.grabOffer).performClick();
        // When signed out, the click starts LoginActivity instead of a VIEW intent.
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn("asha@example.com", "asha1234");
        // The result comes back as cancelled with no data. The second click therefore shows that
        // the button reads the signed-in state afresh, without relying on the login result.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.grabOffer).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void anExpiredDealSaysSoAndDoesNotRedirect() throws Exception {
        signIn("asha@example.com", "asha1234");
        Activity activity = open("flyhigh-winter-hotel-sale");
        assertEquals("Deal Expired", text(activity, R.id.couponCodeOnButton));
        activity.findViewById(R.id.grabOffer).performClick();
        assertEquals("This Deal has expired", ShadowToast.getTextOfLatestToast());
        // No activity of any kind is started for an expired deal.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSimilarDealOpensItsOwnPage() throws Exception {
        Activity activity = open(FASHION);
        final RecyclerView similar = (RecyclerView) activity.findViewById(R.id.topCouponsAndDealsRecyclerview);
        // open only waits for the title, so the first similar row is awaited separately before it
        // is clicked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return similar.findViewHolderForAdapterPosition(0) != null;
            }
        });
        similar.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = nextStarted();
        assertEquals(DealsSingleActivity.class.getName(), next.getComponent().getClassName());
        // Read as CharSequence, which returns the value whether it was put as a String or as
        // another CharSequence.
        assertEquals("shopkart-running-shoes-at-1499", next.getCharSequenceExtra("TitleSlug").toString());
        assertEquals("Running Shoes at Rs. 1,499", next.getCharSequenceExtra("Title").toString());
    }

    @Test
    public void aDealThatIsNotThereSaysSomethingWentWrong() throws Exception {
        // Built without open, because open waits for a title that an unknown slug never fills. The
        // error toast is the only signal to wait for.
        Robolectric.buildActivity(DealsSingleActivity.class,
                new Intent(app, DealsSingleActivity.class).putExtra("TitleSlug", "no-such-deal")).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "OOPS! Something went wrong".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
