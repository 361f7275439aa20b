package com.fenmevel.regence.graph;

import android.view.View;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.fragment.BpGraphFragment;
import com.fenmevel.regence.widget.graphView.CustomGraphPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

import static com.fenmevel.regence.graph.GraphScreens.daysAgo;
import static com.fenmevel.regence.graph.GraphScreens.historyTime;
import static com.fenmevel.regence.graph.GraphScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The blood-pressure graph (BpGraphFragment), its history and the BP goal. */
@RunWith(RobolectricTestRunner.class)
public class BpGraphTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void bloodPressureOfTheWeekWithHistoryAndGoal() throws Exception {
        // Halfway between midnight and now, so the reading lies in the past yet still falls on
        // today.
        long today = GraphScreens.earlierToday();
        JSONObject member = GraphScreens.member(mServer, GraphScreens.HTN_USER);
        // Day 2 holds two readings, at 9:00 (132/86) and 21:00 (150/95); days 3 and 1 hold none.
        member.put("readings", GraphScreens.list(GraphScreens.bloodPressure(140, 90, daysAgo(4, 9)),
                GraphScreens.bloodPressure(132, 86, daysAgo(2, 9)), GraphScreens.bloodPressure(150, 95, daysAgo(2, 21)),
                GraphScreens.bloodPressure(128, 82, today)));

        GraphAcitvity graph = GraphScreens.openGraph(GraphScreens.openMyHealth(mServer, GraphScreens.HTN_USER),
                R.id.feeddetails_layout_bloodpressure);
        View view = GraphScreens.waitForScreen(graph, BpGraphFragment.class).getView();
        // "-" is shown until the server's answer fills the averages.
        GraphScreens.waitChanged(view, R.id.bp_sys_average_value, "-");
        assertEquals(View.VISIBLE, graph.mRecordBtn.getVisibility());

        // Systolic and diastolic of each day's first reading, gaps joined.
        CustomGraphPager pager = (CustomGraphPager) view.findViewById(R.id.graph_pager_bp);
        // A 7-day page: days 6 and 5 have no data and plot 0. Day 3 is joined between 140 and 132
        // as 136, and day 1 between 132 and 128 as 130. Day 2 plots its first reading, 132, not
        // 150.
        assertArrayEquals(new double[]{0, 0, 140, 136, 132, 130, 128}, GraphScreens.plotted(pager, 0, 0), 0.01);
        assertArrayEquals(new double[]{0, 0, 90, 88, 86, 84, 82}, GraphScreens.plotted(pager, 0, 1), 0.01);
        assertEquals("128/82", text(view, R.id.text_bp_today_value));
        // The mean of the three days' first readings: (140+132+128)/3 = 133.3 and (90+86+82)/3 =
        // 86. The joined values are not counted, since they would give 133.2.
        assertEquals("133.3", text(view, R.id.bp_sys_average_value));
        assertEquals("86", text(view, R.id.bp_dia_average_value));
        // Oldest first reading minus today's: 140-128 = 12 and 90-82 = 8.
        assertEquals("12", text(view, R.id.bp_sys_change_value));
        assertEquals("8", text(view, R.id.bp_dia_change_value));
        // The member's goal.
        assertEquals("130", text(view, R.id.bp_goal_sys_edit_text));
        assertEquals("80", text(view, R.id.bp_goal_dia_edit_text));
        List<String> rows = new ArrayList<String>();
        for (HistoyRecords record : GraphScreens.historyRows(view.findViewById(R.id.list_graph_history))) {
            rows.add(GraphScreens.row(record));
        }
        // Newest first, each with its difference from the reading before it: 150-128 = 22 and
        // 95-82 = 13, then 18/9 and 8/4. The oldest row has nothing to compare and shows "-/-".
        assertEquals(Arrays.asList(historyTime(today) + " | 128/82 | 22/13",
                historyTime(daysAgo(2, 21)) + " | 150/95 | 18/9", historyTime(daysAgo(2, 9)) + " | 132/86 | 8/4",
                historyTime(daysAgo(4, 9)) + " | 140/90 | -/-"), rows);

        // A new goal: both fields go together, whichever one is submitted.
        ((EditText) view.findViewById(R.id.bp_goal_dia_edit_text)).setText("78");
        WeightGraphTest.setGoal((EditText) view.findViewById(R.id.bp_goal_sys_edit_text), "125");
        // The same member object the server holds, so it already carries the goal that was just
        // submitted.
        JSONObject goals = member.getJSONObject("goals");
        assertEquals("125/78", goals.getString("bp"));
        assertEquals("mmHg/mmHg", goals.getString("bp_unit"));
    }
}
