/*
 * Static helpers shared across screens. They size and build views (lists, titles, page dots and
 * ads), guard Toasts and ProgressDialogs, and convert strings and maps for filter and property
 * keys. They also keep tokens, referral codes and launch counts in SharedPreferences, and post app
 * installs and social sign-ins to the backend. Device details and the install date feed both
 * buildDeviceInfo and registerAppInstall. The push registration id reaches both through the static
 * pushRegistrationId, which OneSignal handlers update. extractUtmParams writes the SourceConstants
 * values that openStoreRedirect puts into its redirect URL, so campaign values from a link appear
 * only in redirects built after that call.
 */
package dalnolio.dalnolio.com.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.onesignal.OneSignal;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.MainActivity;
import dalnolio.dalnolio.com.adapters.BrandAdapter;
import dalnolio.dalnolio.com.adapters.HomeProductAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declared abstract and every member is static, so it is used without instances.
 */
public abstract class AppHelper {

    public static String []filterKeys = {"category_slug", "brand_slug", "slug", "instock", "property_keys", "price"};
    /**
     * Starts empty. The OneSignal handlers in buildDeviceInfo and registerAppInstall write any
     * non-null id they receive, and both methods read it when they build their payloads.
     */
    private static String pushRegistrationId = "";

    public static int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to nearest for positive results. Density 1.5 and
        // dp 3 give 4.5 + 0.5 = 5.0, so the result is 5 rather than 4.
        return (int) ((dp * density) + 0.5F);
    }

    /**
     * Scales by the screen's physical horizontal dpi over 160, not by the density bucket that
     * dpToPx uses. With xdpi 320 and input 10, Math.round(10 * 2.0) gives 20.
     */
    public static int scaleToScreen(Context context, int input) {
        return Math.round(input * getXdpiRatio(context));
    }

    public static RecyclerView createHorizontalList(Context context, HomeProductAdapter adapter) {
        RecyclerView listView = new RecyclerView(context);
        // The params are LinearLayout.LayoutParams, so the list is meant to be added to a
        // LinearLayout.
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        // Spacing values go through scaleToScreen, so gaps grow with the screen's physical dpi.
        listView.addItemDecoration(new ItemSpacingDecoration(
                scaleToScreen(context, 10), scaleToScreen(context, 5)));

        listView.setAdapter(adapter);
        listView.setLayoutManager(linearLayoutManager);
        listView.setLayoutParams(listViewParams);

        return listView;
    }

    /**
     * The grid gets four columns when getScreenSize reports "large" and three otherwise. That
     * includes xlarge screens, for which getScreenSize returns an empty string.
     */
    public static RecyclerView createGridList(Context context, BrandAdapter adapter) {
        RecyclerView listView = new RecyclerView(context);
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String screenType = AppHelper.getScreenSize(context);
        GridLayoutManager gridLayoutManager;

        if (screenType.equals("large")) {
            gridLayoutManager = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
        } else {
            gridLayoutManager = new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false);
        }

        listView.setAdapter(adapter);
        listView.setLayoutManager(gridLayoutManager);
        listView.setLayoutParams(listViewParams);

        return listView;
    }

    /**
     * Finds the Toolbar's logo view by its content description. When the toolbar has no
     * description, a placeholder is set so findViewsWithText has something to match, and it is
     * removed afterwards.
     */
    public static View findLogoView(Toolbar toolbar) {
        boolean hasLogoDescription = !TextUtils.isEmpty(toolbar.getLogoDescription());
        String toolbarLogoString = String.valueOf(hasLogoDescription ? toolbar.getLogoDescription() : "logoContentDescription");

        toolbar.setLogoDescription(toolbarLogoString);
        ArrayList<View> possibleViews = new ArrayList<>();

        // Any view whose content description matches is collected, and only the first one is
        // returned, or null when the list stays empty.
        toolbar.findViewsWithText(possibleViews, toolbarLogoString, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View toolbarLogoView = null;

        if (possibleViews.size() > 0) {
            toolbarLogoView = possibleViews.get(0);
        }

        // Only the placeholder is cleared. An existing description was set back to itself and
        // stays.
        if (!hasLogoDescription) {
            toolbar.setLogoDescription(null);
        }
        return toolbarLogoView;
    }

    /**
     * Shows a "shown of total" message. Start 40, offset 20 and total 50 give 60, clamped to "50
     * of 50". Pass the returned Toast back in on the next call so the same toast is updated
     * instead of a new one being created.
     */
    public static Toast showPageToast(int startIndex, int offsetIndex, int totalCount, Toast toastText, Context context) {
        int resultCount = startIndex + offsetIndex;
        resultCount = (resultCount > totalCount) ? totalCount : resultCount;

        // A null toastText creates a new Toast. Otherwise the given one is retextured and shown
        // again.
        if (toastText == null) {
            toastText = Toast.makeText(context, resultCount + " of " + totalCount, Toast.LENGTH_SHORT);
        } else {
            toastText.setText(resultCount + " of " + totalCount);
            toastText.setDuration(Toast.LENGTH_SHORT);
        }
        toastText.show();
        return toastText;
    }

    /**
     * Builds a section title for a LinearLayout parent: left, top and bottom margins of 10, 25 and
     * 10 scaled to the screen, black text, and 18sp on large screens or 15sp on all others.
     */
    public static CustomFontTextView createTitleView(Context context, String title) {
        CustomFontTextView titleView = new CustomFontTextView(context);
        LinearLayout.LayoutParams titleViewLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewLayoutParams.setMargins(scaleToScreen(context, 10), scaleToScreen(context, 25), 0,
                scaleToScreen(context, 10));
        titleView.setLayoutParams(titleViewLayoutParams);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setText(title);
        titleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.black_color));
        String screenType = AppHelper.getScreenSize(context);

        if (screenType.equalsIgnoreCase("large")) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        return titleView;
    }

    /**
     * Maps the size bits of screenLayout to "large", "normal" or "small". Any other size, such as
     * xlarge or undefined, yields the empty string, so callers comparing with "large" treat those
     * like every other non-large screen.
     */
    public static String getScreenSize(Context context) {
        String screenType = "";

        if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            screenType = "large";
        } else if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            screenType = "normal";
        } else if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            screenType = "small";
        }
        return screenType;
    }

    /**
     * Reverses addPropertiesPrefix. Every "properties." occurrence is removed, not only a leading
     * one, and underscores become spaces, so "properties.screen_size" becomes "screen size".
     */
    public static String stripPropertiesPrefix(String propertyKey) {
        String parsedPropertyKey = propertyKey.replace("properties.", "");
        return (parsedPropertyKey.contains("_")) ? (parsedPropertyKey.replaceAll("_", " ")) : parsedPropertyKey;
    }

    /**
     * Lowercases and comma-joins the array, then URL-encodes the result. ["Red", "Dark Blue"]
     * becomes "red,dark blue", then "red%2Cdark+blue". An empty array returns "".
     */
    public static String joinLowercaseEncoded(JSONArray keys) {
        String filterValue = "";
        try {
            if (keys.length() > 0) {
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < keys.length(); i++) {
                    stringBuilder.append(keys.getString(i).toLowerCase()).append(",");
                }
                // Drops the trailing comma. The length check guarantees at least one item was
                // appended, so there is always a comma to remove.
                stringBuilder.deleteCharAt(stringBuilder.length()-1);
                filterValue = stringBuilder.toString();
                filterValue = URLEncoder.encode(filterValue, "UTF-8");
            }
        } catch (Exception ex) {
            // On failure the method returns whatever filterValue last held, which is "" if the
            // loop failed.
            ex.printStackTrace();
        }
        return filterValue;
    }

    /**
     * Reads PackageInfo.firstInstallTime by reflection. It returns null when the package is not
     * found or the field cannot be read, so getInstallDate can fall back.
     */
    private static Date getFirstInstallTime(PackageManager packageManager, String packageName) {
        Date buildDate;
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            Field field = PackageInfo.class.getField("firstInstallTime");
            long timestamp = field.getLong(info);
            buildDate = new Date(timestamp);
        } catch (PackageManager.NameNotFoundException e) {
            buildDate = null;
        } catch (IllegalAccessException | NoSuchFieldException | IllegalArgumentException | SecurityException e) {
            buildDate = null;
        }
        return buildDate;
    }

    /**
     * Falls back to the last-modified time of the package file at sourceDir. It returns null if
     * the package is unknown or the file does not exist.
     */
    private static Date getAppFileDate(PackageManager packageManager, String packageName) {
        Date buildDate = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            File file = new File(applicationInfo.sourceDir);
            if (file.exists())
                buildDate = new Date(file.lastModified());
        } catch (PackageManager.NameNotFoundException e) {
            buildDate = null;
        }
        return buildDate;
    }

    /**
     * Returns the first non-null argument, or null when all are null or none are passed.
     */
    private static Date firstNonNull(Date... dates) {
        Date buildDate = null;
        for (Date date : dates) {
            if (date != null) {
                buildDate = date;
                break;
            }
        }
        return buildDate;
    }

    /**
     * Both lookups run before the choice. The reflected install time wins, and the file date is
     * used only when that time is null.
     */
    private static Date getInstallDate(PackageManager packageManager, String packageName) {
        Date firstInstallTime = getFirstInstallTime(packageManager, packageName);
        Date appFileDate = getAppFileDate(packageManager, packageName);

        return firstNonNull(firstInstallTime, appFileDate);
    }

    /**
     * Returns the device, app and contact details under the keys postAppInstall sends, without
     * referralCode. Any exception while gathering them is printed and leaves the map empty, for
     * example a null install date reaching format or a null ANDROID_ID reaching equals.
     */
    public static Map<String, String> buildDeviceInfo(String emailAddress, Context context, String mobile) {
        Map<String, String> properties = new HashMap<>();

        try {

            // app version code
            String appVersionCode = "" + 59;
            // Formats as day/month/year hours:minutes:seconds, in the default locale and time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String appUpdateDate = sdf.format(AppHelper.getInstallDate(
                    context.getPackageManager(), context.getPackageName()));
            String deviceBrand = android.os.Build.MANUFACTURER;
            String deviceModel = android.os.Build.MODEL;
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String deviceOSVersion = android.os.Build.VERSION.RELEASE;
            String deviceOS = "Android";
            String deviceAppVersion = "6.0.0";

            if (!deviceId.equals("") || !deviceBrand.equals("") || !deviceModel.equals("")
                    || !deviceOSVersion.equals("")
                    || !deviceAppVersion.equals("") || !appVersionCode.equals("")) {
                // The handler may run after this method has returned. The map reads
                // pushRegistrationId as it stands when its put runs, so an id delivered later
                // appears only in later calls.
                OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                    @Override
                    public void idsAvailable(String userId, String registrationId) {
                        // A null id keeps the earlier value instead of clearing it.
                        if (registrationId != null) {
                            pushRegistrationId = registrationId;
                        }
                    }
                });
                properties.put("deviceID", deviceId);
                properties.put("deviceBrand", deviceBrand);
                properties.put("deviceModel", deviceModel);
                properties.put("deviceOS", deviceOS);
                properties.put("deviceOSVersion", deviceOSVersion);
                properties.put("appVersion", deviceAppVersion);
                properties.put("appVersionCode", appVersionCode);
                properties.put("updateDate", appUpdateDate);
                properties.put("email", emailAddress);
                properties.put("registrationId", pushRegistrationId);
                properties.put("mobileNumber", mobile);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return properties;
    }

    /**
     * Decodes the URL's query into an insertion-ordered map: "a=1&b=x%20y" gives {a=1, b=x y}. The
     * URL must have a query, and every pair must contain '='. Otherwise split or substring throws.
     */
    public static Map<String, String> parseQueryParams(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            // Each pair is split at its first '=', so "a=b=c" maps a to "b=c". A repeated key
            // keeps its last value.
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                    URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * Copies values as strings into dest and drops the keys of dest that source no longer has; a
     * null list becomes empty. With an empty source, a new empty map is returned and dest is left
     * untouched.
     */
    public static Map<String, List<String>> copyListMap(HashMap<String, ArrayList<String>> source,
                                                        Map<String, List<String>> dest) {

        if (!source.isEmpty()) {
            // Removing keys through keySet removes their entries from dest itself.
            dest.keySet().retainAll(source.keySet());
            Iterator sourceIterator = source.keySet().iterator();

            while (sourceIterator.hasNext()) {
                // Each key gets a fresh list, so dest never shares a list object with source.
                List<String> stringToStore = new ArrayList<>();
                String key = sourceIterator.next().toString();
                ArrayList<String> storedValue = source.get(key);

                if (storedValue != null) {
                    for (Object aStoredValue : storedValue) {
                        stringToStore.add(aStoredValue.toString());
                    }
                }
                // For example, source {color=[red]} with dest {color=[blue], size=[M]} leaves dest
                // as {color=[red]}.
                dest.put(key, stringToStore);
            }
        } else {
            dest = new HashMap<>();
        }
        return dest;
    }

    /**
     * Returns the entries ordered by ascending value. The values must be mutually Comparable, and
     * each must print as an int. {a=300, b=120} gives {b=120, a=300}, and an empty map gives an
     * empty map.
     */
    public static Map<String, Integer> sortByValue(Map priceMap) {
        Map<String, Integer> sortedMap = new LinkedHashMap<>();

        if (!priceMap.isEmpty()) {
            LinkedList<Map.Entry<String, Integer>> sortedPricesList = new LinkedList<>(priceMap.entrySet());
            // Collections.sort is stable, so entries with equal values keep the source map's
            // iteration order.
            Collections.sort(sortedPricesList, new Comparator<Map.Entry>() {
                @Override
                public int compare(Map.Entry o1, Map.Entry o2) {
                    return ((Comparable) ((Map.Entry<?, ?>) o1).getValue())
                            .compareTo(((Map.Entry<?, ?>) o2).getValue());
                }
            });

            // The LinkedHashMap keeps the sorted order. Each value is re-parsed from its string
            // form, so a value such as 12.5 throws NumberFormatException.
            for (Map.Entry aSortedPricesList : sortedPricesList) {
                sortedMap.put(aSortedPricesList.getKey().toString(),
                        Integer.parseInt(aSortedPricesList.getValue().toString()));
            }

        }
        return sortedMap;
    }

    /**
     * Counts calls in the "apprater" preferences while "dontshowagain" is false. Once the count
     * reaches 5, RateUsDialog appears on that call and on every later one. Nothing is counted
     * after "dontshowagain" is true.
     */
    public static void showRateDialogIfNeeded(final Activity parent) {
        final SharedPreferences preferences = parent.getSharedPreferences("apprater", 0);
        if (!preferences.getBoolean("dontshowagain", false)) {
            // The same editor is handed to RateUsDialog. The apply below saves the incremented
            // count whether or not the dialog appears, so a stored 4 becomes 5 and the dialog
            // shows.
            SharedPreferences.Editor editor = preferences.edit();
            long launch_count = preferences.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            if (launch_count >= 5) {
                RateUsDialog rateUsDialog = new RateUsDialog(parent, editor);
                rateUsDialog.show();
                // Back presses and touches outside cannot dismiss the dialog.
                rateUsDialog.setCancelable(false);
                rateUsDialog.setCanceledOnTouchOutside(false);
            }
            editor.apply();
        }
    }

    /**
     * A 160 dpi screen gives a ratio of 1.0, and a 480 dpi screen gives 3.0.
     */
    private static float getXdpiRatio(Context context) {
        return context.getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * The isShowing check makes a repeat call on a visible dialog do nothing.
     */
    public static void showDialog(ProgressDialog progressDialog) {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Adds one bullet TextView per page to layoutIndicatorBar and keeps their colours in step with
     * the pager: gray for every dot, primary colour for the selected page. count must be at least
     * 1. Existing children of the bar are kept, and each call adds another listener.
     */
    public static void addPageIndicators(final Context context, final int count, LinearLayout layoutIndicatorBar, AutoScrollViewPager viewPager) {
        final TextView[] dots = new TextView[count];

        for (int i = 0; i < count; i++) {
            dots[i] = new TextView(context);
            dots[i].setText("•");
            dots[i].setTextSize(25);
            dots[i].setPadding(0, 0, 0, AppHelper.scaleToScreen(context, 10));
            dots[i].setGravity(Gravity.TOP);
            dots[i].setTextColor(android.support.v4.content.ContextCompat.getColor(context, android.R.color.darker_gray));
            layoutIndicatorBar.addView(dots[i]);
        }

        // Page 0 is shown as selected before any page change arrives.
        dots[0].setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimary));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // A selected position at or past count indexes beyond dots. The catch prints the
                // error and leaves every dot gray from the reset loop.
                try {
                    for (int i = 0; i < count; i++) {
                        dots[i].setTextColor(android.support.v4.content.ContextCompat.getColor(context, android.R.color.darker_gray));
                    }
                    // Reset first and then highlight, so exactly one dot carries the primary
                    // colour.
                    dots[position].setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimary));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dismisses only a visible dialog, so success and error paths can both call it.
     */
    public static void dismissDialog(ProgressDialog progressDialog) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Glide first shows a half-resolution thumbnail and cross-fades to the full image. It caches
     * the source data on disk, so other sizes can be decoded without downloading again.
     */
    public static void loadImage(Context context, String url, ImageView ivImage) {

         Glide
                .with(context)
                .load(url)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivImage);
    }

    /**
     * Records the sale event, then opens a redirect URL in a viewer. The URL carries the store,
     * refresh token, outbound link, page location, slug, category and the source, medium and
     * campaign values from SourceConstants. Any exception is printed and the redirect is skipped,
     * including when no app can handle the Intent.
     */
    public static void openStoreRedirect(Context context, String affiliateLink, String articleDetailUrl, String slug, String category, String uuid, String saleSource, String parseToken) {

        try {


            // Sent before the URL is built, so the event is recorded even when opening the page
            // later fails.
            MunafaApplication.getInstance().pushUuidEvent(slug, uuid, saleSource);

            // Only the affiliate link and the campaign are URL-encoded. Every other value goes in
            // as given and must already fit inside a query string.
            String internalReferrerUrl = "https://www.storefront.example/redirect/?store=" + saleSource
                    + "&refreshToken=" + parseToken
                    + "&link=" + URLEncoder.encode(affiliateLink,"UTF-8") + "&location=" + articleDetailUrl
                    + "&slug=" + slug + "&platform=android&category=" + category
                    +"&userSource="+SourceConstants.appName+"&userMedium="+SourceConstants.platformName+"&userCampaign="+URLEncoder.encode(SourceConstants.utmCampaign,"UTF-8")
                    + "&utm_source="+SourceConstants.appName+"&utm_medium="+SourceConstants.platformName+"&utm_campaign="+URLEncoder.encode(SourceConstants.utmCampaign,"UTF-8");

            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(internalReferrerUrl.trim()));
            context.startActivity(webIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the whole target against Patterns.EMAIL_ADDRESS. A null target throws.
     */
    public static boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Replaces null values with "" in place and returns the same map. Putting to an existing key
     * while iterating entrySet does not change a HashMap's structure, so this loop does not throw
     * ConcurrentModificationException for a HashMap such as the one postAppInstall builds.
     */
    public static Map<String, String> fillNullValues(Map<String, String> properties) {
        for (Map.Entry<String, String> property:properties.entrySet()) {
            if (property.getValue() == null) {
                properties.put(property.getKey(), "");
            }
        }
        return properties;
    }

    /**
     * Adds a banner AdView to a container found in view and requests an ad. From Lollipop on the
     * container is the CardView R.id.adView, and before it the LinearLayout R.id.adViewKikat, so
     * the layout must contain the one that matches the device. The container fades in when an ad
     * loads.
     */
    public static void loadAdView(View view, final Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final CardView adContainer = (CardView) view.findViewById(R.id.adView);
            final AdView adView = new AdView(context);
            // MATCH_PARENT is -1, which AdSize takes as full width. The height is 100 dp.
            adView.setAdSize(new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.startAnimation(animation);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Each failure hides the container and sends a new request at once, so
                    // requests repeat for as long as loads fail.
                    adContainer.setVisibility(View.GONE);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);
                }
            });

        } else {
            final LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adViewKikat);
            final AdView adView = new AdView(context);
            adView.setAdSize(new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.startAnimation(animation);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adContainer.setVisibility(View.GONE);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);
                }
            });
        }
    }

    /**
     * Stores the token with a "JWT " prefix under "newToken" in "UserData". That is the key
     * saveUserData also writes, so the later call of the two wins. apply writes in the background.
     */
    static void saveNewToken(String accessToken, Context context) {
        SharedPreferences settings = context.getSharedPreferences("UserData", 0); // 0 - for private mode
        SharedPreferences.Editor editor = settings.edit();

        try {
            editor.putString("newToken", "JWT " + accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    public static void saveReferCode(String referCode, Context context) {
        SharedPreferences settings = context.getSharedPreferences("referData", 0); // 0 - for private mode
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("referCode",referCode);
        editor.commit();
    }

    /**
     * Returns "" when no code has been saved, or after clearReferData.
     */
    public static String getReferCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("referData", 0); // 0 - for private mode
        return settings.getString("referCode","");
    }

    /**
     * Removes every key in "referData", not only "referCode".
     */
    public static void clearReferData(Context context) {
        SharedPreferences settings = context.getSharedPreferences("referData", 0); // 0 - for private mode
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Every dash becomes a space: "mens-running-shoes" gives "mens running shoes".
     */
    public static String replaceDashes(String currentString) {
        return currentString.contains("-") ? currentString.replaceAll("-", " ") : currentString;
    }

    /**
     * Gathers the same details as buildDeviceInfo and posts them with the referral code through
     * postAppInstall, from inside the OneSignal handler. Nothing is sent before that handler runs,
     * and each run makes one post. An exception while gathering, such as a null install date, is
     * printed and nothing is posted.
     */
    public static void registerAppInstall(String emailAddress, Context context, String mobile, String referralCode) {

        try {

            // app version code
            String appVersionCode = "" + 59;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String appUpdateDate = sdf.format(AppHelper.getInstallDate(
                    context.getPackageManager(), context.getPackageName()));
            String deviceBrand = android.os.Build.MANUFACTURER;
            String deviceModel = android.os.Build.MODEL;
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String deviceOSVersion = android.os.Build.VERSION.RELEASE;
            String deviceOS = "Android";
            String deviceAppVersion = "6.0.0";

            if (!deviceId.equals("") || !deviceBrand.equals("") || !deviceModel.equals("")
                    || !deviceOSVersion.equals("")
                    || !deviceAppVersion.equals("") || !appVersionCode.equals("")) {
                // The install is posted once the push ids arrive, so it carries this device's id.
                OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                    @Override
                    public void idsAvailable(String userId, String registrationId) {
                        if (registrationId != null) {
                            pushRegistrationId = registrationId;
                        }
                        // The captured locals are effectively final, which lets the anonymous
                        // handler read them. After a null id, the last known value of
                        // pushRegistrationId, or "", is sent.
                        postAppInstall(context, deviceId, deviceBrand, deviceModel, deviceOS, deviceOSVersion, deviceAppVersion,
                                appVersionCode, appUpdateDate, emailAddress, pushRegistrationId, mobile, referralCode);
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the install payload, turns null values into "" with fillNullValues and posts it.
     * Replies are ignored, and errors show a toast.
     */
    private static void postAppInstall(final Context context, String deviceId, String deviceBrand, String deviceModel, String deviceOS, String deviceOSVersion, String deviceAppVersion, String appVersionCode, String appUpdateDate, String emailAddress, String registrationId, String mobile, String referCode) {
        Map<String, String> properties = new HashMap<>();
        properties.put("deviceID", deviceId);
        properties.put("deviceBrand", deviceBrand);
        properties.put("deviceModel", deviceModel);
        properties.put("deviceOS", deviceOS);
        properties.put("deviceOSVersion", deviceOSVersion);
        properties.put("appVersion", deviceAppVersion);
        properties.put("appVersionCode", appVersionCode);
        properties.put("updateDate", appUpdateDate);
        properties.put("email", emailAddress);
        properties.put("registrationId", registrationId);
        properties.put("mobileNumber", mobile);

        // referralCode is added only for a non-empty code. referCode must not be null, since
        // equalsIgnoreCase is called on it.
        if (!referCode.equalsIgnoreCase("")) {
            properties.put("referralCode", referCode);
        }

        ApiRequests.postJson("https://api.storefront.example/appInstalls/", "", "", context,
                AppHelper.fillNullValues(properties), new ApiCallback() {
            @Override
            public void onError(com.android.volley.VolleyError error) {
                // Network errors get a long "No Network Connection" toast. Any other error gets a
                // short generic one.
                if (error instanceof com.android.volley.NetworkError) {
                    Toast.makeText(context, "No Network Connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof com.android.volley.NoConnectionError) {
                    Toast.makeText(context, "No Network Connection", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onObjectResponse(JSONObject response) {

            }

            @Override
            public void onObjectParsed(JSONObject response) {

            }
        });
    }

    /**
     * Stores the raw user JSON, the token with a "JWT " prefix, the refresh token and the id in
     * "UserData". saveNewToken later replaces only "newToken".
     */
    public static void saveUserData(String appToken, String refreshToken, String id, String userData, Context context) {
        SharedPreferences settings = context.getSharedPreferences("UserData", 0); // 0 - for private mode
        SharedPreferences.Editor editor = settings.edit();

        try {
            editor.putString("UserData", userData); // Storing string
            editor.putString("newToken", "JWT " + appToken); // Storing string
            editor.putString("RefreshToken", refreshToken); // Storing string
            editor.putString("id", id); // Storing string
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * "screen size" becomes "properties.screen_size", which stripPropertiesPrefix turns back.
     */
    public static String addPropertiesPrefix(String propertyName) {
        String prefixedPropertyName =  "properties."+ propertyName;
        return (prefixedPropertyName.contains(" ")) ? (prefixedPropertyName.replaceAll(" ", "_")) : prefixedPropertyName;
    }

    /**
     * Uppercases the first character and any character after a space, and lowercases the rest.
     * "hELLO wORLD" gives "Hello World", "new-york" gives "New-york", and "" stays "".
     */
    public static String capitalizeWords(String word) {
        String finalWord = "";
        if (word.length() != 0){
            finalWord = finalWord + Character.toUpperCase(word.charAt(0));

            for(int i = 1; i < word.length(); i++){
                char thisChar = word.charAt(i);

                if (word.charAt(i-1) == ' ')
                    finalWord = finalWord + Character.toUpperCase(thisChar);
                else
                    finalWord = finalWord + Character.toLowerCase(thisChar);
            }
        }
        return finalWord;
    }

    /**
     * Reads a JSON object whose values are arrays into a map of key to string list.
     * {"shoes":["12",34]} gives {shoes=[12, 34]}, with numbers in string form. A non-array value
     * stops parsing, and the keys read before it are returned. Malformed JSON returns an empty
     * map. Key order is not kept.
     */
    public static Map<String, List<String>> parseJsonToMap(String lastViewedProducts){
        Map<String, List<String>> parsedProducts = new HashMap<>();

        try {
            JSONObject products = new JSONObject(lastViewedProducts);
            JSONArray productArray;

            Iterator<String> productIds = products.keys();

            while(productIds.hasNext() ) {
                String category = productIds.next();
                productArray = products.getJSONArray(category);
                List<String> ids = new ArrayList<>();

                for(int i = 0;i < productArray.length();i++){
                    ids.add(productArray.get(i).toString());
                }

                parsedProducts.put(category, ids);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return parsedProducts;
    }

    /**
     * When the decoded address has '?', '&' and "utm_source", it is cut at its first '?'.
     * Otherwise the decoded address is returned whole. Only an unsupported encoding returns the
     * input undecoded. "shop/item?utm_source=a&utm_medium=b" gives "shop/item", while
     * "shop/item?utm_source=a" keeps its query because it has no '&'.
     */
    public static String stripUtmQuery(String productUrl) {

        String orgUrlStr = productUrl;

        try {
            productUrl = URLDecoder.decode(productUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            return orgUrlStr;
        }

        String baseUrlStr = productUrl;

        try {
            if(productUrl.contains("?") && productUrl.contains("&") && productUrl.contains("utm_source")){
                String[] baseUrlStrArr = productUrl.split("[?]");
                baseUrlStr = baseUrlStrArr[0];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return baseUrlStr;
    }

    /**
     * Copies utm_source, utm_medium and utm_campaign from a URL into SourceConstants.appName,
     * platformName and utmCampaign. Nothing is read unless the decoded URL has both '?' and '&'. A
     * parameter that is not found leaves its field unchanged.
     */
    public static void extractUtmParams(String productUrl) {

        String[] baseUrlStrArr = null;
        String[] utmParams = new String[]{"utm_source", "utm_medium", "utm_campaign", "utm_term", "utm_content"};
        Map<String,String> utmParamMap = new HashMap<>();

        try {
            productUrl = URLDecoder.decode(productUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        try {
            // The first pass works over the pieces around '?'. For
            // "shop/item?utm_source=app&utm_medium=web" it takes utm_source=app, cut at the next
            // '&'. It also stores "shop/item" with "android", because that piece has no '='.
            if(productUrl.contains("?") && productUrl.contains("&")){
                baseUrlStrArr = productUrl.split("[?]");
                for(String baseUrlStr:baseUrlStrArr){
                    String[] params = baseUrlStr.split("=");
                    if(params.length ==1){
                        utmParamMap.put(params[0],"android");
                    }
                    else if(params.length >1){
                        if(params[1].contains("&")) {
                            params[1] = params[1].substring(0, params[1].indexOf("&"));
                        }
                        utmParamMap.put(params[0],params[1]);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if(productUrl.contains("?") && productUrl.contains("&")){


                // The second pass works over the pieces between '&'. For the same URL,
                // "utm_medium=web" adds utm_medium=web, while "shop/item?utm_source=app" lands
                // under the key "shop/item?utm_source". Pairs with more than one '=' are skipped,
                // and a key found in both passes keeps this pass's value.
                String [] pairs = productUrl.split("&");

                for(String pair:pairs){
                    String[] keyValue = pair.split("=");
                    if(keyValue.length ==1){
                        utmParamMap.put(keyValue[0],"android");
                    }
                    else if(keyValue.length ==2){
                        utmParamMap.put(keyValue[0],keyValue[1]);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Each name is looked up in the merged map. A value for one of the first three names
        // replaces its SourceConstants field.
        for(String utmParam:utmParams) {
            String value = utmParamMap.get(utmParam);
            if(value !=null) {
                if(utmParam.equalsIgnoreCase(utmParams[0])){
                    SourceConstants.appName = value;
                }
                else if(utmParam.equalsIgnoreCase(utmParams[1])){
                    SourceConstants.platformName = value;
                }
                else if(utmParam.equalsIgnoreCase(utmParams[2])){
                    SourceConstants.utmCampaign = value;
                }
            }
        }


    }

    /**
     * Exchanges a social sign-in (a Google auth code or a Facebook token, in params) with the
     * backend for the app's own session: a reply with a token is stored like an email login, then
     * MainActivity opens and the activity finishes; a failure shows the error toast.
     */
    static void exchangeForSession(String url, Map<String, String> baseParams, final Activity activity, final ProgressDialog progressDialog) {
        try {
            // The dialog shows before the request and is dismissed on every outcome: a parsed
            // reply, an error, or an exception while sending.
            showDialog(progressDialog);
            ApiRequests.postJson(
                    url,
                    "",
                    "",
                    activity.getApplicationContext(),
                    baseParams,
                    new ApiCallback() {
                        @Override
                        public void onArrayResponse(final JSONArray responseArray) {
                        }

                        @Override
                        public void onObjectResponse(final JSONObject response) {
                        }

                        @Override
                        public void onObjectParsed(final JSONObject responseObject) {
                            dismissDialog(progressDialog);
                            // optString returns "" for a missing token, so a null reply or one
                            // without a token counts as a failure.
                            if (responseObject != null && !responseObject.optString("token").equals("")) {
                                saveUserData(responseObject.optString("token"), responseObject.optString("refreshToken"),
                                        responseObject.optString("id"), responseObject.toString(), activity);
                                Intent i = new Intent(activity.getApplicationContext(), MainActivity.class);
                                // CLEAR_TOP removes activities above an existing MainActivity in
                                // the task, and finish then closes the sign-in activity.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(i);
                                activity.finish();
                            } else {
                                Toast.makeText(activity.getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(final VolleyError volleyError) {
                            dismissDialog(progressDialog);
                            Toast.makeText(activity.getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog(progressDialog);
        }
    }
}
