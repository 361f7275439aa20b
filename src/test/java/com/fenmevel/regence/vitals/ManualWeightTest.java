/*
 * Drives manual weight entry for the CHF member. The manualScreen helper takes the by-hand choice
 * on the weight screen, checks and dismisses the hint dialog, and returns the manual screen. One
 * test is refused for an empty weight, then sends 152 lbs after 147 lbs yesterday, and expects the
 * doctor's dialog to hold the check-in until Later. The other seeds a morning weight today and
 * expects it shown, locked and kept without a second reading, with a weight skip stored.
 */
package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightCompletionScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightMessurementManuallyScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightSyncDeviceScreen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weight by hand, with its check; a morning weight already recorded today is shown and kept. */
@RunWith(RobolectricTestRunner.class)
public class ManualWeightTest {

    @After
    public void tearDown() {
        VitalsHost.restoreZone();
    }

    /** From the weight choice "by hand" to the manual screen, past its first-time hint. */
    private static HealthAssessmentWeightMessurementManuallyScreen manualScreen(StandInServer server, Activity[] checkIn) throws Exception {
        checkIn[0] = VitalsHost.startCheckIn(server, VitalsHost.CHF_USER);
        HealthAssessmentWeightSyncDeviceScreen choice = VitalsHost.waitForStep(checkIn[0], HealthAssessmentWeightSyncDeviceScreen.class);
        choice.getView().findViewById(R.id.h_ass_next_tv).performClick();
        HealthAssessmentWeightMessurementManuallyScreen manual =
                VitalsHost.waitForStep(checkIn[0], HealthAssessmentWeightMessurementManuallyScreen.class);
        Dialog hint = VitalsHost.shownDialog();
        // The hint is the latest showing dialog, and its text is checked here.
        assertTrue(AppHost.texts(hint).contains(
                "Please weigh yourself each morning, after using the bathroom and before you eat."));
        // Dismissed so it no longer counts for shownDialog, which returns the latest dialog still
        // showing.
        hint.dismiss();
        return manual;
    }

    @Test
    public void theWeightIsCheckedAndStoredAndAGainCallsForTheDoctor() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        // 147 lbs yesterday at 7 o'clock, so today's 152 is a 5 lbs gain.
        VitalsHost.addWeight(server, VitalsHost.CHF_USER, 147, 1);
        Activity[] checkIn = new Activity[1];
        HealthAssessmentWeightMessurementManuallyScreen manual = manualScreen(server, checkIn);

        // Next with an empty weight is refused with a dialog.
        manual.getView().findViewById(R.id.h_ass_next_tv).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter your weight.", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // BMI updates as the weight is typed: 703 × 152 ÷ 64² = 106,856 ÷ 4,096 ≈ 26.09, shown as
        // 26.1.
        VitalsHost.type(manual, R.id.h_ass_weight_et, "152");
        // BMI of 152 lbs at 64 inches.
        assertEquals("26.1", VitalsHost.text(manual, R.id.h_ass_bmi_tv));
        // Depth before sending, to check that the completion step adds exactly one entry.
        int depth = checkIn[0].getFragmentManager().getBackStackEntryCount();
        AppHost.clickAndWaitForServer(manual.getView().findViewById(R.id.h_ass_next_tv));

        // 5 lbs since yesterday: the doctor's dialog tells the server's message.
        Dialog doctor = VitalsHost.shownDialog();
        // The message comes from the server's answer to the weight.
        String message = ((TextView) doctor.findViewById(R.id.h_ass_care_giver_feed)).getText().toString();
        assertTrue(message, message.startsWith("Your weight today is 152 lbs, up 5 lbs") && message.contains("A gain of 5 lbs"));
        // While the dialog shows, the manual screen stays the current step.
        checkIn[0].getFragmentManager().executePendingTransactions();
        assertTrue(VitalsHost.step(checkIn[0]) instanceof HealthAssessmentWeightMessurementManuallyScreen);
        // Only Later moves the check-in on to completion.
        doctor.findViewById(R.id.h_ass_caregiver_profile_later).performClick();
        VitalsHost.waitForStep(checkIn[0], HealthAssessmentWeightCompletionScreen.class);
        assertEquals(depth + 1, checkIn[0].getFragmentManager().getBackStackEntryCount());
        List<JSONObject> weights = VitalsHost.readings(server, VitalsHost.CHF_USER, "weight");
        // Yesterday's weight and today's, oldest first.
        assertEquals(2, weights.size());
        assertEquals(152, weights.get(1).getInt("weight"));
        assertEquals(0, weights.get(1).getInt("slot"));
        assertEquals(4, VitalsHost.stage(server, VitalsHost.CHF_USER));
    }

    @Test
    public void aMorningWeightAlreadyRecordedIsShownAndKept() throws Exception {
        StandInServer server = VitalsHost.reset(9);
        // 0 days ago puts the weight at 7 o'clock today, a morning weight before the 9 o'clock
        // that reset set.
        VitalsHost.addWeight(server, VitalsHost.CHF_USER, 150, 0);
        Activity[] checkIn = new Activity[1];
        HealthAssessmentWeightMessurementManuallyScreen manual = manualScreen(server, checkIn);

        assertEquals("150", VitalsHost.text(manual, R.id.h_ass_weight_et));
        // The field is disabled while a morning weight exists for today.
        assertTrue(!manual.getView().findViewById(R.id.h_ass_weight_et).isEnabled());
        assertEquals("A morning weight has already been recorded.", VitalsHost.text(manual, R.id.health_assess_weigth_text_a));
        AppHost.clickAndWaitForServer(manual.getView().findViewById(R.id.h_ass_next_tv));

        HealthAssessmentWeightCompletionScreen done = VitalsHost.waitForStep(checkIn[0], HealthAssessmentWeightCompletionScreen.class);
        assertEquals("Your morning weight of 150 lbs is recorded for today.", VitalsHost.text(done, R.id.weight_comp_feedback_Value));
        // No second weight is stored.
        assertEquals(1, VitalsHost.readings(server, VitalsHost.CHF_USER, "weight").size());
        // Next records a skip of type weight instead of a reading.
        JSONObject skip = VitalsHost.member(server, VitalsHost.CHF_USER).getJSONObject("vitals").getJSONArray("skips").getJSONObject(0);
        assertEquals("weight", skip.getString("type"));
        assertEquals(4, VitalsHost.stage(server, VitalsHost.CHF_USER));
    }
}
