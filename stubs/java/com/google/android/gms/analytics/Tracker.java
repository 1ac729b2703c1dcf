/*
 * Stand-in for play-services-analytics' Tracker. Stand-in: the real analytics classes live in play-services-analytics-impl, an AAR the registries
 * here do not serve, and they report to a Google server these machines cannot reach.
 * Each hit is kept in memory (sentHits), merged with the values set on the tracker, as the real
 * tracker would send it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    final int configResId;
    private final Map<String, String> values = new HashMap<>();
    final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /**
     * "&cd" is the screen-name parameter; it goes with every later hit.
     */
    public void setScreenName(String screenName) {
        values.put("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        values.put("&ate", enabled ? "1" : "0");
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        hit.putAll(params);
        sentHits.add(hit);
    }
}
