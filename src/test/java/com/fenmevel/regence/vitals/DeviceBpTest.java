/*
 * Drives the blood pressure step of the check-in for a member whose linked cuff is read through
 * DeviceCloudServer, from the device screen to the completion screen. The deviceScreen helper
 * answers the timing question with "twice" and stores the iHealth device type and the
 * device-selected flag. It then starts the check-in, which opens on the device screen, and hands
 * the activity back through a one-element array. One test takes two cuff readings and checks the
 * average, the stored readings and stage 4; the other skips and checks that nothing is stored.
 */
package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssessmentAVGBPMessurmentScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPCompletionScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPScaleDeviceConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import standin.devices.DeviceCloudServer;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blood pressure from the linked iHealth cuff (signing in first when needed); or skipped. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBpTest {

    @After
    public void tearDown() {
        // reset moves the clock to a set hour, so each test puts the time zone back afterwards.
        VitalsHost.restoreZone();
    }

    /** A member who linked the iHealth monitor: the check-in opens on the device screen. */
    private static HealthAssessmentBPScaleDeviceConnection deviceScreen(StandInServer server, Activity[] checkIn) throws Exception {
        // "twice" makes the screen ask for a second reading after the first one.
        VitalsHost.answeredTiming(server, VitalsHost.HTN_USER, "twice");
        // Type 2 with the selected flag at 1 matches what registering the iHealth monitor stores,
        // so the check-in goes straight to the device screen.
        VitalsHost.prefs().saveHealthDeviceType(2);
        VitalsHost.prefs().updateVitalRecordingDeviceSelected(1);
        checkIn[0] = VitalsHost.startCheckIn(server, VitalsHost.HTN_USER);
        return VitalsHost.waitForStep(checkIn[0], HealthAssessmentBPScaleDeviceConnection.class);
    }

    /** Runs the main looper until the cuff's latest reading fills the fields. */
    private static void waitForReading(final HealthAssessmentBPScaleDeviceConnection device) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty systolic field means the cuff has not been read yet.
                return VitalsHost.text(device, R.id.h_ass_bp_sys_value).length() > 0;
            }
        });
    }

    @Test
    public void theCuffsLatestReadingsAreRecorded() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        long now = System.currentTimeMillis();
        // The L makes the product a long: 2 × 24 × 3600 × 1000 = 172,800,000 ms.
        long twoDaysAgo = now - 2 * 24 * 3600 * 1000L;
        // Holds the state's lock while changing the member, as VitalsHost does for each of its
        // writes. The put replaces any readings list, leaving one manual 130/84 from two days ago
        // for the seven-day average.
        synchronized (server.state()) {
            VitalsHost.member(server, VitalsHost.HTN_USER).put("readings", new JSONArray().put(new JSONObject()
                    .put("type", "bp").put("systolic", 130).put("diastolic", 84).put("time", twoDaysAgo)
                    .put("slot", 0).put("day", 1).put("source", "manual")));
        }
        // Two cuff readings, 26 hours and 5 minutes old; only the newest, 120/78, should reach the
        // fields and the server.
        DeviceCloudServer.putBloodPressure(135, 88, now - 26 * 3600 * 1000L);
        DeviceCloudServer.putBloodPressure(120, 78, now - 5 * 60 * 1000L);
        Activity[] checkIn = new Activity[1];
        HealthAssessmentBPScaleDeviceConnection device = deviceScreen(server, checkIn);

        // Not signed in to iHealth yet: the sign-in comes first, then the cuff's readings.
        device.getView().findViewById(R.id.fit_bit_image).performClick();
        // The tap opens the iHealth sign-in, and the reading comes only after it.
        AppHost.signIn(checkIn[0]);
        waitForReading(device);
        assertEquals("120", VitalsHost.text(device, R.id.h_ass_bp_sys_value));
        assertEquals("78", VitalsHost.text(device, R.id.h_ass_bp_dys_value));
        device.getView().findViewById(R.id.health_assess_weigth_btn_next_container).performClick();
        // The member chose two readings, so Next asks for the second one instead of sending.
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please record your second blood pressure reading.", shadowOf(second).getMessage().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The second reading, a minute later: signed in now, the cuff is read at once.
        DeviceCloudServer.putBloodPressure(116, 74, System.currentTimeMillis());
        // Signed in now, so the tap reads the cuff with no sign-in step.
        device.getView().findViewById(R.id.fit_bit_image).performClick();
        waitForReading(device);
        assertEquals("116", VitalsHost.text(device, R.id.h_ass_bp_sys_value));
        AppHost.clickAndWaitForServer(device.getView().findViewById(R.id.health_assess_weigth_btn_next_container));

        // The average screen shows (120 + 116) ÷ 2 = 118.
        HealthAssessmentAVGBPMessurmentScreen average = VitalsHost.waitForStep(checkIn[0], HealthAssessmentAVGBPMessurmentScreen.class);
        assertEquals("118", VitalsHost.text(average, R.id.h_ass_bp_systolic_bp_et));
        average.getView().findViewById(R.id.h_ass_next_tv).performClick();
        HealthAssessmentBPCompletionScreen done = VitalsHost.waitForStep(checkIn[0], HealthAssessmentBPCompletionScreen.class);
        // Today's diastolic average is (78 + 74) ÷ 2 = 76. Over seven days the stored readings
        // give (130 + 120 + 116) ÷ 3 = 122 and (84 + 78 + 74) ÷ 3 ≈ 78.7, expected as 78.
        assertEquals("Your average blood pressure today is 118/76 mmHg, within your goal of 130/80 mmHg. Well done!"
                + " Your average over the last 7 days is 122/78 mmHg.", VitalsHost.text(done, R.id.bp_completion_tv));
        List<JSONObject> readings = VitalsHost.readings(server, VitalsHost.HTN_USER, "bp");
        // The seeded reading plus the two sent ones; the 26-hour-old 135/88 is never stored.
        assertEquals(3, readings.size());
        assertEquals(120, readings.get(1).getInt("systolic"));
        assertEquals(116, readings.get(2).getInt("systolic"));
        // Stage 4 is the medication stage that follows the vitals.
        assertEquals(4, VitalsHost.stage(server, VitalsHost.HTN_USER));
    }

    @Test
    public void skipOnTheDeviceScreen() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        Activity[] checkIn = new Activity[1];
        deviceScreen(server, checkIn);

        // Skip is found on the activity, not in the step's view.
        AppHost.clickAndWaitForServer(checkIn[0].findViewById(R.id.h_ass_skip_tv));

        HealthAssessmentBPCompletionScreen done = VitalsHost.waitForStep(checkIn[0], HealthAssessmentBPCompletionScreen.class);
        assertEquals("You skipped your blood pressure reading today. Please take it tomorrow.",
                VitalsHost.text(done, R.id.bp_completion_tv));
        assertTrue(VitalsHost.readings(server, VitalsHost.HTN_USER, "bp").isEmpty());
        assertEquals(4, VitalsHost.stage(server, VitalsHost.HTN_USER));
    }
}
