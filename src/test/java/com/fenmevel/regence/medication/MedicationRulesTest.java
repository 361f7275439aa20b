/*
 * Robolectric tests of the rules behind the medication history, record and add screens, each
 * starting from a freshly reset server. Most tests seed the member's medications while holding the
 * state's lock and then open MedicationActivity. The helpers build a medication as the server
 * keeps it, read names off the record grid, scroll grid cells into view, and format dates the way
 * the history pager labels them. Days are given relative to today through MedicationScreens.day,
 * so the tests pass on whatever date they run. Any step that changes the shown day is followed by
 * settleDay, because the history loads a day only after a wall-clock delay.
 */
package com.fenmevel.regence.medication;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.fragment.MedicationListFragment;
import com.fenmevel.regence.ui.fragment.MedicationReportHistoryFragment;
import com.fenmevel.regence.ui.fragment.NewAddMedication;
import com.fenmevel.regence.ui.fragment.RecordMedicationFragment;
import com.fenmevel.regence.utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static com.fenmevel.regence.medication.MedicationScreens.cubeStatus;
import static com.fenmevel.regence.medication.MedicationScreens.day;
import static com.fenmevel.regence.medication.MedicationScreens.settleDay;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the medication screens rest on: which days and doses the history holds, what a
 * record must contain and when it fails, and the checks of the add screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationRulesTest {

    /**
     * Server state of the freshly reset app.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    /**
     * Builds a medication with dose 1 and added_slot 0. The frequency is derived from the day
     * count: seven days give Daily and any other count gives Weekly, so ints(1, 2, 3, 4, 5, 6, 7)
     * becomes Daily and ints(3) becomes Weekly.
     */
    private static JSONObject medication(int id, String name, String startDate, JSONArray slots, JSONArray days)
            throws Exception {
        JSONObject medication = new JSONObject();
        medication.put("medication_id", id);
        medication.put("name", name);
        medication.put("dose", 1);
        medication.put("slots", slots);
        medication.put("days", days);
        medication.put("frequency", days.length() == 7 ? "Daily" : "Weekly");
        medication.put("start_date", startDate);
        medication.put("added_slot", 0);
        return medication;
    }

    /**
     * Returns an empty array when no values are passed.
     */
    private static JSONArray ints(int... values) {
        JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        return array;
    }

    /**
     * Reads only the cells the grid has laid out, not every adapter item, so it suits short grids;
     * longer grids need cell() to scroll first.
     */
    private static List<String> gridNames(RecordMedicationFragment record) {
        GridView grid = (GridView) record.getView().findViewById(R.id.record_medicine_grid);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.medication_detail_list_item_name_txt))
                    .getText().toString());
        }
        return names;
    }

    /**
     * Parses with a US locale, but the output format uses the default locale, so the label matches
     * the pager's wording in that locale: a day string becomes day-of-month plus the short month
     * name.
     */
    private static String label(String date) throws Exception {
        return new SimpleDateFormat("dd MMM").format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
    }

    @Test
    public void historyHoldsOnlyTheDaysAWeeklyMedicineIsDue() throws Exception {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, the same numbering the medication's
        // days array uses here.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        synchronized (mServer.state()) {
            // The medication starts 16 days ago. Within that span, yesterday's weekday falls 1, 8
            // and 15 days back, and those are the three labels expected below.
            MedicationScreens.member(mServer).put("medications", MedicationScreens.list(medication(9,
                    "Methotrexate 2.5 mg tablet", day(16), ints(0), ints(yesterday.get(Calendar.DAY_OF_WEEK)))));
        }
        MedicationActivity activity = MedicationScreens.openMedication();
        MedicationScreens.waitForHistoryDay(activity);

        // The pager can hold children with empty labels, so only the non-empty labels are counted.
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.med_record_pager);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            String text = ((TextView) pager.getChildAt(i).findViewById(R.id.text)).getText().toString();
            if (!text.isEmpty()) {
                labels.add(text);
            }
        }
        // its weekday since it started, two weeks ago; not today
        assertEquals(3, labels.size());
        assertTrue(labels.containsAll(Arrays.asList(label(day(15)), label(day(8)), label(day(1)))));
        // the latest day is shown: the morning dose not recorded, no other slot
        assertEquals(Arrays.asList("0%", "0%", "0%", "0%"), Arrays.asList(cubeStatus(activity, 0),
                cubeStatus(activity, 1), cubeStatus(activity, 2), cubeStatus(activity, 3)));
    }

    @Test
    public void withoutMedicinesTheHistoryLeadsToTheEmptyList() throws Exception {
        synchronized (mServer.state()) {
            // An empty medications array, rather than a missing key, is what the history treats as
            // having no medicines.
            MedicationScreens.member(mServer).put("medications", new JSONArray());
        }
        MedicationActivity activity = MedicationScreens.openMedication();
        final MedicationReportHistoryFragment history = MedicationScreens.waitForScreen(activity,
                MedicationReportHistoryFragment.class);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getView().findViewById(R.id.no_med_layout).isShown();
            }
        });
        // The no-medicine layout replaces the normal history content, so the root layout must be
        // hidden.
        assertFalse(history.getView().findViewById(R.id.root_layout).isShown());

        // From the empty history, this button leads to the medication list, which shows its own
        // empty state.
        history.getView().findViewById(R.id.medication_btn_med_list_sec).performClick();
        final MedicationListFragment list = MedicationScreens.waitForScreen(activity, MedicationListFragment.class);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getView().findViewById(R.id.med_report_no_medicine).isShown();
            }
        });
    }

    @Test
    public void removedMedicineStaysInTheDaysBefore() throws Exception {
        MedicationActivity activity = MedicationScreens.openMedication();
        final MedicationListFragment list = MedicationListTest.openList(activity);
        // Removes the second row of the list, then confirms the removal in the alert that follows.
        MedicationListTest.listView(list).getChildAt(1).findViewById(R.id.medication_remove_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The member starts with three medications, so once the removal is stored, the
                // list adapter holds two.
                return MedicationListTest.listView(list).getAdapter().getCount() == 2;
            }
        });

        activity.findViewById(R.id.tool_bar_back).performClick();
        MedicationScreens.waitForHistoryDay(activity);
        // Moves the history back one day, and settleDay waits for that day to load before its cube
        // is tapped.
        activity.findViewById(R.id.med_history_btn_previous).performClick();
        settleDay();
        activity.findViewById(R.id.med_report_morning_cube).performClick();
        RecordMedicationFragment record = MedicationScreens.waitForScreen(activity, RecordMedicationFragment.class);
        // The previous day's record grid lists these two medicines in this order.
        assertEquals(Arrays.asList("Furosemide 40 mg tablet", "Lisinopril 10 mg tablet"), gridNames(record));
    }

    @Test
    public void theCurrentSlotMustRecordEveryMedicine() throws Exception {
        synchronized (mServer.state()) {
            JSONArray medications = MedicationScreens.member(mServer).getJSONArray("medications");
            JSONArray everyDay = ints(1, 2, 3, 4, 5, 6, 7);
            medications.put(medication(9, "Aspirin 81 mg tablet", day(30), ints(0, 1, 2, 3), everyDay));
            medications.put(medication(10, "Atorvastatin 20 mg tablet", day(30), ints(1, 2, 3), everyDay));
            medications.put(medication(11, "Carvedilol 6.25 mg tablet", day(30), ints(1), everyDay));
        }
        // three medicines in every slot, so the grid shows the third one only when scrolled to
        int slot = Utils.getSlot(Calendar.getInstance());
        MedicationActivity activity = MedicationScreens.openMedication();
        MedicationScreens.waitForHistoryDay(activity);
        assertEquals("Record Now", cubeStatus(activity, slot));

        activity.findViewById(MedicationScreens.CUBES[slot]).performClick();
        RecordMedicationFragment record = MedicationScreens.waitForScreen(activity, RecordMedicationFragment.class);
        GridView grid = (GridView) record.getView().findViewById(R.id.record_medicine_grid);
        // The adapter count covers all three items, even those the grid has not laid out.
        assertEquals(3, grid.getAdapter().getCount());
        // The third cell is reached only through cell(), which scrolls the grid so that the cell
        // exists as a child.
        cell(grid, 0).findViewById(R.id.medication_detail_list_item_selection_taken_rbtn).performClick();
        cell(grid, 1).findViewById(R.id.medication_detail_list_item_selection_not_taken_rbtn).performClick();
        record.getView().findViewById(R.id.med_btn_record).performClick();
        // With one of the three medicines unmarked, the record is refused with a toast and no
        // doses reach the server.
        assertEquals("Please record all medicines.", ShadowToast.getTextOfLatestToast());
        assertFalse(MedicationScreens.member(mServer).has("doses"));

        cell(grid, 2).findViewById(R.id.medication_detail_list_item_selection_not_taken_rbtn).performClick();
        record.getView().findViewById(R.id.med_btn_record).performClick();
        MedicationScreens.waitForScreen(activity, MedicationReportHistoryFragment.class);
        settleDay();
        // One taken out of three recorded doses shows as 33%.
        assertEquals("33%", cubeStatus(activity, slot));
        // A dose is stored for each medicine, including the two marked as not taken.
        assertEquals(3, MedicationScreens.member(mServer).getJSONArray("doses").length());
    }

    /** The grid's cell of the item, scrolled to. */
    private static View cell(GridView grid, int position) {
        // setSelection scrolls the grid, and idling the main looper lets it lay out again before
        // the child is read.
        grid.setSelection(position);
        shadowOf(getMainLooper()).idle();
        // Children are indexed from the first visible position: for position 2 with position 1
        // first visible, the cell is child 1.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    @Test
    public void recordFailsOnceTheSessionHasEnded() throws Exception {
        MedicationActivity activity = MedicationScreens.openMedication();
        MedicationScreens.waitForHistoryDay(activity);
        activity.findViewById(R.id.med_history_btn_previous).performClick();
        settleDay();
        // Opens the previous day's night slot, where the first grid cell is marked as taken before
        // the session ends.
        activity.findViewById(R.id.med_report_night_cube).performClick();
        final RecordMedicationFragment record = MedicationScreens.waitForScreen(activity, RecordMedicationFragment.class);
        GridView grid = (GridView) record.getView().findViewById(R.id.record_medicine_grid);
        grid.getChildAt(0).findViewById(R.id.medication_detail_list_item_selection_taken_rbtn).performClick();
        synchronized (mServer.state()) {
            // Revoking the app's current access token on the server makes the next record request
            // fail.
            mServer.state().revokeAccessToken(QCStore.getStore().getAccessToken());
        }

        record.getView().findViewById(R.id.med_btn_record).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast arrives once the failed request returns, so the test waits for it.
                return "Record not updated.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a failure the record screen stays open and nothing is stored.
        assertTrue(record.isResumed());
        assertFalse(MedicationScreens.member(mServer).has("doses"));
    }

    @Test
    public void addNeedsATimeAndADay() throws Exception {
        MedicationActivity activity = MedicationScreens.openMedication();
        // Opens the add screen through the medication list's add button.
        MedicationListTest.openList(activity).getView().findViewById(R.id.add_medicines).performClick();
        NewAddMedication add = MedicationScreens.waitForScreen(activity, NewAddMedication.class);
        View form = add.getView();
        // a name the drug database does not know
        ((TextView) form.findViewById(R.id.update_add_med_medname)).setText("Vitamin D3 1000 unit capsule");

        // A save with only a name is refused with the med_validation alert.
        form.findViewById(R.id.update_add_med_save).performClick();
        assertEquals(activity.getString(R.string.med_validation), alertMessage());

        // The evening container selects the evening slot, which is stored as slot 2, the third
        // entry of CUBES.
        form.findViewById(R.id.update_add_med_evening_container).performClick();
        for (int day : new int[] {R.id.sun_ch, R.id.mon_ch, R.id.tue_ch, R.id.wen_ch, R.id.thu_ch, R.id.fri_ch,
                R.id.sat_ch}) {
            form.findViewById(day).performClick();
        }
        form.findViewById(R.id.update_add_med_save).performClick();
        // After the seven day clicks, the save is still refused, this time with the add_med_alert
        // message, and the member keeps its three medications.
        assertEquals(activity.getString(R.string.add_med_alert), alertMessage());
        assertEquals(3, MedicationScreens.member(mServer).getJSONArray("medications").length());

        form.findViewById(R.id.sun_ch).performClick();
        // One more click on Sunday lets the save go through. The stored medication below has days
        // [1] and is therefore Weekly.
        form.findViewById(R.id.update_add_med_save).performClick();
        MedicationScreens.waitForScreen(activity, MedicationListFragment.class);
        JSONObject added = MedicationListTest.medication(MedicationScreens.member(mServer).getJSONArray("medications"),
                "Vitamin D3 1000 unit capsule");
        assertNotNull(added);
        assertFalse(added.has("drug_id"));
        assertEquals("[2]", added.getJSONArray("slots").toString());
        assertEquals("[1]", added.getJSONArray("days").toString());
        assertEquals("Weekly", added.getString("frequency"));
        assertEquals(1, added.getInt("dose"));
    }

    /**
     * Asserts that the latest alert is showing, reads its message and dismisses it, so that the
     * next check sees a fresh alert rather than this one.
     */
    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.dismiss();
        return message;
    }
}
