/*
 * Drives the daily check-in from a logged-in home screen through two intake questions, picks the
 * shortness-of-breath-at-rest answer, then checks the dialog that appears and the phone call it
 * places. The steps must run in order: each answer is tapped only after waitForStep reports that
 * question on screen, and each Next click waits until the progress dialog is gone.
 */
package com.fenmevel.regence.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssessmentIntakeQuestions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a risky answer the check-in offers the care team's doctor and calls them. */
@RunWith(RobolectricTestRunner.class)
public class CallDoctorTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the server's seed and without leftover app singletons, because
        // prefs and store would otherwise carry over from an earlier test.
        AppHost.reset();
    }

    @Test
    public void aRiskyAnswerOffersTheDoctorAndCalls() throws Exception {
        Activity checkIn = CheckinHost.startCheckIn();
        View view = CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "How are you feeling today?").getView();
        // The list and the Next button found here are used again for the second question, so the
        // test relies on the step keeping the same view between questions.
        ListView answers = (ListView) view.findViewById(R.id.h_ass_intake_ans_list);
        AppHost.chooseAnswer(checkIn, answers, "About the same");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "Are you more short of breath than usual?");
        AppHost.chooseAnswer(checkIn, answers, "Yes, even when I am resting");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));

        // Taken as soon as the server has answered; its contact texts can still be loading, which
        // is why the wait below checks for the doctor's name.
        final Dialog doctor = AppHost.shownDialog();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.texts(doctor).contains("Dr. Alan Reyes");
            }
        });
        List<String> texts = AppHost.texts(doctor);
        assertTrue(texts.toString(), texts.contains("Shortness of breath at rest can be a warning sign. Please call your doctor now."));
        assertTrue(texts.toString(), texts.contains("5035550100"));
        // The address is a single text view holding a line break, so the whole two-line string
        // must match exactly.
        assertTrue(texts.toString(), texts.contains("1120 NW 20th Ave, Portland\nOR 97209"));

        doctor.findViewById(R.id.h_ass_caregiver_profile_call).performClick();

        // The call is recorded as an activity start on the check-in activity, not on the dialog,
        // and the tap is also expected to close the dialog.
        Intent call = shadowOf(checkIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5035550100"), call.getData());
        assertTrue(!doctor.isShowing());
    }
}
