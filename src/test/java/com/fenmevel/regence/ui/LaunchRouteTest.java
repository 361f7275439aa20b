package com.fenmevel.regence.ui;

import android.app.Activity;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.ForegroundActivity;
import com.fenmevel.regence.ui.activity.LoginActivity;
import com.fenmevel.regence.ui.activity.NewLauncherActivity;
import com.fenmevel.regence.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: the splash waits, registers for push and routes by the saved state. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRouteTest {
    private AppPrefs mPrefs;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        mPrefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
    }

    /**
     * The splash waits before routing, so the main looper is advanced 100 ms at a time until it
     * starts the next screen.
     */
    private Activity launch() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return splash;
    }

    /**
     * Wraps checked exceptions so the result can be used inline in assertions.
     */
    private static Class<?> nextClass(Activity splash) {
        try {
            Activity next = AppHost.next(splash);
            return next == null ? null : next.getClass();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstRunShowsTheIntroAndKeepsThePushToken() throws Exception {
        Activity splash = launch();
        // On first run nothing is saved, so the splash finishes and shows the intro.
        assertTrue(splash.isFinishing());
        assertEquals(NewLauncherActivity.class, nextClass(splash));
        String token = mPrefs.getdeviceId();
        assertNotNull(token);
        // A new AppPrefs reads the same token, so it was written to preferences, not only held by
        // the shared instance.
        assertEquals(token, new AppPrefs(RuntimeEnvironment.getApplication()).getdeviceId());
    }

    @Test
    public void loggedOutMemberGoesToLogin() throws Exception {
        // Intro already seen and logged out: the route is the login screen.
        mPrefs.updateLauncherScreenStatus(true);
        mPrefs.updateLogout(true);
        assertEquals(LoginActivity.class, nextClass(launch()));
    }

    @Test
    public void memberWithPinGoesToTheUnlockScreen() throws Exception {
        mPrefs.updateLauncherScreenStatus(true);
        mPrefs.updateLogout(false);
        // Intro seen, logged in and a PIN set: the route is the unlock screen.
        mPrefs.updatePinStatus(true);
        assertEquals(ForegroundActivity.class, nextClass(launch()));
    }
}
