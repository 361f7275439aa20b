/*
 * Checks that the onboarding reminder page (status 6) turns the server's UTC reminder times into
 * local ones and back. The test seeds a medication taken in slots 0 and 2 and a saved evening
 * time. It steps through the tabs with the save button, each press moving to the next slot, and
 * finishes with the activity's next button. The helper utc computes the expected server strings in
 * the test's own zone rather than using fixed values.
 */
package com.fenmevel.regence.wizard;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.NewCareGiverFragment;
import com.fenmevel.regence.ui.fragment.UpdatedOnBoardingReminderScreen;

import org.json.JSONArray;
import org.json.JSONObject;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder page shows a tab per slot; the slots his medicines are taken at come from
 * the server (a saved time in UTC shown in local time, an unsaved one as the slot's default); he
 * changes the morning time with the picker and turns the evening reminder off, and the times go
 * back to the server in UTC; the care team page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTimesTest {

    @Test
    public void remindersAreShownInLocalTimeAndSavedInUtc() throws Exception {
        StandInServer server = AppHost.reset();
        synchronized (server.state()) {
            JSONObject member = WizardRun.member(server);
            // Slots 0 and 2 line up with morning and evening: those tabs start checked below, and
            // the afternoon starts unchecked.
            member.put("medications", new JSONArray("[{\"medication_id\": 1, \"name\": \"Amlodipine besylate 5 mg tablet\","
                    + " \"frequency\": \"Daily\", \"days\": [1, 2, 3, 4, 5, 6, 7], \"slots\": [0, 2]}]"));
            // Only the evening has a saved time, so morning and afternoon show their defaults.
            member.put("reminders", new JSONObject().put("evening",
                    new JSONObject().put("time", utc("06:30 PM")).put("enable", 1)));
        }
        OnBoardingActivity activity = WizardRun.resumeAt(server, 6);
        UpdatedOnBoardingReminderScreen page = WizardRun.page(activity, UpdatedOnBoardingReminderScreen.class);
        // Dismisses the page's intro dialog before the tabs are used.
        ShadowDialog.getLatestDialog().findViewById(R.id.reminder_gotit).performClick();
        final View view = page.getView();
        final TextView time = (TextView) view.findViewById(R.id.reminder_time_picker);
        CheckBox enabled = (CheckBox) view.findViewById(R.id.checkbox);
        // Waiting for the scroll view to show lets the reminders load before the first tab is
        // read.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.findViewById(R.id.root_scroll).isShown();
            }
        });
        // The morning tab has no saved time, so it shows its default of 08:00 AM.
        assertEquals("08:00 AM", time.getText().toString());
        assertTrue(enabled.isChecked());

        time.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Hour 3 and minute 30 on the wheels give 07:30 AM once set is tapped.
        pick((NumberPicker) picker.findViewById(R.id.hour_picker), 3);
        pick((NumberPicker) picker.findViewById(R.id.min_picker), 30);
        picker.findViewById(R.id.set).performClick();
        assertEquals("07:30 AM", time.getText().toString());

        // Saving moves to the next tab; the afternoon is not one of the medication's slots, so it
        // shows 12:00 PM unchecked.
        view.findViewById(R.id.set_reminder_save_btn).performClick();
        assertEquals("12:00 PM", time.getText().toString());
        assertFalse(enabled.isChecked());
        // The evening shows the saved UTC time back as 06:30 PM, checked, and the tap below turns
        // it off.
        view.findViewById(R.id.set_reminder_save_btn).performClick();
        assertEquals("06:30 PM", time.getText().toString());
        assertTrue(enabled.isChecked());
        enabled.performClick();

        // The activity's next button, not the tab's save, sends the reminders and opens the care
        // team page; the night tab is never reached, so no night entry is sent.
        activity.findViewById(R.id.h_ass_congrates_next_tv).performClick();
        WizardRun.page(activity, NewCareGiverFragment.class);
        assertEquals("Reminder added sucessfully.", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            JSONObject reminders = WizardRun.member(server).getJSONObject("reminders");
            // Each time is compared with utc() of the local time shown; the evening keeps its time
            // but is sent with enable 0.
            assertEquals(utc("07:30 AM"), reminders.getJSONObject("morning").getString("time"));
            assertEquals(1, reminders.getJSONObject("morning").getInt("enable"));
            assertEquals(utc("12:00 PM"), reminders.getJSONObject("afternoon").getString("time"));
            assertEquals(0, reminders.getJSONObject("afternoon").getInt("enable"));
            assertEquals(utc("06:30 PM"), reminders.getJSONObject("evening").getString("time"));
            assertEquals(0, reminders.getJSONObject("evening").getInt("enable"));
            assertFalse(reminders.has("night"));
            assertEquals("7", WizardRun.member(server).getString("onboard_status"));
        }
    }

    /** Turns the wheel to {@code value}, as a swipe would. */
    private static void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        // setValue does not call the change listener, so the listener is called with the old and
        // new values, as a swipe would.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** The local time of day ("hh:mm a", this device's zone) as the server's UTC "HH:mm". */
    private static String utc(String local) throws Exception {
        // Parses the local time in the default zone and prints it in UTC; in a zone at UTC−8,
        // 06:30 PM is 18:30 + 8 = 26:30, shown as 02:30.
        SimpleDateFormat utc = new SimpleDateFormat("HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(new SimpleDateFormat("hh:mm a", Locale.US).parse(local));
    }
}
