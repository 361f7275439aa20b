/*
 * Drives a hypertension member's check-in with two readings taken by hand. answeredTiming records
 * the timing answer "twice", so the manual screen follows the device choice with no question
 * between. The first reading only prompts for a second one. The second Next sends both, and then
 * the average and completion screens show what the server recorded. After each test, tearDown
 * calls VitalsHost.restoreZone.
 */
package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssesmentSelectBPDigitalDeviceScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentAVGBPMessurmentScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPCompletionScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPMessureManuallyScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Two readings at home: the average screen, then the completion screen with the server's assessment. */
@RunWith(RobolectricTestRunner.class)
public class BpAverageTest {

    @After
    public void tearDown() {
        VitalsHost.restoreZone();
    }

    @Test
    public void averageAndCompletionShowWhatWasRecorded() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        VitalsHost.answeredTiming(server, VitalsHost.HTN_USER, "twice");
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.HTN_USER);
        HealthAssesmentSelectBPDigitalDeviceScreen choice =
                VitalsHost.waitForStep(checkIn, HealthAssesmentSelectBPDigitalDeviceScreen.class);
        AppHost.clickAndWaitForServer(choice.getView().findViewById(R.id.h_ass_next_tv));
        HealthAssessmentBPMessureManuallyScreen manual = VitalsHost.waitForStep(checkIn, HealthAssessmentBPMessureManuallyScreen.class);

        VitalsHost.type(manual, R.id.h_ass_bp_systolic_bp_et, "138");
        VitalsHost.type(manual, R.id.h_ass_bp_dystolic_bp_et, "88");
        manual.getView().findViewById(R.id.h_ass_next_tv).performClick();
        // The first Next does not wait for the server; it shows a dialog asking for the second
        // reading.
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please record your second blood pressure reading.", shadowOf(second).getMessage().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the dialog clears the fields for the second reading.
        assertEquals("", VitalsHost.text(manual, R.id.h_ass_bp_systolic_bp_et));
        VitalsHost.type(manual, R.id.h_ass_bp_systolic_bp_et, "131");
        VitalsHost.type(manual, R.id.h_ass_bp_dystolic_bp_et, "85");
        // The second Next sends the readings and waits for the reply.
        AppHost.clickAndWaitForServer(manual.getView().findViewById(R.id.h_ass_next_tv));

        HealthAssessmentAVGBPMessurmentScreen average = VitalsHost.waitForStep(checkIn, HealthAssessmentAVGBPMessurmentScreen.class);
        // Half values are dropped, not rounded up: (138 + 131) / 2 = 134.5 is shown as 134, and
        // (88 + 85) / 2 = 86.5 as 86.
        assertEquals("134", VitalsHost.text(average, R.id.h_ass_bp_systolic_bp_et));
        assertEquals("86", VitalsHost.text(average, R.id.h_ass_bp_dystolic_bp_et));
        // Both readings are stored on the server under "bp".
        assertEquals(2, VitalsHost.readings(server, VitalsHost.HTN_USER, "bp").size());

        average.getView().findViewById(R.id.h_ass_next_tv).performClick();
        HealthAssessmentBPCompletionScreen done = VitalsHost.waitForStep(checkIn, HealthAssessmentBPCompletionScreen.class);
        // The completion text states the average and the goal it is above, as assessed by the
        // server.
        assertEquals("Your average blood pressure today is 134/86 mmHg, above your goal of 130/80 mmHg.",
                VitalsHost.text(done, R.id.bp_completion_tv));

        done.getView().findViewById(R.id.h_ass_next_tv).performClick();
        VitalsHost.waitForMedicationStage(checkIn);
        // Finishing the completion screen moves the server's stage to 4. BpTimingQuestionTest
        // shows the stage is 3 while the vitals are open.
        assertEquals(4, VitalsHost.stage(server, VitalsHost.HTN_USER));
    }
}
