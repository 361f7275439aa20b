/*
 * Gives the member's organisation its own support entry in the server state, opens the Contact us
 * page from settings and waits until the email and phone rows are visible. It then checks the
 * shown email and number. Tapping the email must start a chooser around an ACTION_SEND mail to
 * that address, and tapping the phone must start ACTION_CALL. Last, with activity checks on, a
 * phone tap starts nothing.
 */
package com.fenmevel.regence.settings;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.fragment.ContactUsSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact us shows the organisation's support email and phone and starts mail and call. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsSettingsTest {

    @Test
    public void contactUsShowsTheSupportContactsAndStartsMailAndCall() throws Exception {
        StandInServer server = AppHost.reset();
        // The member's organisation answers with its own support contacts.
        JSONArray support = server.state().list("organisation_support");
        // The support entry and the member's org_id change together under the state's monitor; org
        // "7" links the member to the new entry.
        synchronized (server.state()) {
            support.put(new JSONObject().put("org_id", "7").put("support_email_id", "help@cascade-clinic.example")
                    .put("support_phone_number", "541-555-0123"));
            server.state().memberByUserId("1001").put("org_id", "7");
        }
        SettingsActivity settings = SettingsHost.openSettings();
        final Fragment page = SettingsHost.click(settings, R.id.rl_contact_us_settings);
        assertTrue(page instanceof ContactUsSettings);
        final View email = page.getView().findViewById(R.id.contactus_settings_email);
        final View phone = page.getView().findViewById(R.id.rl_contact_no);
        // The wait covers both rows before any of their text is read.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return email.getVisibility() == View.VISIBLE && phone.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("help@cascade-clinic.example", ((TextView) email).getText().toString());
        assertEquals("541-555-0123", ((TextView) page.getView().findViewById(R.id.contactus_settings_contactno)).getText().toString());

        email.performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // message/rfc822 is the MIME type of an email message.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"help@cascade-clinic.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        phone.performClick();
        Intent call = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dashes of "541-555-0123" are dropped in the tel: URI, giving 5415550123.
        assertEquals("tel:5415550123", call.getDataString());

        // With checkActivities(true), Robolectric refuses to start intents that no activity
        // resolves, and none resolves the call here; the tap must not crash, and nothing is
        // recorded as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phone.performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
