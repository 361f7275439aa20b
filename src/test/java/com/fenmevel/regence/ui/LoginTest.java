package com.fenmevel.regence.ui;

import android.app.Activity;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void memberLogsInAndReachesHome() throws Exception {
        Activity home = AppHost.logIn();
        assertEquals(NewHomeScreenActivity.class, home.getClass());
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        assertNotNull(prefs.getAccessToken());
        assertEquals(1001L, prefs.getUserID());
        assertEquals("Margaret Holloway", QCStore.getStore().getUserName().replaceAll("\\s+", " ").trim());
    }
}
