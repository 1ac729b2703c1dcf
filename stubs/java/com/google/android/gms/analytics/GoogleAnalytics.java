/*
 * Stand-in for play-services-analytics' GoogleAnalytics. Stand-in: the real analytics classes live in play-services-analytics-impl, an AAR the registries
 * here do not serve, and they report to a Google server these machines cannot reach.
 * Trackers made here keep what they are sent in memory.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * configResId names the tracker's XML configuration (its tracking id); it is kept, not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
