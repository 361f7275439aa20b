package com.fenmevel.regence.checkin;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssessmentStartScreen;
import com.fenmevel.regence.utility.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the check-in tests: the time of day, the way from the app's start into the
 * check-in, and finding what the check-in screens show.
 */
final class CheckinHost {

    /**
     * Static helpers only; never instantiated.
     */
    private CheckinHost() {
    }

    /**
     * Makes the local time {@code hour} o'clock today (the seed member is a CHF patient, who may
     * start a check-in only from 4 to 11 once her first one is done).
     * Call {@link #restoreZone()} after the test.
     */
    static void setHour(int hour) {
        AppHost.atHour(hour);
    }

    static void restoreZone() {
        AppHost.restoreZone();
    }

    /** Today as the app and the server write it. */
    static String today() {
        // Locale.US keeps the digits in ASCII whatever the device locale, so this compares equal
        // to the server's "yyyy-MM-dd" day. new Date() follows the default zone that setHour may
        // have changed.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The seed member's server data. */
    static JSONObject member(StandInServer server) {
        return server.state().memberByUserId("1001");
    }

    /** Logs in and waits for the home screen's check-in button (it comes with the server's reply). */
    static Activity home() throws Exception {
        final Activity home = AppHost.logIn();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button is null until the server's reply builds it, and clicking before that
                // would throw.
                return home.findViewById(R.id.daily_check) != null;
            }
        });
        return home;
    }

    /** Home → "Daily Check-In" → the welcome screen (HomeActivity). */
    static Activity welcome(Activity home) throws Exception {
        home.findViewById(R.id.daily_check).performClick();
        return AppHost.next(home);
    }

    /** The welcome screen's "Get Started", answered by the server: the activity it started, or null. */
    static Activity getStarted(final Activity welcome) throws Exception {
        welcome.findViewById(R.id.h_ass_get_started_btn).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A refusal shows a dialog and starts nothing. Waiting for either outcome ends the
                // wait in both cases, and next then gives null.
                return shadowOf(welcome).peekNextStartedActivity() != null || AppHost.shownDialog() != null;
            }
        });
        return AppHost.next(welcome);
    }

    /** From the app's start to the check-in's first screen. */
    static Activity startCheckIn() throws Exception {
        return getStarted(welcome(home()));
    }

    /** The check-in's current step, in HealthAssessmentStartScreen's child container. */
    static Fragment step(Activity checkIn) {
        return checkIn.getFragmentManager().findFragmentById(R.id.health_ass_child_fragment);
    }

    static HealthAssessmentStartScreen controller(Activity checkIn) {
        // The outer fragment in R.id.fragment drives the steps. The cast fails if another fragment
        // sits there.
        return (HealthAssessmentStartScreen) checkIn.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * What the vitals stage leaves behind: the server's check-in of today at stage 4, and
     * the app told by the last vitals screen to go on to the medication step.
     */
    static void afterVitals(StandInServer server, Activity checkIn) throws Exception {
        // The state is changed under its own lock, so it is not read half-changed by code that
        // locks the same object.
        synchronized (server.state()) {
            // This replaces any check-in of today, so intake answers given earlier in the test are
            // dropped.
            member(server).put("checkin", new JSONObject().put("day", today()).put("stage", 4)
                    .put("answers", new JSONArray()).put("medication_answers", new JSONArray()));
        }
        // The controller moves on to the step this static names, so it must be set before
        // onDismissFragment. Being static, it stays set for the rest of the process.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD;
        controller(checkIn).onDismissFragment();
        // Runs the fragment transaction the dismissal queued, so the next step is attached before
        // anyone waits on it.
        shadowOf(getMainLooper()).idle();
    }

    /** Replaces the member's medicines (MedicationEndpoints' "medications") with daily ones taken at every slot. */
    static void medicinesAtEverySlot(StandInServer server, String... names) throws Exception {
        JSONArray medications = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            // Ids follow the order of names starting at 1, so the first name is medication 1.
            // Every slot and all seven days make each medicine due at any hour on any weekday.
            medications.put(new JSONObject().put("medication_id", i + 1).put("name", names[i])
                    .put("slots", new JSONArray("[0, 1, 2, 3]")).put("frequency", "Daily")
                    .put("days", new JSONArray("[1, 2, 3, 4, 5, 6, 7]")).put("start_date", "2016-03-01").put("added_slot", 0));
        }
        synchronized (server.state()) {
            member(server).put("medications", medications);
        }
    }

    /** Marks the medicine in the check-in's grid as taken or not taken. */
    static void markMedicine(Activity activity, GridView grid, String name, boolean taken) {
        // A GridView only has children for cells laid out on screen, so lay out first. A medicine
        // beyond the visible cells is not found.
        AppHost.layout(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.medication_detail_list_item_name_txt)).getText().toString())) {
                cell.findViewById(taken ? R.id.medication_detail_list_item_selection_taken_rbtn
                        : R.id.medication_detail_list_item_selection_not_taken_rbtn).performClick();
                return;
            }
        }
        // Lists what the grid does show, to tell a missing medicine from a cell not yet laid out.
        throw new AssertionError("no medicine " + name + " in " + AppHost.texts(grid));
    }

    /** Runs the main looper until the check-in shows a step of that class whose view holds {@code text}. */
    static Fragment waitForStep(final Activity checkIn, final Class<? extends Fragment> type, final String text) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Laid out on every poll so a newly attached step gets a view to search.
                AppHost.layout(checkIn);
                Fragment step = step(checkIn);
                // A hidden progress indicator means the server's reply has been applied. A null
                // text accepts any step of that class.
                return type.isInstance(step) && step.getView() != null && !AppHost.progressShowing()
                        && (text == null || AppHost.texts(step.getView()).contains(text));
            }
        });
        return step(checkIn);
    }
}
