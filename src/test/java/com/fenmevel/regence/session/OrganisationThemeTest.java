/*
 * Runs onboarding from the app start with the matching pair RG100002 and 3 November 1960, the date
 * entered through the real date picker. Once the create-account fragment shows, it checks that the
 * button colour saved in preferences equals the first organisation's button_color in the server
 * state.
 */
package com.fenmevel.regence.session;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.OnBoardingCreatePatientAccFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The organisation's branding (/boarding/label, request id 43) that a verified member's app takes on. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationThemeTest {

    @Test
    public void verifiedMemberTakesTheOrganisationsButtonColour() throws Exception {
        StandInServer server = AppHost.reset();
        Activity launcher = SessionSteps.start();
        // The launcher's get-started button opens OnBoardingActivity, which AppHost.next returns.
        launcher.findViewById(R.id.h_ass_get_started_btn).performClick();
        final OnBoardingActivity onboarding = (OnBoardingActivity) AppHost.next(launcher);
        ((EditText) onboarding.findViewById(R.id.ob_authentication_et_menber_id)).setText("RG100002");
        onboarding.findViewById(R.id.ob_authentication_ed_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 10 here is November; the date is 3 November 1960.
        picker.updateDate(1960, 10, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the picker's callback so the date is in the form before Next is tapped.
        shadowOf(getMainLooper()).idle();
        onboarding.findViewById(R.id.ob_authentication_btn_next).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onboarding.getFragmentManager().findFragmentById(R.id.fragment)
                        instanceof OnBoardingCreatePatientAccFragment;
            }
        });
        // Only the colour preference is checked, against the first entry of the organisations
        // list.
        assertEquals(server.state().list("organisations").getJSONObject(0).getString("button_color"),
                SessionSteps.prefs().getWLButtonColor());
    }
}
