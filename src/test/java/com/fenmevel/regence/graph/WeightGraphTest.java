/*
 * Checks the weight and BMI graphs opened from the feed's weight section. Seeded readings are
 * turned into plotted days, summaries and history rows for the current week, the week before, and
 * a 30-day period. The same days are checked west and east of UTC, and a recreated activity must
 * keep a single back-stack entry. Weight and BMI goals typed into the graph are sent to the server
 * and come back when the graph is reopened. The expected numbers are worked by hand from the
 * readings each test seeds.
 */
package com.fenmevel.regence.graph;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.fragment.WeightGraphFragment;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.widget.graphView.CustomGraphPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.fenmevel.regence.graph.GraphScreens.daysAgo;
import static com.fenmevel.regence.graph.GraphScreens.historyTime;
import static com.fenmevel.regence.graph.GraphScreens.row;
import static com.fenmevel.regence.graph.GraphScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weight and BMI graphs (WeightGraphFragment) and their goals. */
@RunWith(RobolectricTestRunner.class)
public class WeightGraphTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void weightAndBmiOfTheWeekOlderWeeksAndLongerPeriods() throws Exception {
        long today = GraphScreens.earlierToday();
        // Six readings. Day -2 holds two of them, 184 at 9:00 and 188 at 20:00, and only the first
        // counts for that day's point.
        GraphScreens.member(mServer, GraphScreens.CHF_USER).put("readings", GraphScreens.list(
                GraphScreens.weight(190, daysAgo(10, 9)), GraphScreens.weight(186, daysAgo(5, 9)),
                GraphScreens.weight(185, daysAgo(3, 9)), GraphScreens.weight(184, daysAgo(2, 9)),
                GraphScreens.weight(188, daysAgo(2, 20)), GraphScreens.weight(182, today)));

        GraphAcitvity graph = GraphScreens.openGraph(GraphScreens.openMyHealth(mServer, GraphScreens.CHF_USER),
                R.id.feeddetails_layout_weight);
        WeightGraphFragment screen = GraphScreens.waitForScreen(graph, WeightGraphFragment.class);
        View view = screen.getView();
        // The average reads "-" until data is bound, so the test waits for it to change.
        GraphScreens.waitChanged(view, R.id.text_step_weigth_average_value, "-");
        assertEquals(View.VISIBLE, graph.mRecordBtn.getVisibility());

        // The last 7 days: the first weight of each day, the days between two readings on the line
        // joining them, the day before the first reading empty.
        CustomGraphPager weightPager = (CustomGraphPager) view.findViewById(R.id.graph_pager_weight);
        // Index 0 is day -6, which has no reading. Day -4 is halfway between 186 and 185, giving
        // 185.5. Day -1 is halfway between 184 and 182, giving 183.
        assertArrayEquals(new double[]{0, 186, 185.5, 185, 184, 183, 182}, GraphScreens.plotted(weightPager, 0, 0), 0.01);
        assertEquals("182", text(view, R.id.text_weight_today_value));
        // The average uses each day's first reading only, without the filled-in days: (186 + 185 +
        // 184 + 182) / 4 = 184.25, shown as 184.3.
        assertEquals("184.3", text(view, R.id.text_step_weigth_average_value));
        assertEquals("Change Since: " + Constants.HISTORY_SINCE_FORMAT.format(new Date(today)),
                text(view, R.id.text_weigth_change_label));
        // 186 − 182 = 4, from the week's first reading to today's.
        assertEquals("4", text(view, R.id.text_weigth_change_value));
        // BMI at 5'4": 703 * lbs / 64².
        CustomGraphPager bmiPager = (CustomGraphPager) view.findViewById(R.id.graph_pager_bmi);
        // Each day's BMI is rounded to one decimal before the gaps are filled, so day -4 is the
        // midpoint of 31.9 and 31.8, which is 31.85.
        assertArrayEquals(new double[]{0, 31.9, 31.85, 31.8, 31.6, 31.4, 31.2}, GraphScreens.plotted(bmiPager, 0, 0), 0.01);
        assertEquals("31.2", text(view, R.id.text_bmi_today_value));
        // (31.92 + 31.75 + 31.58 + 31.24) / 4 ≈ 31.62, shown as 31.6.
        assertEquals("31.6", text(view, R.id.text_bmi_average_value));
        // Every weight of the week, newest first, with the change from the weight before it.
        View list = view.findViewById(R.id.list_graph_history);
        // Every reading is listed, including the second one on day -2. Each change is taken
        // against the reading before it, even outside the week: 186 against day -10's 190 gives 4,
        // and 182 against 188 gives 6.
        assertEquals(Arrays.asList(
                historyTime(today) + " | 182 | 6", historyTime(daysAgo(2, 20)) + " | 188 | 4",
                historyTime(daysAgo(2, 9)) + " | 184 | 1", historyTime(daysAgo(3, 9)) + " | 185 | 1",
                historyTime(daysAgo(5, 9)) + " | 186 | 4"), rows(list));

        // Swiping to the week before shows that week's weight and its summary.
        weightPager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        // Day -10 is index 3 of days -13 to -7. The later days stay 0 although 186 follows on day
        // -5, so the joining line is drawn only between readings on the same page.
        assertArrayEquals(new double[]{0, 0, 0, 190, 0, 0, 0}, GraphScreens.plotted(weightPager, 1, 0), 0.01);
        assertEquals("190", text(view, R.id.text_step_weigth_average_value));
        // With a single reading there is no change, so the label is hidden and the row shows "-".
        assertEquals(View.INVISIBLE, view.findViewById(R.id.text_weigth_change_label).getVisibility());
        assertEquals(Arrays.asList(historyTime(daysAgo(10, 9)) + " | 190 | -"), rows(list));

