package com.fenmevel.regence.wizard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.fragment.NewCareGiverFragment;
import com.fenmevel.regence.ui.fragment.OnBoardingFirstAssessment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The care team page. The member's doctor, already on the server, is shown and updated and
 * a pharmacy is added (/careteam/update); a member without a team is held by the form's checks,
 * then his doctor is added (/careteam/add). Both move on to the first assessment.
 */
@RunWith(RobolectricTestRunner.class)
public class CareTeamTest {

    @Test
    public void doctorIsUpdatedAndPharmacyAdded() throws Exception {
        StandInServer server = AppHost.reset();
        // The seed doctor is written while holding the server state's monitor, the lock every
        // later read of the member JSON also takes.
        synchronized (server.state()) {
            WizardRun.member(server).getJSONObject("care_team").getJSONArray("doctors").put(new JSONObject()
                    .put("first_name", "Priya").put("last_name", "Nair").put("mobile_number", "503-555-0111")
                    .put("address", "2801 N Gantenbein Ave").put("city", "Portland").put("state", "OR")
                    .put("zip_code", "97227"));
        }
        OnBoardingActivity activity = WizardRun.resumeAt(server, 7);
        NewCareGiverFragment page = WizardRun.page(activity, NewCareGiverFragment.class);
        final View view = page.getView();
        // The form is filled from the server after the page opens, so the test waits for the
        // seeded first name before reading any field.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view, R.id.care_team_first_name_et).equals("Priya");
            }
        });
        assertEquals("503-555-0111", text(view, R.id.care_team_phone_et));
        // Ten bare digits are typed, and the field reads them back grouped 3-3-4 with dashes, as
        // the next assertion shows.
        type(view, R.id.care_team_phone_et, "5035550122");
        assertEquals("503-555-0122", text(view, R.id.care_team_phone_et));

        // Position 2 is the pharmacy tab: its form starts empty and has no last-name row, and its
        // first-name field holds the pharmacy name.
        tab(view, 2);
        assertEquals("", text(view, R.id.care_team_first_name_et));
        assertFalse(view.findViewById(R.id.care_team_last_name_row).isShown());
        type(view, R.id.care_team_first_name_et, "Hawthorne Pharmacy");
        type(view, R.id.care_team_phone_et, "5035550177");
        type(view, R.id.care_team_city_et, "Portland");
        view.findViewById(R.id.ob_care_giver_continue).performClick();
        WizardRun.page(activity, OnBoardingFirstAssessment.class);
        // The page must advance before the toast is read, so the toast checked is the one from
        // this save.
        assertEquals("Care team saved.", ShadowToast.getTextOfLatestToast());

        synchronized (server.state()) {
            JSONObject member = WizardRun.member(server);
            JSONObject team = member.getJSONObject("care_team");
            JSONObject doctor = team.getJSONArray("doctors").getJSONObject(0);
            // One doctor with careteam_id 1 shows the seeded doctor was updated in place, not sent
            // as a second entry.
            assertEquals(1, team.getJSONArray("doctors").length());
            assertEquals(1, doctor.getInt("careteam_id"));
            assertEquals("Priya", doctor.getString("first_name"));
            assertEquals("503-555-0122", doctor.getString("mobile_number"));
            // The zip code was never retyped, so the stored 97227 must survive the update.
            assertEquals("97227", doctor.getString("zip_code"));
            JSONArray pharmacy = team.getJSONArray("pharmacy");
            assertEquals(1, pharmacy.length());
            assertEquals("Hawthorne Pharmacy", pharmacy.getJSONObject(0).getString("name"));
            // The new pharmacy is stored with careteam_id 2, next to the doctor's 1.
            assertEquals(2, pharmacy.getJSONObject(0).getInt("careteam_id"));
            assertEquals(0, team.getJSONArray("care_members").length());
            // onboard_status is stored as the string "8", one past the step the wizard resumed at.
            assertEquals("8", member.getString("onboard_status"));
        }
    }

    @Test
    public void everyPharmacyIsSentWithItsOwnData() throws Exception {
        StandInServer server = AppHost.reset();
        synchronized (server.state()) {
            // Two pharmacies are seeded with different phones and cities and no careteam_id, to
            // catch the second being sent with the first's data.
            WizardRun.member(server).getJSONObject("care_team").put("pharmacy", new JSONArray()
                    .put(new JSONObject().put("name", "Alder Street Pharmacy").put("mobile_number", "503-555-0175")
                            .put("city", "Portland"))
                    .put(new JSONObject().put("name", "Hawthorne Pharmacy").put("mobile_number", "503-555-0177")
                            .put("city", "Gresham")));
        }
        OnBoardingActivity activity = WizardRun.resumeAt(server, 7);
        NewCareGiverFragment page = WizardRun.page(activity, NewCareGiverFragment.class);
        // The test waits for the progress indicator to clear so that continue is pressed only
        // after the stored team has loaded.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppHost.progressShowing();
            }
        });
        page.getView().findViewById(R.id.ob_care_giver_continue).performClick();
        WizardRun.page(activity, OnBoardingFirstAssessment.class);

        synchronized (server.state()) {
            JSONArray pharmacy = WizardRun.member(server).getJSONObject("care_team").getJSONArray("pharmacy");
            assertEquals(2, pharmacy.length());
            assertEquals("Alder Street Pharmacy", pharmacy.getJSONObject(0).getString("name"));
            assertEquals("Hawthorne Pharmacy", pharmacy.getJSONObject(1).getString("name"));
            // The second entry keeps its own phone and city, not the first's.
            assertEquals("503-555-0177", pharmacy.getJSONObject(1).getString("mobile_number"));
            assertEquals("Gresham", pharmacy.getJSONObject(1).getString("city"));
            assertEquals(2, pharmacy.getJSONObject(1).getInt("careteam_id"));
        }
    }

    @Test
    public void formChecksHoldTheTeamUntilItIsComplete() throws Exception {
        StandInServer server = AppHost.reset();
        OnBoardingActivity activity = WizardRun.resumeAt(server, 7);
        NewCareGiverFragment page = WizardRun.page(activity, NewCareGiverFragment.class);
        View view = page.getView();
        // Draining the main looper first lets the page's posted setup run before any field is
        // typed.
        shadowOf(getMainLooper()).idle();

        // A doctor needs a last name.
        type(view, R.id.care_team_first_name_et, "Priya");
        // Continue is pressed with only a doctor's first name, which must show the inline error
        // rather than save.
        view.findViewById(R.id.ob_care_giver_continue).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(view.findViewById(R.id.care_team_error_tv).isShown());

        // A care member's phone number must be complete.
        tab(view, 1);
        type(view, R.id.care_team_first_name_et, "Grace");
        type(view, R.id.care_team_last_name_et, "Okafor");
        // Six digits are an incomplete phone number, and this is the case the alert below is
        // about.
        type(view, R.id.care_team_phone_et, "503555");
        tab(view, 0);
        // The doctor is completed with a last name, so the only failing check left is the care
        // member's phone.
        type(view, R.id.care_team_last_name_et, "Nair");
        view.findViewById(R.id.ob_care_giver_continue).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.phone_number_validation_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The field shows "Grace" although the doctor tab was chosen last, so the failed check
        // leaves the page on the care member's form.
        assertEquals("Grace", text(view, R.id.care_team_first_name_et));
        // No doctor stored and no toast confirm that nothing was sent while the phone was
        // incomplete.
        synchronized (server.state()) {
            assertEquals(0, WizardRun.member(server).getJSONObject("care_team").getJSONArray("doctors").length());
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        // With ten digits the check passes and continue moves on; the stored number comes back as
        // 503-555-0144.
        type(view, R.id.care_team_phone_et, "5035550144");
        view.findViewById(R.id.ob_care_giver_continue).performClick();
        WizardRun.page(activity, OnBoardingFirstAssessment.class);
        synchronized (server.state()) {
            JSONObject team = WizardRun.member(server).getJSONObject("care_team");
            assertEquals("Nair", team.getJSONArray("doctors").getJSONObject(0).getString("last_name"));
            assertEquals("503-555-0144", team.getJSONArray("care_members").getJSONObject(0).getString("mobile_number"));
            assertEquals(0, team.getJSONArray("pharmacy").length());
        }
    }

    private static void tab(View view, int position) {
        // Idling first lets the RecyclerView lay out. findViewHolderForAdapterPosition returns
        // null for a position with no bound holder, and that would fail here.
        shadowOf(getMainLooper()).idle();
        RecyclerView tabs = (RecyclerView) view.findViewById(R.id.ob_care_giver_tabs);
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The second idle runs work the tab click posted before the caller types into the switched
        // form.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * setText is called directly with no key events, so any formatting the field applies must come
     * from its text watchers.
     */
    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        // This reads the EditText as a plain String so it can be compared with equals.
        return ((EditText) view.findViewById(id)).getText().toString();
    }
}
