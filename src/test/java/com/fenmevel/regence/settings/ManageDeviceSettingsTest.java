/*
 * Exercises the manage-device page from no device, through linking a first scale, to replacing it
 * with a second. link makes one full round trip. The change-device button opens
 * HealthAssDigtalDeviceRegistration, where the spinner is set and Next starts a sign-in activity
 * for result. The test builds that activity from the captured intent, waits for it to finish, and
 * feeds its result back into SettingsActivity. After each link, AppPrefs must hold a device type
 * equal to the spinner position chosen, and the page must name the matching scale.
 */
package com.fenmevel.regence.settings;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.healthdevice.fitbit.FitbitAuthenticationActivity;
import com.fenmevel.regence.healthdevice.ihealth.IHealthAuthenticationActivity;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.fragment.HealthAssDigtalDeviceRegistration;
import com.fenmevel.regence.ui.fragment.ManageDeviceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage devices shows the linked scale and links another one. */
@RunWith(RobolectricTestRunner.class)
public class ManageDeviceSettingsTest {

    @Test
    public void manageDeviceShowsTheLinkedScaleAndChangesIt() throws Exception {
        AppHost.reset();
        final SettingsActivity settings = SettingsHost.openSettings();
        // prefs is read repeatedly after each link, which works only because the assertions
        // re-query its getters rather than caching values.
        AppPrefs prefs = AppPrefs.getAppPrefs(settings);
        Fragment page = SettingsHost.click(settings, R.id.rl_managedevice_settings);
        assertTrue(page instanceof ManageDeviceSettings);
        // Before any link, both the title and the button use the unsynced wording; after the first
        // link the button switches to the change-device string.
        assertEquals("You have not synced a device.", text(page, R.id.about_settings_title));
        assertEquals(settings.getString(R.string.sync_device), text(page, R.id.manage_device_setting_change_device_btn));

        // Sync the FitBit Aria scale: the Fitbit sign-in runs against the device cloud stand-in.
        link(settings, 1, FitbitAuthenticationActivity.class);
        assertEquals(settings.getString(R.string.msg_device_set_successfully), ShadowToast.getTextOfLatestToast());
        // The page is looked up again rather than reused from before the link, and must still be a
        // ManageDeviceSettings.
        page = SettingsHost.page(settings);
        assertTrue(page instanceof ManageDeviceSettings);
        // The stored type equals the position passed to link: 1 here, and 2 after the second call.
        assertEquals(1, prefs.getHealthDeviceType());
        assertEquals(1, prefs.isVitalRecordingDeviceSelected());
        assertEquals("FitBit Aria Scale", text(page, R.id.smart_body_analizer));
        assertEquals(settings.getString(R.string.change_device), text(page, R.id.manage_device_setting_change_device_btn));

        // Change to the iHealth scale.
        link(settings, 2, IHealthAuthenticationActivity.class);
        page = SettingsHost.page(settings);
        assertTrue(page instanceof ManageDeviceSettings);
        assertEquals(2, prefs.getHealthDeviceType());
        assertEquals("iHealth Scale", text(page, R.id.smart_body_analizer));
    }

    /**
     * From the device page: the button opens the registration, which preselects the linked device;
     * the device at {@code position} is picked, Next starts its sign-in and its result comes back.
     */
    private static void link(SettingsActivity settings, int position, Class<? extends Activity> signIn) throws Exception {
        // The same button opens the registration page whether or not a device is already linked.
        Fragment registration = SettingsHost.click(settings, R.id.manage_device_setting_change_device_btn);
        assertTrue(registration instanceof HealthAssDigtalDeviceRegistration);
        assertEquals("Weight & BMI", text(registration, R.id.h_ass_reg_device));
        Spinner spinner = (Spinner) registration.getView().findViewById(R.id.health_ass_time_spinner);
        // The spinner opens on the stored device type. On the second call it therefore starts at
        // 1, showing that spinner positions and stored types share one numbering.
        assertEquals(AppPrefs.getAppPrefs(settings).getHealthDeviceType(), spinner.getSelectedItemPosition());
        spinner.setSelection(position);
        registration.getView().findViewById(R.id.h_ass_next_tv).performClick();

        // Robolectric records startActivityForResult instead of launching the activity, so the
        // intent is taken from the shadow and the sign-in screen is built by hand below.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(signIn.getName(), started.intent.getComponent().getClassName());
        final Activity signInScreen = Robolectric.buildActivity(signIn, started.intent).setup().get();
        // The sign-in screen talks to the server asynchronously and finishes itself when done, so
        // isFinishing is the completion signal.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signInScreen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(signInScreen).getResultCode());
        // receiveResult delivers the sign-in's result code and data to SettingsActivity as
        // onActivityResult would, using the intent it originally started.
        shadowOf(settings).receiveResult(started.intent, shadowOf(signInScreen).getResultCode(),
                shadowOf(signInScreen).getResultIntent());
        // Idling runs the work posted while handling the result, such as the fragment change and
        // the success toast checked by the caller.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }
}
