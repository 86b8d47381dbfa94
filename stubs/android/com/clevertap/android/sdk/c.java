// Stand-in for CleverTap's CleverTapAPI (com.clevertap.android.sdk.CleverTapAPI): a(Context) =
// getInstance; field e = event handler (a(name) / a(name, map) = push), field g = profile handler
// (a(map) = push). Nothing leaves the device: every event and profile pushed is kept in
// pushedEvents / pushedProfiles (for tests to read) and written to the log.
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {

    static final String TAG = "CleverTap";

    /** Each pushed event as {"name": event name, "properties": its map, or null}. */
    public static final List<Map<String, Object>> pushedEvents = new CopyOnWriteArrayList<>();

    /** Each pushed profile map. */
    public static final List<Map<String, Object>> pushedProfiles = new CopyOnWriteArrayList<>();

    private static c instance;

    public final EventHandler e = new EventHandler();

    public final ProfileHandler g = new ProfileHandler();

    public static synchronized c a(Context context)
            throws com.clevertap.android.sdk.a.b, com.clevertap.android.sdk.a.c {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public static class EventHandler {
        public void a(String eventName) {
            a(eventName, null);
        }

        public void a(String eventName, Map<String, Object> properties) {
            Map<String, Object> event = new HashMap<>();
            event.put("name", eventName);
            event.put("properties", properties == null ? null : new HashMap<>(properties));
            pushedEvents.add(event);
            Log.i(TAG, "event " + eventName + " " + properties);
        }
    }

    public static class ProfileHandler {
        public void a(Map<String, Object> profile) {
            pushedProfiles.add(new HashMap<>(profile));
            Log.i(TAG, "profile " + profile);
        }
    }
}
