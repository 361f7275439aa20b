package com.fenmevel.regence;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.SplashActivity;
import com.fenmevel.regence.ui.fragment.OnBoardingAuthenticationFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.devices.DeviceCloudServer;
import standin.directions.DirectionsServer;
import standin.drugs.DrugDatabaseServer;
import standin.keystore.StandInKeyStore;
import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests and the start: the stand-ins, a clean app state, and following
 * the activities that the app starts.
 */
public final class AppHost {
    /**
     * Started once per JVM; reset() puts its seed back before every test.
     */
    private static StandInServer sServer;

    private AppHost() {
    }

    /**
     * Starts the stand-ins once per JVM, points the app's settings at them, then gives the server
     * its seed again and drops the app's singletons (prefs and store outlive one test).
     */
    public static StandInServer reset() throws Exception {
        StandInKeyStore.install();
        if (sServer == null) {
            sServer = new StandInServer();
            sServer.start();
            System.setProperty("regence.base_url", sServer.baseUrl());
            DeviceCloudServer.start();
            DrugDatabaseServer.start();
            DirectionsServer.start();
        }
        sServer.reset();
        DeviceCloudServer.reset();
        // null and false are the values a new process starts with, so the next use begins from
        // fresh state.
        clearStatic(AppPrefs.class, "prefs", null);
        QCStore.destroyStorage();
        clearStatic(TimePickerModel.class, "instance", null);
        clearStatic(OnBoardingAuthenticationFragment.class, "onLoginScreen", false);
        clearStatic(OnBoardingAuthenticationFragment.class, "onPinScreen", false);
        // The put is repeated on every reset; putting the same key again only replaces the entry.
        preloadFrameworkDrawables();
        return sServer;
    }

    private static TimeZone sSavedZone;

    /**
     * Makes the local time {@code hour} o'clock today: the zone is UTC moved by whole hours, so the
     * local date stays the UTC date. The app's shared formats (Constants) take that zone too, as
     * in a process started in it; the UTC one stays UTC. {@link #restoreZone()} undoes it.
     */
    public static void atHour(int hour) {
        // Example: at 14:30 UTC with hour 9, the offset is (9 - 14) * 3600000 = -18000000 ms, so
        // local time is 09:30. The minutes stay those of UTC, and the result is always hour:mm on
        // the UTC date.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        inZone(new SimpleTimeZone((hour - utcHour) * 3600000, "test-hour-" + hour));
    }

    /** The device is set to the zone, as at {@link #atHour(int)}. */
    public static void inZone(TimeZone zone) {
        // Only the zone from before the first change is kept, so restoreZone returns to it however
        // many changes came in between.
        if (sSavedZone == null) {
            sSavedZone = TimeZone.getDefault();
        }
        setZone(zone);
    }

