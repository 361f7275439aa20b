/*
 * Drives onboarding from status 4 to the medicines page. WizardRun.resumeAt seeds the member on
 * the server and unlocks the app with the PIN. The MeetTheNurses page must then fill in its
 * description and picture, and a tap on OK must open OnBordingNewAddMedication and leave
 * onboard_status at "5" on the server.
 */
package com.fenmevel.regence.wizard;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.MeetTheNurses;
import com.fenmevel.regence.ui.fragment.OnBordingNewAddMedication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** The nurse's page shows her description and picture and moves on with status 5. */
@RunWith(RobolectricTestRunner.class)
public class MeetTheNurseTest {

    @Test
    public void nurseIsShownAndOkMovesToMedicines() throws Exception {
        final StandInServer server = AppHost.reset();
        final OnBoardingActivity activity = WizardRun.resumeAt(server, 4);
        final MeetTheNurses page = WizardRun.page(activity, MeetTheNurses.class);
        final TextView description = (TextView) page.getView().findViewById(R.id.ob_authentication_about_nurse_lower_text);
        // The text arrives after the page is already shown, so it is polled, and only its opening
        // is matched.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return description.getText().toString().startsWith("Hi, I am Nina");
            }
        });
        // The picture is the one the server holds for the nurse (downloaded from its URL).
        final ImageView picture = (ImageView) page.getView().findViewById(R.id.onbor_meet_nurse_pic);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null or non-bitmap drawable fails the instanceof check and keeps the wait
                // going until the downloaded image is set.
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });

        page.getView().findViewById(R.id.ob_meet_nurses_btn_ok).performClick();
        // The status is read only once the next page is shown, which gives the app's work from the
        // tap time to reach the server.
        WizardRun.page(activity, OnBordingNewAddMedication.class);
        assertEquals("5", WizardRun.serverValue(server, "onboard_status"));
    }
}
