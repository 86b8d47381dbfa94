/*
 * Creates Google Analytics trackers on first request and caches one per AnalyticsTarget, built
 * from the application context so no Activity is held. Calls on one object are serialized by its
 * monitor. On a given object, initialize must run once before getInstance, and a second initialize
 * throws. getTracker needs neither call.
 */
package dalnolio.dalnolio.com.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dalnolio.dalnolio.com.R;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTrackers {

    // The list of available tracking targets.
    public enum AnalyticsTarget {
        APP,
    }

    /**
     * The instance field is per object, not static, so initialize and getInstance only guard
     * state within a single AnalyticsTrackers.
     */
    private AnalyticsTrackers instance;

    private final Context appContext;
    /**
     * Filled lazily by getTracker and read only under the same lock.
     */
    private final Map<AnalyticsTarget, Tracker> trackers = new HashMap<>();

    public AnalyticsTrackers(final Context context) {
        appContext = context.getApplicationContext();
    }

    public synchronized Tracker getTracker(
            final AnalyticsTarget target) {
        // The APP tracker is built once from the R.xml.app_tracker configuration. Later calls
        // return the cached instance.
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(appContext)
                            .newTracker(R.xml.app_tracker);
                    // Turns on automatic activity tracking for the new tracker.
                    tracker.enableAutoActivityTracking(true);
                    break;
                // Reached only by an enum constant that has no case here.
                default:
                    throw new IllegalArgumentException(
                            "Unhandled analytics target " + target);
            }
            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }

    public synchronized AnalyticsTrackers getInstance(){
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    public synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }
}
