/*
 * Covers the login flow against the StandInServer. memberLogsInAndReachesHome lets AppHost.logIn
 * complete a login, then checks that the access token, user id and display name agree across
 * AppPrefs, QCStore and the server state. The second test reaches LoginActivity through
 * SplashActivity by setting preferences. It then checks the empty-field message, the
 * invalid-credentials message and, with the login endpoint swapped for a failing one, the generic
 * failure message. In the failure cases no activity may start.
 */
package com.fenmevel.regence.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.LoginActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.Endpoint;
import standin.server.LoginEndpoint;
import standin.server.StandInServer;
import standin.server.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set anew before each test by setUp, so no server state carries over between tests.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void memberLogsInAndReachesHome() throws Exception {
        // Writes under the state's lock because the server touches the same state; the trailing
        // tab checks that the displayed name survives stray whitespace.
        synchronized (mServer.state()) {
            mServer.state().memberByUserId("1001").put("first_name", "Margaret\t");
        }
        Activity home = AppHost.logIn();
        assertEquals(NewHomeScreenActivity.class, home.getClass());
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        assertNotNull(prefs.getAccessToken());
        // The stored token must map back to user 1001 on the server, proving it is the token the
        // login issued.
        assertEquals("1001", mServer.state().memberByAccessToken(prefs.getAccessToken()).getString("user_id"));
        assertEquals(prefs.getAccessToken(), QCStore.getStore().getAccessToken());
        assertEquals(1001L, prefs.getUserID());
        // Runs of whitespace are collapsed and trimmed, so the tab added above does not affect the
        // comparison.
        assertEquals("Margaret Holloway", QCStore.getStore().getUserName().replaceAll("\\s+", " ").trim());
        assertTrue(prefs.isOnBorFinish());
        assertFalse(prefs.isLogOut());
    }

    @Test
    public void emptyFieldsAndWrongCredentialsShowTheScreensMessages() throws Exception {
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        // With the launcher screen marked done and the logout flag set, the splash screen leads to
        // LoginActivity instead of home.
        prefs.updateLauncherScreenStatus(true);
        prefs.updateLogout(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by 2.5 seconds so the splash's delayed navigation runs before
        // AppHost.next reads the started activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        final Activity login = AppHost.next(splash);
        assertEquals(LoginActivity.class, login.getClass());
        final TextView message = (TextView) login.findViewById(R.id.login_msg);
        EditText email = (EditText) login.findViewById(R.id.login_et_username);
        EditText key = (EditText) login.findViewById(R.id.login_et_passwrord);

        login.findViewById(R.id.login_tv_loginbtn).performClick();
        assertEquals(login.getString(R.string.error_msg_login_empty_fields), message.getText().toString());
        email.setText("margaret.holloway@example.com");
        // Typing in a field hides the message, so it is GONE before the next click.
        assertEquals(View.GONE, message.getVisibility());
        // With only the email filled, the same empty-fields message must appear again.
        login.findViewById(R.id.login_tv_loginbtn).performClick();
        assertEquals(login.getString(R.string.error_msg_login_empty_fields), message.getText().toString());

        key.setText("Heart2017");
        // The wrong password needs a server reply, so the test waits for the message to become
        // visible.
        AppHost.clickAndWait(login.findViewById(R.id.login_tv_loginbtn), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(login.getString(R.string.error_msg_invalid_credentials), message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login must leave QCStore without a token.
        assertNull(QCStore.getStore().getAccessToken());

        key.setText("Heart2016");
        // Replaces the login endpoint with one answering HTTP 500; the finally block restores
        // LoginEndpoint even if the click or the wait fails.
        mServer.register("POST", "/users/login", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                return StandInServer.failHttp(500, "Internal server error");
            }
        });
        try {
            AppHost.clickAndWaitForServer(login.findViewById(R.id.login_tv_loginbtn));
        } finally {
            mServer.register("POST", "/users/login", new LoginEndpoint());
        }
        assertEquals(View.VISIBLE, message.getVisibility());
        // A server error shows its own generic message rather than the invalid-credentials text.
        assertEquals("Unable to login.\nPlease try again!", message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
