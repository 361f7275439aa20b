/*
 * Tests logging out from HomeActivity, reached by logging in and opening My Health. A normal
 * logout finishes the container, opens the login screen and shows the logout toast. It also makes
 * the server forget the token, clears the stored token and sets the logged-out flag, and the next
 * app start lands on login. When the server has already revoked the token, the same menu pick
 * shows a progress dialog. Once that dialog closes, the container stays open with the token and
 * the flag unchanged.
 */
package com.fenmevel.regence.session;

import android.app.Activity;
import android.app.Dialog;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logout from the home container's menu (/users/logout, request id 1). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    /** The home container (My Health) of the logged-in member. */
    private static HomeActivity container() throws Exception {
        Activity home = AppHost.logIn();
        home.findViewById(R.id.my_health_assessment_img).performClick();
        return (HomeActivity) AppHost.next(home);
    }

    @Test
    public void logoutEndsTheSessionAndTheNextStartGoesToLogin() throws Exception {
        final HomeActivity home = container();
        String token = SessionSteps.prefs().getAccessToken();
        // Checking first that the server knows the token makes the null after logout meaningful.
        assertNotNull(mServer.state().memberByAccessToken(token));

        // Menu item 3 is the entry both tests use for logout.
        HomeTest.pickMenuItem(home, 3);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.isFinishing();
            }
        });
        assertEquals(LoginActivity.class, AppHost.next(home).getClass());
        assertEquals(home.getString(R.string.logout), ShadowToast.getTextOfLatestToast());
        assertNull(mServer.state().memberByAccessToken(token));
        assertNull(QCStore.getStore().getAccessToken());
        assertTrue(SessionSteps.prefs().isLogOut());

        // A fresh start through the splash must honour the logged-out state.
        assertEquals(LoginActivity.class, SessionSteps.start().getClass());
    }

    @Test
    public void refusedLogoutKeepsTheSession() throws Exception {
        final HomeActivity home = container();
        String token = SessionSteps.prefs().getAccessToken();
        // The server no longer knows the token (e.g. it ended the session itself).
        synchronized (mServer.state()) {
            mServer.state().revokeAccessToken(token);
        }
        // Taking the latest dialog before the tap lets assertNotSame prove the tap opened a new
        // one, which is then watched until it closes.
        Dialog before = ShadowDialog.getLatestDialog();
        HomeTest.pickMenuItem(home, 3);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertNotSame(before, progress);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the progress dialog goes once the server's answer has been handled
                return !progress.isShowing();
            }
        });
        // A refused logout must not finish the screen or clear the token and the logged-out flag.
        assertFalse(home.isFinishing());
        assertEquals(token, QCStore.getStore().getAccessToken());
        assertFalse(SessionSteps.prefs().isLogOut());
    }
}
