package com.fenmevel.regence.model;

import android.content.Context;

import com.fenmevel.regence.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void encryptedValuesAreStoredUnreadableAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs prefs = AppPrefs.getAppPrefs(context);
        prefs.savedeiceId("token-abc");
        prefs.saveUserID(42L);
        String stored = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("device_id", null);
        assertFalse(stored.contains("token-abc"));
        assertEquals("token-abc", prefs.getdeviceId());
        assertEquals(42L, prefs.getUserID());
        // A new instance reads them with the key pair that the key store kept.
        assertEquals("token-abc", new AppPrefs(context).getdeviceId());
        assertTrue(stored.length() > 0);
    }
}
