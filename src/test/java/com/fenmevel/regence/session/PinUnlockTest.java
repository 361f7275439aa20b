/*
 * Tests unlocking with the PIN through ForegroundActivity, and the Forgot PIN path. Each test
 * calls pinScreenAtNextStart, which wraps PIN_KEY under the PIN on the device, logs in and
 * restarts the app so the splash opens the PIN screen. The right PIN leads to
 * NewHomeScreenActivity with a token the server maps to member 1001. A wrong PIN is refused on the
 * device, and a PIN changed on the server is refused there. Forgot PIN goes through onboarding and
 * login to the PIN creation and confirmation fragments. After that the server holds the new PIN
 * and the device key opens under it.
 */
package com.fenmevel.regence.session;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.ForegroundActivity;
import com.fenmevel.regence.ui.activity.LoginActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.PinAuthenticationFragment;
import com.fenmevel.regence.ui.fragment.PinConfirmationFragment;
import com.fenmevel.regence.utility.AESUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PIN unlock: ForegroundActivity with EnterPinFragment against /users/pinlogin (request id 28),
 * and its Forgot PIN control.
 */
@RunWith(RobolectricTestRunner.class)
public class PinUnlockTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    /** The member with a PIN on this device logged in once; the next start asks for the PIN. */
    private Activity pinScreenAtNextStart() throws Exception {
        // Key and PIN flag are set before the login, so the start that follows finds them in
        // preferences.
        SessionSteps.pinSetOnThisDevice();
        AppHost.logIn();
        // The second start, after the login, is the one expected to bring up the PIN screen.
        Activity pinScreen = SessionSteps.start();
        assertEquals(ForegroundActivity.class, pinScreen.getClass());
        assertEquals(pinScreen.getString(R.string.enter_pin), SessionSteps.text(pinScreen, R.id.pin_authentication_heading));
        return pinScreen;
    }

    @Test
    public void rightPinUnlocksIntoTheHomeScreen() throws Exception {
        // Read before the helper logs in, so this is the value prefs held right after reset.
        String loginToken = SessionSteps.prefs().getAccessToken();
        Activity pinScreen = pinScreenAtNextStart();
        AppHost.typePin(pinScreen, SessionSteps.PIN);
        SessionSteps.waitForStart(pinScreen);
        assertEquals(NewHomeScreenActivity.class, AppHost.next(pinScreen).getClass());
        // The PIN screen closes itself after the unlock.
        assertTrue(pinScreen.isFinishing());
        String token = SessionSteps.prefs().getAccessToken();
        assertNotEquals(loginToken, token);
        assertEquals(token, QCStore.getStore().getAccessToken());
        // The new token is one the server holds for member 1001.
        assertEquals("1001", mServer.state().memberByAccessToken(token).getString("user_id"));
    }

    @Test
    public void wrongPinIsRefusedOnTheDeviceAndByTheServer() throws Exception {
        Activity pinScreen = pinScreenAtNextStart();
        View error = pinScreen.findViewById(R.id.error_pswd_msg);
        EditText field = (EditText) pinScreen.findViewById(R.id.pin_authentication_edit_field);

        // A PIN that does not unwrap the stored key never reaches the server.
        AppHost.typePin(pinScreen, "1357");
        // The refusal shows the error and empties the field for a new attempt.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("", field.getText().toString());
        AppHost.typePin(pinScreen, "135");
        // After a three-digit entry the error is INVISIBLE again, so typing anew clears the
        // earlier refusal.
        assertEquals(View.INVISIBLE, error.getVisibility());

        // The PIN was changed on the server since (e.g. from another device): the server refuses.
        synchronized (mServer.state()) {
            // The device key still opens under PIN, so this time the request reaches the server,
            // which now expects 8642.
            mServer.state().memberByUserId("1001").put("pin", "8642");
        }
        AppHost.typePin(pinScreen, SessionSteps.PIN);
        // A final copy for the anonymous Callable below.
        final View shownError = error;
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownError.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("", field.getText().toString());
        // After the server's refusal nothing is started and the PIN screen stays open.
        assertNull(shadowOf(pinScreen).getNextStartedActivity());
        assertFalse(pinScreen.isFinishing());
    }

    @Test
    public void forgotPinLogsInAgainThenAsksForANewPin() throws Exception {
        Activity pinScreen = pinScreenAtNextStart();
        View forgotPin = pinScreen.findViewById(R.id.onboarding_btn_reset);
        assertEquals(pinScreen.getString(R.string.forgot_pin), SessionSteps.text(pinScreen, R.id.onboarding_btn_reset));
        forgotPin.performClick();
        // The tap finishes the PIN screen and sets both forgot-PIN flags checked below.
        assertTrue(pinScreen.isFinishing());
        assertTrue(QCStore.getStore().isForgotPinCall());
        assertTrue(SessionSteps.prefs().isComeFromForgroundActivity());

        // The PIN screen started onboarding, and onboarding in turn started the login screen.
        OnBoardingActivity onboarding = (OnBoardingActivity) AppHost.next(pinScreen);
        Activity login = AppHost.next(onboarding);
        assertEquals(LoginActivity.class, login.getClass());
        SessionSteps.typeLogin(login, "margaret.holloway@example.com", "Heart2016");
        final Activity shownLogin = login;
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownLogin.isFinishing();
            }
        });
        // Idling after the login finishes lets onboarding handle what follows: the foreground flag
        // is cleared and the PIN creation fragment shows.
        shadowOf(getMainLooper()).idle();
        assertFalse(SessionSteps.prefs().isComeFromForgroundActivity());
        assertTrue(QCStore.getStore().getIsForgotPinStatus());
        assertTrue(shown(onboarding) instanceof PinAuthenticationFragment);
        assertEquals("Create a 4-digit PIN", SessionSteps.text(onboarding, R.id.pin_authentication_heading));

        // The new PIN, twice: the server keeps it and the device wraps the key under it.
        typeNewPin(onboarding, PinAuthenticationFragment.class, "1122");
        // The confirmation must match the first entry; typeNewPin waits for each fragment type
        // before typing.
        typeNewPin(onboarding, PinConfirmationFragment.class, "1122");
        SessionSteps.waitForStart(onboarding);
        assertEquals(NewHomeScreenActivity.class, AppHost.next(onboarding).getClass());
        assertEquals("1122", mServer.state().memberByUserId("1001").getString("pin"));
        // Decrypting the stored key with 1122 gives PIN_KEY back, so the same key is now wrapped
        // under the new PIN.
        assertEquals(SessionSteps.PIN_KEY, AESUtils.decryptPin(SessionSteps.prefs().getKey(), "1122"));
        assertTrue(SessionSteps.prefs().isPinSet());
    }

    private static Fragment shown(Activity activity) {
        // Idling first lets pending fragment transactions complete before the lookup in
        // R.id.fragment.
        shadowOf(getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Waits for the PIN fragment of that type and types the PIN into it. */
    private static void typeNewPin(final Activity activity, final Class<? extends Fragment> type, String pin)
            throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls shown until a fragment of the wanted type sits in the container.
                return type.isInstance(shown(activity));
            }
        });
        ((EditText) shown(activity).getView().findViewById(R.id.pin_authentication_edit_field)).setText(pin);
        // Moves the main looper on 600 ms, so work posted with delays of up to that long after the
        // text change runs before the next step.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
