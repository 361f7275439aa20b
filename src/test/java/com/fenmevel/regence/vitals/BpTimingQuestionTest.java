/*
 * With no timing answer for today, choosing to record by hand leads to the doctor question. The
 * test checks that Next with nothing chosen is refused and then answers "No". It then reads the
 * member's vitals record on the server: today's day, the session the answer implies, and the
 * answer itself.
 */
package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssesmentSelectBPDigitalDeviceScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPMessureManuallyScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentBPSittingWithDoctorQuestion;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The blood pressure timing question (with the doctor or not) sets how many readings are taken today. */
@RunWith(RobolectricTestRunner.class)
public class BpTimingQuestionTest {

    @After
    public void tearDown() {
        VitalsHost.restoreZone();
    }

    @Test
    public void theAnswerIsKeptForTheDayAndTheReadingFollows() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.HTN_USER);
        HealthAssesmentSelectBPDigitalDeviceScreen choice =
                VitalsHost.waitForStep(checkIn, HealthAssesmentSelectBPDigitalDeviceScreen.class);
        AppHost.clickAndWaitForServer(choice.getView().findViewById(R.id.h_ass_next_tv));
        HealthAssessmentBPSittingWithDoctorQuestion question =
                VitalsHost.waitForStep(checkIn, HealthAssessmentBPSittingWithDoctorQuestion.class);
        View view = question.getView();
        assertEquals("Is your doctor taking this reading with you?", VitalsHost.text(question, R.id.h_ass_intake_question));

        // Nothing chosen: refused on the screen.
        view.findViewById(R.id.h_ass_next_tv).performClick();
        // Dismissing the refusal leaves the question on screen for an answer.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please select one option", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // chooseAnswer picks the answer row by its text.
        AppHost.chooseAnswer(checkIn, (ListView) view.findViewById(R.id.h_ass_onbor_bp_ans_list), "No, I am taking it myself");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));

        VitalsHost.waitForStep(checkIn, HealthAssessmentBPMessureManuallyScreen.class);
        JSONObject vitals = VitalsHost.member(server, VitalsHost.HTN_USER).getJSONObject("vitals");
        // The answer is stamped with today's date as VitalsHost.today gives it, so it holds for
        // that day.
        assertEquals(VitalsHost.today(), vitals.getString("day"));
        // Taking the reading yourself sets the session to "twice", the two-reading flow
        // BpAverageTest starts from.
        assertEquals("twice", vitals.getString("bp_session"));
        // The server also keeps the id of the chosen answer.
        assertEquals(502, vitals.getJSONObject("bp_timing").getInt("answerid"));
        // The question is not a reading: the check-in still stands at the vitals.
        assertEquals(3, VitalsHost.stage(server, VitalsHost.HTN_USER));
    }
}
