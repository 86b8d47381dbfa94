// Stand-in for CleverTap's CleverTapAPI: getInstance, the event handler (push(name) and
// push(name, map)) and the profile handler (push(map)). Nothing leaves the device: every event and profile pushed is kept in
// pushedEvents / pushedProfiles (for tests to read) and written to the log.
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CleverTapAPI {

    static final String TAG = "CleverTap";

    /** Each pushed event as {"name": event name, "properties": its map, or null}. */
    public static final List<Map<String, Object>> pushedEvents = new CopyOnWriteArrayList<>();

    /** Each pushed profile map. */
    public static final List<Map<String, Object>> pushedProfiles = new CopyOnWriteArrayList<>();

    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler();

    public final ProfileHandler profile = new ProfileHandler();

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public static class EventHandler {
        public void push(String eventName) {
            push(eventName, null);
        }

        public void push(String eventName, Map<String, Object> properties) {
            Map<String, Object> event = new HashMap<>();
            event.put("name", eventName);
            event.put("properties", properties == null ? null : new HashMap<>(properties));
            pushedEvents.add(event);
            Log.i(TAG, "event " + eventName + " " + properties);
        }
    }

    public static class ProfileHandler {
        public void push(Map<String, Object> profile) {
            pushedProfiles.add(new HashMap<>(profile));
            Log.i(TAG, "profile " + profile);
        }
    }
}
