/*
 * Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptor (pre-AndroidX
 * play-services-maps is served by no registry this build reaches). It keeps the marker hue so a
 * test can tell the markers apart.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }

    /**
     * @return the hue given to {@link BitmapDescriptorFactory#defaultMarker(float)}.
     */
    public float getHue() {
        return mHue;
    }
}