        // 30 days: one page holds all of them.
        view.findViewById(R.id.graph_thirty_day_tv).performClick();
        GraphScreens.waitChanged(view, R.id.text_step_weigth_average_value, "-");
        // The 30-day average is (190 + 186 + 185 + 184 + 182) / 5 = 185.4, and the change is 190 −
        // 182 = 8.
        assertEquals("185.4", text(view, R.id.text_step_weigth_average_value));
        assertEquals("8", text(view, R.id.text_weigth_change_value));
        assertEquals(30, GraphScreens.plotted(weightPager, 0, 0).length);
        // All six readings, the 188 included.
        assertEquals(6, rows(list).size());

        // Rebuilt after a configuration change, the chart keeps its one screen.
        ActivityController<GraphAcitvity> rebuilt = Robolectric.buildActivity(GraphAcitvity.class, graph.getIntent()).setup().recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, rebuilt.get().getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void readingsStandOnTheirLocalDayWestAndEastOfUtc() throws Exception {
        try {
            for (String zone : new String[]{"America/Los_Angeles", "Asia/Tokyo"}) {
                // The zone is switched before the server reset, so the seeded times and the app's
                // day boundaries use the same zone.
                AppHost.inZone(TimeZone.getTimeZone(zone));
                mServer = AppHost.reset();
                GraphScreens.member(mServer, GraphScreens.CHF_USER).put("readings", GraphScreens.list(
                        GraphScreens.weight(186, daysAgo(2, 9)), GraphScreens.weight(182, GraphScreens.earlierToday())));
                View view = GraphScreens.waitForScreen(GraphScreens.openGraph(GraphScreens.openMyHealth(mServer,
                        GraphScreens.CHF_USER), R.id.feeddetails_layout_weight), WeightGraphFragment.class).getView();
                // 186 two days ago and 182 today land on indices 4 and 6, with day -1 filled
                // halfway at 184, in both zones.
                assertArrayEquals(zone, new double[]{0, 0, 0, 0, 186, 184, 182}, GraphScreens.plotted(
                        (CustomGraphPager) view.findViewById(R.id.graph_pager_weight), 0, 0), 0.01);
                // 31.55 is halfway between the rounded 31.9 and 31.2.
                assertArrayEquals(zone, new double[]{0, 0, 0, 0, 31.9, 31.55, 31.2}, GraphScreens.plotted(
                        (CustomGraphPager) view.findViewById(R.id.graph_pager_bmi), 0, 0), 0.01);
            }
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests in a foreign
            // zone.
            AppHost.restoreZone();
        }
    }

    @Test
    public void weightAndBmiGoalsAreSavedAndShownAgain() throws Exception {
        GraphScreens.member(mServer, GraphScreens.CHF_USER).put("readings", GraphScreens.list(
                GraphScreens.weight(182, GraphScreens.earlierToday())));
        Activity feed = GraphScreens.openMyHealth(mServer, GraphScreens.CHF_USER);
        GraphAcitvity graph = GraphScreens.openGraph(feed, R.id.feeddetails_layout_weight);
        View view = GraphScreens.waitForScreen(graph, WeightGraphFragment.class).getView();
        GraphScreens.waitChanged(view, R.id.text_step_weigth_average_value, "-");
        // No goal yet: the server's 0.
        assertEquals("0", text(view, R.id.weight_goal_edit_text));

        setGoal((EditText) view.findViewById(R.id.weight_goal_edit_text), "175");
        setGoal((EditText) view.findViewById(R.id.bmi_goal_edit_text), "24.6");
        // The goals are read from the server's member JSON, so these checks prove that the save
        // reached the server.
        JSONObject goals = GraphScreens.member(mServer, GraphScreens.CHF_USER).getJSONObject("goals");
        assertEquals("175", goals.getString("weight"));
        // The unit is stored next to the weight goal as "lbs".
        assertEquals("lbs", goals.getString("weight_unit"));
        // Whole numbers only: the decimals are cut off.
        assertEquals("24", goals.getString("bmi"));

        // Back on the graph later, the goals come from the server.
        graph.findViewById(R.id.tool_bar_back).performClick();
        shadowOf(getMainLooper()).idle();
        // The back button finishes the activity. Reopening from the same feed then builds a new
        // screen, which can only get the goals from the server.
        assertTrue(graph.isFinishing());
        GraphAcitvity again = GraphScreens.openGraph(feed, R.id.feeddetails_layout_weight);
        View reopened = GraphScreens.waitForScreen(again, WeightGraphFragment.class).getView();
        GraphScreens.waitChanged(reopened, R.id.text_step_weigth_average_value, "-");
        assertEquals("175", text(reopened, R.id.weight_goal_edit_text));
        assertEquals("24", text(reopened, R.id.bmi_goal_edit_text));
    }

    /** Types the goal and presses the keyboard's Done; waits for the answer's toast. */
    static void setGoal(EditText field, String goal) throws Exception {
        // Clearing earlier toasts keeps a toast from a previous goal from ending the wait early.
        ShadowToast.reset();
        field.setText(goal);
        // The Done action is what sends the goal; setting the text alone saves nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Goal updated successfully.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Same string form as in the symptom test: "time | weight | change" per row.
     */
    private static List<String> rows(View list) {
        List<String> rows = new java.util.ArrayList<String>();
        for (HistoyRecords record : GraphScreens.historyRows(list)) {
            rows.add(row(record));
        }
        return rows;
    }
}
