package com.fenmevel.regence.settings;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.utility.AESUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way from the app's start to the settings screens: the seed member logs in, opens My Health
 * from the home screen and "Settings" from the home container's menu.
 */
final class SettingsHost {

    /** The seed member's PIN and the server key it wraps (seed-session.json). */
    static final String PIN = "2468";
    static final String PIN_KEY = "6f1c2b7e-4d3a-4b8e-9a51-2c7d0e3f8a19";

    private SettingsHost() {
    }

    /**
     * What setting the PIN during onboarding left on this device (the server key wrapped under
     * PIN), then Settings and its account page.
     */
    static SettingsActivity openAccountSettingsWithPin() throws Exception {
        AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
        prefs.saveKey(AESUtils.encryptPin(PIN_KEY, PIN));
        prefs.updatePinStatus(true);
        SettingsActivity settings = openSettings();
        click(settings, R.id.rl_account_settings);
        return settings;
    }

    /** Logs the seed member in and opens SettingsActivity from the home container's menu. */
    static SettingsActivity openSettings() throws Exception {
        final Activity home = AppHost.logIn();
        // The home screen shows its buttons once the server has answered its check-in request.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.my_health_assessment_img) != null;
            }
        });
        home.findViewById(R.id.my_health_assessment_img).performClick();
        shadowOf(getMainLooper()).idle();
        HomeActivity container = (HomeActivity) AppHost.next(home);
        container.findViewById(R.id.navigation_user_img).performClick();
        shadowOf(getMainLooper()).idle();
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals("Settings", ((TextView) menu.getListView().getChildAt(2)).getText().toString());
        menu.performItemClick(2);
        shadowOf(getMainLooper()).idle();
        return (SettingsActivity) AppHost.next(container);
    }

    /** The page showing in the settings container. */
    static Fragment page(Activity settings) {
        return settings.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Clicks the toolbar's back label and returns the page showing then. */
    static Fragment back(SettingsActivity settings) {
        settings.mBackContainer.performClick();
        shadowOf(getMainLooper()).idle();
        return page(settings);
    }

    /** Clicks a row or button of the page showing and lets the fragment transaction run. */
    static Fragment click(Activity settings, int id) {
        View view = page(settings).getView().findViewById(id);
        view.performClick();
        shadowOf(getMainLooper()).idle();
        return page(settings);
    }
}
