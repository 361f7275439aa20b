package com.fenmevel.regence.session;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.SplashActivity;
import com.fenmevel.regence.utility.AESUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The steps of a returning member on the real screens, from the app's start. */
final class SessionSteps {

    /** The seed member's PIN and the server key it wraps (seed-session.json). */
    static final String PIN = "2468";
    /**
     * These values must match seed-session.json, and PinSettingsTest keeps its own copy, so change
     * both with the seed.
     */
    static final String PIN_KEY = "6f1c2b7e-4d3a-4b8e-9a51-2c7d0e3f8a19";

    private SessionSteps() {
    }

    static AppPrefs prefs() {
        return AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
    }

    /** What setting the PIN during onboarding left on the device: the server key wrapped under the PIN. */
    static void pinSetOnThisDevice() {
        // The key is stored only wrapped under the PIN, so only that PIN unwraps it again.
        prefs().saveKey(AESUtils.encryptPin(PIN_KEY, PIN));
        prefs().updatePinStatus(true);
    }

    /** Starts the app and returns the screen that the splash opens. */
    static Activity start() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the main looper clock on by 100 ms so the splash's delayed work
                // can fire; a plain idle() would run only tasks already due.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return AppHost.next(splash);
    }

    /** A member who logged out: the app starts on the login screen. */
    static Activity loginScreen() throws Exception {
        // These flags must be written before start(), since the splash is only built there.
        prefs().updateLauncherScreenStatus(true);
        prefs().updateLogout(true);
        prefs().updateOnBordingCompleted(true);
        return start();
    }

    /** Types the email and access key into the login screen and taps its button. */
    static void typeLogin(Activity login, String email, String accessKey) {
        ((EditText) login.findViewById(R.id.login_et_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_et_passwrord)).setText(accessKey);
        login.findViewById(R.id.login_tv_loginbtn).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A finger put down on the screen. */
    static void touch(Activity screen) {
        // Down at (10, 10) with zero times; one DOWN is all the app needs to see a touch, and no
        // UP follows.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        screen.dispatchTouchEvent(down);
        // The event goes back to the pool, so it must not be used after this.
        down.recycle();
        // Lets the work the touch posted run before the caller looks for a started screen.
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the screen has started another one. */
    static void waitForStart(final Activity screen) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Unlike start(), this check does not move the looper clock on itself.
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
    }
}
