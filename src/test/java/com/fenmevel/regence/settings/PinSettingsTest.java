/*
 * Drives the PIN change page of the account settings under Robolectric against the app's server.
 * The save button is tried with empty, mismatched, unchanged and wrongly typed current PINs before
 * a valid change. After each valid save the test waits for the account menu page to show again. It
 * then checks the server's stored PIN and that the device key unwraps under the new PIN but not
 * the old one. The first test then ages the saved PIN time so that a touch opens the unlock
 * screen; the second wraps the change endpoint to drop the reply's message and restores it in a
 * finally block.
 */
package com.fenmevel.regence.settings;

import android.app.Activity;
import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.ForegroundActivity;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.fragment.MenuAccountSettingsFragment;
import com.fenmevel.regence.ui.fragment.PinSettingsFragment;
import com.fenmevel.regence.utility.AESUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.Endpoint;
import standin.server.StandInServer;
import standin.server.State;

import static android.os.Looper.getMainLooper;
import static com.fenmevel.regence.settings.SettingsHost.PIN;
import static com.fenmevel.regence.settings.SettingsHost.PIN_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the PIN from the account settings. */
@RunWith(RobolectricTestRunner.class)
public class PinSettingsTest {


    @Test
    public void pinChangeChecksItsFieldsAndTheNextUnlockTakesTheNewPin() throws Exception {
        // AppHost.reset hands back the server whose state the assertions read; the member looked
        // up by user id 1001 is the one logged in through SettingsHost.
        StandInServer server = AppHost.reset();
        final AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        final SettingsActivity settings = SettingsHost.openAccountSettingsWithPin();
        // SettingsHost.click idles the main looper after the click, so the returned fragment is
        // the page the transaction put in the settings container.
        Fragment page = SettingsHost.click(settings, R.id.rl_pin_account_settings);
        assertTrue(page instanceof PinSettingsFragment);

        // With all three fields empty the fill-in message shows, and error() also fails if it is
        // not visible.
        save(page, "", "", "");
        assertEquals("Please enter your current PIN and your new PIN twice.", error(page));
        // "1593" and "1539" differ, so the mismatch message shows, and the next line checks that
        // the new-PIN field was emptied.
        save(page, PIN, "1593", "1539");
        assertEquals("The two new PINs you entered do not match. Please try again.", error(page));
        assertEquals("", ((EditText) page.getView().findViewById(R.id.account_settings_et_new_pin)).getText().toString());
        // Current, new and repeated PIN all equal the seed PIN, which gives the same-PIN refusal.
        save(page, PIN, PIN, PIN);
        assertEquals("Old pin and New pin can't be same.", error(page));

        // A current PIN that does not unwrap the stored key is refused on the device.
        save(page, "1111", "1593", "1593");
        // The refusal is a toast from a string resource, and the server still holds the seed PIN.
        assertEquals(settings.getString(R.string.wrong_old_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(PIN, server.state().memberByUserId("1001").getString("pin"));

        save(page, PIN, "1593", "1593");
        // waitUntil polls until the settings container holds the account menu page again before
        // the toast and server state are read.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingsHost.page(settings) instanceof MenuAccountSettingsFragment;
            }
        });
        assertEquals("Your PIN has been changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("1593", server.state().memberByUserId("1001").getString("pin"));
        // The same PIN_KEY comes back under "1593", and decryptPin gives null for the old PIN, so
        // the stored key is now wrapped under the new PIN only.
        assertEquals(PIN_KEY, AESUtils.decryptPin(prefs.getKey(), "1593"));
        assertNull(AESUtils.decryptPin(prefs.getKey(), PIN));

        // Past the PIN time limit a touch asks for the PIN: the old one is refused, the new one unlocks.
        prefs.savePinTime(System.currentTimeMillis() - 10 * 60 * 1000L);
        // A single ACTION_DOWN at (10, 10) is dispatched, then recycled to return the event to its
        // pool.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        settings.dispatchTouchEvent(down);
        down.recycle();
        // AppHost.next gives the activity that settings started, which must be the unlock screen.
        final Activity pinScreen = AppHost.next(settings);
        assertEquals(ForegroundActivity.class, pinScreen.getClass());
        // The old seed PIN is typed first and must bring up the visible error message.
        typePin(pinScreen, PIN);
        assertEquals(View.VISIBLE, pinScreen.findViewById(R.id.error_pswd_msg).getVisibility());
        typePin(pinScreen, "1593");
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The unlock screen finishing is the sign that "1593" was accepted.
                return pinScreen.isFinishing();
            }
        });
        // The access token the device now holds maps on the server to member 1001, so the unlocked
        // session still belongs to the same member.
        assertEquals("1001", server.state().memberByAccessToken(prefs.getAccessToken()).getString("user_id"));
    }

    @Test
    public void aSuccessReplyWithoutAMessageStillWrapsTheKeyWithTheNewPin() throws Exception {
        StandInServer server = AppHost.reset();
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        final SettingsActivity settings = SettingsHost.openAccountSettingsWithPin();
        Fragment page = SettingsHost.click(settings, R.id.rl_pin_account_settings);

        // The server changes the PIN but its reply carries no message.
        final Endpoint changePin = server.endpoint("POST", "/users/axis-change");
        server.register("POST", "/users/axis-change", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                // The original handler still changes the PIN in the state; only KEY_MESSAGE is
                // removed from its reply.
                JSONObject reply = changePin.handle(request, state);
                reply.remove(StandInServer.KEY_MESSAGE);
                return reply;
            }
        });
        try {
            save(page, PIN, "1593", "1593");
            AppHost.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return SettingsHost.page(settings) instanceof MenuAccountSettingsFragment;
                }
            });
        } finally {
            // Re-registering in finally restores the original endpoint even when the wait throws.
            server.register("POST", "/users/axis-change", changePin);
        }
        assertEquals("1593", server.state().memberByUserId("1001").getString("pin"));
        // Without a message the device still rewraps the key under "1593".
        assertEquals(PIN_KEY, AESUtils.decryptPin(prefs.getKey(), "1593"));
    }

    /**
     * Sets the PIN field and advances the main looper clock by 600 ms; no button is clicked, so
     * whatever checks the PIN must run from the text or the delay.
     */
    private static void typePin(Activity pinScreen, String pin) {
        ((EditText) pinScreen.findViewById(R.id.pin_authentication_edit_field)).setText(pin);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Fills current, new and repeated PIN, then clicks save without idling, so callers that need
     * the server's reply wait for it themselves.
     */
    private static void save(Fragment page, String current, String pin, String again) {
        View view = page.getView();
        ((EditText) view.findViewById(R.id.account_settings_et_current_pin)).setText(current);
        ((EditText) view.findViewById(R.id.account_settings_et_new_pin)).setText(pin);
        ((EditText) view.findViewById(R.id.account_settings_et_re_enter_new_pin)).setText(again);
        view.findViewById(R.id.account_settings_tv_savebtn).performClick();
    }

    /**
     * Asserts that the message is visible before returning its text, so a hidden stale message
     * fails instead of being compared.
     */
    private static String error(Fragment page) {
        TextView error = (TextView) page.getView().findViewById(R.id.error_pswd_msg);
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }
}
