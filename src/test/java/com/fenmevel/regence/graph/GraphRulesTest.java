package com.fenmevel.regence.graph;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.fragment.BpGraphFragment;
import com.fenmevel.regence.ui.fragment.MedicationGraphFragment;
import com.fenmevel.regence.utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static com.fenmevel.regence.graph.GraphScreens.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the graphs rest on: the pages' date ranges, goal values, the history's percentages. */
@RunWith(RobolectricTestRunner.class)
public class GraphRulesTest {

    @Test
    public void pagesOfEachPeriodAreWholeDaysThatMeet() {
        // Each period in days that a page can cover.
        for (int days : new int[]{7, 30, 60, 90}) {
            // Taken before the call, so page 0's end, which is "now", must be at or after it.
            long before = System.currentTimeMillis();
            // Page 0 ends now and starts at midnight, days - 1 days ago: today is its last day.
            assertTrue(Utils.getEndDate(0, days).getTime() >= before);
            // For 7 days, page 0 starts at midnight six days ago and so spans seven calendar days
            // including today.
            assertEquals(daysAgo(days - 1, 0), Utils.getStartDate(0, days).getTime());
            for (int page = 1; page <= 3; page++) {
                // Each older page ends the second before the newer one starts.
                long end = Utils.getEndDate(page, days).getTime();
                // Pages meet with no gap or overlap, 1000 ms apart.
                assertEquals(Utils.getStartDate(page - 1, days).getTime() - 1000, end);
                // For 7 days, page 1 ends at 23:59:59 seven days ago and starts at midnight 13
                // days ago, which is again seven whole days. Page 2 ends 14 days ago at 23:59:59.
                assertEquals(daysAgo(page * days, 23) + 59 * 60 * 1000 + 59 * 1000, end);
                assertEquals(daysAgo((page + 1) * days - 1, 0), Utils.getStartDate(page, days).getTime());
            }
        }
    }

    @Test
    public void goalsAreWholeNumbersAndAreNotUpdatedOfflineOrRefused() throws Exception {
        StandInServer server = AppHost.reset();
        JSONObject member = GraphScreens.member(server, GraphScreens.HTN_USER);
        GraphAcitvity graph = GraphScreens.openGraph(GraphScreens.openMyHealth(server, GraphScreens.HTN_USER),
                R.id.feeddetails_layout_bloodpressure);
        View view = GraphScreens.waitForIdleScreen(graph, BpGraphFragment.class).getView();
        // Polls until the server's goal has filled the systolic field. view(graph) looks up the
        // current fragment again on each poll.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GraphScreens.text(view(graph), R.id.bp_goal_sys_edit_text).length() > 0;
            }
        });
        EditText systolic = (EditText) view.findViewById(R.id.bp_goal_sys_edit_text);
        EditText diastolic = (EditText) view.findViewById(R.id.bp_goal_dia_edit_text);

        // Decimals are cut off; an empty value goes as 0, and both go together.
        systolic.setText("128.9");
        diastolic.setText("");
        assertEquals("Goal updated successfully.", submit(diastolic));
        assertEquals("128/0", member.getJSONObject("goals").getString("bp"));

        // The server refuses (the session has ended): nothing changes.
        server.state().revokeAccessToken(QCStore.getStore().getAccessToken());
        systolic.setText("125");
        assertEquals("Goal not updated.", submit(systolic));
        assertEquals("128/0", member.getJSONObject("goals").getString("bp"));

        // Offline, nothing is sent.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the finally block can restore the network whatever the assertion does.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            ShadowToast.reset();
            // No wait before reading the toast: the offline message must already be there when
            // onEditorAction returns.
            systolic.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("Goal not updated.Network Error.", ShadowToast.getTextOfLatestToast());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void aDaysSharesOfTheHistoryAddUpToAHundred() throws Exception {
        StandInServer server = AppHost.reset();
        JSONObject member = GraphScreens.member(server, GraphScreens.CHF_USER);
        // Three doses a day: the seed's second medicine in the evening only.
        member.getJSONArray("medications").getJSONObject(1).put("slots", new JSONArray().put(2));
        String twoDaysAgo = day(2);
        String threeDaysAgo = day(3);
        // Two days ago: one taken, one missed, and one due dose not logged. Three days ago: two
        // taken and one missed.
        member.put("doses", new JSONArray().put(dose(1, twoDaysAgo, 0, "taken")).put(dose(2, twoDaysAgo, 2, "missed"))
                .put(dose(1, threeDaysAgo, 0, "taken")).put(dose(2, threeDaysAgo, 2, "taken"))
                .put(dose(3, threeDaysAgo, 3, "missed")));

        Activity medication = GraphScreens.openGraphFrom(
                GraphScreens.openMyHealth(server, GraphScreens.CHF_USER), R.id.feeddeatils_layout_medtraking);
        // The chart button sits in MedicationActivity's toolbar. The wait lets the medication
        // screen finish loading before the button is clicked.
        final View chart = ((MedicationActivity) medication).mToolbar.findViewById(R.id.medication_btn_show_chart);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart.isShown() && !AppHost.progressShowing();
            }
        });
        GraphAcitvity graph = (GraphAcitvity) GraphScreens.openGraphFrom(medication, R.id.medication_btn_show_chart);
        final View list = GraphScreens.waitForIdleScreen(graph, MedicationGraphFragment.class).getView()
                .findViewById(R.id.list_graph_history);
        // The history list fills only after the server answers.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GraphScreens.historyRows(list).size() > 0;
            }
        });
        List<String> rows = new ArrayList<String>();
        for (HistoyRecords record : GraphScreens.historyRows(list)) {
            rows.add(GraphScreens.row(record));
        }
        // Missed | not logged | taken: a third each gives the rounding's 1 to missed; two thirds
        // taken and a third missed, the 1 goes to missed too.
        assertTrue(rows.toString(), rows.contains(Utils.getMedHistoryDate(twoDaysAgo) + " | 34% | 33% | 33%"));
        // Whole percents: 33 + 0 + 66 = 99, and the missing 1 goes to missed, giving 34. Two days
        // ago: 33 + 33 + 33, so missed becomes 34.
        assertTrue(rows.toString(), rows.contains(Utils.getMedHistoryDate(threeDaysAgo) + " | 34% | 0% | 66%"));
    }

    private static View view(GraphAcitvity graph) {
        return GraphScreens.current(graph).getView();
    }

    /** Presses the keyboard's Done in the field and returns the toast that follows. */
    private static String submit(EditText field) throws Exception {
        // Cleared so that the wait below only sees a toast caused by this submit.
        ShadowToast.reset();
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    private static String day(int daysAgo) {
        // Any hour of that day formats to the same yyyy-MM-dd date, the format the dose records
        // use; noon is used.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(daysAgo(daysAgo, 12)));
    }

    private static JSONObject dose(int medicationId, String date, int slot, String status) throws Exception {
        return new JSONObject().put("medication_id", medicationId).put("date", date).put("slot", slot)
                .put("status", status).put("time", System.currentTimeMillis());
    }
}
