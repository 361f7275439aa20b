/*
 * Stand-in for Play services' com.google.android.gms.analytics.GoogleAnalytics
 * (play-services-analytics is served by no registry this build reaches). Analytics is not rebuilt:
 * its trackers send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Ignores trackingId, unlike the real class.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
