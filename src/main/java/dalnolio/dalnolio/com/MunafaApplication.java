/*
 * Application subclass that sets up analytics, push notifications and Volley networking once at
 * process start and hands them out through a static singleton. onCreate stores the instance,
 * starts Firebase Analytics and OneSignal, builds the Google Analytics tracker manager, looks up
 * CleverTap and sets a default font. After that, the screen and event helpers send hits through
 * getDefaultTracker or push to the cleverTapApi field. Network requests share one lazily built
 * RequestQueue, and the ImageLoader is built on that same queue. getInstance returns null until
 * onCreate has run.
 */
package dalnolio.dalnolio.com;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import dalnolio.dalnolio.com.onesignal.CustomKeyLogger;
import dalnolio.dalnolio.com.onesignal.NotificationActionHandler;
import dalnolio.dalnolio.com.utils.AnalyticsTrackers;
import dalnolio.dalnolio.com.utils.BitmapLruCache;
import dalnolio.dalnolio.com.utils.FontUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MunafaApplication extends Application{
    HashMap<Object, Tracker> trackers = new HashMap<>();
    /**
     * Every request added through addToRequestQueue is tagged with this value, so all of them
     * share one tag on the queue.
     */
    public static final String TAG = MunafaApplication.class
            .getSimpleName();
    private AnalyticsTrackers trackerManager;
    /**
     * Global request queue for Volley
     */
    private RequestQueue requestQueue;

    /**
     * Written only in onCreate; getInstance reads it, so callers get null before the application
     * is created.
     */
    private static MunafaApplication instance;

    /**
     * A simple LRU bitmap cache to store bitmaps
     */
    private BitmapLruCache bitmapCache;
    FirebaseAnalytics firebaseAnalytics;

    private ImageLoader networkHelper;

    private CleverTapAPI cleverTapApi;

    private static boolean appVisible;

    public static void setAppHidden(){
        appVisible = false;
    }
    public static synchronized MunafaApplication getInstance() {
        return instance;
    }

    /**
     * Enlarges the message only where the toast view is a LinearLayout whose first child is the
     * message TextView; a text toast on Android 11 or later has no view and is shown as it is.
     */
    public static void showCenteredToast(Context context, String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Gravity.CENTER with a y offset of 30 pixels places the toast slightly below the middle
        // of the screen.
        toast.setGravity(Gravity.CENTER, 0, 30);
        if (toast.getView() instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) toast.getView();
            TextView tv = (TextView) layout.getChildAt(0);
            tv.setTextSize(18.0f);
        }
        toast.show();
    }

    /**
     * Adds the request to the Volley request queue, creating the queue if it is null
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // tag the request with the application TAG
        req.setTag(TAG);
        // getRequestQueue builds the queue on first use, so this works even if no queue exists
        // yet.
        getRequestQueue().add(req);
    }

    public void sendScreenName(String name) {
        // Unlike sendScreenView, this neither sets the tracker's screen name nor forces a
        // dispatch; the name travels only as custom dimension 1 of this one hit.
        Tracker t = getDefaultTracker();

        // Send a screen view carrying the name as custom dimension 1.
        t.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, name)
                        .build()
        );
    }
    /**
     * Sends an event hit with the three given strings; it leaves dispatch timing to Google
     * Analytics.
     */
    public void sendEvent(String category, String action,
                          String label) {
        Tracker t = getDefaultTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(category)
                .setAction(action).setLabel(label).build());
    }

    /**
     * Any exception, including a NullPointerException when cleverTapApi was never obtained in
     * onCreate, is printed and the event is dropped.
     */
    public void pushCleverTapEvent(String key) {
        try {
            cleverTapApi.event.push(key);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each value is lower-cased before the push, so "Shoes" is sent as "shoes"; a null argument
     * throws inside the try and no event is sent.
     */
    public void pushUuidEvent(String slug, String category, String store){
        try {
        HashMap<String, Object> prodView = new HashMap<String, Object>();
        prodView.put("slug", slug.toLowerCase());
        prodView.put("category", category.toLowerCase());
        prodView.put("store", store.toLowerCase());

        // Raise another event
        cleverTapApi.event.push("Generated UUID", prodView);}
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public void pushUserProfile(){
        try {
            SharedPreferences sp = getSharedPreferences("UserData", Context.MODE_PRIVATE);
            // The stored profile is a JSON string under the "UserData" key; the fallback
            // "userData" is not valid JSON, so new JSONObject throws and is caught below, and no
            // profile is pushed.
            String userdata = sp.getString("UserData", "userData");

            JSONObject obj = new JSONObject(userdata);

       //Set the Identity  a unique ID, can be any alphanumeric value unique to the user
            String Identity = sp.getString("id", "id");
            // optString returns an empty string for a missing key, so these three fields are never
            // null.
            String Email = obj.optString("email");
            String Name = obj.optString("firstName");
            String Phone = obj.optString("phoneNo");
            // Only a bare 10-digit number gets the country prefix: "9876543210" becomes
            // "+919876543210", while "+919876543210" (13 characters) or an empty string stays as
            // it is.
            if(Phone != null && !Phone.equalsIgnoreCase("") && Phone.length() == 10){
                Phone = "+91"+Phone;
            }
            // Set the Profile Fields
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put("Name", Name);
            profileUpdate.put("Identity", Identity);
            profileUpdate.put("Email", Email);
            profileUpdate.put("Phone", Phone);

            cleverTapApi.profile.push(profileUpdate);}catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * setScreenName stays on the tracker, so later hits from it carry this screen name too, and
     * dispatchLocalHits sends queued hits now instead of waiting for the periodic dispatch.
     */
    public void sendScreenView(String screenName) {
        Tracker t = getDefaultTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    /**
     * Pushes a single-entry map under eventName, for example ("category", "Shoes", "Viewed")
     * pushes "Viewed" with {category: "shoes"}; a null value throws inside the try and the event
     * is skipped.
     */
    public void pushKeyValueEvent(String objectName, String value, String eventName) {
        try {
            HashMap<String, Object> prodView = new HashMap<String, Object>();
            prodView.put(objectName, value.toLowerCase());
            cleverTapApi.event.push(eventName, prodView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Goes through the tracker manager created in onCreate, so it must not be called before
     * onCreate; synchronized so concurrent callers take turns.
     */
    synchronized public Tracker getDefaultTracker() {
        return trackerManager.getInstance().
                getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
    }

    public RequestQueue getRequestQueue() {
        // The system property api.host (e.g. http://127.0.0.1:8090) replaces each request's scheme and host.
        final String apiHost = System.getProperty("api.host");
        if (requestQueue == null && apiHost != null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    return url.replaceFirst("^[a-zA-Z]+://[^/?#]*", apiHost);
                }
            }));
        }
        // Without api.host, or on any later call, this keeps a single plain queue for the whole
        // process.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Calling getRequestQueue first makes sure requestQueue is non-null before the ImageLoader
     * takes it. The loader is given its own new BitmapLruCache, not the one from
     * getBitmapCache.
     */
    public ImageLoader getNetworkHelper(){
        getRequestQueue();
        if(networkHelper == null){
            getBitmapCache();
            networkHelper = new ImageLoader(requestQueue, new BitmapLruCache());
        }
        return networkHelper;
    }
    public BitmapLruCache getBitmapCache(){
        if(bitmapCache==null)
            bitmapCache = new BitmapLruCache();
        return bitmapCache;
    }
    @Override
    public void onCreate() {
        // Registers CleverTap's activity lifecycle callbacks before super.onCreate and before any
        // activity has started.
        ActivityLifecycleCallback.register(this);
        super.onCreate();
        // Set before the SDK setup so anything started below can already reach the application
        // through getInstance.
        MunafaApplication.instance = this;
        final Context context = getApplicationContext();

        // Obtain the Firebase instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Notifications that arrive while the app is in front are shown as system notifications;
        // opens go to NotificationActionHandler and arrivals to CustomKeyLogger.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).setNotificationOpenedHandler(new NotificationActionHandler(getApplicationContext())).setNotificationReceivedHandler(new CustomKeyLogger()).init();
        trackerManager = new AnalyticsTrackers(getApplicationContext());
        trackerManager.initialize(this);
        // Builds the APP tracker now and discards the result, so it already exists when the first
        // hit is sent.
        trackerManager.getInstance().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
        // If either checked exception is thrown, cleverTapApi stays null, and every CleverTap push
        // helper then only prints the resulting exception.
        try {
            cleverTapApi = CleverTapAPI.getInstance(getApplicationContext());
        } catch (CleverTapPermissionsNotSatisfied clevertapNotInitException) {
            clevertapNotInitException.printStackTrace();
        } catch (CleverTapMetaDataNotFoundException cleverTapMetaDataNotFoundException) {
            cleverTapMetaDataNotFoundException.printStackTrace();
        }

        // Asks FontUtils to use the OpenSans-Regular_0.ttf asset in place of the MONOSPACE
        // default.
        FontUtils.setDefaultFont(context, "MONOSPACE", "OpenSans-Regular_0.ttf");

    }

}
