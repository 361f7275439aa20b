/*
 * Robolectric tests that drive MedicationActivity through the two prompts of its history screen
 * and check both what the screens show and what ends up in the server's state. Each test starts
 * from AppHost.reset and reads the returned server state through MedicationScreens.member, or
 * seeds it before the screen opens. Seeding holds the state's monitor while it changes. Screens
 * and dialogs load asynchronously, so the tests wait with AppHost.waitUntil rather than asserting
 * at once. Dialogs are found through ShadowDialog's latest-dialog record, so each lookup must come
 * right after the click that opens that dialog.
 */
package com.fenmevel.regence.medication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.fragment.OnBordingNewAddMedication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the history screen asks of the member: the reminder times of the medicine slots (its
 * "Set Reminders" dialog) and, when the server has new medicines on file, their verification.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationPromptTest {

    /**
     * Server state of the freshly reset app, set anew before each test.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // Resetting in @Before keeps one test's edits to the member out of the next test.
        mServer = AppHost.reset();
    }

    /** Turns a picker as a finger would: the value and the picker's listener. */
    private static void turn(NumberPicker picker, int value) {
        // The old value is read before setValue so that the listener receives the real old-to-new
        // transition.
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not notify the value-change listener, so the listener held by
        // the shadow is called by hand, as a user's scroll would trigger it.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void reminderDialogSavesTheMorningTime() throws Exception {
        final MedicationActivity activity = MedicationScreens.openMedication();
        MedicationScreens.waitForHistoryDay(activity);
        activity.findViewById(R.id.set_reminder_tv).performClick();
        // Right after the click, the newest dialog is the reminders dialog, so it is captured
        // before anything else can open another.
        final Dialog reminders = ShadowDialog.getLatestDialog();
        // The dialog's content stays hidden until the reminders have loaded, so the visible root
        // scroll view marks the point where the time field holds its loaded value.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reminders.findViewById(R.id.root_scroll).getVisibility() == View.VISIBLE;
            }
        });
        TextView time = (TextView) reminders.findViewById(R.id.reminder_time_picker);
        // no reminder saved yet: the morning slot's default
        assertEquals("08:00 AM", time.getText().toString());

        // Tapping the time field opens the time picker dialog, which now becomes the latest
        // dialog.
        time.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The assertion below pins the text that results from hour value 3 and minute value 30:
        // 07:30 AM.
        turn((NumberPicker) picker.findViewById(R.id.hour_picker), 3);
        turn((NumberPicker) picker.findViewById(R.id.min_picker), 30);
        picker.findViewById(R.id.set).performClick();
        assertEquals("07:30 AM", time.getText().toString());
        CheckBox enable = (CheckBox) reminders.findViewById(R.id.checkbox);
        // A click toggles the box, so it is clicked only when unchecked; the saved reminder must
        // come back with enable 1.
        if (!enable.isChecked()) {
            enable.performClick();
        }

        reminders.findViewById(R.id.set_reminder_continue).performClick();
        // The save runs asynchronously, and the dialog closes only once it is done, so the toast
        // is checked after the dialog has gone.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !reminders.isShowing();
            }
        });
        assertEquals("reminder updated successfully.", ShadowToast.getTextOfLatestToast());
        // after the dialog the history reads the reminders again: the morning cube shows the time
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView cubeTime = (TextView) activity.findViewById(R.id.med_report_morning_cube)
                        .findViewById(R.id.cube_slot_time);
                return cubeTime.getText().toString().equals("07:30 AM");
            }
        });

        // The server keeps the time as HH:mm in UTC, so the expected value is local 07:30 AM
        // converted with the JVM's default zone. In a UTC+2 zone, for example, it is 05:30. The
        // check therefore holds in any zone.
        SimpleDateFormat local = new SimpleDateFormat("hh:mm a", Locale.US);
        SimpleDateFormat utc = new SimpleDateFormat("HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject morning = MedicationScreens.member(mServer).getJSONObject("reminders").getJSONObject("morning");
        assertEquals(utc.format(local.parse("07:30 AM")), morning.getString("time"));
        assertEquals(1, morning.getInt("enable"));
    }

    @Test
    public void newMedicinesPromptOpensTheirVerification() throws Exception {
        // The NDC code is put on the member before the activity opens, so the first load of the
        // history already finds it.
        synchronized (mServer.state()) {
            JSONObject code = new JSONObject();
            code.put("id", 7);
            code.put("ndc_code", "99999-101-01");
            MedicationScreens.member(mServer).put("ndc_codes", MedicationScreens.list(code));
        }
        MedicationActivity activity = MedicationScreens.openMedication();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ProgressDialog is an android.app.AlertDialog, not this support AlertDialog, so a
                // progress dialog shown during loading does not end the wait.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to check new added medicines?",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The positive button accepts the prompt, and idling the main looper runs the fragment
        // change it posts.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The verification screen fills its medicine label asynchronously, so the test waits until
        // the label is shown.
        final OnBordingNewAddMedication verify = MedicationScreens.waitForScreen(activity, OnBordingNewAddMedication.class);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verify.getView().findViewById(R.id.onbor_add_med_tag_tv).isShown();
            }
        });
        // the medicine of the NDC code (5-3-2, so its product part takes the leading zero), from the
        // drug database
        assertEquals("Lisinopril 10 mg tablet",
                ((TextView) verify.getView().findViewById(R.id.onbor_add_med_tag_tv)).getText().toString());
        // Accepting the prompt also dismisses it.
        assertFalse(prompt.isShowing());
    }
}
