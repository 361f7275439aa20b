/*
 * Launches SplashActivity under Robolectric and checks which screen it starts from the saved
 * preferences, and whether a push token is kept. launch builds and sets up the splash, and routed
 * advances the main looper in 100 ms steps until the splash has started an activity. nextClass
 * then reads that activity's class through AppHost.next. setUp resets the server and takes
 * AppPrefs before each test, so the flags a test sets apply to its next launch.
 */
package com.fenmevel.regence.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: the splash waits, registers for push and routes by the saved state. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRouteTest {
    /**
     * Preferences of the test application, taken fresh in setUp and read or set by each test.
     */
    private AppPrefs mPrefs;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        mPrefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
    }

    private Activity launch() throws Exception {
        return routed(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Runs the splash's delay until it has started the next screen. */
    private static Activity routed(final Activity splash) throws Exception {
        AppHost.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the main looper clock on by 100 ms; without this the splash's
                // delay would not elapse.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                // Peeking leaves the started intent in place for AppHost.next in nextClass.
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return splash;
    }

    private static Class<?> nextClass(Activity splash) {
        try {
            Activity next = AppHost.next(splash);
            return next == null ? null : next.getClass();
        } catch (Exception e) {
            // Wrapping the checked exception lets nextClass be called inside assertEquals without
            // a throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstRunShowsTheIntroAndKeepsThePushToken() throws Exception {
        Activity splash = launch();
        assertTrue(splash.isFinishing());
        assertEquals(NewLauncherActivity.class, nextClass(splash));
        String token = mPrefs.getdeviceId();
        assertNotNull(token);
        // A new AppPrefs instance reads the same token, so it was saved and not only held by
        // mPrefs.
        assertEquals(token, new AppPrefs(RuntimeEnvironment.getApplication()).getdeviceId());
    }

    @Test
    public void loggedOutMemberGoesToLogin() throws Exception {
        // Launcher screen seen and logged out leads to the login screen.
        mPrefs.updateLauncherScreenStatus(true);
        mPrefs.updateLogout(true);
        assertEquals(LoginActivity.class, nextClass(launch()));
    }

    @Test
    public void memberWithPinGoesToTheUnlockScreen() throws Exception {
        mPrefs.updateLauncherScreenStatus(true);
        mPrefs.updateLogout(false);
        // Launcher screen seen, logged in and a PIN set leads to the unlock screen.
        mPrefs.updatePinStatus(true);
        assertEquals(ForegroundActivity.class, nextClass(launch()));
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletTurnedDuringTheDelayStillRoutes() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The turn happens 500 ms into the splash's delay, before it has routed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height in dp are swapped: the new width takes the old height, and the new
        // height is read again from the unchanged resources because turned.screenWidthDp was just
        // overwritten.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = controller.get().getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        // The splash on screen after the turn is the one that routes and goes away.
        Activity splash = routed(controller.get());
        assertTrue(splash.isFinishing());
        assertEquals(NewLauncherActivity.class, nextClass(splash));
    }

    @Test
    public void offlineStartKeepsNoMadeUpTokenAndTheNextStartRegisters() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            assertEquals(NewLauncherActivity.class, nextClass(launch()));
        } finally {
            // Restoring in finally means the second launch runs with the network even if the first
            // assertion fails.
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
        // The offline launch still reaches the intro but saves no token.
        assertNull(mPrefs.getdeviceId());

        // Back online, the next start registers and keeps the token.
        assertEquals(NewLauncherActivity.class, nextClass(launch()));
        assertNotNull(mPrefs.getdeviceId());
    }
}
