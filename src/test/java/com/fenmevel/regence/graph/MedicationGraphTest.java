package com.fenmevel.regence.graph;

import android.app.Activity;
import android.view.View;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.fragment.MedicationGraphFragment;
import com.fenmevel.regence.utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static com.fenmevel.regence.graph.GraphScreens.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The medication adherence graph (MedicationGraphFragment) and its history. */
@RunWith(RobolectricTestRunner.class)
public class MedicationGraphTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void dosesOfTheWeekTakenMissedAndNotLogged() throws Exception {
        // The seed's medicines are due at 4 doses a day (the medication seed part). Two days ago: two
        // taken, one missed, one not logged; three days ago all taken.
        String twoDaysAgo = day(2);
        String threeDaysAgo = day(3);
        // Two days ago, of 4 due doses: 2 taken (50%), 1 missed (25%), 1 not logged (25%). Three
        // days ago all 4 are taken (100%).
        GraphScreens.member(mServer, GraphScreens.CHF_USER).put("doses", new JSONArray()
                .put(dose(1, twoDaysAgo, 0, "taken")).put(dose(2, twoDaysAgo, 0, "taken"))
                .put(dose(2, twoDaysAgo, 2, "missed")).put(dose(1, threeDaysAgo, 0, "taken"))
                .put(dose(2, threeDaysAgo, 0, "taken")).put(dose(2, threeDaysAgo, 2, "taken"))
                .put(dose(3, threeDaysAgo, 3, "taken")));

        // My Health, the medication tile, then the chart button of the medication history.
        Activity medication = GraphScreens.openGraphFrom(
                GraphScreens.openMyHealth(mServer, GraphScreens.CHF_USER), R.id.feeddeatils_layout_medtraking);
        // Checked before the cast below.
        assertTrue(medication instanceof MedicationActivity);
        // Clicking before the loading ends is avoided: the wait requires the button to be shown
        // and the progress dialog to be gone.
        final View chart = ((MedicationActivity) medication).mToolbar.findViewById(R.id.medication_btn_show_chart);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart.isShown() && !AppHost.progressShowing();
            }
        });
        GraphAcitvity graph = (GraphAcitvity) GraphScreens.openGraphFrom(medication, R.id.medication_btn_show_chart);

        View view = GraphScreens.waitForIdleScreen(graph, MedicationGraphFragment.class).getView();
        // The medication graph hides the record button, unlike the BP graph.
        assertEquals(View.INVISIBLE, graph.mRecordBtn.getVisibility());
        final View list = view.findViewById(R.id.list_graph_history);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows appear only once the server's doses have been loaded.
                return GraphScreens.historyRows(list).size() > 0;
            }
        });
        // One row a day, newest first: missed, not logged, taken.
        List<String> rows = new ArrayList<String>();
        for (HistoyRecords record : GraphScreens.historyRows(list)) {
            rows.add(GraphScreens.row(record));
        }
        // The first row is today's: its date column is the text before the first " |".
        assertEquals(Utils.getMedHistoryDate(day(0)), rows.get(0).substring(0, rows.get(0).indexOf(" |")));
        assertTrue(rows.toString(), rows.contains(Utils.getMedHistoryDate(twoDaysAgo) + " | 25% | 25% | 50%"));
        assertTrue(rows.toString(), rows.contains(Utils.getMedHistoryDate(threeDaysAgo) + " | 0% | 0% | 100%"));
        // Day 4 has no doses at all, so everything due is "not logged".
        assertTrue(rows.toString(), rows.contains(Utils.getMedHistoryDate(day(4)) + " | 0% | 100% | 0%"));
        // The pages of 7 days start after the current slot 7 days ago: a day more when doses are
        // due after it.
        int slot = Utils.getSlot(Calendar.getInstance());
        // For example, at slot 3 the page holds today plus six days, giving 7 rows; at slot 1 it
        // reaches one day further back, giving 8.
        assertEquals(slot < 3 ? 8 : 7, rows.size());
        View page = view.findViewById(R.id.circular_graph);
        // The circular graph page is shown alongside the history.
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    private static String day(int daysAgo) {
        // Noon only picks a time within the day; every hour formats to the same date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(daysAgo(daysAgo, 12)));
    }

    private static JSONObject dose(int medicationId, String date, int slot, String status) throws Exception {
        // Same shape as the server's dose records; every dose is timestamped now.
        return new JSONObject().put("medication_id", medicationId).put("date", date).put("slot", slot)
                .put("status", status).put("time", System.currentTimeMillis());
    }
}
