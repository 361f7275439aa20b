package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.fragment.HealthAssessmentMedicineResonse;
import com.fenmevel.regence.ui.fragment.HealthAssessmentRecordMedicationFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the vitals tests: a check-in that stands at stage 3 (the vitals), reached from
 * the app's start, and finding what its screens show.
 */
final class VitalsHost {
    /** The seed's heart-failure (CHF) member, who records weight. */
    static final String CHF_USER = "1001";
    /** The seed's hypertension (HTN) member, who records blood pressure. */
    static final String HTN_USER = "1004";

    /**
     * Static helpers only; never instantiated.
     */
    private VitalsHost() {
    }

    /**
     * The stand-ins and a clean app, at {@code hour} o'clock today (slot and morning checks depend
     * on it).
     */
    static StandInServer reset(int hour) throws Exception {
        StandInServer server = AppHost.reset();
        AppHost.atHour(hour);
        return server;
    }

    static void restoreZone() {
        AppHost.restoreZone();
    }

    static String today() {
        // The form the check-in and vitals objects store in "day". Locale.US keeps Western digits
        // whatever the default locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static JSONObject member(StandInServer server, String userId) {
        return server.state().memberByUserId(userId);
    }

    /** The member's stored readings of that type ("bp" or "weight"), oldest first. */
    static List<JSONObject> readings(StandInServer server, String userId, String type) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        // A member with no readings array gives an empty list.
        JSONArray readings = member(server, userId).optJSONArray("readings");
        for (int i = 0; readings != null && i < readings.length(); i++) {
            // optString gives "" for a missing type, which never matches "bp" or "weight".
            if (type.equals(readings.optJSONObject(i).optString("type"))) {
                found.add(readings.optJSONObject(i));
            }
        }
        return found;
    }

    /** A weight the member recorded {@code daysAgo} days ago in the morning. */
    static void addWeight(StandInServer server, String userId, int lbs, int daysAgo) throws Exception {
        // Counts back from the current clock, so call it after reset(hour). With a 9 o'clock clock
        // and daysAgo 0 the weight is two hours old.
        Calendar time = Calendar.getInstance();
        // Calendar.add rolls over month ends: the 1st minus one day is the last day of the month
        // before.
        time.add(Calendar.DAY_OF_MONTH, -daysAgo);
        time.set(Calendar.HOUR_OF_DAY, 7);
        // "day" is Calendar's weekday number, 1 for Sunday through 7 for Saturday.
        JSONObject reading = new JSONObject().put("type", "weight").put("weight", lbs).put("time", time.getTimeInMillis())
                .put("slot", 0).put("day", time.get(Calendar.DAY_OF_WEEK)).put("source", "manual");
        // Holds the state lock while the array is made and filled, so the server never reads a
        // member with half of it written.
        synchronized (server.state()) {
            JSONObject member = member(server, userId);
            if (!member.has("readings")) {
                member.put("readings", new JSONArray());
            }
            member.getJSONArray("readings").put(reading);
        }
    }

    /** The member's intake questions are answered: today's check-in stands at the vitals. */
    static void atVitals(StandInServer server, String userId) throws Exception {
        synchronized (server.state()) {
            // Replaces any check-in: today's date, stage 3, and no answers of either kind.
            member(server, userId).put("checkin", new JSONObject().put("day", today()).put("stage", 3)
                    .put("answers", new JSONArray()).put("medication_answers", new JSONArray()));
        }
    }

    /**
     * The member answered today's blood pressure timing question: "once" (with the doctor) or
     * "twice" (at home) readings.
     */
    static void answeredTiming(StandInServer server, String userId, String session) throws Exception {
        // Only "once" gives 501; any other session, not only "twice", gives 502.
        JSONObject timing = new JSONObject().put("questionid", "Q0050").put("answerid", session.equals("once") ? 501 : 502)
                .put("time", System.currentTimeMillis());
        synchronized (server.state()) {
            member(server, userId).put("vitals", new JSONObject().put("day", today()).put("bp_session", session)
                    .put("bp_timing", timing).put("skips", new JSONArray()));
        }
    }

    /** The app's preferences, as the screens read them. */
    static AppPrefs prefs() {
        return AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
    }

    /** Today's check-in stage on the server. */
    static int stage(StandInServer server, String userId) {
        // Needs a "checkin" object, as atVitals writes; without one this throws.
        return member(server, userId).optJSONObject("checkin").optInt("stage");
    }

    /**
     * From the app's start (splash, login, home, "Daily Check-In", "Get Started") into today's
     * check-in, which stands at its vitals: the check-in activity.
     */
    static Activity startCheckIn(StandInServer server, String userId) throws Exception {
        // The check-in must stand at stage 3 on the server before the app logs in and reads it.
        atVitals(server, userId);
        JSONObject member = member(server, userId);
        final Activity home = AppHost.logIn(member.getString("email"), member.getString("watchword"));
        // The home screen builds its button only after login finishes, so the click waits for it.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.daily_check) != null;
            }
        });
        home.findViewById(R.id.daily_check).performClick();
        final Activity welcome = AppHost.next(home);
        welcome.findViewById(R.id.h_ass_get_started_btn).performClick();
        // AppHost.next needs the started activity recorded, so wait until the click has started
        // it.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(welcome).peekNextStartedActivity() != null;
            }
        });
        return AppHost.next(welcome);
    }

    /** The check-in's current step, in HealthAssessmentStartScreen's child container. */
    static Fragment step(Activity checkIn) {
        // Null until the first step is attached.
        return checkIn.getFragmentManager().findFragmentById(R.id.health_ass_child_fragment);
    }

    /** Runs the main looper until the check-in shows a step of that class, with no server call in flight. */
    static <T extends Fragment> T waitForStep(final Activity checkIn, final Class<T> type) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays out on every check, so getView and the progress state are up to date.
                AppHost.layout(checkIn);
                Fragment step = step(checkIn);
                // Without the progress check, a step could be returned while its own server call
                // is still running.
                return type.isInstance(step) && step.getView() != null && !AppHost.progressShowing();
            }
        });
        return type.cast(step(checkIn));
    }

    /** Runs the main looper until the check-in has left the vitals for its medication stage (stage 4). */
    static void waitForMedicationStage(final Activity checkIn) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.layout(checkIn);
                // Either medication fragment counts as stage 4.
                return step(checkIn) instanceof HealthAssessmentRecordMedicationFragment
                        || step(checkIn) instanceof HealthAssessmentMedicineResonse;
            }
        });
    }

    static void type(Fragment step, int id, String text) {
        ((EditText) step.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment step, int id) {
        return ((TextView) step.getView().findViewById(id)).getText().toString();
    }

    /** The latest dialog that is still showing, other than a progress dialog; null if none. */
    static Dialog shownDialog() {
        // The shown list keeps dismissed dialogs too, hence the isShowing check and the scan from
        // newest to oldest.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // A progress spinner is skipped so it cannot hide the dialog under it.
            if (dialogs.get(i).isShowing() && !(dialogs.get(i) instanceof android.app.ProgressDialog)) {
                return dialogs.get(i);
            }
        }
        return null;
    }
}
