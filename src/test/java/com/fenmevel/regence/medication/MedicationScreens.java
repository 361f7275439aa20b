package com.fenmevel.regence.medication;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.fragment.MedicationReportHistoryFragment;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Steps the medication tests share: from the app's start to the medication screens, and data. */
final class MedicationScreens {

    /**
     * The index into this array is the dose slot: 0 morning, 1 noon, 2 evening, 3 night.
     * cubeStatus takes a slot in 0..3, and any other slot throws.
     */
    static final int[] CUBES = {R.id.med_report_morning_cube, R.id.med_report_noon_cube,
            R.id.med_report_eve_cube, R.id.med_report_night_cube};

    private MedicationScreens() {
    }

    /**
     * Logs the seed member in, taps My Health on the home screen and the medication tile of the
     * feed: MedicationActivity, its history showing the latest day once that day has loaded.
     */
    static MedicationActivity openMedication() throws Exception {
        final Activity home = AppHost.logIn();
        // The My Health image is only there once the home screen has loaded, so clicking before
        // this wait would fail on a null view.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.my_health_assessment_img) != null;
            }
        });
        home.findViewById(R.id.my_health_assessment_img).performClick();
        final Activity feed = AppHost.next(home);
        // The medication tile is also only there once the feed has loaded.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.findViewById(R.id.feeddeatils_layout_medtraking) != null;
            }
        });
        feed.findViewById(R.id.feeddeatils_layout_medtraking).performClick();
        return (MedicationActivity) AppHost.next(feed);
    }

    /** Waits until the history has its dates and has loaded the day it shows. */
    static MedicationReportHistoryFragment waitForHistoryDay(Activity activity) throws Exception {
        final MedicationReportHistoryFragment history = waitForScreen(activity, MedicationReportHistoryFragment.class);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment is shown before its dates arrive, and its view only turns visible
                // once they have.
                return history.getView().getVisibility() == View.VISIBLE;
            }
        });
        settleDay();
        return history;
    }

    /**
     * The history loads a day 1 s after the last page change (it compares the wall clock, so
     * that second must really pass) and then asks the server.
     */
    static void settleDay() throws Exception {
        // The real sleep lets the wall clock pass the 1 s the history compares against. idleFor
        // then runs the main-thread tasks due in that time; neither step works alone. The 50 ms is
        // a margin.
        Thread.sleep(1050);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1050));
        // This gives the load time to put up its progress dialog. Otherwise the wait below could
        // pass before that load has begun.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A null latest dialog is not a ProgressDialog, so the wait also passes when no
                // dialog was ever shown.
                return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
            }
        });
    }

    /** Waits until the fragment of that class is the one shown in R.id.fragment and has a view. */
    static <T extends Fragment> T waitForScreen(final Activity activity, final Class<T> type) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment);
                // During a swap the container can still hold the previous fragment, or the new
                // fragment before onCreateView has made its view.
                return type.isInstance(fragment) && fragment.getView() != null;
            }
        });
        return type.cast(activity.getFragmentManager().findFragmentById(R.id.fragment));
    }

    /** What the slot's cube of the history shows as its status: "NN%" or "Record Now". */
    static String cubeStatus(Activity activity, int slot) {
        View cube = activity.findViewById(CUBES[slot]);
        TextView status = (TextView) cube.findViewById(R.id.cube_slot_status);
        // When the status view is not visible, the cube shows its record text in that place.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString()
                : ((TextView) cube.findViewById(R.id.cube_record_status)).getText().toString();
    }

    /** The seed member (user 1001) in the server's state. */
    static JSONObject member(StandInServer server) {
        return server.state().memberByUserId("1001");
    }

    /** The local day {@code daysAgo} days before today, "yyyy-MM-dd". */
    static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Calendar rolls months and years over, so one day before the first of a month is the
        // previous month's last day. Locale.US keeps ASCII digits whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** A dose as the server keeps it ("taken" or "missed"). */
    static JSONObject dose(int medicationId, String date, int slot, String status) throws JSONException {
        JSONObject dose = new JSONObject();
        dose.put("medication_id", medicationId);
        dose.put("date", date);
        dose.put("slot", slot);
        dose.put("status", status);
        // The time is the moment of the call, not the dose's date.
        dose.put("time", System.currentTimeMillis());
        return dose;
    }

    /**
     * The items stay in argument order, and no arguments give an empty array.
     */
    static JSONArray list(JSONObject... items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }
}
