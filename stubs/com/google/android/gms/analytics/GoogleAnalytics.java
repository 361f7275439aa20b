/*
 * Stand-in for Play services' com.google.android.gms.analytics.GoogleAnalytics
 * (play-services-analytics is served by no registry this build reaches). It sends nothing; the
 * trackers keep the hits the app sends.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per process. {@link #newTracker} gives one Tracker per tracking id, so the hits
 * an app sends through several calls can be read back from the same Tracker.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
