package dalnolio.dalnolio.com.utils;

import android.content.Context;

import dalnolio.dalnolio.com.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one tracker per target and creates it lazily on first request.
 */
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
    private final Map<AnalyticsTarget, com.google.android.gms.analytics.h> trackers = new HashMap<>();

    public AnalyticsTrackers(final Context context) {
        appContext = context.getApplicationContext();
    }

    public synchronized com.google.android.gms.analytics.h getTracker(
            final AnalyticsTarget target) {
        // Synchronized so concurrent callers cannot create two trackers for one target.
        if (!trackers.containsKey(target)) {
            com.google.android.gms.analytics.h tracker;
            switch (target) {
                case APP:
                    tracker = com.google.android.gms.analytics.d.a(appContext)
                            .a(R.xml.app_tracker);
                    // Enables the tracker option set by c(true) on the new tracker.
                    tracker.c(true);
                    break;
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
