/*
 * Robolectric tests of the medication history's pill box, its day paging, recording a slot's doses
 * and the record screen's drug pictures. setUp resets the app through AppHost and keeps the
 * server, so a test can seed the member's "doses" JSON before opening the screen or read it
 * afterwards. MedicationScreens opens MedicationActivity, waits for the first day and builds dose
 * entries. Its settleDay must follow each paging click before a cube is read. A cube's status is a
 * percentage of the slot's scheduled doses recorded as taken.
 */
package com.fenmevel.regence.medication;

import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.fragment.MedicationReportHistoryFragment;
import com.fenmevel.regence.ui.fragment.RecordMedicationFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static com.fenmevel.regence.medication.MedicationScreens.cubeStatus;
import static com.fenmevel.regence.medication.MedicationScreens.day;
import static com.fenmevel.regence.medication.MedicationScreens.dose;
import static com.fenmevel.regence.medication.MedicationScreens.list;
import static com.fenmevel.regence.medication.MedicationScreens.settleDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The medication history (MedicationReportHistoryFragment): a day's pill box, moving between
 * days, recording a slot's doses and the drug pictures of the record screen. The seed member takes
 * Lisinopril (1) in the morning, Furosemide (2) morning and evening and Metoprolol (3) at night.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationHistoryTest {

    /**
     * Kept from setUp so tests can seed and later read the member's JSON on the server.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    /**
     * Returns the four cube statuses in index order 0 to 3: morning, noon, evening and night, as
     * the test below reads them.
     */
    private static List<String> cubes(MedicationActivity activity) {
        return Arrays.asList(cubeStatus(activity, 0), cubeStatus(activity, 1), cubeStatus(activity, 2),
                cubeStatus(activity, 3));
    }

    @Test
    public void pillBoxShowsEachDaysDosesWhenMovingBetweenDays() throws Exception {
        synchronized (mServer.state()) {
            // Each dose is (medication id, day, slot, status), day(1) being yesterday. Yesterday
            // morning has Lisinopril taken and Furosemide missed, so 1 of 2 is 50%. Its evening
            // Furosemide is taken, 1 of 1 is 100%, and its night dose has no record, 0%.
            MedicationScreens.member(mServer).put("doses", list(
                    dose(1, day(1), 0, "taken"), dose(2, day(1), 0, "missed"), dose(2, day(1), 2, "taken"),
                    dose(1, day(2), 0, "taken"), dose(2, day(2), 0, "taken"), dose(3, day(2), 3, "missed")));
        }
        MedicationActivity activity = MedicationScreens.openMedication();
        // Paging before the first day has loaded would page from a screen that is not ready.
        MedicationScreens.waitForHistoryDay(activity);

        activity.findViewById(R.id.med_history_btn_previous).performClick();
        // settleDay lets the new day's load finish; the cubes read before it could still show the
        // previous day.
        settleDay();
        // yesterday: one of the two morning doses taken, nothing at noon, the evening one taken,
        // the night one not recorded
        assertEquals(Arrays.asList("50%", "0%", "100%", "0%"), cubes(activity));

        activity.findViewById(R.id.med_history_btn_previous).performClick();
        settleDay();
        // Two days back both morning doses are taken, 100%; the missed night dose reads 0%, the
        // same as an unrecorded one.
        assertEquals(Arrays.asList("100%", "0%", "0%", "0%"), cubes(activity));

        activity.findViewById(R.id.med_history_btn_next).performClick();
        settleDay();
        // Paging forward again shows yesterday's figures unchanged.
        assertEquals(Arrays.asList("50%", "0%", "100%", "0%"), cubes(activity));
    }

    @Test
    public void leavingRightAfterPagingDoesNotCrash() throws Exception {
        MedicationActivity activity = MedicationScreens.openMedication();
        MedicationScreens.waitForHistoryDay(activity);
        activity.findViewById(R.id.med_history_btn_previous).performClick();
        activity.findViewById(R.id.tool_bar_back).performClick();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The lifecycle is driven by hand through Instrumentation, right after the back click and
        // before the load can settle.
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        host.callActivityOnDestroy(activity);
        // Pending work runs only now, against the destroyed activity, which is the case under
        // test.
        settleDay();
    }

    @Test
    public void recordingASlotMarksEachDoseTakenOrMissed() throws Exception {
        final MedicationActivity activity = MedicationScreens.openMedication();
        MedicationScreens.waitForHistoryDay(activity);
        activity.findViewById(R.id.med_history_btn_previous).performClick();
        settleDay();
        // No doses are seeded here, so yesterday's morning cube starts at 0%.
        assertEquals("0%", cubeStatus(activity, 0));

        activity.findViewById(R.id.med_report_morning_cube).performClick();
        RecordMedicationFragment record = MedicationScreens.waitForScreen(activity, RecordMedicationFragment.class);
        GridView grid = (GridView) record.getView().findViewById(R.id.record_medicine_grid);
        // The morning slot has two drugs, and the grid lists Furosemide before Lisinopril.
        assertEquals(2, grid.getChildCount());
        View furosemide = grid.getChildAt(0);
        View lisinopril = grid.getChildAt(1);
        assertEquals("Furosemide 40 mg tablet", name(furosemide));
        assertEquals("Lisinopril 10 mg tablet", name(lisinopril));
        furosemide.findViewById(R.id.medication_detail_list_item_selection_taken_rbtn).performClick();
        lisinopril.findViewById(R.id.medication_detail_list_item_selection_not_taken_rbtn).performClick();

        record.getView().findViewById(R.id.med_btn_record).performClick();
        MedicationScreens.waitForScreen(activity, MedicationReportHistoryFragment.class);
        assertEquals("Records updated successfully.", ShadowToast.getTextOfLatestToast());
        settleDay();
        // One of the two morning doses is now taken: 1 of 2 is 50%.
        assertEquals("50%", cubeStatus(activity, 0));

        // The server holds exactly two doses, both for yesterday's slot 0: Furosemide (id 2)
        // taken, Lisinopril missed.
        JSONArray doses = MedicationScreens.member(mServer).getJSONArray("doses");
        assertEquals(2, doses.length());
        for (int i = 0; i < doses.length(); i++) {
            JSONObject dose = doses.getJSONObject(i);
            assertEquals(day(1), dose.getString("date"));
            assertEquals(0, dose.getInt("slot"));
            assertEquals(dose.getInt("medication_id") == 2 ? "taken" : "missed", dose.getString("status"));
        }
    }

    @Test
    public void recordScreenShowsThePicturesOfTheDrugs() throws Exception {
        final MedicationActivity activity = MedicationScreens.openMedication();
        MedicationScreens.waitForHistoryDay(activity);
        activity.findViewById(R.id.med_history_btn_previous).performClick();
        settleDay();
        activity.findViewById(R.id.med_report_night_cube).performClick();
        RecordMedicationFragment record = MedicationScreens.waitForScreen(activity, RecordMedicationFragment.class);
        GridView grid = (GridView) record.getView().findViewById(R.id.record_medicine_grid);
        // The night slot's first cell is Metoprolol, the only night drug.
        final ImageView picture = (ImageView) grid.getChildAt(0).findViewById(R.id.medication_tracking_list_item_img);
        // the drug database's 64 x 64 picture of the pill replaces the placeholder
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable drawable = picture.getDrawable();
                return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 64;
            }
        });
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Reads the drug name from one grid cell.
     */
    private static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.medication_detail_list_item_name_txt)).getText().toString();
    }
}
