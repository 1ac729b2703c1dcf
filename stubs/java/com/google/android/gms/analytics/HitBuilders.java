/*
 * Stand-in for play-services-analytics' HitBuilders. Stand-in: the real analytics classes live in play-services-analytics-impl, an AAR the registries
 * here do not serve, and they report to a Google server these machines cannot reach.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> values = new HashMap<>();

        public ScreenViewBuilder() {
            values.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(values);
        }
    }
}
