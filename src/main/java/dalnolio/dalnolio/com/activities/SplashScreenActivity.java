/*
 * Decides where the app goes at launch. A link is matched against site paths and opens the
 * matching screen. A launch with no link, or a link of an unrecognized shape, posts device info
 * instead and routes on the server's version answer. reportAppInstall compares the returned
 * Android major/minor version with the built-in "6.0.0" and either opens UpdateAppActivity or
 * calls navigateNext. navigateNext then picks login or main after a short pause, using the token
 * read in onCreate. onCreate also fills the share fields that getAppIndexAction turns into the App
 * Indexing action started in onStart and ended in onStop.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;

import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Root page used as the URL of the indexed action; onCreate copies it into shareUri.
     */
    private static final Uri homeUri = Uri.parse("https://pricehub.example");
    /**
     * Token read from the UserData preferences in onCreate, with "token" as the fallback when none
     * is stored; navigateNext switches on it.
     */
    private String newToken;
    /**
     * Client for the App Indexing API; connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient apiClient;
    /**
     * Name, description and URL of the page reported to App Indexing; set once in onCreate and
     * read by getAppIndexAction.
     */
    private Uri shareUri;
    private String shareTitle, shareDescription;

    /**
     * Posts the device parameters on a background thread and, once the response is parsed, chooses
     * between the update screen and normal navigation. Null map values are filled by AppHelper
     * before sending. This is the fallback for every launch that does not open a linked screen
     * directly.
     */
    private void reportAppInstall(final Map<String, String> params) {

        Thread networkThread = new Thread(new Runnable() {
            public void run() {
                ApiRequests.postJson("https://api.pricehub.example/appInstalls/", "", "", getApplicationContext(), AppHelper.fillNullValues(params), new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {

                        // Network and no-connection errors share one long toast; any other error
                        // shows a short generic one. No navigation happens on this path.
                        if (error instanceof NetworkError) {

                            Toast.makeText(getApplicationContext(), "No Network Connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NoConnectionError) {

                            Toast.makeText(getApplicationContext(), "No Network Connection", Toast.LENGTH_LONG).show();
                        } else {

                            Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onObjectResponse(JSONObject object) {

                    }

                    @Override
                    public void onArrayResponse(JSONArray arr) {

                    }

                    @Override
                    public void onObjectParsed(JSONObject object) {

                        try {

                            // appLaunches holds launch_count, which throttles the minor-update
                            // prompt; it is cleared whenever the versions match or the major
                            // version differs.
                            final SharedPreferences sharedPreferences = getSharedPreferences("appLaunches", 0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            // Only the android object of the response is used; when it is absent,
                            // no screen is opened from this callback.
                            JSONObject responseObject = object.optJSONObject("android");

                            if (responseObject != null) {

                                String majorVersion = responseObject.optString("majorVersion");
                                String minorVersion = responseObject.optString("minorVersion");

                                // The app's own version is fixed here: split with a limit of 3
                                // gives ["6","0","0"], so the app major is "6" and the minor is
                                // "0". The comparison is on strings, ignoring case, so "6" and
                                // "06" count as different.
                                String[] arr = "6.0.0".split("\\.", 3);
                                String appMajorVersion = arr[0];
                                String appMinorVersion = arr[1];

                                if (majorVersion.equalsIgnoreCase(appMajorVersion)) {

                                    if (minorVersion.equalsIgnoreCase(appMinorVersion)) {

                                        editor.clear();
                                        editor.apply();

                                        navigateNext();

                                    } else {

                                        // launch_count is read before it is incremented, so the
                                        // prompt shows when the read value is 0 or 3. Example with
                                        // server minor "1": the first launch reads 0, stores 1 and
                                        // prompts; the next two read 1 and 2 and navigate; the
                                        // fourth reads 3, stores 4 and prompts. Later launches do
                                        // not prompt unless UpdateAppActivity resets the count.
                                        long count = sharedPreferences.getLong("launch_count", 0);

                                        editor.putLong("launch_count", (count + 1));
                                        editor.apply();

                                        if (count == 0 || count == 3) {

                                            Intent updateIntent = new Intent(getApplicationContext(), UpdateAppActivity.class);
                                            // Marks the update as optional, so UpdateAppActivity
                                            // offers a not-now choice instead of exiting.
                                            updateIntent.putExtra("isMinorVersion", true);
                                            startActivityForResult(updateIntent, 1);
                                            // The splash finishes right after starting the update
                                            // screen, so back from there does not return here.
                                            finish();

                                        } else {

                                            navigateNext();
                                        }
                                    }
                                } else {

                                    // A differing major version clears the launch counter and
                                    // opens the update screen without the optional flag, which
                                    // makes its cancel exit the app.
                                    editor.clear();
                                    editor.apply();

                                    Intent updateIntent = new Intent(getApplicationContext(), UpdateAppActivity.class);
                                    startActivityForResult(updateIntent, 1);
                                    finish();
                                }
                            }
                        } catch (Exception e) {

                            // Any parsing or navigation failure here is only logged.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        networkThread.start();
    }

    /**
     * Waits about 500 ms on a background thread, then opens login or MainActivity according to
     * newToken. The finally block runs the navigation even if the wait throws.
     */
    private void navigateNext() {

        Thread splashThread = new Thread(new Runnable() {

            public void run() {

                try {
                    // wait needs the monitor of the object it is called on, here the Runnable;
                    // nothing in this code notifies it, so it acts as a plain delay.
                    synchronized (this) {
                        wait(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // An empty token and the fallback "token" both go to login; any other value
                    // opens MainActivity. Each target is started with NEW_TASK plus CLEAR_TOP.
                    switch (newToken) {

                        case "":

                            Intent loginIntent = new Intent(SplashScreenActivity.this, LoginMainActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(loginIntent, 1);
                            break;

                        case "token":

                            Intent loginIntent1 = new Intent(SplashScreenActivity.this, LoginMainActivity.class);
                            loginIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            loginIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(loginIntent1, 1);
                            break;

                        default:

                            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(i, 1);
                            break;
                    }
                }
            }
        });
        splashThread.start();
    }

    //App Indexing

    public Action getAppIndexAction() {

        // Rebuilt from the share fields on each call, so the action passed to end in onStop
        // matches the one passed to start in onStart as long as those fields are unchanged.
        Thing object = new Thing.Builder()
                .setName(shareTitle)
                .setDescription(shareDescription)
                .setUrl(shareUri).build();

        Action.Builder data = new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus");

        return data.build();
    }

    /**
     * Connection failures of the App Indexing client are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the window background leaves only the layout's own background to draw.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_splash);

        final SharedPreferences tokenPreferences = getSharedPreferences("UserData", 0);
        newToken = tokenPreferences.getString("newToken", "token");

        // The client is only built here; it is connected in onStart.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        shareUri = homeUri;
        shareTitle = "Price Hub";
        shareDescription = "Best Price Comparison, Product Discovery, Deals and Coupons, Rewards and Cashback website in India. Online Shopping, Mobile Phones in India | PriceHub";

        // Routing only starts when the connectivity check passes; when it returns false this
        // activity opens nothing further.
        if (ConnectivityChecker.checkNetworkOrShowDialog(SplashScreenActivity.this)) {

            try {

                Intent intent = getIntent();
                // The launch intent goes through the same link handling used for later intents.
                onNewIntent(intent);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        try {

            Uri uri = intent.getData();

            if (uri != null) {

                String urlString = uri.toString();
                AppHelper.extractUtmParams(urlString);
                // Matching below uses the URL with its UTM query removed (the search link, whose
                // ?q= that removal drops, is matched on the full URL); the UTM values are passed
                // to extractUtmParams first.
                String url = AppHelper.stripUtmQuery(urlString);

                if (url.contains("pricehub.example/" + "p/")) {

                    String[] parts = url.split("/");

                    if (parts.length == 5) {

                        String slug = parts[4];

                        Intent compareIntent = new Intent(getApplicationContext(), CompareSingleActivity.class);
                        compareIntent.putExtra("TitleSlug", slug);
                        startActivityForResult(compareIntent, 1);

                    } else {

                        Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                        reportAppInstall(params);
                    }

                } else if (url.contains("pricehub.example/" + "deals/")) {

                    String[] parts = url.split("/");

                    // Deal URLs are dispatched by sub-path. Because String.split drops trailing
                    // empty strings, ".../deals/store/" has length 5 and opens all stores, while
                    // ".../deals/store/some-store" has length 6 with the store name in parts[5].
                    if (url.contains("/deals/all")) {

                        Intent dealsIntent = new Intent(getApplicationContext(), DealListingActivity.class);
                        dealsIntent.putExtra("ActivityType", "all");
                        startActivityForResult(dealsIntent, 1);

                    } else if (url.contains("/deals/store/")) {

                        if (parts.length == 5) {

                            Intent dealsIntent = new Intent(getApplicationContext(), AllDirectStoresActivity.class);
                            startActivityForResult(dealsIntent, 1);

                        } else if (parts.length == 6) {

                            String store = parts[5];
                            Intent dealsIntent = new Intent(getApplicationContext(), DealListingActivity.class);
                            dealsIntent.putExtra("ActivityType", "store");
                            dealsIntent.putExtra("Title", store);
                            // The store name is passed as it appears for the title and lowercased
                            // for the lookup.
                            dealsIntent.putExtra("StoreName", store.toLowerCase());
                            startActivityForResult(dealsIntent, 1);

                        } else {

                            Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                            reportAppInstall(params);
                        }

                    } else if (url.contains("/deals/category/")) {

                        if (parts.length == 5) {

                            Intent dealsIntent = new Intent(getApplicationContext(), AllCategoriesActivity.class);
                            startActivityForResult(dealsIntent, 1);

                        } else if (parts.length == 6) {

                            String category = parts[5];
                            Intent dealsIntent = new Intent(getApplicationContext(), DealListingActivity.class);
                            dealsIntent.putExtra("ActivityType", "category");
                            dealsIntent.putExtra("Title", category);
                            dealsIntent.putExtra("CategoryName", category);
                            startActivityForResult(dealsIntent, 1);

                        } else {

                            Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                            reportAppInstall(params);
                        }

                    } else if (url.contains("/deals/tag/")) {

                        if (parts.length == 6) {

                            String title = parts[5];

                            Intent dealsIntent = new Intent(getApplicationContext(), DealListingActivity.class);
                            dealsIntent.putExtra("ActivityType", "banners");
                            dealsIntent.putExtra("Title", AppHelper.replaceDashes(title));
                            dealsIntent.putExtra("bannerQuery", title.toLowerCase());
                            startActivityForResult(dealsIntent, 1);

                        } else {

                            Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                            reportAppInstall(params);
                        }

                    } else if (url.contains("/deals/")) {

                        // Reached for any other deals URL: the bare ".../deals/" (length 4) falls
                        // back, while ".../deals/some-deal" (length 5) opens that deal by slug.
                        if (parts.length == 4) {

                            Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                            reportAppInstall(params);

                        } else if (parts.length == 5) {

                            String slug = parts[4];

                            Intent dealIntent = new Intent(getApplicationContext(), DealsSingleActivity.class);
                            dealIntent.putExtra("TitleSlug", slug);
                            startActivityForResult(dealIntent, 1);

                        } else {

                            Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                            reportAppInstall(params);
                        }
                    }
                } else if (url.contains("pricehub.example/" + "c/")) {

                    String[] parts = url.split("/");

                    if (parts.length == 5) {

                        String category = parts[4];
                        Intent listingIntent = new Intent(getApplicationContext(), ListingActivity.class);
                        // The listing query is built as category_slug:<slug>, e.g. ".../c/mobiles"
                        // gives "category_slug:mobiles".
                        listingIntent.putExtra("listingQuery", "category_slug" + ":" + category);
                        listingIntent.putExtra("ActivityTitle", category);
                        startActivityForResult(listingIntent, 1);

                    } else {

                        Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                        reportAppInstall(params);
                    }
                } else if (url.contains("pricehub.example/" + "m/")) {

                    String[] parts = url.split("/");

                    if (parts.length == 5) {

                        String category = parts[4];
                        Intent categoryIntent = new Intent(getApplicationContext(), MainCategoryActivity.class);
                        categoryIntent.putExtra("Category", category);
                        startActivityForResult(categoryIntent, 1);

                    } else {

                        Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                        reportAppInstall(params);
                    }
                } else if (urlString.contains("pricehub.example/" + "?q=")) {

                    Intent searchIntent = new Intent(getApplicationContext(), SearchResultsActivity.class);
                    // The q parameter is read from a URL object; a malformed URL throws and is
                    // caught and logged below.
                    searchIntent.putExtra("Query", AppHelper.parseQueryParams(new URL(urlString)).get("q"));
                    startActivityForResult(searchIntent, 1);

                } else if (url.contains("pricehub.example/" + "munafa/redeem-zone/")) {

                    Intent redeemIntent = new Intent(getApplicationContext(), RedeemActivity.class);
                    startActivityForResult(redeemIntent, 1);

                } else if (url.contains("pricehub.example/" + "refer-and-earn")) {

                    Intent referralIntent = new Intent(getApplicationContext(), ReferralActivity.class);
                    startActivityForResult(referralIntent, 1);

                } else if (url.contains("pricehub.example/" + "earn-points-game")) {

                    Intent gameIntent = new Intent(getApplicationContext(), EarnMunafaPoints.class);
                    startActivityForResult(gameIntent, 1);

                } else if (url.contains("pricehub.example/" + "redeem-voucher")) {

                    Intent voucherIntent = new Intent(getApplicationContext(), RedeemVoucherActivity.class);
                    startActivityForResult(voucherIntent, 1);

                } else if (url.contains("pricehub.example/")) {

                    String[] breadcrumb = url.split("/");

                    if (breadcrumb.length == 3) {

                        Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                        reportAppInstall(params);

                    } else if (breadcrumb.length == 4) {

                        Intent pageIntent = new Intent(getApplicationContext(), DrawerWebView.class);
                        pageIntent.putExtra("name", breadcrumb[3]);
                        pageIntent.putExtra("title", "Price Hub");
                        startActivityForResult(pageIntent, 1);

                    } else {

                        Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                        reportAppInstall(params);
                    }

                } else {

                    Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                    reportAppInstall(params);
                }
            } else {

                // A launch with no data URI, such as one from the app icon, takes the
                // version-check path.
                Map<String, String> params = AppHelper.buildDeviceInfo("", SplashScreenActivity.this, "");
                reportAppInstall(params);
            }
        } catch (Exception e) {

            // Any exception while matching or starting an activity is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Marks the app hidden and finishes whenever the splash loses the foreground, including when
     * the screen it just started covers it, so back from a later screen does not return to it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        MunafaApplication.setAppHidden();
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {

        // Connect is requested before indexing starts; onStop mirrors this by ending the action
        // before disconnecting.
        super.onStart();
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, getAppIndexAction());
    }

    @Override
    public void onStop() {

        AppIndex.AppIndexApi.end(apiClient, getAppIndexAction());
        apiClient.disconnect();
        super.onStop();
    }
}
