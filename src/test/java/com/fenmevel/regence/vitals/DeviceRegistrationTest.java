/*
 * Links a device through the registration screen, once for blood pressure and once for weight, and
 * checks what is kept. Each test reaches the registration screen from its device choice screen,
 * picks the spinner's second item, signs in and lands on the device screen. The blood pressure
 * test is first refused with no device chosen. The back stack grows by one entry per screen.
 * Afterwards the preferences hold the device type (2 for the iHealth monitor, 1 for the Fitbit
 * Aria), the selected flag 1 and the account's keys.
 */
package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.fragment.HealthAssDigtalDeviceRegistration;
import com.fenmevel.regence.ui.fragment.HealthAssesmentSelectBPDigitalDeviceScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPScaleDeviceConnection;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightBmiScaleScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightSyncDeviceScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.devices.DeviceCloudServer;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device is linked through its sign-in; the tokens and the device type are kept. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    @After
    public void tearDown() {
        VitalsHost.restoreZone();
    }

    @Test
    public void iHealthMonitorForBloodPressure() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        // "once" leads the check-in to the device choice screen instead of the device screen.
        VitalsHost.answeredTiming(server, VitalsHost.HTN_USER, "once");
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.HTN_USER);
        HealthAssesmentSelectBPDigitalDeviceScreen choice =
                VitalsHost.waitForStep(checkIn, HealthAssesmentSelectBPDigitalDeviceScreen.class);
        // Back-stack depth before registration, so the later counts are relative to it.
        int depth = checkIn.getFragmentManager().getBackStackEntryCount();
        AppHost.clickAndWaitForServer(choice.getView().findViewById(R.id.health_ass_synck_device));
        HealthAssDigtalDeviceRegistration registration = VitalsHost.waitForStep(checkIn, HealthAssDigtalDeviceRegistration.class);
        // The same registration screen serves both vitals; this label tells which one it is for.
        assertTrue(AppHost.texts(registration.getView()).contains("Blood Pressure"));
        // Runs queued fragment transactions so the count below includes the new screen.
        checkIn.getFragmentManager().executePendingTransactions();
        assertEquals(depth + 1, checkIn.getFragmentManager().getBackStackEntryCount());

        // No device chosen: refused.
        registration.getView().findViewById(R.id.h_ass_next_tv).performClick();
        // Next with no spinner choice shows this dialog instead of opening the sign-in.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please select a device.", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Spinner devices = (Spinner) registration.getView().findViewById(R.id.health_ass_time_spinner);
        // Position 1 holds the iHealth monitor for blood pressure, as the next line asserts.
        devices.setSelection(1);
        assertEquals("iHealth Blood Pressure Monitor", devices.getSelectedItem());
        registration.getView().findViewById(R.id.h_ass_next_tv).performClick();
        // Next opens the iHealth sign-in, and completing it finishes the link.
        AppHost.signIn(checkIn);

        HealthAssessmentBPScaleDeviceConnection device = VitalsHost.waitForStep(checkIn, HealthAssessmentBPScaleDeviceConnection.class);
        assertEquals("iHealth Blood Pressure Monitor", VitalsHost.text(device, R.id.health_assess_weigth_fitbit_description));
        checkIn.getFragmentManager().executePendingTransactions();
        // The device screen sits on top of the registration screen, two entries above the choice
        // screen.
        assertEquals(depth + 2, checkIn.getFragmentManager().getBackStackEntryCount());
        AppPrefs prefs = VitalsHost.prefs();
        // These are the values DeviceBpTest stores to open on the device screen directly.
        assertEquals(2, prefs.getHealthDeviceType());
        assertEquals(1, prefs.isVitalRecordingDeviceSelected());
        // The iHealth user id comes from the sign-in with DeviceCloudServer.
        assertEquals(DeviceCloudServer.IHEALTH_USER_ID, prefs.getIHealthUserID());
        assertTrue(prefs.getIHealthAccessKey().length() > 0);
    }

    @Test
    public void fitbitAriaScaleForWeight() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        // The CHF member records weight, so the check-in opens on the weight device choice.
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.CHF_USER);
        HealthAssessmentWeightSyncDeviceScreen choice = VitalsHost.waitForStep(checkIn, HealthAssessmentWeightSyncDeviceScreen.class);
        choice.getView().findViewById(R.id.health_ass_sync_device).performClick();
        HealthAssDigtalDeviceRegistration registration = VitalsHost.waitForStep(checkIn, HealthAssDigtalDeviceRegistration.class);
        assertTrue(AppHost.texts(registration.getView()).contains("Weight & BMI"));

        Spinner devices = (Spinner) registration.getView().findViewById(R.id.health_ass_time_spinner);
        devices.setSelection(1);
        // For weight, position 1 holds the Fitbit Aria.
        assertEquals("FitBit Aria Scale", devices.getSelectedItem());
        registration.getView().findViewById(R.id.h_ass_next_tv).performClick();
        AppHost.signIn(checkIn);

        // A toast confirms the link before the scale screen shows.
        assertEquals("Your device has been set up successfully.", ShadowToast.getTextOfLatestToast());
        HealthAssessmentWeightBmiScaleScreen scale = VitalsHost.waitForStep(checkIn, HealthAssessmentWeightBmiScaleScreen.class);
        assertEquals("FitBit Aria Scale", VitalsHost.text(scale, R.id.health_assess_weigth_fitbit_description));
        AppPrefs prefs = VitalsHost.prefs();
        assertEquals(1, prefs.getHealthDeviceType());
        assertEquals(1, prefs.isVitalRecordingDeviceSelected());
        // Fitbit keeps both an access key and a secret key; each is only checked to be non-empty.
        assertTrue(prefs.getFitbitAccessKey().length() > 0);
        assertTrue(prefs.getFitbitSecretKey().length() > 0);
    }
}
