/*
 * Opens the care team map with the device's GPS set to a known point and checks the whole screen
 * in one test. It checks the doctor and pharmacy shown from /careteam/get, the map's camera,
 * markers and route, the call buttons, and that destroying the screen ends its location updates.
 */
package com.fenmevel.regence.map;

import android.content.Intent;
import android.graphics.Color;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.MapDialogActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.directions.DirectionsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The doctor and the pharmacy of the care team (/careteam/get), their call buttons, and the
 * map with the current position, the pharmacy and the route between them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class PharmacyMapTest {

    @Test
    public void showsTheCareTeamCallsThemAndDrawsTheRouteToThePharmacy() throws Exception {
        MapHost.reset();
        // Sets a last GPS fix before the screen starts, so the position is known when the screen
        // is created.
        MapHost.setLocation(MapHost.HERE);
        // Keeps the controller, not just the activity, so the screen can be taken through pause,
        // stop and destroy at the end.
        ActivityController<MapDialogActivity> controller = MapHost.startMap();
        MapDialogActivity screen = controller.get();
        // The route is drawn by background tasks; waiting for the first polyline means the markers
        // and camera are also set.
        MapHost.waitForRoute(screen);

        List<String> texts = AppHost.visibleTexts(screen);
        // The pharmacy name is matched with its trailing space, and each address with its line
        // break, exactly as the screen shows them.
        for (String shown : new String[]{"Dr. Alan Reyes", "1120 NW 20th Ave, Portland\nOR 97209", "5035550100",
                "Alder Street Pharmacy ", "500 SE Alder St, Portland\nOR 97214", "5035550175", "Later"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        GoogleMap map = MapHost.map(screen);
        assertTrue(map.isMyLocationEnabled());
        // The camera centres on the device position at zoom 12.
        assertEquals(MapHost.HERE, map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
        // The device marker is added first, in green, and the pharmacy marker second, in red.
        assertEquals(2, map.getMarkers().size());
        assertEquals(MapHost.HERE, map.getMarkers().get(0).getPosition());
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, map.getMarkers().get(0).getIcon().getHue(), 0f);
        assertEquals(MapHost.PHARMACY, map.getMarkers().get(1).getPosition());
        assertEquals(BitmapDescriptorFactory.HUE_RED, map.getMarkers().get(1).getIcon().getHue(), 0f);
        Polyline route = map.getPolylines().get(0);
        assertEquals(Color.RED, route.getColor());
        assertEquals(15f, route.getWidth(), 0f);
        List<LatLng> points = route.getPoints();
        // A route of n segments has n + 1 points: for 4 segments, 5 points.
        assertEquals(DirectionsServer.SEGMENTS + 1, points.size());
        // The first point is the device and the last is the pharmacy, within 1e-5 degrees.
        MapHost.assertNear(MapHost.HERE, points.get(0));
        MapHost.assertNear(MapHost.PHARMACY, points.get(points.size() - 1));

        // Each call button starts ACTION_CALL for result with a tel: URI of the shown number.
        screen.findViewById(R.id.dr_ph_icon).performClick();
        ShadowActivity.IntentForResult call = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CALL, call.intent.getAction());
        assertEquals("tel:5035550100", call.intent.getDataString());
        assertEquals(305, call.requestCode);
        screen.findViewById(R.id.pharmacy_ph_icon).performClick();
        assertEquals("tel:5035550175", shadowOf(screen).getNextStartedActivityForResult().intent.getDataString());

        // Closing the map stops the location updates it asked for.
        assertFalse(MapHost.locationListeners().isEmpty());
        // Destroying the screen must leave no location listener registered; the assertion above it
        // shows that at least one was registered.
        controller.pause().stop().destroy();
        assertEquals(0, MapHost.locationListeners().size());
    }
}
