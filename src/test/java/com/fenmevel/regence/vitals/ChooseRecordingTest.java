/*
 * Tests the recording choice screen. Its device link opens the list of supported devices, and that
 * list's Back returns to the choice. Choosing by hand with no timing answer for today then leads
 * to the timing question. The prefs show no recording device as selected.
 */
package com.fenmevel.regence.vitals;

import android.app.Activity;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.fragment.HealthAssesmentSelectBPDigitalDeviceScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPSittingWithDoctorQuestion;
import com.fenmevel.regence.ui.fragment.LinkListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How to record the vitals: by hand, from a device, or first see the supported devices. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRecordingTest {

    @After
    public void tearDown() {
        VitalsHost.restoreZone();
    }

    @Test
    public void supportedDevicesThenByHand() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.HTN_USER);
        HealthAssesmentSelectBPDigitalDeviceScreen choice =
                VitalsHost.waitForStep(checkIn, HealthAssesmentSelectBPDigitalDeviceScreen.class);
        // The choice screen is labelled for blood pressure.
        assertTrue(AppHost.texts(choice.getView()).contains("Blood Pressure"));

        choice.getView().findViewById(R.id.link_device_tv).performClick();
        LinkListFragment devices = VitalsHost.waitForStep(checkIn, LinkListFragment.class);
        // The device list shows the supported monitor and its own Back button.
        assertTrue(AppHost.texts(devices.getView()).containsAll(Arrays.asList("iHealth Blood Pressure Monitor", "Back")));
        devices.getView().findViewById(R.id.h_ass_next_tv).performClick();
        // The choice is looked up again after Back, so the next click goes to the fragment now
        // shown.
        choice = VitalsHost.waitForStep(checkIn, HealthAssesmentSelectBPDigitalDeviceScreen.class);

        // By hand: the blood pressure timing question comes first, as it is not answered today.
        AppHost.clickAndWaitForServer(choice.getView().findViewById(R.id.h_ass_next_tv));
        HealthAssessmentBPSittingWithDoctorQuestion question =
                VitalsHost.waitForStep(checkIn, HealthAssessmentBPSittingWithDoctorQuestion.class);
        // Choosing by hand leaves isVitalRecordingDeviceSelected at 0.
        assertEquals(0, AppPrefs.getAppPrefs(checkIn).isVitalRecordingDeviceSelected());
    }
}