    /** The activity is paused without being stopped, as behind a translucent system dialog. */
    public static void pause(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /** The activity paused by {@link #pause(Activity)} comes back, its fragments included. */
    public static void resume(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
    }

    public static void restoreZone() {
        if (sSavedZone != null) {
            setZone(sSavedZone);
            sSavedZone = null;
        }
    }

    private static void setZone(TimeZone zone) {
        TimeZone.setDefault(zone);
        try {
            for (Field field : Constants.class.getFields()) {
                // reminderUtcFormat is matched by identity and left in UTC.
                if (field.get(null) instanceof DateFormat && field.get(null) != Constants.reminderUtcFormat) {
                    ((DateFormat) field.get(null)).setTimeZone(zone);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Static state of the app that a new process would start without. */
    private static void clearStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Under Robolectric an activity's Resources load drawable classes named in the framework's
     * XML through the JVM's class loader, not the sandbox's, so the progress spinner of every
     * ProgressDialog fails to inflate. The inflater looks in its constructor cache first: the
     * sandbox's class goes there.
     */
    @SuppressWarnings("unchecked")
    private static void preloadFrameworkDrawables() throws Exception {
        Field cache = DrawableInflater.class.getDeclaredField("CONSTRUCTOR_MAP");
        cache.setAccessible(true);
        String name = "com.android.internal.graphics.drawable.AnimationScaleListDrawable";
        Map<String, Constructor<? extends Drawable>> map = (Map<String, Constructor<? extends Drawable>>) cache.get(null);
        // Locked on the map itself so the put does not interleave with an inflater reading the
        // cache.
        synchronized (map) {
            // Class.forName here uses AppHost's loader, the sandbox's, so the cached constructor
            // makes drawables the sandbox can use.
            map.put(name, Class.forName(name).asSubclass(Drawable.class).getConstructor());
        }
    }

    /** Runs the main looper until the condition holds (the HTTP client answers on its own threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s and polls every 20 ms. The first idle runs messages already posted
        // before the condition is checked.
        long end = System.currentTimeMillis() + 15000;
        shadowOf(getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The activity that {@code from} started last, created and resumed as Android would; null if none. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // null when nothing was started or the intent names no component.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * A returning member who logged out: the splash routes to the real login screen, the email and
     * access key are typed into its fields and its button is clicked. Returns the screen that the
     * login opened (NewHomeScreenActivity for a member who finished onboarding).
     */
    public static Activity logIn(String email, String accessKey) throws Exception {
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        prefs.updateLauncherScreenStatus(true);
        prefs.updateLogout(true);
        prefs.updateOnBordingCompleted(true);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs 2.5 s of looper time so the splash can move on to the login screen before next()
        // reads the started intent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        final Activity login = next(splash);
        ((EditText) login.findViewById(R.id.login_et_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_et_passwrord)).setText(accessKey);
        login.findViewById(R.id.login_tv_loginbtn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek, not get, so next(login) can still take the intent.
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        final Activity home = next(login);
        if (home instanceof NewHomeScreenActivity) {
            // The home screen shows its buttons once the server's check-in state has answered.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return home.findViewById(R.id.my_health_assessment_img) != null;
                }
            });
        }
        return home;
    }

    /** The seed's member who has an account and finished onboarding, logged in. */
    public static Activity logIn() throws Exception {
        return logIn("margaret.holloway@example.com", "Heart2016");
    }

    /** Clicks the view and runs the main looper until the condition holds. */
    public static void clickAndWait(View view, Callable<Boolean> condition) throws Exception {
        view.performClick();
        waitUntil(condition);
    }

    /**
     * The texts that a person sees on the screen, in layout order (none while the window is not
     * attached, as View.isShown() would say).
     */
    public static List<String> visibleTexts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getParent() == null) {
            return new ArrayList<String>();
        }
        return texts(decor);
    }

    /** The texts shown in a dialog. */
    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the views under {@code view} that are not hidden (GONE or INVISIBLE), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view skips its whole subtree, so nothing under a GONE or INVISIBLE group is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The latest dialog if it is still showing and is not a progress dialog; null otherwise. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Progress dialogs are left out so a call still in flight is not taken for a shown dialog.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Whether a progress dialog (a server call in flight) is showing. */
    public static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the view and waits until the server has answered and the progress dialog is gone. */
    /** Clicks with the drug database out of reach (a closed local port) until the condition holds. */
    public static void clickWithDrugDatabaseDown(View view, Callable<Boolean> until) throws Exception {
        String drugs = System.getProperty("regence.drugdb_url");
        // Nothing listens on port 1 of the loopback, so calls to the drug database are refused at
        // once. The finally puts the setting back even when the wait times out.
        System.setProperty("regence.drugdb_url", "http://127.0.0.1:1");
        try {
            view.performClick();
            waitUntil(until);
        } finally {
            System.setProperty("regence.drugdb_url", drugs);
        }
    }

    public static void clickAndWaitForServer(View view) throws Exception {
        view.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once no progress dialog is showing. This passes at once if the click
                // started no server call.
                return !progressShowing();
            }
        });
    }

    /** Lays the window out as a frame would, so lists have their rows. */
    public static void layout(Activity activity) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        View decor = activity.getWindow().getDecorView();
        // A fixed 480 x 4000 px frame. Lists create rows only for the height laid out.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 4000);
    }

    /** Taps the radio of the answer row showing {@code answer} in a check-in question list. */
    public static void chooseAnswer(Activity activity, ListView list, String answer) {
        layout(activity);
        // Only rows laid out are children, so an answer below the laid-out height is not found and
        // the assertion fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView option = (TextView) row.findViewById(R.id.h_ass_intake_ans1_tv);
            if (option != null && answer.equals(option.getText().toString())) {
                row.findViewById(R.id.h_ass_intake_ans_chk).performClick();
                return;
            }
        }
        throw new AssertionError("no answer row " + answer + " in " + texts(list));
    }

    /**
     * Runs the sign-in activity that {@code activity} started for a result (against the device
     * cloud stand-in) and hands its result back to it.
     */
    public static void signIn(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        final Activity signIn = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent)
                .setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.isFinishing();
            }
        });
        // The sign-in's result code and intent are handed back as the framework would on finish.
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /** Types a PIN into the PIN field on screen; the screens act on it half a second later. */
    public static void typePin(Activity screen, String pin) {
        ((EditText) screen.findViewById(R.id.pin_authentication_edit_field)).setText(pin);
        // 600 ms of looper time covers the half-second delay before the screen acts on the PIN.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
