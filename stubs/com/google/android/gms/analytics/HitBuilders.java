/*
 * Stand-in for Play services' com.google.android.gms.analytics.HitBuilders
 * (play-services-analytics is served by no registry this build reaches). The builders make the
 * parameter maps that Tracker.send takes.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hit parameter keys follow the Measurement Protocol names: "&t" hit type, "&ec" category,
 * "&ea" action, "&el" label.
 */
public class HitBuilders {

    public static final String KEY_HIT_TYPE = "&t";
    public static final String KEY_CATEGORY = "&ec";
    public static final String KEY_ACTION = "&ea";
    public static final String KEY_LABEL = "&el";

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put(KEY_HIT_TYPE, "screenview");
            return params;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mParams = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            mParams.put(KEY_CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put(KEY_ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put(KEY_LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>(mParams);
            params.put(KEY_HIT_TYPE, "event");
            return params;
        }
    }
}
