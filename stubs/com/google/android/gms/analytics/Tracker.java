/*
 * Stand-in for Play services' com.google.android.gms.analytics.Tracker (play-services-analytics
 * is served by no registry this build reaches). Analytics is not rebuilt: the hits are dropped.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
