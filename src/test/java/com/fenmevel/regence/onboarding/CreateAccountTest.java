package com.fenmevel.regence.onboarding;

import android.app.AlertDialog;
import android.content.Intent;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.OnBoardingCreatePatientAccFragment;
import com.fenmevel.regence.ui.fragment.PinAuthenticationFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A verified member creates the account. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    private OnBoardingActivity verifiedNewMember() throws Exception {
        OnBoardingActivity onboarding = OnboardingSteps.start();
        OnboardingSteps.verify(onboarding, "RG100002", 1960, 11, 3);
        OnboardingSteps.waitFor(onboarding, OnBoardingCreatePatientAccFragment.class);
        OnboardingSteps.accountScreenSettled(mServer, "1002");
        return onboarding;
    }

    @Test
    public void newMemberCreatesTheAccountAndIsAskedForAPin() throws Exception {
        OnBoardingActivity onboarding = verifiedNewMember();

        OnboardingSteps.createAccount(onboarding, "walter.okafor@example.com", "Walter2016", "Walter2016");

        OnboardingSteps.waitFor(onboarding, PinAuthenticationFragment.class);
        JSONObject member = mServer.state().memberByUserId("1002");
        assertEquals("walter.okafor@example.com", member.getString("email"));
        assertEquals("Walter2016", member.getString("watchword"));
        assertEquals("3", member.getString("onboard_status"));
        assertEquals(1002L, QCStore.getStore().getUserId());
        // The server key of the reply is kept for the PIN.
        assertEquals(member.getString("pin_key"), QCStore.getStore().getKey());
    }

    @Test
    public void theScreensChecksTheTermsLinkAndTheServersRefusal() throws Exception {
        final OnBoardingActivity onboarding = verifiedNewMember();

        OnboardingSteps.createAccount(onboarding, "", "", "");
        assertEquals(onboarding.getString(R.string.error_msg_create_acc_empty_pswd), latestAlert());
        OnboardingSteps.createAccount(onboarding, "walter.okafor@example.com", "Walter2016", "Walter2017");
        assertEquals(onboarding.getString(R.string.error_msg_pswd_do_not_match), latestAlert());

        onboarding.findViewById(R.id.ob_create_account_btn_agreement).performClick();
        Intent browser = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://docs.google.com/viewer?url=http://terms-host.example/qc_tnc.pdf", browser.getDataString());

        // Margaret's email already has an account.
        OnboardingSteps.createAccount(onboarding, "margaret.holloway@example.com", "Walter2016", "Walter2016");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "An account with this email already exists.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(OnboardingSteps.shown(onboarding) instanceof OnBoardingCreatePatientAccFragment);
        assertTrue(mServer.state().memberByUserId("1002").isNull("email"));
    }

    private static String latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        return message;
    }
}
