/*
 * Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android, not served
 * on Maven Central): one instance that hands out one Tracker per tracking id.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
