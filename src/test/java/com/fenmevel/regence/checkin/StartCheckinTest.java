/*
 * Opens the home screen, goes to the welcome screen and presses Get Started. It then checks that
 * the check-in activity replaced the welcome and showed the first intake question with its three
 * answers and Next. It also checks the member's flags stored in AppPrefs.
 */
package com.fenmevel.regence.checkin;

import android.app.Activity;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.HealthAssessmentActivity;
import com.fenmevel.regence.ui.fragment.HealthAssessmentIntakeQuestions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The daily check-in starts from the home screen's button and the welcome's "Get Started". */
@RunWith(RobolectricTestRunner.class)
public class StartCheckinTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void getStartedOpensTheFirstIntakeQuestion() throws Exception {
        Activity home = CheckinHost.home();
        // A member with no checkin record is expected to find the home button clickable.
        assertTrue(home.findViewById(R.id.daily_check).isClickable());
        Activity welcome = CheckinHost.welcome(home);
        assertTrue(AppHost.visibleTexts(welcome).contains("Get Started"));

        Activity checkIn = CheckinHost.getStarted(welcome);

        assertEquals(HealthAssessmentActivity.class, checkIn.getClass());
        // The welcome is expected to be finishing as soon as the check-in activity starts.
        assertTrue(welcome.isFinishing());
        HealthAssessmentIntakeQuestions intake = (HealthAssessmentIntakeQuestions) CheckinHost.waitForStep(checkIn,
                HealthAssessmentIntakeQuestions.class, "How are you feeling today?");
        assertTrue(AppHost.texts(intake.getView()).containsAll(Arrays.asList(
                "Better than yesterday", "About the same", "Worse than yesterday", "Next")));
        // Read through the check-in activity, so these flags are expected to be stored by the time
        // the first question has loaded.
        AppPrefs prefs = AppPrefs.getAppPrefs(checkIn);
        assertTrue(prefs.isCHFPatient());
        // Her first check-in: the server's first_health_assessment is stored as "not complete".
        assertTrue(!prefs.isFirstHealthAssessmentComplete());
        // Asking for the questions starts nothing on the server.
        assertTrue(!CheckinHost.member(mServer).has("checkin"));
    }
}
