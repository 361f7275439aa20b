package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightBmiScaleScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightCompletionScreen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import standin.devices.DeviceCloudServer;
import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weight from the Fitbit Aria or the iHealth scale (kg on the scale, lbs in the app). */
@RunWith(RobolectricTestRunner.class)
public class DeviceWeightTest {

    @After
    public void tearDown() {
        VitalsHost.restoreZone();
    }

    /**
     * A member who linked the scale of that type: the check-in opens on the scale screen; the
     * device is tapped, the member signs in, the scale's latest weight is read and sent. With a
     * weight of yesterday ({@code yesterday} lbs, 0 for none) 3 lbs or more below it, the doctor's
     * dialog tells the server's message; Call dials and Later moves on.
     */
    private static void weighOn(int deviceType, String label, double kg, String lbs, int yesterday) throws Exception {
        StandInServer server = VitalsHost.reset(9);
        if (yesterday > 0) {
            // The last argument 1 puts this weight on yesterday, which is the weight today's is
            // compared to.
            VitalsHost.addWeight(server, VitalsHost.CHF_USER, yesterday, 1);
        }
        // An older, heavier reading from three days ago. Only the newest one, ten minutes old, may
        // be read.
        DeviceCloudServer.putWeight(kg + 1, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        DeviceCloudServer.putWeight(kg, System.currentTimeMillis() - 10 * 60 * 1000L);
        VitalsHost.prefs().saveHealthDeviceType(deviceType);
        VitalsHost.prefs().updateVitalRecordingDeviceSelected(1);
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.CHF_USER);
        final HealthAssessmentWeightBmiScaleScreen scale = VitalsHost.waitForStep(checkIn, HealthAssessmentWeightBmiScaleScreen.class);
        // A first-time hint may cover the screen, so it is dismissed if shown.
        Dialog hint = VitalsHost.shownDialog();
        if (hint != null) {
            hint.dismiss();
        }
        assertEquals(label, VitalsHost.text(scale, R.id.health_assess_weigth_fitbit_description));

        scale.getView().findViewById(R.id.fit_bit_image).performClick();
        AppHost.signIn(checkIn);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VitalsHost.text(scale, R.id.h_ass_weight_et).length() > 0;
            }
        });
        // Scale kilograms are shown as whole pounds: 70.0 × 2.2046 = 154.3 becomes 154, and 81.2 ×
        // 2.2046 = 179.0 becomes 179.
        assertEquals(lbs, VitalsHost.text(scale, R.id.h_ass_weight_et));

        // Back stack count before sending, used to check that Later adds exactly one screen.
        int steps = checkIn.getFragmentManager().getBackStackEntryCount();
        AppHost.clickAndWaitForServer(scale.getView().findViewById(R.id.health_assess_weigth_btn_next_container));
        if (yesterday > 0) {
            Dialog doctor = VitalsHost.shownDialog();
            // The message is filled in from the server's answer, so reading waits until the
            // progress indicator is gone.
            AppHost.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !AppHost.progressShowing();
                }
            });
            assertTrue(((TextView) doctor.findViewById(R.id.h_ass_care_giver_feed)).getText().toString()
                    .startsWith("Your weight today is " + lbs + " lbs, up "));
            doctor.findViewById(R.id.h_ass_caregiver_profile_call).performClick();
            // Call starts the dialer for a result, using the number shown in the dialog.
            Intent call = shadowOf(checkIn).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + ((TextView) doctor.findViewById(R.id.h_ass_care_giver_phone_tv)).getText(),
                    call.getData().toString());
            doctor.findViewById(R.id.h_ass_caregiver_profile_later).performClick();
            // Only Later moves the check-in on: the weight's answer leaves the screen under the dialog.
            shadowOf(getMainLooper()).idle();
            assertEquals(steps + 1, checkIn.getFragmentManager().getBackStackEntryCount());
        }
        VitalsHost.waitForStep(checkIn, HealthAssessmentWeightCompletionScreen.class);
        // Idles once more so that any late transaction would show. The completion screen must stay
        // current.
        shadowOf(getMainLooper()).idle();
        assertTrue(VitalsHost.step(checkIn) instanceof HealthAssessmentWeightCompletionScreen);
        List<JSONObject> weights = VitalsHost.readings(server, VitalsHost.CHF_USER, "weight");
        // The last stored weight is today's, in the same whole pounds shown on the screen.
        assertEquals(Integer.parseInt(lbs), weights.get(weights.size() - 1).getInt("weight"));
        assertEquals(4, VitalsHost.stage(server, VitalsHost.CHF_USER));
    }

    @Test
    public void fitbitAria() throws Exception {
        // 150 lbs yesterday and 154 lbs today is up 4 lbs, at least 3, so the doctor's dialog
        // appears.
        weighOn(1, "FitBit Aria Scale", 70.0, "154", 150);
    }

    @Test
    public void iHealthScale() throws Exception {
        // With no weight from yesterday there is nothing to compare, so no dialog appears.
        weighOn(2, "iHealth Scale", 81.2, "179", 0);
    }
}
