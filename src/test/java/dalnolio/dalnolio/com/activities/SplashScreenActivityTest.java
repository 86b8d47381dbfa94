/*
 * Tests where the launch screen sends the user: signed out to onboarding, signed in to the main
 * screen, to the update screen when the server reports a newer version, and to a set screen for
 * each deep link. Offline or with the server down, it goes nowhere. launchSplash reduces each
 * launch to the short class name of the started screen, adding " minor" for a minor-update prompt,
 * so a run of launches can be compared as one string. The appLaunches preferences hold the
 * launch_count that spaces out the minor-update prompts.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;
import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void signedOutStartGoesToOnboardingAfterTheVersionCheck() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        // A normal start also reports the install, with deviceID test-device.
        assertNotNull(server.lastRequest("POST", "/appInstalls"));
        assertEquals("test-device", server.lastRequest("POST", "/appInstalls").json().getString("deviceID"));
    }

    @Test
    public void signedInStartGoesToMain() throws Exception {
        // After signIn, the same start goes to the main screen instead of onboarding.
        signIn("asha@example.com", "asha1234");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void minorUpdatePromptsOnTheFirstAndFourthLaunchAndMatchingVersionResetsTheCount() throws Exception {
        SharedPreferences launches = app.getSharedPreferences("appLaunches", 0);
        // Against this app, 6.1 is a minor update and 6.0 matches. Over five launches the prompt
        // shows on launches 1 and 4 and is skipped on 2, 3 and 5, while launch_count climbs to 5.
        server.setAppVersion("6", "1");
        String route = "";
        for (int launch = 1; launch <= 5; launch++) {
            route += " " + launchSplash();
        }
        assertEquals(" UpdateAppActivity minor LoginMainActivity LoginMainActivity UpdateAppActivity minor LoginMainActivity", route);
        assertEquals(5, launches.getLong("launch_count", 0));

        // A matching version removes launch_count altogether rather than setting it to zero.
        server.setAppVersion("6", "0");
        assertEquals("LoginMainActivity", launchSplash());
        assertFalse(launches.contains("launch_count"));
    }

    @Test
    public void majorUpdateOpensTheForcedUpdateScreen() throws Exception {
        SharedPreferences launches = app.getSharedPreferences("appLaunches", 0);
        // A major update clears a count left over from earlier launches as well.
        launches.edit().putLong("launch_count", 2).commit();
        server.setAppVersion("7", "0");
        assertEquals("UpdateAppActivity", launchSplash());
        assertFalse(launches.contains("launch_count"));
    }

    @Test
    public void offlineOrWithTheServerDownTheSplashStays() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active connection the splash must neither start a screen nor send any request.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The real-time pause followed by idling the main looper lets any delayed or background
        // work run before the checks.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.requests().isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check your internet connection and try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the dialog's positive button closes the splash.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a connection but the server stopped, the failed request shows a toast and still
        // starts nothing.
        server.stop();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "No Network Connection".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deepLinksOpenTheirScreensAndAnUnknownLinkReportsTheInstall() throws Exception {
        // Each pair is a path on the web host and the expected screen with its extras sorted by
        // key. Store Amazon gives StoreName amazon but Title Amazon, tag Diwali-Sale gives Title
        // Diwali Sale and bannerQuery diwali-sale, and utm parameters are dropped.
        String[][] links = {
                {"/p/apple-iphone-12", "CompareSingleActivity {TitleSlug=apple-iphone-12}"},
                {"/deals/all", "DealListingActivity {ActivityType=all}"},
                {"/deals/store/", "AllDirectStoresActivity {}"},
                {"/deals/store/Amazon", "DealListingActivity {ActivityType=store, StoreName=amazon, Title=Amazon}"},
                {"/deals/category/", "AllCategoriesActivity {}"},
                {"/deals/category/mobiles", "DealListingActivity {ActivityType=category, CategoryName=mobiles, Title=mobiles}"},
                {"/deals/tag/Diwali-Sale", "DealListingActivity {ActivityType=banners, Title=Diwali Sale, bannerQuery=diwali-sale}"},
                {"/deals/flat-50-off", "DealsSingleActivity {TitleSlug=flat-50-off}"},
                {"/c/mobiles", "ListingActivity {ActivityTitle=mobiles, listingQuery=category_slug:mobiles}"},
                {"/m/electronics", "MainCategoryActivity {Category=electronics}"},
                {"/?q=red%20shoes", "SearchResultsActivity {Query=red shoes}"},
                {"/?q=iphone&utm_source=mail&utm_medium=email&utm_campaign=sale", "SearchResultsActivity {Query=iphone}"},
                {"/munafa/redeem-zone/", "RedeemActivity {}"},
                {"/refer-and-earn", "ReferralActivity {}"},
                {"/earn-points-game", "EarnMunafaPoints {}"},
                {"/redeem-voucher", "RedeemVoucherActivity {}"},
                {"/aboutus", "DrawerWebView {name=aboutus, title=Price Hub}"},
        };
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pricehub.example" + link[0]));
            Robolectric.buildActivity(SplashScreenActivity.class, view).setup();
            Intent next = nextStarted();
            // Copying into a TreeMap orders the extras by key, so the printed form compares the
            // same on every run.
            TreeMap<String, Object> extras = new TreeMap<>();
            if (next.getExtras() != null) {
                for (String key : next.getExtras().keySet()) {
                    extras.put(key, next.getExtras().get(key));
                }
            }
            // The path serves as the assertion message, naming the link that failed.
            assertEquals(link[0], link[1], next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + extras);
        }
        // None of the known links reported an install.
        assertNull(server.lastRequest("POST", "/appInstalls"));

        // A path that matches no route falls back to the normal start, which goes to onboarding
        // and reports the install.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pricehub.example/a/b/c"));
        Robolectric.buildActivity(SplashScreenActivity.class, unknown).setup();
        assertEquals(LoginMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(server.lastRequest("POST", "/appInstalls"));
    }

    /** Launches the splash and names the screen it goes to, with " minor" when it asks for a minor update. */
    private String launchSplash() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = nextStarted();
        // The regex strips everything up to the last dot, so .activities.UpdateAppActivity becomes
        // UpdateAppActivity.
        return next.getComponent().getShortClassName().replaceFirst(".*\\.", "")
                + (next.getBooleanExtra("isMinorVersion", false) ? " minor" : "");
    }
}
