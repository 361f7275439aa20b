/*
 * Drives manual blood pressure entry for the HTN member who answered "once". The manualScreen
 * helper takes the by-hand choice and returns the manual screen, with the activity passed back
 * through a one-element array. One test has the entry refused for a zero diastolic, then sends
 * 124/78 and checks the stored reading, the completion text and stage 4. The other skips and
 * checks that a skip of type "bp" is stored instead of a reading.
 */
package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssesmentSelectBPDigitalDeviceScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPCompletionScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPMessureManuallyScreen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blood pressure by hand, with the screen's checks; or skipped. */
@RunWith(RobolectricTestRunner.class)
public class ManualBpTest {

    @After
    public void tearDown() {
        VitalsHost.restoreZone();
    }

    /** From the choice "by hand" to the manual screen of a member whose doctor takes one reading. */
    private static HealthAssessmentBPMessureManuallyScreen manualScreen(StandInServer server, Activity[] checkIn) throws Exception {
        // With one reading, the completion text speaks of a single value, not an average.
        VitalsHost.answeredTiming(server, VitalsHost.HTN_USER, "once");
        checkIn[0] = VitalsHost.startCheckIn(server, VitalsHost.HTN_USER);
        HealthAssesmentSelectBPDigitalDeviceScreen choice =
                VitalsHost.waitForStep(checkIn[0], HealthAssesmentSelectBPDigitalDeviceScreen.class);
        // Next on the choice screen goes to manual entry, while the sync button goes to
        // registration.
        AppHost.clickAndWaitForServer(choice.getView().findViewById(R.id.h_ass_next_tv));
        return VitalsHost.waitForStep(checkIn[0], HealthAssessmentBPMessureManuallyScreen.class);
    }

    @Test
    public void oneReadingIsCheckedStoredAndAnswered() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        Activity[] checkIn = new Activity[1];
        HealthAssessmentBPMessureManuallyScreen manual = manualScreen(server, checkIn);

        VitalsHost.type(manual, R.id.h_ass_bp_systolic_bp_et, "124");
        // A diastolic of 0 counts as not entered.
        VitalsHost.type(manual, R.id.h_ass_bp_dystolic_bp_et, "0");
        manual.getView().findViewById(R.id.h_ass_next_tv).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter both systolic and diastolic values.", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A refused entry sends nothing to the server.
        assertTrue(VitalsHost.readings(server, VitalsHost.HTN_USER, "bp").isEmpty());

        // Only the diastolic is retyped; the systolic 124 stays in its field.
        VitalsHost.type(manual, R.id.h_ass_bp_dystolic_bp_et, "78");
        AppHost.clickAndWaitForServer(manual.getView().findViewById(R.id.h_ass_next_tv));

        HealthAssessmentBPCompletionScreen done = VitalsHost.waitForStep(checkIn[0], HealthAssessmentBPCompletionScreen.class);
        assertEquals("Your blood pressure is 124/78 mmHg, within your goal of 130/80 mmHg. Well done!",
                VitalsHost.text(done, R.id.bp_completion_tv));
        List<JSONObject> readings = VitalsHost.readings(server, VitalsHost.HTN_USER, "bp");
        assertEquals(1, readings.size());
        assertEquals(124, readings.get(0).getInt("systolic"));
        assertEquals(78, readings.get(0).getInt("diastolic"));
        // Slot 0 is the reading's slot at 9 o'clock, the hour reset set.
        assertEquals(0, readings.get(0).getInt("slot"));
        assertEquals(4, VitalsHost.stage(server, VitalsHost.HTN_USER));
    }

    @Test
    public void skipRecordsNoReadingAndMovesOn() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        Activity[] checkIn = new Activity[1];
        manualScreen(server, checkIn);

        // Skip sends the skip and moves on without a reading.
        AppHost.clickAndWaitForServer(checkIn[0].findViewById(R.id.h_ass_skip_tv));

        HealthAssessmentBPCompletionScreen done = VitalsHost.waitForStep(checkIn[0], HealthAssessmentBPCompletionScreen.class);
        assertEquals("You skipped your blood pressure reading today. Please take it tomorrow.",
                VitalsHost.text(done, R.id.bp_completion_tv));
        assertTrue(VitalsHost.readings(server, VitalsHost.HTN_USER, "bp").isEmpty());
        // answeredTiming left the skips list empty, so index 0 is this skip.
        JSONObject skip = VitalsHost.member(server, VitalsHost.HTN_USER).getJSONObject("vitals").getJSONArray("skips").getJSONObject(0);
        assertEquals("bp", skip.getString("type"));
        assertEquals(4, VitalsHost.stage(server, VitalsHost.HTN_USER));
    }
}
