package com.fenmevel.regence.utility;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics reporting of screen views and user interactions.
 */
public class GoogleAyaltics {

    /**
     * Analytics property the hits are sent to.
     */
    private static final String TRACKING_ID = "UA-0-0";

    private GoogleAyaltics() {
    }

    private static Tracker getTracker(Context context) {
        // A new tracker is made on every call. The application context keeps the analytics
        // singleton from holding an activity.
        return GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(TRACKING_ID);
    }

    /**
     * Sends a screen view for the named screen.
     */
    public static void screenEventTracker(Context context, String screenName) {
        Tracker tracker = getTracker(context);
        // The screen name set on the tracker goes with the hit sent next.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends an event, e.g. ("MYHEALTH", "MYHEALTH_BP_RECORDING", "MYHEALTH_BP_RECORDING").
     */
    public static void intractionEventTrackUtility(Context context, String category, String action, String label) {
        getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
