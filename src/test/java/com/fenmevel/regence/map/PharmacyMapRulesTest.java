/*
 * Robolectric tests of the doctor and pharmacy map screen (MapDialogActivity) and of the
 * check-in's pharmacy step. They are driven through MapHost, which resets the server, sets or
 * switches off the device location and opens the screen, while GeocoderStandIn shadows address
 * lookups. Each test resets first, then shapes the server's member JSON or the location, then
 * opens the screen. It checks the dialogs, view visibilities and the GoogleMap's markers and
 * polylines. Clicks are followed by idling the main looper, so work the click posted has run
 * before the result is read.
 */
package com.fenmevel.regence.map;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.HealthAssessmentActivity;
import com.fenmevel.regence.ui.activity.MapDialogActivity;
import com.fenmevel.regence.ui.fragment.FragmentDialog;
import com.fenmevel.regence.ui.fragment.HealthAssessmentStartScreen;
import com.fenmevel.regence.utility.Constants;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The branches the doctor and pharmacy map rests on, and the same screen in the check-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class PharmacyMapRulesTest {

    /** Location off: no map drawing, the user is offered the location settings. */
    @Test
    public void withLocationOffTheLocationSettingsAreOffered() throws Exception {
        // Reset comes before every other setup call in each test, so each test starts from the
        // same server state whatever ran before.
        MapHost.reset();
        MapHost.locationOff();
        MapDialogActivity screen = MapHost.openMap();

        // The newest dialog is read before anything else can open one, so it must be the GPS
        // prompt raised while the screen opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("GPS is not enabled. Do you wish to go to location settings?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // With location off nothing is drawn, so the map holds zero markers.
        assertEquals(0, MapHost.map(screen).getMarkers().size());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handling is posted, so the looper is idled before asking which
        // activity was started.
        shadowOf(getMainLooper()).idle();
        // If the screen started nothing for a result this is null, and the next line fails with an
        // exception rather than an assertion.
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The request code is checked as the exact value the screen passes to
        // startActivityForResult.
        assertEquals(306, settings.requestCode);
    }

    /**
     * A doctor without a number has no call button; a pharmacy without phone or address shows its
     * name only, and no map.
     */
    @Test
    public void withoutNumbersOrAddressThereIsNoCallButtonAndNoMap() throws Exception {
        StandInServer server = MapHost.reset();
        MapHost.setLocation(MapHost.HERE);
        // The JSON is changed while holding the state object's monitor, so any server code that
        // locks the same object sees the change whole.
        synchronized (server.state()) {
            JSONObject team = server.state().memberByUserId("1001").getJSONObject("care_team");
            // An empty string, not a missing key, is the case tested here; the check-in test below
            // covers the removed key.
            team.getJSONArray("doctors").getJSONObject(0).put("mobile_number", "");
            // The whole pharmacy array is replaced by one pharmacy whose phone and every address
            // field are empty strings.
            team.put("pharmacy", new JSONArray().put(new JSONObject().put("name", "Hawthorne Pharmacy")
                    .put("mobile_number", "").put("address", "").put("city", "").put("state", "").put("zip_code", "")));
        }
        MapDialogActivity screen = MapHost.openMap();

        List<String> texts = AppHost.visibleTexts(screen);
        // The name is expected with a trailing space, as the screen renders it; the list of
        // visible texts is the failure message.
        assertTrue(texts.toString(), texts.contains("Hawthorne Pharmacy "));
        assertEquals(View.GONE, screen.findViewById(R.id.dr_ph_icon).getVisibility());
        // The two call icons are hidden differently: the doctor's is GONE and frees its space, the
        // pharmacy's is INVISIBLE and keeps it.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.pharmacy_ph_icon).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pharmacy_getprofile_tv_adresss).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.map_layout).getVisibility());
        assertEquals(0, MapHost.map(screen).getMarkers().size());
    }

    /** An address the geocoder does not know: the current position only, no route asked for. */
    @Test
    public void anAddressNotFoundGivesNoRoute() throws Exception {
        MapHost.reset();
        // The geocoder shadow is reset so the pharmacy's address lookup finds nothing, which is
        // this test's premise.
        GeocoderStandIn.reset();
        MapHost.setLocation(MapHost.HERE);
        MapDialogActivity screen = MapHost.openMap();

        GoogleMap map = MapHost.map(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.map_layout).getVisibility());
        // One marker only, at HERE: the current position is drawn, but there is no pharmacy marker
        // and, below, no polyline.
        assertEquals(1, map.getMarkers().size());
        assertEquals(MapHost.HERE, map.getMarkers().get(0).getPosition());
        assertEquals(0, map.getPolylines().size());
    }

    /**
     * The check-in's pharmacy step (FragmentDialog) shows the same team, with no call button for a
     * doctor without a number, and draws the same route.
     */
    @Test
    public void theCheckInPharmacyStepDrawsTheSameRoute() throws Exception {
        StandInServer server = MapHost.reset();
        MapHost.setLocation(MapHost.HERE);
        synchronized (server.state()) {
            // The doctor's number key is removed outright; the call button must be hidden for this
            // case just as for an empty string.
            server.state().memberByUserId("1001").getJSONObject("care_team").getJSONArray("doctors").getJSONObject(0)
                    .remove("mobile_number");
        }
        Activity home = AppHost.logIn();
        // setup() runs the activity through create, start and resume, so its first load is already
        // under way.
        final HealthAssessmentActivity checkIn = Robolectric.buildActivity(HealthAssessmentActivity.class,
                new Intent(home, HealthAssessmentActivity.class)).setup().get();
        // The first load is over once no ProgressDialog is showing; switching steps earlier would
        // race it.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progressShowing();
            }
        });
        // what the medication step does when a medicine ran out
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_PHARMACY_DETAILS;
        ((HealthAssessmentStartScreen) checkIn.getFragmentManager().findFragmentById(R.id.fragment)).onDismissFragment();
        MapHost.waitForRoute(checkIn);

        Fragment step = checkIn.getFragmentManager().findFragmentById(R.id.health_ass_child_fragment);
        assertTrue(step instanceof FragmentDialog);
        assertEquals("Alder Street Pharmacy ",
                ((TextView) step.getView().findViewById(R.id.pharmacy_getprofile_tv_name)).getText().toString());
        assertEquals(View.GONE, step.getView().findViewById(R.id.dr_ph_icon).getVisibility());
        assertTrue(!progressShowing());
        GoogleMap map = MapHost.map(checkIn);
        // Marker 1 is the pharmacy; marker 0 is the current position, as in the address-not-found
        // test.
        assertEquals(MapHost.PHARMACY, map.getMarkers().get(1).getPosition());
        List<com.google.android.gms.maps.model.LatLng> points = map.getPolylines().get(0).getPoints();
        // assertNear rather than equals: the route's end points need only lie close to the two
        // positions.
        MapHost.assertNear(MapHost.HERE, points.get(0));
        MapHost.assertNear(MapHost.PHARMACY, points.get(points.size() - 1));
    }

    /**
     * Scans every dialog shown so far and returns true if any ProgressDialog is still showing;
     * with no dialogs it returns false.
     */
    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
