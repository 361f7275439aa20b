package com.fenmevel.regence.health;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The care team: CaregiverTeamFragment (HomeActivity's menu, Care team). */
@RunWith(RobolectricTestRunner.class)
public class CareTeamTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void careTeamIsShownAndAnAddedMemberSaved() throws Exception {
        HomeActivity home = HealthScreens.openMyHealth().get();
        HealthScreens.openMenuItem(home, HealthScreens.MENU_CARE_TEAM);
        // The care team screen is the fragment tagged "getCaregiver"; its scroll view is shown
        // only once the server's data has loaded.
        View team = HealthScreens.waitForFragment(home, "getCaregiver").getView();
        HealthScreens.waitShown(team.findViewById(R.id.care_team_scroll));
        // The seeded addresses are shown on two lines, split after the city.
        HealthScreens.assertShown(AppHost.visibleTexts(home), "Dr. Alan Reyes", "1120 NW 20th Ave, Portland\nOR 97209",
                "5035550100");
        HealthScreens.assertShown(AppHost.visibleTexts(home), "Alder Street Pharmacy",
                "500 SE Alder St, Portland\nOR 97214", "5035550175");

        team.findViewById(R.id.care_team_add_member).performClick();
        // Idling the looper lets the click show its dialog, so getLatestDialog returns the add
        // form.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.care_team_first_name_et)).setText("Ruth");
        ((EditText) dialog.findViewById(R.id.care_team_last_name_et)).setText("Holloway");
        ((EditText) dialog.findViewById(R.id.care_team_role_et)).setText("Daughter");
        ((EditText) dialog.findViewById(R.id.care_team_phone_et)).setText("5035550123");
        dialog.findViewById(R.id.care_team_dialog_save).performClick();
        final LinearLayout members = (LinearLayout) team.findViewById(R.id.care_team_member_list);
        // The member list starts empty, so one child means the saved member has been added.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.getChildCount() == 1;
            }
        });
        assertEquals("Care team updated.", ShadowToast.getTextOfLatestToast());
        // The phone typed as plain digits is shown with dashes.
        HealthScreens.assertShown(AppHost.visibleTexts(home), "Ruth Holloway (Daughter)", "503-555-0123");

        // Holding the server state's lock keeps the server from answering while the member JSON is
        // read.
        synchronized (mServer.state()) {
            JSONObject careTeam = HealthScreens.member(mServer).getJSONObject("care_team");
            JSONArray careMembers = careTeam.getJSONArray("care_members");
            assertEquals(1, careMembers.length());
            assertEquals("Ruth", careMembers.getJSONObject(0).getString("first_name"));
            assertEquals("Daughter", careMembers.getJSONObject(0).getString("role"));
            // The number is also stored on the server in its dashed form.
            assertEquals("503-555-0123", careMembers.getJSONObject(0).getString("mobile_number"));
            // The doctor and pharmacy from the seed are still there after the member is added.
            assertEquals("Reyes", careTeam.getJSONArray("doctors").getJSONObject(0).getString("last_name"));
            assertEquals("Alder Street Pharmacy", careTeam.getJSONArray("pharmacy").getJSONObject(0).getString("name"));
        }
    }
}
