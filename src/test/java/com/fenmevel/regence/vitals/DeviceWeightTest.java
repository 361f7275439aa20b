package com.fenmevel.regence.vitals;

import android.app.Activity;
import android.app.Dialog;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightBmiScaleScreen;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWeightCompletionScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.devices.DeviceCloudServer;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** Job 8: weight from the Fitbit Aria or the iHealth scale (kg on the scale, lbs in the app). */
@RunWith(RobolectricTestRunner.class)
public class DeviceWeightTest {

    @After
    public void tearDown() {
        VitalsHost.restoreZone();
    }

    /**
     * A member who linked the scale of that type: the check-in opens on the scale screen; the
     * device is tapped, the member signs in, the scale's latest weight is read and sent.
     */
    private static void weighOn(int deviceType, String label, double kg, String lbs) throws Exception {
        StandInServer server = VitalsHost.reset(9);
        DeviceCloudServer.putWeight(kg + 1, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        DeviceCloudServer.putWeight(kg, System.currentTimeMillis() - 10 * 60 * 1000L);
        VitalsHost.prefs().saveHealthDeviceType(deviceType);
        VitalsHost.prefs().updateVitalRecordingDeviceSelected(1);
        Activity checkIn = VitalsHost.startCheckIn(server, VitalsHost.CHF_USER);
        final HealthAssessmentWeightBmiScaleScreen scale = VitalsHost.waitForStep(checkIn, HealthAssessmentWeightBmiScaleScreen.class);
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
        assertEquals(lbs, VitalsHost.text(scale, R.id.h_ass_weight_et));

        AppHost.clickAndWaitForServer(scale.getView().findViewById(R.id.health_assess_weigth_btn_next_container));
        VitalsHost.waitForStep(checkIn, HealthAssessmentWeightCompletionScreen.class);
        assertEquals(Integer.parseInt(lbs), VitalsHost.readings(server, VitalsHost.CHF_USER, "weight").get(0).getInt("weight"));
        assertEquals(4, VitalsHost.stage(server, VitalsHost.CHF_USER));
    }

    @Test
    public void fitbitAria() throws Exception {
        weighOn(1, "FitBit Aria Scale", 70.0, "154");
    }

    @Test
    public void iHealthScale() throws Exception {
        weighOn(2, "iHealth Scale", 81.2, "179");
    }
}
