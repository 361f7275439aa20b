/*
 * A single Robolectric test of the weight completion step. A weight of 148 is seeded, 149 is
 * entered on the manual screen, and the completion screen must show the server's feedback text.
 * Next must then reach the medication stage, and the shared TimePickerModel feed message must be
 * empty by then.
 */
package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.Dialog;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightCompletionScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightMessurementManuallyScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** The weight completion screen shows the server's word on the weight, then the check-in goes on. */
@RunWith(RobolectricTestRunner.class)
public class WeightCompletionTest {

    @After
    public void tearDown() {
        VitalsHost.restoreZone();
    }

    @Test
    public void showsTheChangeSinceTheLastWeightThenMovesOn() throws Exception {
        StandInServer server = VitalsHost.reset(8);
        VitalsHost.addWeight(server, VitalsHost.CHF_USER, 148, 1);
        // She records by hand: the check-in opens on the manual screen.
        VitalsHost.prefs().updateVitalRecordingDeviceSelected(0);
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.CHF_USER);
        HealthAssessmentWeightMessurementManuallyScreen manual =
                VitalsHost.waitForStep(checkIn, HealthAssessmentWeightMessurementManuallyScreen.class);
        // A dialog may or may not be shown over the manual screen, so it is dismissed only when
        // present.
        Dialog hint = VitalsHost.shownDialog();
        if (hint != null) {
            hint.dismiss();
        }
        VitalsHost.type(manual, R.id.h_ass_weight_et, "149");
        // The click waits for the server because the feedback text on the next screen comes from
        // its reply.
        AppHost.clickAndWaitForServer(manual.getView().findViewById(R.id.h_ass_next_tv));

        HealthAssessmentWeightCompletionScreen done = VitalsHost.waitForStep(checkIn, HealthAssessmentWeightCompletionScreen.class);
        // 149 typed minus 148 seeded gives the "up 1 lb" in the expected text.
        assertEquals("Your weight today is 149 lbs, up 1 lb since yesterday.", VitalsHost.text(done, R.id.weight_comp_feedback_Value));

        done.getView().findViewById(R.id.h_ass_next_tv).performClick();
        VitalsHost.waitForMedicationStage(checkIn);
        // TimePickerModel is a single shared instance, so an empty feed message here means the
        // weight feedback did not carry past the completion screen.
        assertEquals("", TimePickerModel.getInstance().getFeedmessage());
    }
}
