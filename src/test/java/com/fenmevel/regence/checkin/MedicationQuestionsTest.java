/*
 * Takes one check-in with two medicines from the intake to the done screen, then checks the doses
 * and medication answers the server stored. CheckinHost.afterVitals carries the check-in past the
 * vitals. The test then marks one medicine taken and one missed in the grid, picks the missed
 * one's reason and answers the two medication questions. It waits for the server after each Next.
 * assertDose compares one stored dose with its medicine id, today's date, the slot and a status.
 */
package com.fenmevel.regence.checkin;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssessmentDoneScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentIntakeQuestions;
import com.fenmevel.regence.ui.fragment.HealthAssessmentMedicineResonse;
import com.fenmevel.regence.ui.fragment.HealthAssessmentRecordMedicationFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import com.fenmevel.regence.utility.Utils;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * After the vitals, the medicines of this time of day are marked taken or not taken, the
 * reason for a missed one is chosen, and the medication questions are answered and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationQuestionsTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
        // Both are due at every slot, so both are listed whatever hour the test runs.
        CheckinHost.medicinesAtEverySlot(mServer, "Lisinopril 10 mg tablet", "Furosemide 40 mg tablet");
    }

    @Test
    public void medicinesReasonAndAnswersAreSent() throws Exception {
        Activity checkIn = CheckinHost.startCheckIn();
        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "How are you feeling today?");
        CheckinHost.afterVitals(mServer, checkIn);
        View view = CheckinHost.waitForStep(checkIn, HealthAssessmentRecordMedicationFragment.class, "Furosemide 40 mg tablet").getView();
        // The expected slot comes from the current time through Utils.getSlot and is read once the
        // grid is shown.
        int slot = Utils.getSlot(Calendar.getInstance());

        GridView grid = (GridView) view.findViewById(R.id.h_ass_record_medicine_grid);
        CheckinHost.markMedicine(checkIn, grid, "Lisinopril 10 mg tablet", true);
        CheckinHost.markMedicine(checkIn, grid, "Furosemide 40 mg tablet", false);
        // With one medicine marked missed, sending brings the question of why, ahead of the
        // medication questions.
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        CheckinHost.waitForStep(checkIn, HealthAssessmentRecordMedicationFragment.class, "Why did you miss Furosemide 40 mg tablet?");
        AppHost.chooseAnswer(checkIn, (ListView) view.findViewById(R.id.h_ass_misc_ans_list), "I forgot");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));

        view = CheckinHost.waitForStep(checkIn, HealthAssessmentMedicineResonse.class,
                "Have you had any side effects from your medicines since your last check-in?").getView();
        ListView answers = (ListView) view.findViewById(R.id.h_ass_intake_ans_list);
        AppHost.chooseAnswer(checkIn, answers, "Yes");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        // view is still the question fragment's view, so it is expected to show the feedback to
        // the first Yes above this second question.
        CheckinHost.waitForStep(checkIn, HealthAssessmentMedicineResonse.class,
                "Do you have enough of each of your medicines for the next week?");
        // The answer's feedback heads the next question.
        assertTrue(AppHost.texts(view).contains("Please tell your care team about the side effects at your next visit."));
        AppHost.chooseAnswer(checkIn, answers, "Yes");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        CheckinHost.waitForStep(checkIn, HealthAssessmentDoneScreen.class, null);

        JSONObject member = CheckinHost.member(mServer);
        JSONArray doses = member.getJSONArray("doses");
        // One dose per medicine: index 0 with id 1 is the one marked taken, and index 1 with id 2
        // is the one marked missed.
        assertEquals(2, doses.length());
        assertDose(doses.getJSONObject(0), 1, slot, "taken");
        assertDose(doses.getJSONObject(1), 2, slot, "missed");
        assertEquals("I forgot", doses.getJSONObject(1).getString("reason"));
        JSONObject checkin = member.getJSONObject("checkin");
        JSONArray answered = checkin.getJSONArray("medication_answers");
        assertEquals(2, answered.length());
        // Yes to each question is expected to be stored under these answer ids, in question order.
        assertEquals(402, answered.getJSONObject(0).getInt("answerid"));
        assertEquals(403, answered.getJSONObject(1).getInt("answerid"));
        // Stage 5 with today first in completed is what CheckinRulesTest seeds for a check-in
        // already done today.
        assertEquals(5, checkin.getInt("stage"));
        assertEquals(CheckinHost.today(), checkin.getJSONArray("completed").getString(0));
    }

    /**
     * Fails on the first field that differs: medicine id, then a date equal to
     * CheckinHost.today(), then slot, then status.
     */
    private static void assertDose(JSONObject dose, int medicationId, int slot, String status) throws Exception {
        assertEquals(medicationId, dose.getInt("medication_id"));
        assertEquals(CheckinHost.today(), dose.getString("date"));
        assertEquals(slot, dose.getInt("slot"));
        assertEquals(status, dose.getString("status"));
    }
}
