/*
 * Drives onboarding's first screen, the member id and date of birth, through OnboardingSteps
 * against the server that setUp gets from AppHost.reset(). A matching pair moves the activity to
 * the create-account fragment, and the server then records the member's progress. A pause and
 * resume before submitting does not stop that move. An empty id shows the empty-fields message at
 * once. A birth date one day off shows the server's not-found text and leaves the member on the
 * authentication fragment with onboard_status still "0".
 */
package com.fenmevel.regence.onboarding;

import android.view.View;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.OnBoardingAuthenticationFragment;
import com.fenmevel.regence.ui.fragment.OnBoardingCreatePatientAccFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The member id and date of birth are checked against the server. */
@RunWith(RobolectricTestRunner.class)
public class VerifyMembershipTest {
    /**
     * Set from AppHost.reset() in setUp so each test can read member records afterwards.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void seededMemberIsVerifiedAndTheAccountScreenOpens() throws Exception {
        OnBoardingActivity onboarding = OnboardingSteps.start();
        assertTrue(OnboardingSteps.shown(onboarding) instanceof OnBoardingAuthenticationFragment);

        OnboardingSteps.verify(onboarding, "RG100002", 1960, 11, 3);

        OnboardingSteps.waitFor(onboarding, OnBoardingCreatePatientAccFragment.class);
        assertTrue(onboarding.findViewById(R.id.ob_create_account_et_email).isShown());
        // The account screen reports that the member got this far (status 1).
        OnboardingSteps.accountScreenSettled(mServer, "1002");
    }

    @Test
    public void aPauseWithoutStopDoesNotHoldTheAccountScreen() throws Exception {
        OnBoardingActivity onboarding = OnboardingSteps.start();
        // Pause and resume without a stop in between; the account screen must still appear after
        // verifying.
        AppHost.pause(onboarding);
        AppHost.resume(onboarding);
        OnboardingSteps.verify(onboarding, "RG100002", 1960, 11, 3);
        OnboardingSteps.waitFor(onboarding, OnBoardingCreatePatientAccFragment.class);
    }

    @Test
    public void anEmptyFieldAndAnUnknownPairShowTheScreensMessages() throws Exception {
        final OnBoardingActivity onboarding = OnboardingSteps.start();
        final TextView error = (TextView) onboarding.findViewById(R.id.error_msg);

        OnboardingSteps.verify(onboarding, "", 1960, 11, 3);
        // The empty id is caught before any wait, so the message is already visible here.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(onboarding.getString(R.string.error_msg_authentication_empty_fields), error.getText().toString());

        // Hiding the message first lets the wait below notice the server's answer; left visible,
        // the wait would pass at once on the old text.
        error.setVisibility(View.INVISIBLE);
        // Day 4 instead of 3: the same id with a birth date one day off.
        OnboardingSteps.verify(onboarding, "RG100002", 1960, 11, 4);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("We could not find a member with this member ID and date of birth.", error.getText().toString());
        assertTrue(OnboardingSteps.shown(onboarding) instanceof OnBoardingAuthenticationFragment);
        // The refused pair leaves member 1002's onboard_status at "0", unlike the status 1 the
        // first test expects after a match.
        assertEquals("0", mServer.state().memberByUserId("1002").optString("onboard_status"));
    }
}
