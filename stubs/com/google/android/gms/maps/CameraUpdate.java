/*
 * Stand-in for Play services' com.google.android.gms.maps.CameraUpdate (pre-AndroidX
 * play-services-maps is served by no registry this build reaches).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A change of the camera: a new target, a new zoom, or both. Made by CameraUpdateFactory.
 */
public final class CameraUpdate {

    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /**
     * @return the position after this update is applied to {@code from}.
     */
    CameraPosition applyTo(CameraPosition from) {
        LatLng target = mTarget != null ? mTarget : from.target;
        float zoom = mZoom != null ? mZoom.floatValue() : from.zoom;
        return new CameraPosition(target, zoom);
    }
}
