package com.fenmevel.regence.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.MapDialogActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the map tests: the stand-ins (server, directions, geocoder), the position the
 * device's GPS gives, and the way from the app's start to the doctor and pharmacy screen.
 */
final class MapHost {
    /** The seed pharmacy's address as the screen asks the geocoder for it, and where that is. */
    static final String PHARMACY_ADDRESS = "500 SE Alder St, Portland, OR, 97214";
    static final LatLng PHARMACY = new LatLng(45.51706, -122.65945);
    /** Where the device is. */
    static final LatLng HERE = new LatLng(45.52306, -122.67648);

    private MapHost() {
    }

    static StandInServer reset() throws Exception {
        StandInServer server = AppHost.reset();
        GeocoderStandIn.reset();
        GeocoderStandIn.put(PHARMACY_ADDRESS, PHARMACY.latitude, PHARMACY.longitude);
        return server;
    }

    private static ShadowLocationManager location() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** GPS on, last fix at {@code point}. */
    static void setLocation(LatLng point) {
        ShadowLocationManager manager = location();
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(point.latitude);
        fix.setLongitude(point.longitude);
        fix.setTime(System.currentTimeMillis());
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** GPS and network location both off. */
    static void locationOff() {
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * Logs the seed member in, then starts MapDialogActivity as Android starts an activity of the
     * manifest, and waits until it shows the care team from the server.
     */
    static MapDialogActivity openMap() throws Exception {
        return startMap().get();
    }

    /** As {@link #openMap()}, giving the controller that takes the screen on to its destruction. */
    static ActivityController<MapDialogActivity> startMap() throws Exception {
        Activity home = AppHost.logIn();
        ActivityController<MapDialogActivity> controller = Robolectric.buildActivity(MapDialogActivity.class,
                new Intent(home, MapDialogActivity.class)).setup();
        final MapDialogActivity map = controller.get();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.findViewById(R.id.progressbar).getVisibility() == View.GONE;
            }
        });
        return controller;
    }

    /** The listeners the location manager still sends updates to. */
    static List<LocationListener> locationListeners() {
        return location().getLocationUpdateListeners();
    }

    /** The stand-in map that the screen's SupportMapFragment holds. */
    static GoogleMap map(FragmentActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Runs the main looper until a line is on the map (the route comes from background tasks). */
    static void waitForRoute(final FragmentActivity activity) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map(activity).getPolylines().size() > 0;
            }
        });
    }

    /** The same point to the polyline encoding's precision (1e-5 degrees). */
    static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }
}
