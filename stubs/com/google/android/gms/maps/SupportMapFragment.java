/*
 * Stand-in for Play services' com.google.android.gms.maps.SupportMapFragment (pre-AndroidX
 * play-services-maps, support-library era, is served by no registry this build reaches). Its view
 * is a plain empty View; its map is the recording stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * @return this fragment's map, the same instance on every call.
     */
    public GoogleMap getMap() {
        // Never null here; the real one can be.
        return mMap;
    }
}
