/*
 * Runs one check-in from the intake through the vitals and the two medication questions to the
 * done screen, then follows the done button. Each answer is sent with clickAndWaitForServer before
 * the next question's text is awaited. CheckinHost.afterVitals carries the check-in past the
 * vitals. The home screen is then built from the intent the done button sent, and its daily
 * check-in controls are checked.
 */
package com.fenmevel.regence.checkin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.fragment.HealthAssessmentDoneScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentIntakeQuestions;
import com.fenmevel.regence.ui.fragment.HealthAssessmentMedicineResonse;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The last medication answer ends today's check-in; the done screen closes it and opens the
 * home screen once, which then shows the check-in as done. No medicine is due at this time of day,
 * so the medication step goes straight on to the questions.
 */
@RunWith(RobolectricTestRunner.class)
public class FinishCheckinTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
        // With an empty medications array, the first screen after the vitals is the question
        // fragment, not the medicine grid.
        CheckinHost.member(mServer).put("medications", new JSONArray());
    }

    @Test
    public void doneOpensHomeOnceShowingTheCheckInDone() throws Exception {
        final Activity checkIn = CheckinHost.startCheckIn();
        CheckinHost.waitForStep(checkIn, HealthAssessmentIntakeQuestions.class, "How are you feeling today?");
        CheckinHost.afterVitals(mServer, checkIn);
        View view = CheckinHost.waitForStep(checkIn, HealthAssessmentMedicineResonse.class,
                "Have you had any side effects from your medicines since your last check-in?").getView();
        // The same list is used for the second question, so both questions are expected to share
        // one fragment view.
        ListView answers = (ListView) view.findViewById(R.id.h_ass_intake_ans_list);
        AppHost.chooseAnswer(checkIn, answers, "No");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        CheckinHost.waitForStep(checkIn, HealthAssessmentMedicineResonse.class,
                "Do you have enough of each of your medicines for the next week?");
        AppHost.chooseAnswer(checkIn, answers, "Yes");
        AppHost.clickAndWaitForServer(view.findViewById(R.id.h_ass_next_tv));
        view = CheckinHost.waitForStep(checkIn, HealthAssessmentDoneScreen.class, null).getView();

        view.findViewById(R.id.h_ass_congrates_next_tv).performClick();

        assertTrue(checkIn.isFinishing());
        // getNextStartedActivity removes the intent it returns, so the null from
        // peekNextStartedActivity below shows that the done button started exactly one activity.
        Intent home = shadowOf(checkIn).getNextStartedActivity();
        assertEquals(NewHomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertNull(shadowOf(checkIn).peekNextStartedActivity());
        // Built from the very intent the done button sent, so the home screen receives whatever
        // extras it carried.
        final Activity homeScreen = org.robolectric.Robolectric.buildActivity(NewHomeScreenActivity.class, home).setup().get();
        // Waits until daily_check is in the layout before any assert touches it.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return homeScreen.findViewById(R.id.daily_check) != null;
            }
        });
        // The home button must stop being clickable, and the done mark must be visible with the
        // green check drawable.
        assertTrue(!homeScreen.findViewById(R.id.daily_check).isClickable());
        ImageView done = (ImageView) homeScreen.findViewById(R.id.assessment_enable);
        assertTrue(done.isShown());
        assertEquals(R.mipmap.ic_green_check, shadowOf(done.getDrawable()).getCreatedFromResId());
    }
}
