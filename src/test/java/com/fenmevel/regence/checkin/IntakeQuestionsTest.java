/*
 * Walks the four intake questions of a first check-in, then checks the checkin record the server
 * built from them. The answers come from a list, a checkbox, and date and time pickers, after an
 * empty Next has been refused. Answered questions are sent with clickAndWaitForServer, and the
 * next question's text is awaited before going on. The stored answers array is then compared index
 * by index with the questions in the order they were asked.
 */
package com.fenmevel.regence.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssessmentIntakeQuestions;
import com.fenmevel.regence.ui.fragment.HealthAssessmentIntakecongratsScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The intake questions, answered one by one; the server stores each answer and sends the next question. */
@RunWith(RobolectricTestRunner.class)
public class IntakeQuestionsTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void eachAnswerIsStoredAndTheNextQuestionFollows() throws Exception {
        Activity checkIn = CheckinHost.startCheckIn();
        View view = CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "How are you feeling today?").getView();
        // view and answers are kept for all four questions, so each next question is expected to
        // appear in the same fragment view.
        ListView answers = (ListView) view.findViewById(R.id.h_ass_intake_ans_list);

        // Nothing chosen: refused on the screen, nothing sent.
        view.findViewById(R.id.h_ass_next_tv).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please select one option", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No checkin key exists yet: the refused click sent nothing, and loading the first
        // question started nothing on the server.
        assertTrue(!CheckinHost.member(mServer).has("checkin"));

        AppHost.chooseAnswer(checkIn, answers, "Better than yesterday");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "Are you more short of breath than usual?");
        // The answer's feedback heads the next question.
        assertTrue(AppHost.texts(view).contains("Glad to hear you are feeling better."));

        AppHost.chooseAnswer(checkIn, answers, "No");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "Have you stayed in a hospital in the last 30 days?");

        // The hospital question: "I was not admitted to a hospital."
        view.findViewById(R.id.h_ass_intake_picker_chk_upcoming_appointments).performClick();
        // The checked box answers the hospital question without a date; the picker layout's own
        // Next button sends it.
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_picker_next_tv));
        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "When is your next doctor appointment?");

        // The appointment: tomorrow, 01:00 AM, from the date and time pickers.
        Calendar tomorrow = Calendar.getInstance();
        // The expected device_time at the end is built from this same calendar, so the check holds
        // whatever day the test runs.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        view.findViewById(R.id.h_ass_picker_ed_dob).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date dialog's result reach the field before the time picker opens.
        shadowOf(getMainLooper()).idle();
        view.findViewById(R.id.h_ass_picker_ed_time).performClick();
        Dialog timePicker = ShadowDialog.getLatestDialog();
        // The time picker is confirmed without changes, and the field is then expected to read
        // 01:00 AM.
        timePicker.findViewById(R.id.set).performClick();
        assertEquals("01:00 AM", ((TextView) view.findViewById(R.id.h_ass_picker_ed_time)).getText().toString());
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_picker_next_tv));

        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakecongratsScreen.class, null);
        JSONObject checkin = CheckinHost.member(mServer).getJSONObject("checkin");
        assertEquals(CheckinHost.today(), checkin.getString("day"));
        // Stage 3 marks the intake as finished; CheckinRulesTest seeds this same value to resume
        // at the vitals.
        assertEquals(3, checkin.getInt("stage"));
        JSONArray stored = checkin.getJSONArray("answers");
        assertEquals(4, stored.length());
        // questions[i] and chosen[i] must match stored entry i; for example, the first entry must
        // carry questionid Q0001 and answerid 101.
        String[] questions = {"Q0001", "Q0002", "Q0067", "Q0110"};
        int[] chosen = {101, 201, 672, 1101};
        for (int i = 0; i < questions.length; i++) {
            assertEquals(questions[i], stored.getJSONObject(i).getString("questionid"));
            assertEquals(chosen[i], stored.getJSONObject(i).getInt("answerid"));
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
        // The chosen 01:00 AM is stored in 24-hour form after tomorrow's date, so the appointment
        // becomes that day followed by 01:00:00.
        assertEquals(day + " 01:00:00", stored.getJSONObject(3).getString("device_time"));
        assertTrue(stored.getJSONObject(3).has("doctor_appointment_time"));
    }
}
