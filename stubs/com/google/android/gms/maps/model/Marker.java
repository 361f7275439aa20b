/*
 * Stand-in for Play services' com.google.android.gms.maps.model.Marker (pre-AndroidX
 * play-services-maps is served by no registry this build reaches). A marker GoogleMap.addMarker
 * put on the stand-in map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;

    /**
     * Made by the stand-in GoogleMap from the options the app passed.
     */
    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * @return the icon the app chose, or null for the default marker.
     */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
