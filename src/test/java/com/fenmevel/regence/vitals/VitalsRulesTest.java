package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.Dialog;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssesmentSelectBPDigitalDeviceScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPMessureManuallyScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPScaleDeviceConnection;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightCompletionScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightMessurementManuallyScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import standin.devices.DeviceCloudServer;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the vitals rest on: readings that call for the doctor, and a device reading that is not today's. */
@RunWith(RobolectricTestRunner.class)
public class VitalsRulesTest {

    @After
    public void tearDown() {
        // JUnit runs @After methods even when an assertion fails, so this restore always follows
        // every test.
        VitalsHost.restoreZone();
    }

    /** Waits for the care team's doctor in the "call your doctor" dialog; returns the dialog's texts. */
    private static List<String> doctorDialog() throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = VitalsHost.shownDialog();
                // All four checks must hold at once. A dialog with the profile name view, with no
                // progress showing, and with a non-empty name. Returning on the dialog alone could
                // read its texts while the name view is still empty.
                return dialog != null && dialog.findViewById(R.id.getprofile_tv_name) != null
                        && !AppHost.progressShowing()
                        && ((android.widget.TextView) dialog.findViewById(R.id.getprofile_tv_name)).getText().length() > 0;
            }
        });
        // The dialog is fetched again here because the one seen in call() was local to that
        // method.
        return AppHost.texts(VitalsHost.shownDialog());
    }

    @Test
    public void aVeryHighBloodPressureOffersToCallTheDoctor() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        VitalsHost.answeredTiming(server, VitalsHost.HTN_USER, "once");
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.HTN_USER);
        HealthAssesmentSelectBPDigitalDeviceScreen choice =
                VitalsHost.waitForStep(checkIn, HealthAssesmentSelectBPDigitalDeviceScreen.class);
        // Next on the device-choice screen is clicked with a wait for the server, and the manual
        // entry screen is expected to follow.
        AppHost.clickAndWaitForServer(choice.getView().findViewById(R.id.h_ass_next_tv));
        HealthAssessmentBPMessureManuallyScreen manual = VitalsHost.waitForStep(checkIn, HealthAssessmentBPMessureManuallyScreen.class);
        // 186 over 112 is the pair the dialog message below quotes back as "186/112 mmHg".
        VitalsHost.type(manual, R.id.h_ass_bp_systolic_bp_et, "186");
        VitalsHost.type(manual, R.id.h_ass_bp_dystolic_bp_et, "112");
        // A plain click is enough here, because doctorDialog does the waiting.
        manual.getView().findViewById(R.id.h_ass_next_tv).performClick();

        List<String> texts = doctorDialog();
        assertTrue(texts.toString(), texts.contains("Dr. Priya Raman"));
        assertTrue(texts.toString(), texts.contains("Your blood pressure is 186/112 mmHg, which is very high. Please call your doctor now."));
        // "Later" closes the dialog without calling, and the check-in must still reach the
        // medication stage.
        VitalsHost.shownDialog().findViewById(R.id.h_ass_caregiver_profile_later).performClick();
        VitalsHost.waitForMedicationStage(checkIn);
        // Exactly one stored reading shows the alert did not stop the save and did not store it
        // twice.
        assertEquals(1, VitalsHost.readings(server, VitalsHost.HTN_USER, "bp").size());
    }

    @Test
    public void aQuickWeightGainOffersToCallTheDoctor() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        // This is the earlier weight the gain is measured from: 154 typed below is 4 above this
        // 150.
        VitalsHost.addWeight(server, VitalsHost.CHF_USER, 150, 1);
        // Selection 0 makes the check-in open on the manual weight screen, which the wait below
        // requires.
        VitalsHost.prefs().updateVitalRecordingDeviceSelected(0);
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.CHF_USER);
        HealthAssessmentWeightMessurementManuallyScreen manual =
                VitalsHost.waitForStep(checkIn, HealthAssessmentWeightMessurementManuallyScreen.class);
        // Unlike WeightCompletionTest, this dismisses without a null check, so the test expects a
        // dialog over the manual screen every time.
        VitalsHost.shownDialog().dismiss();
        VitalsHost.type(manual, R.id.h_ass_weight_et, "154");
        manual.getView().findViewById(R.id.h_ass_next_tv).performClick();

        List<String> texts = doctorDialog();
        assertTrue(texts.toString(), texts.contains("Dr. Alan Reyes"));
        // Two weight readings, the seeded one and today's 154, show the weight was saved before
        // the doctor dialog was answered.
        assertEquals(2, VitalsHost.readings(server, VitalsHost.CHF_USER, "weight").size());
        // The dialog opens over the weight completion screen; "Later" leaves the member there.
        VitalsHost.shownDialog().findViewById(R.id.h_ass_caregiver_profile_later).performClick();
        // The completion screen is reached with no dialog left over it.
        VitalsHost.waitForStep(checkIn, HealthAssessmentWeightCompletionScreen.class);
        assertEquals(null, VitalsHost.shownDialog());
    }

    @Test
    public void aCuffReadingFromAnotherDayIsNotTaken() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        // 26 * 3600 * 1000 is 93,600,000 ms, more than any calendar day, so the reading falls on
        // an earlier date whatever the current hour. The L keeps the product in long arithmetic.
        DeviceCloudServer.putBloodPressure(150, 95, System.currentTimeMillis() - 26 * 3600 * 1000L);
        VitalsHost.answeredTiming(server, VitalsHost.HTN_USER, "once");
        // These two preferences make the check-in open on the device connection screen that the
        // next wait expects.
        VitalsHost.prefs().saveHealthDeviceType(2);
        VitalsHost.prefs().updateVitalRecordingDeviceSelected(1);
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.HTN_USER);
        HealthAssessmentBPScaleDeviceConnection device = VitalsHost.waitForStep(checkIn, HealthAssessmentBPScaleDeviceConnection.class);

        // The image click starts the device sync, and AppHost.signIn then gets through the sign-in
        // it leads to.
        device.getView().findViewById(R.id.fit_bit_image).performClick();
        AppHost.signIn(checkIn);
        // Any dialog ends the wait; the assertion below then checks that it is the "no new
        // reading" message.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VitalsHost.shownDialog() != null;
            }
        });
        assertTrue(AppHost.texts(VitalsHost.shownDialog()).contains(
                "No new blood pressure reading was found on your device. Please take a new reading and sync again."));
        // An empty systolic field shows the 150/95 reading was not taken into the form.
        assertEquals("", VitalsHost.text(device, R.id.h_ass_bp_sys_value));
    }
}
