/*
 * Stand-in for Play services' com.google.android.gms.maps.model.Polyline (pre-AndroidX
 * play-services-maps is served by no registry this build reaches). A line GoogleMap.addPolyline
 * put on the stand-in map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;

    /**
     * Made by the stand-in GoogleMap from the options the app passed; the points are copied.
     */
    public Polyline(PolylineOptions options) {
        mPoints = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
        mWidth = options.getWidth();
        mColor = options.getColor();
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }
}
