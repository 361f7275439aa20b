/*
 * Robolectric tests of the medicine list and of its add and edit screen, reached from the
 * history's "Medicine List" button. openList and addScreenSuggestingFor walk from the history to
 * the list or to the add screen. Each waits on the UI's own loading signals, an adapter being set
 * or the number of suggestions, before handing the fragment back. Tests then click through the
 * forms and wait for the list to reload. Finally they check the toast and the member's JSON on the
 * server, found through medication. setUp resets the server for each test, so the three seeded
 * medicines are always where a test starts.
 */
package com.fenmevel.regence.medication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.fragment.MedicationListFragment;
import com.fenmevel.regence.ui.fragment.NewAddMedication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The medicine list (MedicationListFragment) and the add / edit screen (NewAddMedication), from
 * the history's "Medicine List" button.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationListTest {

    /**
     * Kept from setUp so tests can read what the screens saved on the server.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    /** From the app's start to the medicine list, once it shows the server's list. */
    static MedicationListFragment openList(MedicationActivity activity) throws Exception {
        // The history's first day must have loaded before the list button is clicked.
        MedicationScreens.waitForHistoryDay(activity);
        activity.findViewById(R.id.medication_btn_med_list).performClick();
        final MedicationListFragment list = MedicationScreens.waitForScreen(activity, MedicationListFragment.class);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter stays null until the server's list has arrived, so its presence
                // marks the end of loading.
                return listView(list).getAdapter() != null;
            }
        });
        return list;
    }

    static ListView listView(MedicationListFragment list) {
        return (ListView) list.getView().findViewById(R.id.medication_messagelist);
    }

    /**
     * Reads only the rows currently laid out (getChildCount), not the adapter's full count, so
     * rows outside the view would be left out.
     */
    static List<String> names(MedicationListFragment list) {
        List<String> names = new ArrayList<String>();
        ListView view = listView(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(R.id.medication_medicine_name_tv)).getText().toString());
        }
        return names;
    }

    /**
     * Linear search by exact name; the first match wins, and a null array or no match returns
     * null, which callers then dereference.
     */
    static JSONObject medication(JSONArray medications, String name) throws Exception {
        for (int i = 0; medications != null && i < medications.length(); i++) {
            if (name.equals(medications.getJSONObject(i).getString("name"))) {
                return medications.getJSONObject(i);
            }
        }
        return null;
    }

    /** Picks the dose count in the dialog of the dose field. */
    static void pickDose(NewAddMedication screen, int count) {
        screen.getView().findViewById(R.id.add_medication_picker).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(count);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the OK click's posted work write the value back to the form before the
        // caller reads it.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order: the view itself is checked before its children, and the first match
     * is returned; null if none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listShowsTheMedicinesAndDeletesOne() throws Exception {
        final MedicationActivity activity = MedicationScreens.openMedication();
        final MedicationListFragment list = openList(activity);
        assertEquals(Arrays.asList("Lisinopril 10 mg tablet", "Furosemide 40 mg tablet",
                "Metoprolol succinate er 25 mg tablet"), names(list));

        // Row 1 is Furosemide; its remove icon opens a confirmation dialog.
        listView(list).getChildAt(1).findViewById(R.id.medication_remove_img).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete the medicine?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows means the list has reloaded after the server's delete.
                return listView(list).getAdapter().getCount() == 2;
            }
        });
        assertEquals("Medicine removed successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Lisinopril 10 mg tablet", "Metoprolol succinate er 25 mg tablet"), names(list));

        JSONObject member = MedicationScreens.member(mServer);
        assertEquals(2, member.getJSONArray("medications").length());
        // The deleted medicine moves to "medications_removed" with today, day(0), as its deletion
        // date.
        JSONObject removed = medication(member.getJSONArray("medications_removed"), "Furosemide 40 mg tablet");
        assertEquals(MedicationScreens.day(0), removed.getString("deleted_date"));
    }

    @Test
    public void listOpenedOfflineSurvivesARotation() throws Exception {
        final MedicationActivity activity = MedicationScreens.openMedication();
        MedicationScreens.waitForHistoryDay(activity);
        ConnectivityManager connectivity = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself offline; the saved network is restored in
        // finally, so a failure cannot leave later tests offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            activity.findViewById(R.id.medication_btn_med_list).performClick();
            MedicationListFragment list = MedicationScreens.waitForScreen(activity, MedicationListFragment.class);
            // Calling onConfigurationChanged directly acts as the rotation; the error view must
            // still be shown afterwards.
            list.onConfigurationChanged(activity.getResources().getConfiguration());
            assertTrue(list.getView().findViewById(R.id.internet_connection_error).isShown());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void addsAMedicineFoundInTheDrugDatabase() throws Exception {
        final MedicationActivity activity = MedicationScreens.openMedication();
        // The helper returns only once exactly one suggestion, Amlodipine, is offered for "amlo".
        NewAddMedication add = addScreenSuggestingFor(activity, "amlo");
        AutoCompleteTextView name = (AutoCompleteTextView) add.getView().findViewById(R.id.update_add_med_medname);
        ListAdapter suggestions = name.getAdapter();
        assertEquals("Amlodipine 5 mg tablet", suggestions.getItem(0));
        name.setText((String) suggestions.getItem(0));

        // Dose 2, then the morning and night slots are tapped; the field must read "2".
        pickDose(add, 2);
        add.getView().findViewById(R.id.update_add_med_morning_container).performClick();
        add.getView().findViewById(R.id.update_add_med_night_container).performClick();
        assertEquals("2", text(add.getView(), R.id.add_medication_picker));
        add.getView().findViewById(R.id.update_add_med_save).performClick();

        final MedicationListFragment reloaded = MedicationScreens.waitForScreen(activity, MedicationListFragment.class);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four rows means the three seeded medicines plus the new one, which is last.
                return listView(reloaded).getAdapter() != null && listView(reloaded).getChildCount() == 4;
            }
        });
        assertEquals("Medicine added successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Amlodipine 5 mg tablet", names(reloaded).get(3));

        JSONObject added = medication(MedicationScreens.member(mServer).getJSONArray("medications"), "Amlodipine 5 mg tablet");
        // the packaged drug of the database's first match
        assertEquals("99999005001", added.getString("drug_id"));
        // Morning and night are saved as slots 0 and 3, the same numbering as the history's cubes;
        // "Daily" gives all seven days.
        assertEquals("[0,3]", added.getJSONArray("slots").toString());
        assertEquals("[1,2,3,4,5,6,7]", added.getJSONArray("days").toString());
        assertEquals("Daily", added.getString("frequency"));
        assertEquals(2, added.getInt("dose"));
        assertEquals(MedicationScreens.day(0), added.getString("start_date"));
        // One time entry for each of the two chosen slots.
        assertEquals(2, added.getJSONArray("time").length());
    }

    @Test
    public void aFailedDrugLookupLeavesSaveUsable() throws Exception {
        final MedicationActivity activity = MedicationScreens.openMedication();
        NewAddMedication add = addScreenSuggestingFor(activity, "amlo");
        AutoCompleteTextView name = (AutoCompleteTextView) add.getView().findViewById(R.id.update_add_med_medname);
        name.setText((String) name.getAdapter().getItem(0));
        add.getView().findViewById(R.id.update_add_med_morning_container).performClick();
        // Passes once the save click, made while the drug database cannot be reached, ends with no
        // progress dialog left showing.
        AppHost.clickWithDrugDatabaseDown(add.getView().findViewById(R.id.update_add_med_save), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppHost.progressShowing();
            }
        });
    }

    /** The add screen from the list, once the drug database's one match for {@code typed} is offered. */
    private static NewAddMedication addScreenSuggestingFor(MedicationActivity activity, String typed) throws Exception {
        MedicationListFragment list = openList(activity);
        list.getView().findViewById(R.id.add_medicines).performClick();
        NewAddMedication add = MedicationScreens.waitForScreen(activity, NewAddMedication.class);
        final AutoCompleteTextView name = (AutoCompleteTextView) add.getView().findViewById(R.id.update_add_med_medname);
        name.setText(typed);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getAdapter().getCount() == 1;
            }
        });
        return add;
    }

    @Test
    public void editsAMedicineLoadedFromTheServer() throws Exception {
        final MedicationActivity activity = MedicationScreens.openMedication();
        MedicationListFragment list = openList(activity);
        // The edit icon of row 0, Lisinopril.
        listView(list).getChildAt(0).findViewById(R.id.medication_edit_img).performClick();
        final NewAddMedication edit = MedicationScreens.waitForScreen(activity, NewAddMedication.class);
        final View form = edit.getView();
        // The form is filled from the server after the screen opens, so the name field is the
        // signal that filling is done.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(form, R.id.update_add_med_medname).equals("Lisinopril 10 mg tablet");
            }
        });
        assertEquals("Edit Medicine", text(form, R.id.add_med_textview_title));
        assertEquals("Update", text(form, R.id.update_add_med_save));
        assertFalse(form.findViewById(R.id.update_add_med_medname).isEnabled());
        assertEquals("1", text(form, R.id.add_medication_picker));
        // The seeded Lisinopril schedule includes Saturday.
        assertTrue(((CheckBox) form.findViewById(R.id.sat_ch)).isChecked());

        // from the morning to the evening, on weekdays only, two at a time
        form.findViewById(R.id.update_add_med_morning_container).performClick();
        form.findViewById(R.id.update_add_med_evening_container).performClick();
        ((Spinner) form.findViewById(R.id.add_medication_spinner_days)).setSelection(1);
        // The spinner's change to its second entry is handled before the weekday boxes are
        // clicked; it is saved as "Weekly".
        shadowOf(getMainLooper()).idle();
        // Monday to Friday are saved as days 2 to 6 in this numbering.
        for (int day : new int[] {R.id.mon_ch, R.id.tue_ch, R.id.wen_ch, R.id.thu_ch, R.id.fri_ch}) {
            form.findViewById(day).performClick();
        }
        pickDose(edit, 2);
        form.findViewById(R.id.update_add_med_save).performClick();

        MedicationScreens.waitForScreen(activity, MedicationListFragment.class);
        assertEquals("Medicine edited successfully.", ShadowToast.getTextOfLatestToast());
        JSONObject edited = medication(MedicationScreens.member(mServer).getJSONArray("medications"), "Lisinopril 10 mg tablet");
        assertEquals("[2]", edited.getJSONArray("slots").toString());
        assertEquals("[2,3,4,5,6]", edited.getJSONArray("days").toString());
        assertEquals("Weekly", edited.getString("frequency"));
        assertEquals(2, edited.getInt("dose"));
        // Editing keeps the medicine's drug id.
        assertEquals("99999010101", edited.getString("drug_id"));
    }

    /**
     * The cast means the id must name a TextView; buttons qualify, as they extend TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
