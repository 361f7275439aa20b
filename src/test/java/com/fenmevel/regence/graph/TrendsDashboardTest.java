/*
 * Checks the trends dashboard opened from the feed's graph button, for a heart-failure member and
 * a high-blood-pressure member. The server is seeded with readings, symptoms and goals, and the
 * test waits for the dashboard fragment to be shown. It compares today's values, averages and
 * goals with numbers worked from the seed, then opens the history dialogs by tapping graphs. For
 * heart failure it also returns to the feed. The helpers find the fragment in the home content
 * frame and wait until it is on screen.
 */
package com.fenmevel.regence.graph;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.ui.fragment.FeedDetailsFragment;
import com.fenmevel.regence.ui.fragment.GraphDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.fenmevel.regence.graph.GraphScreens.daysAgo;
import static com.fenmevel.regence.graph.GraphScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trends dashboard (GraphDetailFragment in HomeActivity) with all the member's graphs. */
@RunWith(RobolectricTestRunner.class)
public class TrendsDashboardTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps one member's seeded readings out of the other test.
        mServer = AppHost.reset();
    }

    @Test
    public void heartFailureDashboardShowsTodaysValuesAndEachHistory() throws Exception {
        long today = GraphScreens.earlierToday();
        JSONObject member = GraphScreens.member(mServer, GraphScreens.CHF_USER);
        // Two weights: 184 four days ago and 182 today. One symptom record with id 4 yesterday,
        // and a weight goal stored as the string "175".
        member.put("readings", GraphScreens.list(GraphScreens.weight(184, daysAgo(4, 9)),
                GraphScreens.weight(182, today)));
        member.put("symptom_records", new JSONArray().put(new JSONObject().put("time", daysAgo(1, 9))
                .put("symptom_ids", new JSONArray().put(4)).put("none", false)));
        member.put("goals", new JSONObject().put("weight", "175"));

        Activity home = GraphScreens.openMyHealth(mServer, GraphScreens.CHF_USER);
        home.findViewById(R.id.feeddetails_img_graph).performClick();
        final View view = waitForDashboard(home);
        // The value reads "0" until the server's data is bound; waiting for a change keeps the
        // checks off the placeholder.
        GraphScreens.waitChanged(view, R.id.text_weight_today_value, "0");

        // Weight and BMI (no blood pressure for heart failure), symptoms and medicines.
        assertEquals(View.GONE, view.findViewById(R.id.bp_graph).getVisibility());
        assertEquals("182", text(view, R.id.text_weight_today_value));
        // The average is (184 + 182) / 2 = 183 and the change is 184 − 182 = 2, from the older
        // reading to today's.
        assertEquals("183", text(view, R.id.text_step_weigth_average_value));
        assertEquals("2", text(view, R.id.text_weigth_change_value));
        assertEquals("175", text(view, R.id.weight_goal_edit_text));
        // BMI is bound apart from the weight, so it gets its own wait off "0".
        GraphScreens.waitChanged(view, R.id.text_bmi_today_value, "0");
        // 703 × 182 / 64² ≈ 31.24, shown to one decimal.
        assertEquals("31.2", text(view, R.id.text_bmi_today_value));
        assertEquals(View.VISIBLE, view.findViewById(R.id.graph_pager_symptom).getVisibility());

        // A tap on the weight graph: its history in a dialog.
        view.findViewById(R.id.graph_pager_weight).performClick();
        Dialog history = AppHost.shownDialog();
        assertEquals("Morning Weight (lbs.)", text(history.getWindow().getDecorView(), R.id.graph_history_tag));
        List<HistoyRecords> rows = GraphScreens.historyRows(history.findViewById(R.id.list_graph_history));
        assertEquals(2, rows.size());
        // Newest first: today's 182 heads the two rows.
        assertEquals("182", rows.get(0).column2);
        // The back button closes this dialog, so the next tap opens a new history dialog that
        // AppHost.shownDialog returns.
        history.findViewById(R.id.tool_bar_back).performClick();

        // A tap on the symptom graph: their history.
        tap(view.findViewById(R.id.graph_pager_symptom));
        history = AppHost.shownDialog();
        assertEquals("Symptoms", text(history.getWindow().getDecorView(), R.id.graph_history_tag));
        final ListView symptoms = (ListView) history.findViewById(R.id.list_graph_history);
        // The symptom rows load after the dialog opens, so the test waits for the one seeded
        // record.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GraphScreens.historyRows(symptoms).size() == 1;
            }
        });
        // The seeded id 4 is listed under this name.
        assertEquals("Short of breath with activity", GraphScreens.historyRows(symptoms).get(0).column2);
        history.dismiss();

        // The footer's home button goes back to the feed.
        view.findViewById(R.id.feeddetails_img_home).performClick();
        // Idling the main looper runs the pending fragment transaction, so the next line sees the
        // new screen.
        shadowOf(getMainLooper()).idle();
        assertTrue(currentScreen(home) instanceof FeedDetailsFragment);
    }

    @Test
    public void highBloodPressureDashboardShowsTodaysReadingAndItsHistory() throws Exception {
        JSONObject member = GraphScreens.member(mServer, GraphScreens.HTN_USER);
        // Two readings: 140/90 three days ago and 132/84 today.
        member.put("readings", GraphScreens.list(GraphScreens.bloodPressure(140, 90, daysAgo(3, 9)),
                GraphScreens.bloodPressure(132, 84, GraphScreens.earlierToday())));

        Activity home = GraphScreens.openMyHealth(mServer, GraphScreens.HTN_USER);
        home.findViewById(R.id.feeddetails_img_graph).performClick();
        View view = waitForDashboard(home);
        GraphScreens.waitChanged(view, R.id.text_bp_today_value, "0");

        assertEquals(View.GONE, view.findViewById(R.id.weight_graph).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.bmi_graph).getVisibility());
        assertEquals("132/84", text(view, R.id.text_bp_today_value));
        assertEquals("136", text(view, R.id.bp_sys_average_value));
        // Averages: (140 + 132) / 2 = 136 and (90 + 84) / 2 = 87.
        assertEquals("87", text(view, R.id.bp_dia_average_value));
        // The member's goal (the vitals seed).
        assertEquals("130", text(view, R.id.bp_goal_sys_edit_text));
        assertEquals("80", text(view, R.id.bp_goal_dia_edit_text));

        // A tap on today's bar: the blood-pressure history.
        view.findViewById(R.id.graph_bp_sec).performClick();
        Dialog history = AppHost.shownDialog();
        assertEquals("Blood Pressure", text(history.getWindow().getDecorView(), R.id.graph_history_tag));
        List<HistoyRecords> rows = GraphScreens.historyRows(history.findViewById(R.id.list_graph_history));
        assertEquals(2, rows.size());
        // The newest row's second column is the change from the reading before it: 140 − 132 = 8
        // and 90 − 84 = 6.
        assertEquals("132/84 | 8/6", rows.get(0).column2 + " | " + rows.get(0).column3);
    }

    /** A finger down and up on the view, then the time a single tap takes to be confirmed. */
    private static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The up event shares the down time and comes 50 ms after it.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // Idling 500 ms of main-looper time runs the messages delayed until after the tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Fragment currentScreen(Activity home) {
        // The current screen is whichever fragment sits in home_content_frame.
        return home.getFragmentManager().findFragmentById(R.id.home_content_frame);
    }

    private static View waitForDashboard(final Activity home) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment screen = currentScreen(home);
                // The type alone can match before layout; requiring a shown view means the
                // dashboard is really on screen.
                return screen instanceof GraphDetailFragment && screen.getView() != null && screen.getView().isShown();
            }
        });
        // Checked again after the wait, so a wrong screen fails here with a plain assertion.
        assertTrue(currentScreen(home) instanceof GraphDetailFragment);
        return currentScreen(home).getView();
    }
}
