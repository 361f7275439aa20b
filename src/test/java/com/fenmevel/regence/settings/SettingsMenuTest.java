/*
 * Walks the settings menu and its account submenu, checking that each row opens its fragment and
 * that the back label returns one level. Every step goes through SettingsHost: click taps a view
 * on the showing page and idles the looper, back taps SettingsActivity's mBackContainer, and page
 * reads the fragment in settings_container. Rows that leave the app, such as FAQ, tutorial,
 * privacy and terms, are checked through the intents that Robolectric records. Back on the top
 * menu finishes the activity and starts the home screen.
 */
package com.fenmevel.regence.settings;

import android.app.Fragment;
import android.content.Intent;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.activity.VideoViewActivity;
import com.fenmevel.regence.ui.fragment.AboutSettingFragment;
import com.fenmevel.regence.ui.fragment.ContactUsSettings;
import com.fenmevel.regence.ui.fragment.EmailSettingsFragment;
import com.fenmevel.regence.ui.fragment.ManageDeviceSettings;
import com.fenmevel.regence.ui.fragment.MenuAccountSettingsFragment;
import com.fenmevel.regence.ui.fragment.PasswordSettingsFragment;
import com.fenmevel.regence.ui.fragment.PinSettingsFragment;
import com.fenmevel.regence.ui.fragment.ReminderSettingFragement;
import com.fenmevel.regence.ui.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu and the account submenu, and about, FAQ and terms. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Test
    public void menuAndAccountSubmenuOpenEachScreenAndBackReturns() throws Exception {
        AppHost.reset();
        SettingsActivity settings = SettingsHost.openSettings();
        assertTrue(SettingsHost.page(settings) instanceof SettingsFragment);
        // The back label reads Home on the top menu and Back on every page below it, which the
        // loop also checks.
        assertEquals("Home", settings.mBackContainer.getText().toString());

        // rows and pages are paired by index, so the two arrays must stay in the same order and
        // length.
        int[] rows = {R.id.rl_reminders_settings, R.id.rl_managedevice_settings, R.id.rl_about_settings,
                R.id.rl_contact_us_settings};
        Class<?>[] pages = {ReminderSettingFragement.class, ManageDeviceSettings.class,
                AboutSettingFragment.class, ContactUsSettings.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(pages[i], SettingsHost.click(settings, rows[i]).getClass());
            assertEquals("Back", settings.mBackContainer.getText().toString());
            assertTrue(SettingsHost.back(settings) instanceof SettingsFragment);
        }

        assertTrue(SettingsHost.click(settings, R.id.rl_account_settings) instanceof MenuAccountSettingsFragment);
        int[] accountRows = {R.id.rl_menu_email_settings, R.id.rl_menu_password_settings, R.id.rl_pin_account_settings};
        Class<?>[] accountPages = {EmailSettingsFragment.class, PasswordSettingsFragment.class, PinSettingsFragment.class};
        // From an account page, back returns to the account submenu, not the top menu; a second
        // back is needed for that.
        for (int i = 0; i < accountRows.length; i++) {
            assertEquals(accountPages[i], SettingsHost.click(settings, accountRows[i]).getClass());
            assertTrue(SettingsHost.back(settings) instanceof MenuAccountSettingsFragment);
        }
        assertTrue(SettingsHost.back(settings) instanceof SettingsFragment);
        assertEquals("Home", settings.mBackContainer.getText().toString());

        // Back on the menu itself leaves the settings for the home screen.
        SettingsHost.back(settings);
        assertTrue(settings.isFinishing());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(NewHomeScreenActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aboutFaqTermsAndTutorialStartTheirViewers() throws Exception {
        AppHost.reset();
        SettingsActivity settings = SettingsHost.openSettings();

        // The FAQ row starts an ACTION_VIEW intent instead of changing page, so the result of
        // click is ignored and the intent is read from the shadow.
        SettingsHost.click(settings, R.id.rl_faq_settings);
        Intent faq = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://docs.google.com/viewer?url=http://faq-docs.example/qc_faq.pdf", faq.getDataString());

        SettingsHost.click(settings, R.id.rl_tutorial_settings);
        Intent tutorial = shadowOf(settings).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial is started with SkipStatus set to the string "1", not an integer extra.
        assertEquals("1", tutorial.getStringExtra("SkipStatus"));

        Fragment about = SettingsHost.click(settings, R.id.rl_about_settings);
        List<String> texts = AppHost.visibleTexts(settings);
        // The expected version comes from the package manager, so the check does not depend on a
        // fixed version string.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertTrue(texts.toString(), texts.contains("Version " + version));
        String terms = "https://docs.google.com/viewer?url=http://docs-host.example/qc_tnc.pdf";
        // The privacy and terms links both start viewer intents checked against terms; neither
        // replaces the about page.
        SettingsHost.click(settings, R.id.about_settings_privacy_policy);
        assertEquals(terms, shadowOf(settings).getNextStartedActivity().getDataString());
        SettingsHost.click(settings, R.id.about_settings_terms_of_use);
        Intent viewer = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(terms, viewer.getDataString());
        // The about fragment instance must be the same one, which shows that the external links
        // left the fragment stack unchanged.
        assertTrue(SettingsHost.page(settings) == about);
    }
}
