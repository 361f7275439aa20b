/*
 * Stand-in for Play services' com.google.android.gms.maps.model.MarkerOptions (pre-AndroidX
 * play-services-maps is served by no registry this build reaches).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * @param icon the marker's icon; null (the default) means the default marker.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
