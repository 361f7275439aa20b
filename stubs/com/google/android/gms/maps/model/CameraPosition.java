/*
 * Stand-in for Play services' com.google.android.gms.maps.model.CameraPosition (pre-AndroidX
 * play-services-maps is served by no registry this build reaches). Where the stand-in map's
 * camera points, for a test to read through GoogleMap.getCameraPosition().
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    /** The point at the centre of the map; null until the app has moved the camera there. */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        // Takes a null target; the real one throws.
        this.target = target;
        this.zoom = zoom;
    }
}
