/*
 * Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory
 * (pre-AndroidX play-services-maps is served by no registry this build reaches). Only the default
 * marker in a hue, and the hues the app uses.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    /** Hues are degrees on the colour wheel. */
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
