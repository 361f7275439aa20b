package com.fenmevel.regence.graph;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.fragment.HealthAssessmentSysmptomRecord;
import com.fenmevel.regence.ui.fragment.SymptomsGraphFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static com.fenmevel.regence.graph.GraphScreens.daysAgo;
import static com.fenmevel.regence.graph.GraphScreens.historyTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The symptom graph (SymptomsGraphFragment) and its history; symptoms recorded from it. */
@RunWith(RobolectricTestRunner.class)
public class SymptomGraphTest {

    private StandInServer mServer;
    private JSONObject mMember;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
        // The member JSON is the server's own copy, so records put on it here are what the app
        // later loads, and the test can read back what the app saved.
        mMember = GraphScreens.member(mServer, GraphScreens.CHF_USER);
    }

    @Test
    public void symptomsOfTheWeekAndANewRecord() throws Exception {
        long today = GraphScreens.earlierToday();
        // Seeds three records: day -3 with ids 1 and 4, day -2 answered with no symptoms, and
        // today with id 2. Each id gets its own row and the "none" record gets none, so three rows
        // are expected.
        mMember.put("symptom_records", GraphScreens.list(symptoms(daysAgo(3, 9), 1, 4), symptoms(daysAgo(2, 9)),
                symptoms(today, 2)));

        // The feed asks for today's symptoms: "No" records none and opens the symptom graph.
        GraphAcitvity graph = GraphScreens.openGraph(GraphScreens.openMyHealth(mServer, GraphScreens.CHF_USER),
                R.id.navigation_tittle_value_no);
        View view = GraphScreens.waitForIdleScreen(graph, SymptomsGraphFragment.class).getView();
        final View list = view.findViewById(R.id.list_graph_history);
        // Rows arrive only after the server answers; waiting for exactly 3 keeps the assertion off
        // a half-filled list.
        waitForRows(list, 3);
        // Each symptom with its severity, newest first; the "no symptoms" answers have no row.
        assertEquals(Arrays.asList(historyTime(today) + " | Mild swelling of feet or ankles | Low",
                historyTime(daysAgo(3, 9)) + " | Feeling tired | Low",
                historyTime(daysAgo(3, 9)) + " | Short of breath with activity | Moderate"), rows(list));

        // Record: "Short of breath at rest" (high) asks to call the doctor.
        AppHost.clickAndWaitForServer(graph.mRecordBtn);
        View record = GraphScreens.waitForIdleScreen(graph, HealthAssessmentSysmptomRecord.class).getView();
        ListView high = (ListView) record.findViewById(R.id.symptom_medicine_list_high);
        // Robolectric does not lay out list rows by itself; populateItems does, so that
        // getChildAt(0) returns a real row view.
        shadowOf(high).populateItems();
        assertEquals("Short of breath at rest",
                ((TextView) high.getChildAt(0).findViewById(R.id.h_ass_intake_ans1_tv)).getText().toString());
        high.getChildAt(0).findViewById(R.id.h_ass_intake_ans_chk).performClick();
        // the checked row reused for the next symptom, as a scrolled list does, shows that symptom unchecked
        View reused = high.getAdapter().getView(1, high.getChildAt(0), high);
        assertFalse(((CheckBox) reused.findViewById(R.id.h_ass_intake_ans_chk)).isChecked());
        // Binding position 0 back into the same view returns the row to the first symptom before
        // Next, which then records the checked symptom.
        high.getAdapter().getView(0, reused, high);
        AppHost.clickAndWaitForServer(record.findViewById(R.id.h_ass_next_tv));
        Dialog careTeam = AppHost.shownDialog();
        // The care-team dialog fills the profile name from the server; waiting until it is no
        // longer empty means the dialog has loaded before "later" is pressed.
        GraphScreens.waitChanged(careTeam.getWindow().getDecorView(), R.id.getprofile_tv_name, "");
        careTeam.findViewById(R.id.h_ass_caregiver_profile_later).performClick();

        // Back on the graph, the new symptom is counted and listed first.
        view = GraphScreens.waitForIdleScreen(graph, SymptomsGraphFragment.class).getView();
        waitForRows(view.findViewById(R.id.list_graph_history), 4);
        HistoyRecords newest = GraphScreens.historyRows(view.findViewById(R.id.list_graph_history)).get(0);
        assertEquals("Short of breath at rest | High", newest.column2 + " | " + newest.column3);
        JSONArray records = mMember.getJSONArray("symptom_records");
        // Five stored records: the three seeded, the "No" answer given on the feed, and the one
        // just recorded.
        assertEquals(5, records.length());
        // The new record is appended last, and the symptom checked at the top of the high list is
        // stored as id 7.
        assertEquals(7, records.getJSONObject(records.length() - 1).getJSONArray("symptom_ids").getInt(0));
    }

    /**
     * With no ids, the record is marked "none", the no-symptoms answer that the history lists no
     * row for.
     */
    private static JSONObject symptoms(long time, int... ids) throws Exception {
        JSONArray symptomIds = new JSONArray();
        for (int id : ids) {
            symptomIds.put(id);
        }
        return new JSONObject().put("time", time).put("symptom_ids", symptomIds).put("none", ids.length == 0);
    }

    /**
     * Polls until the history holds exactly count rows; any other count, fewer or more, keeps it
     * waiting.
     */
    private static void waitForRows(final View list, final int count) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GraphScreens.historyRows(list).size() == count;
            }
        });
    }

    /**
     * Turns each row into one string with GraphScreens.row, so a whole list compares against "time
     * | symptom | severity" lines.
     */
    private static List<String> rows(View list) {
        List<String> rows = new ArrayList<String>();
        for (HistoyRecords record : GraphScreens.historyRows(list)) {
            rows.add(GraphScreens.row(record));
        }
        return rows;
    }
}
