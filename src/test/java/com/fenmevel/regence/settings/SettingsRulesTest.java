/*
 * Checks the refusals under the settings screens: password rules shown on the device, the server
 * refusing an ended session or a PIN changed elsewhere, and the behaviour with no active network.
 * Each test resets the server and reaches settings through SettingsHost. It then reads the member
 * with user id 1001 from the server state to prove what was or was not changed. Server state is
 * changed inside blocks synchronized on the state object, and connectivity is switched through the
 * Robolectric shadow of ConnectivityManager and set back to the saved NetworkInfo.
 */
package com.fenmevel.regence.settings;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.fragment.PinSettingsFragment;
import com.fenmevel.regence.utility.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.fenmevel.regence.settings.SettingsHost.PIN;
import static com.fenmevel.regence.settings.SettingsHost.PIN_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths under the account and reminder settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {


    @Test
    public void newPasswordMustBeLongMixedAndHoldADigit() throws Exception {
        StandInServer server = AppHost.reset();
        SettingsActivity settings = SettingsHost.openSettings();
        SettingsHost.click(settings, R.id.rl_account_settings);
        Fragment page = SettingsHost.click(settings, R.id.rl_menu_password_settings);
        // The expected text is the onboarding password-rule string, so the settings page must show
        // that same message.
        String rule = settings.getString(R.string.ob_create_acc_pswd_label);
        // Too short, only digits, only lower case, only upper case, no digit.
        for (String password : new String[]{"Vall3y", "20162016", "valleydays", "VALLEYDAYS", "ValleyDays"}) {
            // Both new fields get the same password, so the rule check is the only thing left to
            // refuse it; the candidate is passed as the assertion message so a failure names it.
            TextView error = typePassword(page, "Heart2016", password);
            assertEquals(password, View.VISIBLE, error.getVisibility());
            assertEquals(password, rule, error.getText().toString());
        }
        // Typing again hides the message.
        ((EditText) page.getView().findViewById(R.id.account_settings_et_new_password)).setText("Valley2016");
        // Only text is set and save is not clicked; the message becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.error_pswd_msg).getVisibility());
        // Idling lets any posted work run before checking that the server still holds the old
        // password.
        shadowOf(getMainLooper()).idle();
        assertEquals("Heart2016", server.state().memberByUserId("1001").getString("watchword"));
    }

    @Test
    public void serverRefusesAnOldSessionAndAPinChangedElsewhere() throws Exception {
        StandInServer server = AppHost.reset();
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        SettingsActivity settings = SettingsHost.openAccountSettingsWithPin();

        // The session ended on the server (e.g. a logout elsewhere): the password stays.
        synchronized (server.state()) {
            // The token revoked is the one the app keeps in QCStore, so the next request from the
            // device carries a token the server no longer knows.
            server.state().revokeAccessToken(QCStore.getStore().getAccessToken());
        }
        Fragment password = SettingsHost.click(settings, R.id.rl_menu_password_settings);
        typePassword(password, "Heart2016", "Valley2016");
        // The refusal arrives after the request, so the toast is polled for rather than read at
        // once.
        waitForToast();
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Heart2016", server.state().memberByUserId("1001").getString("watchword"));
        // Back leads to the account page, where the PIN row is clicked next.
        SettingsHost.back(settings);

        // The PIN was changed on another device: the key still unwraps here, the server refuses.
        synchronized (server.state()) {
            // The server PIN becomes "8642" while the device key stays wrapped under PIN, so the
            // local check passes and only the server can refuse.
            server.state().memberByUserId("1001").put("pin", "8642");
        }
        // Clearing the toast keeps waitForToast from returning at once on the earlier session
        // toast.
        ShadowToast.reset();
        Fragment pin = SettingsHost.click(settings, R.id.rl_pin_account_settings);
        assertTrue(pin instanceof PinSettingsFragment);
        View view = pin.getView();
        ((EditText) view.findViewById(R.id.account_settings_et_current_pin)).setText(PIN);
        ((EditText) view.findViewById(R.id.account_settings_et_new_pin)).setText("1593");
        ((EditText) view.findViewById(R.id.account_settings_et_re_enter_new_pin)).setText("1593");
        view.findViewById(R.id.account_settings_tv_savebtn).performClick();
        waitForToast();
        assertEquals("Your current PIN is incorrect.", ShadowToast.getTextOfLatestToast());
        // After the refusal the current-PIN field is emptied.
        assertEquals("", ((EditText) view.findViewById(R.id.account_settings_et_current_pin)).getText().toString());
        assertEquals("8642", server.state().memberByUserId("1001").getString("pin"));
        // The local key is untouched and still unwraps under the old PIN.
        assertEquals(PIN_KEY, AESUtils.decryptPin(prefs.getKey(), PIN));
        // Reference equality shows the same fragment instance is still showing, so the page did
        // not close.
        assertTrue(SettingsHost.page(settings) == pin);
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheRemindersOfferARetry() throws Exception {
        StandInServer server = AppHost.reset();
        SettingsActivity settings = SettingsHost.openSettings();
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active NetworkInfo is kept so it can be restored; setting null makes the app see no
        // network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SettingsHost.click(settings, R.id.rl_account_settings);
        Fragment password = SettingsHost.click(settings, R.id.rl_menu_password_settings);
        typePassword(password, "Heart2016", "Valley2016");
        // The toast is read right after the click with no wait, since it comes from the offline
        // check on the device, and the server's password is unchanged.
        assertEquals(settings.getString(R.string.error_msg_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("Heart2016", server.state().memberByUserId("1001").getString("watchword"));
        SettingsHost.back(settings);
        // Two backs go from the password page to the account page and then to the settings list.
        SettingsHost.back(settings);

        final Fragment reminders = SettingsHost.click(settings, R.id.rl_reminders_settings);
        final View offline = reminders.getView().findViewById(R.id.internet_connection_error);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("No network found", ShadowToast.getTextOfLatestToast());
        reminders.getView().findViewById(R.id.set_reminder_save_btn).performClick();
        shadowOf(getMainLooper()).idle();
        // optJSONObject returns null when the key is absent, so the member still has no reminders
        // after the offline save.
        assertNull(server.state().memberByUserId("1001").optJSONObject("reminders"));

        // With the network restored, the retry tap hides the offline banner before any looper
        // idling.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        reminders.getView().findViewById(R.id.internetloader_error).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the noon slot's checkbox is disabled, the state this test waits for
                // after the retry.
                return !reminders.getView().findViewById(R.id.add_reminder_slot_noon).findViewById(R.id.checkbox).isEnabled();
            }
        });
    }

    /**
     * Fills the current password and both new fields, clicks save and returns the error view
     * without idling, leaving the visibility checks to the caller.
     */
    private static TextView typePassword(Fragment page, String current, String password) {
        View view = page.getView();
        ((EditText) view.findViewById(R.id.account_settings_et_current_passwrord)).setText(current);
        ((EditText) view.findViewById(R.id.account_settings_et_new_password)).setText(password);
        ((EditText) view.findViewById(R.id.account_settings_et_re_enter_new_password)).setText(password);
        view.findViewById(R.id.account_settings_tv_savebtn).performClick();
        return (TextView) view.findViewById(R.id.error_pswd_msg);
    }

    private static void waitForToast() throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast text ends the wait, so a toast left earlier in the same test would end
                // it at once.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }
}
