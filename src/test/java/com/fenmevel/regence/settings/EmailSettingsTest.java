/*
 * Drives the email-change page end to end. SettingsHost.openSettings logs in and reaches the
 * settings menu, and two SettingsHost.click calls open the account page and then the email page.
 * save fills both fields and taps Save, and local validation messages are read back through error.
 * Outcomes that need the server are awaited with AppHost.waitUntil and checked against the member
 * record in the StandInServer returned by AppHost.reset. A final AppHost.logIn with the new
 * address must land on NewHomeScreenActivity.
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
import com.fenmevel.regence.ui.fragment.EmailSettingsFragment;
import com.fenmevel.regence.ui.fragment.MenuAccountSettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Change the login email from the account settings. */
@RunWith(RobolectricTestRunner.class)
public class EmailSettingsTest {

    /**
     * EMAIL must match the email stored for user 1001 in the server state, because the refused
     * save below asserts the record still holds it; NEW_EMAIL is what the accepted save must
     * write.
     */
    private static final String EMAIL = "margaret.holloway@example.com";
    private static final String NEW_EMAIL = "m.holloway@example.org";

    @Test
    public void emailChangeChecksItsFieldsAndTheNextLoginTakesTheNewEmail() throws Exception {
        StandInServer server = AppHost.reset();
        final SettingsActivity settings = SettingsHost.openSettings();
        SettingsHost.click(settings, R.id.rl_account_settings);
        Fragment page = SettingsHost.click(settings, R.id.rl_menu_email_settings);
        assertTrue(page instanceof EmailSettingsFragment);

        // An empty current address is caught on the page itself, so the error label shows without
        // any request being made.
        save(page, "", NEW_EMAIL);
        assertEquals("Please enter a valid email address.", error(page));
        // The expected message means the page treats an uppercased copy of the current address as
        // the same address.
        save(page, EMAIL, EMAIL.toUpperCase());
        assertEquals("Old email and New email can't be same.", error(page));
        // This address passes the empty check but fails the format check, and the format check has
        // its own, differently worded message.
        save(page, EMAIL, "m.holloway@example");
        assertEquals("Please enter the valid email address.", error(page));

        // The server knows the account's email: another one is refused.
        save(page, "margaret@example.com", NEW_EMAIL);
        // A refusal leaves the page where it is, so the only signal to wait for is a toast;
        // reading the record before the reply would not prove the server refused.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(EMAIL, server.state().memberByUserId("1001").getString("email"));

        save(page, EMAIL, NEW_EMAIL);
        // Waiting for the account submenu, not a toast, matters here: ShadowToast still reports
        // the earlier refusal toast as the latest one.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingsHost.page(settings) instanceof MenuAccountSettingsFragment;
            }
        });
        assertEquals("A verification email has been sent to your new email address.", ShadowToast.getTextOfLatestToast());
        JSONObject member = server.state().memberByUserId("1001");
        assertEquals(NEW_EMAIL, member.getString("email"));
        // first_name and dob are checked to show that the update replaced only the email and kept
        // the rest of the record.
        assertEquals("Margaret", member.getString("first_name"));
        assertEquals("1952-04-17", member.getString("dob"));

        Activity home = AppHost.logIn(NEW_EMAIL, "Heart2016");
        assertEquals(NewHomeScreenActivity.class, home.getClass());
    }

    /**
     * Sets both fields and clicks Save synchronously; any request it starts completes later, so
     * callers that expect a server reply must wait themselves.
     */
    private static void save(Fragment page, String current, String email) {
        View view = page.getView();
        ((EditText) view.findViewById(R.id.account_settings_et_username)).setText(current);
        ((EditText) view.findViewById(R.id.account_settings_et_new_username)).setText(email);
        view.findViewById(R.id.account_settings_tv_savebtn).performClick();
    }

    private static String error(Fragment page) {
        TextView error = (TextView) page.getView().findViewById(R.id.error_pswd_msg);
        // Requiring visibility first keeps a hidden leftover message from passing as the current
        // error.
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }
}
