/*
 * Stand-in for Play services' com.google.android.gms.analytics.Tracker (play-services-analytics
 * is served by no registry this build reaches). It keeps the last hits sent instead of sending
 * them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each sent hit is stored as a copy of its parameters plus "&tid" (tracking id) and, once a
 * screen name is set, "&cd" (screen name). Only the last {@link #MAX_HITS} hits are kept.
 */
public class Tracker {

    public static final int MAX_HITS = 100;

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put(HitBuilders.KEY_TRACKING_ID, mTrackingId);
        if (mScreenName != null) {
            hit.put(HitBuilders.KEY_SCREEN_NAME, mScreenName);
        }
        mHits.add(hit);
        if (mHits.size() > MAX_HITS) {
            mHits.remove(0);
        }
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public synchronized String getScreenName() {
        return mScreenName;
    }

    /**
     * @return a copy of the kept hits, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(mHits));
    }
}
