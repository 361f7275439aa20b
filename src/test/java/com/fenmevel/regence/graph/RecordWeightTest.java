package com.fenmevel.regence.graph;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.fragment.GraphWeightMessurementManuallyScreen;
import com.fenmevel.regence.ui.fragment.GraphWeightSyncDeviceFragment;
import com.fenmevel.regence.ui.fragment.WeightGraphFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.devices.DeviceCloudServer;
import standin.server.StandInServer;

import static com.fenmevel.regence.graph.GraphScreens.daysAgo;
import static com.fenmevel.regence.graph.GraphScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member with heart failure records weight from the weight graph (record button), by hand
 * or from the scale; the graph then shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordWeightTest {

    private StandInServer mServer;
    private JSONObject mMember;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh server state, so the member and readings set below are the
        // only data the screens can load.
        mServer = AppHost.reset();
        mMember = GraphScreens.member(mServer, GraphScreens.CHF_USER);
        // The 180 lbs reading three days ago is the base for the gain. The 186 recorded later is 6
        // lbs up, which brings up the care team's dialog.
        mMember.put("readings", GraphScreens.list(GraphScreens.weight(180, daysAgo(3, 9))));
    }

    @Test
    public void weightByHandWithAGainThatCallsForTheDoctor() throws Exception {
        GraphAcitvity graph = openWeightGraph();
        // Waits for the server because the record screen follows the request's answer.
        AppHost.clickAndWaitForServer(graph.mRecordBtn);

        View manual = GraphScreens.waitForIdleScreen(graph, GraphWeightMessurementManuallyScreen.class).getView();
        assertEquals("Record", text(manual, R.id.h_ass_next_tv));
        ((EditText) manual.findViewById(R.id.h_ass_weight_et)).setText("186");
        // BMI at 5'4".
        assertEquals("31.9", text(manual, R.id.h_ass_bmi_tv));
        // The BMI above is 703 × 186 / 64² = 31.92, shown as 31.9.
        AppHost.clickAndWaitForServer(manual.findViewById(R.id.h_ass_next_tv));

        // 6 lbs in three days: the member is asked to call the doctor (care team).
        GraphScreens.waitForIdleScreen(graph, GraphWeightMessurementManuallyScreen.class);
        Dialog careTeam = AppHost.shownDialog();
        assertEquals("Dr. Alan Reyes", text(careTeam.getWindow().getDecorView(), R.id.getprofile_tv_name));
        careTeam.findViewById(R.id.h_ass_caregiver_profile_later).performClick();

        View view = GraphScreens.waitForIdleScreen(graph, WeightGraphFragment.class).getView();
        // The today value reads "0" until the graph reloads after the record, so waiting for it to
        // change waits for the reload.
        GraphScreens.waitChanged(view, R.id.text_weight_today_value, "0");
        assertEquals("186", text(view, R.id.text_weight_today_value));
        assertEquals(2, GraphScreens.historyRows(view.findViewById(R.id.list_graph_history)).size());
        JSONArray readings = mMember.getJSONArray("readings");
        // The new reading comes after the seeded one, hence index 1.
        assertEquals(186, readings.getJSONObject(1).getInt("weight"));
        // Recorded from the graph, not the check-in: today's check-in does not move on.
        assertFalse(mMember.has("checkin") && mMember.getJSONObject("checkin").optInt("stage") == 4);
    }

    @Test
    public void weightFromTheScaleWithAGainThatCallsForTheDoctor() throws Exception {
        GraphAcitvity graph = openWeightGraph();
        Dialog careTeam = careTeamAfterAScaleGain(graph);
        // Later goes back to the graph.
        careTeam.findViewById(R.id.h_ass_caregiver_profile_later).performClick();
        View view = GraphScreens.waitForIdleScreen(graph, WeightGraphFragment.class).getView();
        // Later must return to the graph, not finish the activity.
        assertFalse(graph.isFinishing());
        GraphScreens.waitChanged(view, R.id.text_weight_today_value, "0");
        // The BMI page's answer is awaited too, so that it does not arrive in the next test.
        GraphScreens.waitChanged(view, R.id.text_bmi_average_value, "-");
        assertEquals("186", text(view, R.id.text_weight_today_value));
        assertEquals(186, mMember.getJSONArray("readings").getJSONObject(1).getInt("weight"));
    }

    @Test
    public void callingTheDoctorAfterAScaleGainClosesTheDialog() throws Exception {
        GraphAcitvity graph = openWeightGraph();
        Dialog careTeam = careTeamAfterAScaleGain(graph);
        careTeam.findViewById(R.id.h_ass_caregiver_profile_call).performClick();
        // The call is started for a result, so it is read from the for-result queue rather than
        // the plain one.
        Intent call = shadowOf(graph).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5035550100", call.getDataString());
        // Starting the call also closes the dialog.
        assertFalse(careTeam.isShowing());
    }

    /** The Fitbit scale's 186 lbs, 6 lbs up in three days, recorded from the graph: the care team's dialog. */
    private Dialog careTeamAfterAScaleGain(GraphAcitvity graph) throws Exception {
        // 84.5 kg is 186.3 lbs, shown as 186, which is 6 lbs over the seeded 180.
        DeviceCloudServer.putWeight(84.5, System.currentTimeMillis() - 60000);
        // The member chose the Fitbit scale earlier.
        GraphScreens.prefs().saveHealthDeviceType(1);
        // With both the device type and the selected device set, the record button leads to the
        // device screen below instead of the manual one.
        GraphScreens.prefs().updateVitalRecordingDeviceSelected(1);
        graph.mRecordBtn.performClick();

        View device = GraphScreens.waitForIdleScreen(graph, GraphWeightSyncDeviceFragment.class).getView();
        assertEquals(graph.getString(R.string.fitbit_smart_body_analyzer), text(device, R.id.health_assess_weigth_fitbit_description));
        device.findViewById(R.id.fit_bit_image).performClick();
        // Tapping the scale starts a sign-in, and the weight arrives only after it, hence the wait
        // below.
        AppHost.signIn(graph);
        GraphScreens.waitChanged(device, R.id.h_ass_weight_et, "");
        // 84.5 kg in whole pounds.
        assertEquals("186", text(device, R.id.h_ass_weight_et));
        // The sign-in leaves an access key in the preferences.
        assertTrue(GraphScreens.prefs().getFitbitAccessKey().length() > 0);
        AppHost.clickAndWaitForServer(device.findViewById(R.id.health_assess_weigth_btn_next_container));

        // 6 lbs in three days: the care team's answer fills the dialog.
        GraphScreens.waitForIdleScreen(graph, GraphWeightSyncDeviceFragment.class);
        Dialog careTeam = AppHost.shownDialog();
        // The weight's answer closes the progress dialog, which may be before the care team's answer.
        GraphScreens.waitChanged(careTeam.getWindow().getDecorView(), R.id.getprofile_tv_name, "");
        assertEquals("Dr. Alan Reyes", text(careTeam.getWindow().getDecorView(), R.id.getprofile_tv_name));
        return careTeam;
    }

    private GraphAcitvity openWeightGraph() throws Exception {
        GraphAcitvity graph = GraphScreens.openGraph(GraphScreens.openMyHealth(mServer, GraphScreens.CHF_USER),
                R.id.feeddetails_layout_weight);
        View view = GraphScreens.waitForIdleScreen(graph, WeightGraphFragment.class).getView();
        // The average reads "-" until the readings arrive. Waiting for it keeps the tests from
        // acting on an empty graph.
        GraphScreens.waitChanged(view, R.id.text_step_weigth_average_value, "-");
        return graph;
    }
}
