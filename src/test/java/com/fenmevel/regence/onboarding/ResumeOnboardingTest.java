package com.fenmevel.regence.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.ForegroundActivity;
import com.fenmevel.regence.ui.activity.LoginActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.SplashActivity;
import com.fenmevel.regence.ui.fragment.MeetTheNurses;
import com.fenmevel.regence.ui.fragment.OnBoardingAuthenticationFragment;
import com.fenmevel.regence.ui.fragment.OnBoardingUserInformation;
import com.fenmevel.regence.utility.AESUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A returning member goes on where the server's onboarding status says. */
@RunWith(RobolectricTestRunner.class)
public class ResumeOnboardingTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        OnboardingSteps.newProcess();
    }

    @Test
    public void memberWithAPinResumesAtTheNursePageAfterARestart() throws Exception {
        // What Rosa's earlier visit left on the device: she set PIN 1357 and stopped at status 4.
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        prefs.updateLauncherScreenStatus(true);
        prefs.updatePinStatus(true);
        prefs.saveKey(AESUtils.encryptPin(mServer.state().memberByUserId("1003").getString("pin_key"), "1357"));
        prefs.saveUserID(1003L);
        prefs.saveMemberId("RG100003");
        prefs.saveDob("1958-06-21");
        QCStore.destroyStorage();
        OnboardingSteps.newProcess();

        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        final Activity unlock = AppHost.next(splash);
        assertEquals(ForegroundActivity.class, unlock.getClass());
        ((EditText) unlock.findViewById(R.id.pin_authentication_edit_field)).setText("1357");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(unlock).peekNextStartedActivity() != null;
            }
        });
        OnBoardingActivity onboarding = (OnBoardingActivity) AppHost.next(unlock);

        OnBoardingUserInformation pages = OnboardingSteps.waitFor(onboarding, OnBoardingUserInformation.class);
        Fragment page = pages.getFragmentManager().findFragmentById(R.id.child_fragment);
        assertTrue(String.valueOf(page), page instanceof MeetTheNurses);
    }

    @Test
    public void memberWithAPinOfflineGetsTheVerifyPage() throws Exception {
        AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication()).updatePinStatus(true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertTrue(OnboardingSteps.shown(onboarding) instanceof OnBoardingAuthenticationFragment);
    }

    @Test
    public void memberWhoFinishedOnboardingOnAnotherDeviceIsSentToLogIn() throws Exception {
        OnBoardingActivity onboarding = OnboardingSteps.start();
        OnboardingSteps.verify(onboarding, "RG100001", 1952, 4, 17);
        final OnBoardingActivity screen = onboarding;
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        Intent login = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivity.CAME_FROM_OB, false));
    }
}
