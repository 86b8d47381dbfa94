// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics.HitBuilders):
// e.d = ScreenViewBuilder, e.a = EventBuilder; a() = build gives the hit's parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e {

    /** ScreenViewBuilder: a(int, String) = setCustomDimension, a() = build. */
    public static class d {
        private final Map<String, String> params = new HashMap<>();

        public d() {
            params.put("&t", "screenview");
        }

        public d a(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }

    /** EventBuilder: a = setCategory, b = setAction, c = setLabel, a() = build. */
    public static class a {
        private final Map<String, String> params = new HashMap<>();

        public a() {
            params.put("&t", "event");
        }

        public a a(String category) {
            params.put("&ec", category);
            return this;
        }

        public a b(String action) {
            params.put("&ea", action);
            return this;
        }

        public a c(String label) {
            params.put("&el", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }
}
