package com.fenmevel.regence.onboarding;

import android.app.Fragment;
import android.view.View;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.OnBoardingCreatePatientAccFragment;
import com.fenmevel.regence.ui.fragment.OnBoardingCreatePatientProfileFragment;
import com.fenmevel.regence.ui.fragment.OnBoardingUserInformation;
import com.fenmevel.regence.ui.fragment.PinAuthenticationFragment;
import com.fenmevel.regence.ui.fragment.PinConfirmationFragment;
import com.fenmevel.regence.utility.AESUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The new account gets a PIN, and onboarding goes on at the status the server holds. */
@RunWith(RobolectricTestRunner.class)
public class SetPinTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void newMemberSetsAPinAndGoesOnToTheProfilePage() throws Exception {
        OnBoardingActivity onboarding = OnboardingSteps.start();
        OnboardingSteps.verify(onboarding, "RG100002", 1960, 11, 3);
        OnboardingSteps.waitFor(onboarding, OnBoardingCreatePatientAccFragment.class);
        OnboardingSteps.accountScreenSettled(mServer, "1002");
        OnboardingSteps.createAccount(onboarding, "walter.okafor@example.com", "Walter2016", "Walter2016");
        OnboardingSteps.waitFor(onboarding, PinAuthenticationFragment.class);

        AppHost.typePin(onboarding, "2580");
        OnboardingSteps.waitFor(onboarding, PinConfirmationFragment.class);
        AppHost.typePin(onboarding, "2581");
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.error_mismatch_pswd_msg).getVisibility());
        AppHost.pause(onboarding);
        AppHost.typePin(onboarding, "2580");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppHost.progressShowing();
            }
        });
        AppHost.resume(onboarding);

        OnBoardingUserInformation pages = OnboardingSteps.waitFor(onboarding, OnBoardingUserInformation.class);
        Fragment page = pages.getFragmentManager().findFragmentById(R.id.child_fragment);
        assertTrue(String.valueOf(page), page instanceof OnBoardingCreatePatientProfileFragment);
        JSONObject member = mServer.state().memberByUserId("1002");
        assertEquals("2580", member.getString("pin"));
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isPinSet());
        assertEquals(member.getString("pin_key"), AESUtils.decryptPin(prefs.getKey(), "2580"));
        assertEquals("3", member.getString("onboard_status"));
    }
}
