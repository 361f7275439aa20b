/*
 * Exercises ForgetPasswordActivity, reached from the login screen, with the server from
 * AppHost.reset() used to read members' records. A known email gets the success message. It also
 * swaps the email field for the address and a Resend button, and adds one entry to the member's
 * password_resets. Logging in with that entry's watchword then reaches the home screen. An empty
 * or unknown email shows the matching messages and keeps the field visible, while password_resets
 * stays absent and the password stays "Heart2016".
 */
package com.fenmevel.regence.session;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.ForgetPasswordActivity;
import com.fenmevel.regence.ui.activity.LoginActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Forgot password: ForgetPasswordActivity against /users/forgot_password (request id 4). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    private Activity forgotPasswordScreen() throws Exception {
        Activity login = SessionSteps.loginScreen();
        // The forgot-password link starts the next activity; AppHost.next returns it, and the
        // class check fails early if a different screen opened.
        login.findViewById(R.id.login_forgot_tv_password).performClick();
        Activity forgot = AppHost.next(login);
        assertEquals(ForgetPasswordActivity.class, forgot.getClass());
        return forgot;
    }

    /** Types the email, taps the button and waits for the screen's message. */
    private static String send(Activity forgot, String email) throws Exception {
        ((EditText) forgot.findViewById(R.id.forgot_et_username)).setText(email);
        final TextView message = (TextView) forgot.findViewById(R.id.forgot_alert_tv_msg);
        // Clearing the message makes the wait below end only on text set after this tap, not on an
        // earlier message.
        message.setText("");
        AppHost.clickAndWait(forgot.findViewById(R.id.forgot_etv_forgotbtn), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getText().length() > 0;
            }
        });
        return message.getText().toString();
    }

    @Test
    public void knownEmailGetsANewPasswordAndBackToSignInReturnsToLogin() throws Exception {
        Activity forgot = forgotPasswordScreen();
        assertEquals(forgot.getString(R.string.forgot_password_msg_send_sucessfully),
                send(forgot, "margaret.holloway@example.com"));
        // After success the field is INVISIBLE and the address is echoed in forgot_tv_username
        // instead.
        assertEquals(View.INVISIBLE, forgot.findViewById(R.id.forgot_et_username).getVisibility());
        assertEquals("margaret.holloway@example.com", SessionSteps.text(forgot, R.id.forgot_tv_username));
        assertEquals("Resend", SessionSteps.text(forgot, R.id.forgot_etv_forgotbtn));
        JSONArray mails = mServer.state().memberByUserId("1001").getJSONArray("password_resets");
        // Exactly one reset entry after one successful request.
        assertEquals(1, mails.length());
        JSONObject mail = mails.getJSONObject(0);

        forgot.findViewById(R.id.forgot_password_tv_backtosign).performClick();
        Activity login = AppHost.next(forgot);
        assertEquals(LoginActivity.class, login.getClass());
        // Logging in with the watchword stored in that entry shows the server's new password is
        // the one that now works.
        SessionSteps.typeLogin(login, "margaret.holloway@example.com", mail.getString("watchword"));
        SessionSteps.waitForStart(login);
        assertEquals(NewHomeScreenActivity.class, AppHost.next(login).getClass());
    }

    @Test
    public void unknownOrEmptyEmailShowsTheScreensMessagesAndChangesNothing() throws Exception {
        Activity forgot = forgotPasswordScreen();
        // Tapping with an empty field: the message is read without a wait, so it is set during the
        // click itself.
        forgot.findViewById(R.id.forgot_etv_forgotbtn).performClick();
        assertEquals(forgot.getString(R.string.error_empty_email), SessionSteps.text(forgot, R.id.forgot_alert_tv_msg));

        assertEquals(forgot.getString(R.string.forgot_pswd_email_not_exist), send(forgot, "nobody@example.com"));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_et_username).getVisibility());
        // optJSONArray gives null when the key is absent, so the failed request created no reset
        // record at all.
        assertNull(mServer.state().memberByUserId("1001").optJSONArray("password_resets"));
        assertEquals("Heart2016", mServer.state().memberByUserId("1001").getString("watchword"));
    }
}
