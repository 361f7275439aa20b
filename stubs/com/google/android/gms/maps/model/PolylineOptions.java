/*
 * Stand-in for Play services' com.google.android.gms.maps.model.PolylineOptions (pre-AndroidX
 * play-services-maps is served by no registry this build reaches).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private float mWidth = 10.0f;
    private int mColor = 0xff000000;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }

    /**
     * @param width line width in screen pixels.
     */
    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    /**
     * @param color ARGB colour of the line.
     */
    public PolylineOptions color(int color) {
        mColor = color;
        return this;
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
