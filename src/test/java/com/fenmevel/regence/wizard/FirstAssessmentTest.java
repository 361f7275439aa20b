/*
 * Robolectric tests of how onboarding ends. Resuming at step 8 and pressing begin must finish the
 * activity, store onboard_status "9", mark onboarding complete in AppPrefs and open HomeActivity
 * on the check-in welcome fragment. Resuming at step 9 needs no click: the activity itself must
 * start NewHomeScreenActivity and finish. Both tests wait for a started activity through
 * Robolectric's shadow before checking anything.
 */
package com.fenmevel.regence.wizard;

import android.app.Activity;
import android.content.Intent;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWelcomeScreen;
import com.fenmevel.regence.ui.fragment.OnBoardingFirstAssessment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The last page finishes onboarding (status 9) and opens the daily check-in in HomeActivity;
 * a member whose onboarding the server already has as finished is sent to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstAssessmentTest {

    @Test
    public void beginFinishesOnboardingAndOpensTheCheckIn() throws Exception {
        StandInServer server = AppHost.reset();
        final OnBoardingActivity activity = WizardRun.resumeAt(server, 8);
        OnBoardingFirstAssessment page = WizardRun.page(activity, OnBoardingFirstAssessment.class);
        // Begin starts the server update and the next activity, and both are asynchronous.
        page.getView().findViewById(R.id.ob_first_asses_btn).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so AppHost.next can still use
                // it below.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertTrue(activity.isFinishing());
        assertEquals("9", WizardRun.serverValue(server, "onboard_status"));
        assertTrue(AppPrefs.getAppPrefs(activity).isOnBordingCompleted());

        // This builds the started HomeActivity so its intent and fragment can be checked.
        Activity home = AppHost.next(activity);
        assertEquals(HomeActivity.class, home.getClass());
        // A fragment_type of 1 must put HealthAssessmentWelcomeScreen in the content frame.
        assertEquals(1, home.getIntent().getIntExtra("fragment_type", 0));
        assertTrue(home.getFragmentManager().findFragmentById(R.id.home_content_frame) instanceof HealthAssessmentWelcomeScreen);
    }

    @Test
    public void finishedOnboardingOpensTheHomeScreen() throws Exception {
        StandInServer server = AppHost.reset();
        // No click follows. The activity must act on its own once the server reports status 9.
        final OnBoardingActivity activity = WizardRun.resumeAt(server, 9);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // Unlike peek, getNextStartedActivity removes the intent from the queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewHomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // The home screen gets the same fragment_type 1 as HomeActivity in the test above.
        assertEquals(1, next.getIntExtra("fragment_type", 0));
        assertTrue(activity.isFinishing());
        assertTrue(AppPrefs.getAppPrefs(activity).isOnBordingCompleted());
    }
}
