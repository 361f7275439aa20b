/*
 * Tests the blood pressure flow that starts at the BP graph's record button, for a member whose
 * readings list starts with one reading from three days back. Each test answers the timing
 * question through answerTimingQuestion, then goes either to the manual entry screen or to the
 * cuff screen. It then checks both what the graph shows and what the server stored in the member's
 * readings array. The last test captures the cuff fetch by replacing the AsyncTask executor, so
 * the fetch's result comes back only after the screen is gone.
 */
package com.fenmevel.regence.graph;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.fragment.BpGraphFragment;
import com.fenmevel.regence.ui.fragment.GraphAVGBPMessurmentScreen;
import com.fenmevel.regence.ui.fragment.GraphBPMessureManuallyScreen;
import com.fenmevel.regence.ui.fragment.GraphBPRecordDeviceHealthAssessment;
import com.fenmevel.regence.ui.fragment.GraphBPSittingWithDoctorQuestion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import standin.devices.DeviceCloudServer;
import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.fenmevel.regence.graph.GraphScreens.daysAgo;
import static com.fenmevel.regence.graph.GraphScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member with high blood pressure records it from the BP graph (record button): the
 * timing question, then by hand (two readings and their average) or from the cuff; the graph then
 * shows the reading.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordBpTest {

    /**
     * Server state, reset before each test; the tests read the member's stored readings and the
     * timing question from it.
     */
    private StandInServer mServer;
    private JSONObject mMember;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
        // The member's JSON object from the server state; changes to it here and by the server are
        // seen by the assertions through the same reference.
        mMember = GraphScreens.member(mServer, GraphScreens.HTN_USER);
        // Replaces any seeded readings with exactly one (136/86), so the counts below are one plus
        // what each test adds.
        mMember.put("readings", GraphScreens.list(GraphScreens.bloodPressure(136, 86, daysAgo(3, 9))));
    }

    @Test
    public void twoReadingsByHandAndTheirAverage() throws Exception {
        GraphAcitvity graph = openBpGraph();
        // "twice" picks the answer that leads to the manual screen asking for two readings.
        answerTimingQuestion(graph, "twice");

        View manual = GraphScreens.waitForIdleScreen(graph, GraphBPMessureManuallyScreen.class).getView();
        enter(manual, "150", "96");
        // The first Next only stores the first reading and shows a dialog; the same screen then
        // asks for the second reading.
        manual.findViewById(R.id.h_ass_next_tv).performClick();
        Dialog second = AppHost.shownDialog();
        second.dismiss();
        assertEquals("Please record your second blood pressure reading.", text(manual, R.id.health_assess_weigth_text_b));
        enter(manual, "147", "93");
        // The second Next sends both readings and waits for the server before the average screen
        // is looked up.
        AppHost.clickAndWaitForServer(manual.findViewById(R.id.h_ass_next_tv));

        // The average of the two, then back to the graph.
        View average = GraphScreens.waitForIdleScreen(graph, GraphAVGBPMessurmentScreen.class).getView();
        // The average drops the half: (150 + 147) / 2 = 148.5 is shown as 148, and (96 + 93) / 2 =
        // 94.5 as 94.
        assertEquals("148", text(average, R.id.h_ass_bp_systolic_bp_et));
        assertEquals("94", text(average, R.id.h_ass_bp_dystolic_bp_et));
        average.findViewById(R.id.h_ass_next_tv).performClick();

        View view = GraphScreens.waitForIdleScreen(graph, BpGraphFragment.class).getView();
        // Waits until today's value is no longer "0", so the assertion reads the value after the
        // graph has reloaded.
        GraphScreens.waitChanged(view, R.id.text_bp_today_value, "0");
        // Today's value is the first of the two readings, not their average and not the later one.
        assertEquals("150/96", text(view, R.id.text_bp_today_value));
        // Three history rows: the seeded reading plus the two new ones.
        assertEquals(3, GraphScreens.historyRows(view.findViewById(R.id.list_graph_history)).size());
        JSONArray readings = mMember.getJSONArray("readings");
        assertEquals(3, readings.length());
        // The second reading, 147, is the last entry of the stored array.
        assertEquals(147, readings.getJSONObject(2).getInt("systolic"));
        // Recorded from the graph, not the check-in: today's check-in does not move on.
        assertFalse(mMember.has("checkin") && mMember.getJSONObject("checkin").optInt("stage") == 4);
    }

    @Test
    public void readingTakenFromTheCuff() throws Exception {
        // A cuff reading taken one minute before the test, which the screen accepts as today's.
        DeviceCloudServer.putBloodPressure(138, 88, System.currentTimeMillis() - 60000);
        GraphAcitvity graph = openBpGraph();
        View device = openCuffScreen(graph);
        assertEquals(graph.getString(R.string.ihealth_blood_pressure_monitor), text(device, R.id.health_assess_weigth_fitbit_description));
        device.findViewById(R.id.fit_bit_image).performClick();
        // Tapping the cuff image asks for a sign-in; only after it does the screen fetch the
        // reading and fill the fields.
        AppHost.signIn(graph);
        GraphScreens.waitChanged(device, R.id.h_ass_bp_systolic_bp_et, "");
        assertEquals("138", text(device, R.id.h_ass_bp_systolic_bp_et));
        assertEquals("88", text(device, R.id.h_ass_bp_dystolic_bp_et));
        AppHost.clickAndWaitForServer(device.findViewById(R.id.health_assess_weigth_btn_next_container));

        View view = GraphScreens.waitForIdleScreen(graph, BpGraphFragment.class).getView();
        GraphScreens.waitChanged(view, R.id.text_bp_today_value, "0");
        assertEquals("138/88", text(view, R.id.text_bp_today_value));
        // Two stored readings: the seeded one and the cuff reading; the manual screen's path is
        // not used here.
        assertEquals(2, mMember.getJSONArray("readings").length());
    }

    @Test
    public void leavingWhileTheCuffIsReadShowsNothing() throws Exception {
        // A reading of an earlier day, which the screen answers with an error dialog.
        DeviceCloudServer.putBloodPressure(138, 88, daysAgo(2, 9));
        GraphAcitvity graph = openBpGraph();
        View device = openCuffScreen(graph);
        device.findViewById(R.id.fit_bit_image).performClick();
        AppHost.signIn(graph);
        // Runs until the sync's error dialog for the old reading appears.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.shownDialog() != null;
            }
        });
        assertTrue(AppHost.texts(AppHost.shownDialog()).contains(graph.getString(R.string.bp_sync_upadate_error)));
        AppHost.shownDialog().dismiss();

        // Signed in now, the next sync's fetch is held until the member has gone back from the screen.
        final List<Runnable> fetches = new ArrayList<Runnable>();
        // From here AsyncTasks are only queued in fetches, not run, so the test decides when the
        // fetch finishes.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable fetch) {
                fetches.add(fetch);
            }
        });
        device.findViewById(R.id.fit_bit_image).performClick();
        // Exactly one click, so exactly one queued fetch.
        assertEquals(1, fetches.size());
        graph.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // The cuff screen has been left before its fetch has run.
        assertFalse(GraphScreens.current(graph) instanceof GraphBPRecordDeviceHealthAssessment);

        // Runs the held fetch after the screen is gone; the check below asserts that no dialog is
        // shown for its result.
        fetches.get(0).run();
        shadowOf(getMainLooper()).idle();
        assertNull(AppHost.shownDialog());
    }

    private GraphAcitvity openBpGraph() throws Exception {
        // Logs in, opens My Health, then the blood pressure tile, which opens the graph activity.
        GraphAcitvity graph = GraphScreens.openGraph(GraphScreens.openMyHealth(mServer, GraphScreens.HTN_USER),
                R.id.feeddetails_layout_bloodpressure);
        View view = GraphScreens.waitForIdleScreen(graph, BpGraphFragment.class).getView();
        // The systolic average starts as "-"; waiting for a change means the graph's data has
        // arrived before any test clicks.
        GraphScreens.waitChanged(view, R.id.bp_sys_average_value, "-");
        return graph;
    }

    /** The member chose the iHealth cuff for readings earlier; one reading opens the cuff screen. */
    private View openCuffScreen(GraphAcitvity graph) throws Exception {
        GraphScreens.prefs().saveHealthDeviceType(2);
        GraphScreens.prefs().updateVitalRecordingDeviceSelected(1);
        answerTimingQuestion(graph, "once");
        return GraphScreens.waitForIdleScreen(graph, GraphBPRecordDeviceHealthAssessment.class).getView();
    }

    /**
     * The record button, then the question whether the doctor takes the reading (the vitals seed):
     * the answer that asks for {@code session} ("once" or "twice") readings.
     */
    private void answerTimingQuestion(GraphAcitvity graph, String session) throws Exception {
        AppHost.clickAndWaitForServer(graph.mRecordBtn);
        View question = GraphScreens.waitForIdleScreen(graph, GraphBPSittingWithDoctorQuestion.class).getView();
        // The first timing question stored on the server; the screen must show its text.
        JSONObject timing = mServer.state().list("vitals_bp_timing_questions").getJSONObject(0);
        assertEquals(timing.getString("value"), text(question, R.id.h_ass_intake_question));
        String answer = null;
        JSONArray answers = timing.getJSONArray("answers");
        // Keeps the value of the answer whose bp_session matches; with several matches the last
        // wins, and with none the answer stays null.
        for (int i = 0; i < answers.length(); i++) {
            if (session.equals(answers.getJSONObject(i).getString("bp_session"))) {
                answer = answers.getJSONObject(i).getString("value");
            }
        }
        // Chooses the answer by its text in the list; clicking Next then sends it and waits for
        // the server.
        AppHost.chooseAnswer(graph, (ListView) question.findViewById(R.id.h_ass_onbor_bp_ans_list), answer);
        AppHost.clickAndWaitForServer(question.findViewById(R.id.h_ass_next_tv));
    }

    /**
     * Fills both fields of whichever BP screen is passed, without clicking Next.
     */
    private static void enter(View screen, String systolic, String diastolic) {
        ((EditText) screen.findViewById(R.id.h_ass_bp_systolic_bp_et)).setText(systolic);
        ((EditText) screen.findViewById(R.id.h_ass_bp_dystolic_bp_et)).setText(diastolic);
    }
}
