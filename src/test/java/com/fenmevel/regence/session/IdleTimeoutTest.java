package com.fenmevel.regence.session;

import android.app.Activity;
import android.content.Intent;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.ForegroundActivity;
import com.fenmevel.regence.ui.activity.LoginActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Idle timeouts (QCActivity with Utils.exceedPinEnterTimeLimit and loginExceedTimeLimit): the PIN
 * limit is five minutes without a touch, the login limit thirty minutes since the login.
 */
@RunWith(RobolectricTestRunner.class)
public class IdleTimeoutTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // A PIN is set on this device so that an idle timeout can ask for it.
        SessionSteps.pinSetOnThisDevice();
    }

    /** The logged-in home screen, under a controller the test can pause and resume. */
    private static ActivityController<NewHomeScreenActivity> home() throws Exception {
        Activity loggedIn = AppHost.logIn();
        assertEquals(NewHomeScreenActivity.class, loggedIn.getClass());
        // A second home screen under a controller. The one from logIn stays alive, which the
        // second test relies on.
        ActivityController<NewHomeScreenActivity> home = Robolectric.buildActivity(NewHomeScreenActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // Only intents started by the test's own steps should be seen by the checks.
        clearStarted(loggedIn);
        return home;
    }

    private static void clearStarted(Activity activity) {
        // The loop body is empty: each call removes one recorded intent, and the loop ends when
        // none is left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops what the login and the home screen started before the test's step
        }
    }

    /**
     * The app goes to the background for that long, then comes back. The app reads the wall clock,
     * which the test cannot move: the saved login and PIN times move back instead.
     */
    private static void awayFor(ActivityController<NewHomeScreenActivity> home, Duration away) {
        // Pause and stop so that the resume counts as coming back from the background.
        home.pause().stop();
        shadowOf(getMainLooper()).idleFor(away);
        // Example: 31 minutes away moves the login time back 1,860,000 ms, past the thirty-minute
        // login limit.
        SessionSteps.prefs().saveLoginTime(SessionSteps.prefs().getLoginTime() - away.toMillis());
        SessionSteps.prefs().savePinTime(SessionSteps.prefs().getPinTime() - away.toMillis());
        home.start().resume();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void idleTouchAsksForThePinAndALongAbsenceForTheLogin() throws Exception {
        ActivityController<NewHomeScreenActivity> home = home();
        SessionSteps.touch(home.get());
        // six minutes pass without a touch
        SessionSteps.prefs().savePinTime(SessionSteps.prefs().getPinTime() - Duration.ofMinutes(6).toMillis());
        SessionSteps.touch(home.get());
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ForegroundActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(ForegroundActivity.CAME_FOR_PIN_TIME_EXCEED, false));
        ActivityController<ForegroundActivity> pin = Robolectric.buildActivity(ForegroundActivity.class, started).setup();
        final Activity pinScreen = pin.get();
        AppHost.typePin(pinScreen, SessionSteps.PIN);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pinScreen.isFinishing();
            }
        });
        pin.pause().stop().destroy();

        // Over thirty minutes, the app logs out and clears the access token instead of asking for
        // the PIN.
        awayFor(home, Duration.ofMinutes(31));
        started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(LoginActivity.CAME_FROM_BG, false));
        assertTrue(SessionSteps.prefs().isLogOut());
        assertNull(QCStore.getStore().getAccessToken());
    }

    @Test
    public void recentTouchChangesNothingAndAShortAbsenceAsksOnlyForThePin() throws Exception {
        ActivityController<NewHomeScreenActivity> home = home();
        SessionSteps.touch(home.get());
        // Four minutes is under the PIN limit, so the touch must start nothing.
        SessionSteps.prefs().savePinTime(SessionSteps.prefs().getPinTime() - Duration.ofMinutes(4).toMillis());
        SessionSteps.touch(home.get());
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // Ten minutes is past the PIN limit but under the login limit.
        awayFor(home, Duration.ofMinutes(10));
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ForegroundActivity.class.getName(), started.getComponent().getClassName());
        // This PIN screen carries LoginActivity's CAME_FROM_BG extra, not the PIN-time one.
        assertTrue(started.getBooleanExtra(LoginActivity.CAME_FROM_BG, false));
        // the login screen and the first home screen are still alive: still one PIN screen
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        assertFalse(SessionSteps.prefs().isLogOut());
        // The session survives: the store's token still equals the saved one.
        assertEquals(SessionSteps.prefs().getAccessToken(), QCStore.getStore().getAccessToken());
    }
}
