/*
 * Drives the password-change page from the account submenu. It checks two local validation
 * messages, a refusal by the server for a wrong current password, and then a successful change.
 * save fills the three password fields and taps Save, and error reads the visible message label.
 * Server outcomes are awaited with AppHost.waitUntil and checked against the member's stored
 * password in the StandInServer state. A final login with the new password must reach
 * NewHomeScreenActivity.
 */
package com.fenmevel.regence.settings;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.fragment.MenuAccountSettingsFragment;
import com.fenmevel.regence.ui.fragment.PasswordSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Change the password from the account settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSettingsTest {

    @Test
    public void passwordChangeChecksItsFieldsAndTheNextLoginTakesTheNewPassword() throws Exception {
        StandInServer server = AppHost.reset();
        final SettingsActivity settings = SettingsHost.openSettings();
        SettingsHost.click(settings, R.id.rl_account_settings);
        Fragment page = SettingsHost.click(settings, R.id.rl_menu_password_settings);
        assertTrue(page instanceof PasswordSettingsFragment);

        // All three fields are empty, so the page rejects the input before any request is made.
        save(page, "", "", "");
        assertEquals("Please enter your current password and your new password twice.", error(page));

        // The current password is right but the two new entries differ, so the mismatch check
        // fires locally too.
        save(page, "Heart2016", "Valley2024", "Valley2025");
        assertEquals("The two new passwords you entered do not match. Please try again.", error(page));

        // A wrong current password passes every local check, and only the server can reject it.
        save(page, "Heart2015", "Valley2024", "Valley2024");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Your current password is incorrect.", ShadowToast.getTextOfLatestToast());
        // watchword is the field that holds the password in the server state; after the refusal it
        // must still hold the seed value.
        assertEquals("Heart2016", server.state().memberByUserId("1001").getString("watchword"));

        save(page, "Heart2016", "Valley2024", "Valley2024");
        // Success returns to the account submenu; waiting for that instead of a toast avoids
        // matching the refusal toast left from the previous step.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingsHost.page(settings) instanceof MenuAccountSettingsFragment;
            }
        });
        assertEquals("Valley2024", server.state().memberByUserId("1001").getString("watchword"));

        // Logging in again with the new password shows that the server's login check uses the
        // updated watchword.
        Activity home = AppHost.logIn("margaret.holloway@example.com", "Valley2024");
        assertEquals(NewHomeScreenActivity.class, home.getClass());
    }

    /**
     * Sets the current, new and repeated password fields in that order and clicks Save; the click
     * itself is synchronous, while any request it starts is not.
     */
    private static void save(Fragment page, String current, String password, String again) {
        View view = page.getView();
        ((EditText) view.findViewById(R.id.account_settings_et_current_passwrord)).setText(current);
        ((EditText) view.findViewById(R.id.account_settings_et_new_password)).setText(password);
        ((EditText) view.findViewById(R.id.account_settings_et_re_enter_new_password)).setText(again);
        view.findViewById(R.id.account_settings_tv_savebtn).performClick();
    }

    private static String error(Fragment page) {
        TextView error = (TextView) page.getView().findViewById(R.id.error_pswd_msg);
        // Visibility is asserted first so a hidden leftover text cannot pass as the current error.
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }
}
