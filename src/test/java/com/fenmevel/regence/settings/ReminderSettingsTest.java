/*
 * Checks that reminder times appear in local time and are stored on the server in UTC. The test
 * fixes the default time zone around readAndSaved. openReminders opens the page and waits for its
 * loading dialog to close, and time reads a row's label. pick opens a row's picker dialog and uses
 * turn to move each wheel and notify its listener. After Save, the test waits for both server
 * updates, checks the stored UTC values, then reopens the page to see them converted back.
 */
package com.fenmevel.regence.settings;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.fragment.ReminderSettingFragement;
import com.fenmevel.regence.ui.fragment.SettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder times in the settings. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {

    @Test
    public void reminderTimesAreReadAndSavedInUtc() throws Exception {
        // A fixed zone makes the local-to-UTC offset predictable; the finally block restores the
        // zone so later tests do not inherit it.
        AppHost.inZone(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            readAndSaved();
        } finally {
            AppHost.restoreZone();
        }
    }

    private static void readAndSaved() throws Exception {
        final StandInServer server = AppHost.reset();
        final SettingsActivity settings = SettingsHost.openSettings();
        Fragment page = openReminders(settings);

        // The seed member takes medicines in the morning, evening and night: the noon row is off.
        assertEquals("08:00 AM", time(page, R.id.add_reminder_slot_morning));
        // The noon row's checkbox is disabled, which is how the page marks a slot the member has
        // no medicine for.
        assertFalse(row(page, R.id.add_reminder_slot_noon).findViewById(R.id.checkbox).isEnabled());
        assertEquals("06:00 PM", time(page, R.id.add_reminder_slot_eve));
        assertEquals("10:00 PM", time(page, R.id.add_reminder_slot_night));
        assertEquals("08:00 AM", time(page, R.id.add_reminder_slot_health));

        pick(page, R.id.add_reminder_slot_morning, "07", "15");
        assertEquals("07:15 AM", time(page, R.id.add_reminder_slot_morning));
        pick(page, R.id.add_reminder_slot_health, "10", "05");
        assertEquals("10:05 AM", time(page, R.id.add_reminder_slot_health));
        // Clicking the evening checkbox clears it, which must be saved as enable 0.
        row(page, R.id.add_reminder_slot_eve).findViewById(R.id.checkbox).performClick();

        page.getView().findViewById(R.id.set_reminder_save_btn).performClick();
        // Two requests: the medicine times and the check-in time; the screen closes once both are answered.
        final JSONObject member = server.state().memberByUserId("1001");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The member record is read under the state's lock, as LoginTest does when it
                // writes to it, while the server applies the save requests.
                synchronized (server.state()) {
                    JSONObject saved = member.optJSONObject("reminders");
                    // Both keys are required because the medicine times and the check-in time
                    // arrive in separate requests; the page returning alone could precede either
                    // one.
                    return SettingsHost.page(settings) instanceof SettingsFragment
                            && saved != null && saved.has("morning") && saved.has("health");
                }
            }
        });
        assertEquals("Reminder added successfully", ShadowToast.getTextOfLatestToast());
        JSONObject reminders = member.getJSONObject("reminders");
        // Los Angeles is 8 hours behind UTC in winter, 7 in summer.
        boolean summer = TimeZone.getDefault().inDaylightTime(new Date());
        // Worked example: 07:15 local plus 8 hours in winter gives 15:15 UTC, and plus 7 in summer
        // gives 14:15.
        assertEquals(summer ? "14:15" : "15:15", reminders.getJSONObject("morning").getString("time"));
        assertEquals(0, reminders.getJSONObject("evening").getInt("enable"));
        // Likewise 10:05 local becomes 18:05 UTC in winter and 17:05 in summer.
        assertEquals(summer ? "17:05" : "18:05", reminders.getJSONObject("health").getString("time"));

        // Reopening reads the saved UTC times back from the server, so the labels must show the
        // local times picked above.
        page = openReminders(settings);
        assertEquals("07:15 AM", time(page, R.id.add_reminder_slot_morning));
        assertFalse(((CheckBox) row(page, R.id.add_reminder_slot_eve).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) row(page, R.id.add_reminder_slot_night).findViewById(R.id.checkbox)).isChecked());
        assertEquals("10:05 AM", time(page, R.id.add_reminder_slot_health));
    }

    private static Fragment openReminders(final SettingsActivity settings) throws Exception {
        final Fragment page = SettingsHost.click(settings, R.id.rl_reminders_settings);
        assertTrue(page instanceof ReminderSettingFragement);
        // The page shows a dialog while it loads; the wait ends when no dialog exists or the
        // latest one is hidden.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog wait = ShadowDialog.getLatestDialog();
                return wait == null || !wait.isShowing();
            }
        });
        return page;
    }

    private static View row(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static String time(Fragment page, int id) {
        return ((TextView) row(page, id).findViewById(R.id.reminder_time_picker)).getText().toString();
    }

    /** Opens the row's time picker, turns its wheels to the hour and minute and taps Set. */
    private static void pick(Fragment page, int id, String hour, String minute) {
        // The click opens the picker dialog; idling lets it show before getLatestDialog is read.
        row(page, id).findViewById(R.id.reminder_time_picker).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        turn((NumberPicker) dialog.findViewById(R.id.hour_picker), hour);
        turn((NumberPicker) dialog.findViewById(R.id.min_picker), minute);
        dialog.findViewById(R.id.set).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Turns the wheel to the label, as a person scrolling it does (the listener hears of the change). */
    private static void turn(NumberPicker picker, String label) {
        // The index of the label in the displayed values is the wheel value; indexOf returns -1 if
        // the label is absent. setValue alone does not call the OnValueChangeListener, so the
        // listener stored in the shadow is invoked with the old and new values.
        int old = picker.getValue();
        int value = Arrays.asList(picker.getDisplayedValues()).indexOf(label);
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }
}
