package com.fenmevel.regence.graph;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HistoyRecords;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.adapter.GraphPagerAdapter;
import com.fenmevel.regence.ui.fragment.CustomGraphFragment;
import com.fenmevel.regence.widget.graphView.Coordinates;
import com.fenmevel.regence.widget.graphView.CustomGraphPager;
import com.fenmevel.regence.widget.graphView.GraphData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Steps the graph tests share: from the app's start to the graph screens, and their data. */
final class GraphScreens {

    /** The seed's heart-failure (CHF) member, who records weight. */
    static final String CHF_USER = "1001";
    /** The seed's hypertension (HTN) member (the vitals seed part), who records blood pressure. */
    static final String HTN_USER = "1004";

    /**
     * Holds static helpers only and is never instantiated.
     */
    private GraphScreens() {
    }

    static AppPrefs prefs() {
        // These are the preferences of the test application, the same store the activities read.
        return AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
    }

    /** Logs the member in and opens My Health (HomeActivity) once its feed has loaded. */
    static Activity openMyHealth(StandInServer server, String userId) throws Exception {
        JSONObject member = member(server, userId);
        // The seed member's email and password are read from the server state, so logging in
        // follows the seed.
        Activity home = AppHost.logIn(member.getString("email"), member.getString("watchword"));
        home.findViewById(R.id.my_health_assessment_img).performClick();
        final Activity feed = AppHost.next(home);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View root = feed.findViewById(R.id.feeddetails_root_layout);
                // The root can be null before the feed fragment has been inflated.
                return root != null && root.isShown();
            }
        });
        return feed;
    }

    /** Taps a tile of the feed (a view id of FeedDetailsFragment) and builds the graph screen it starts. */
    static GraphAcitvity openGraph(Activity feed, int tileId) throws Exception {
        // The cast fails if the tile starts any activity other than GraphAcitvity.
        return (GraphAcitvity) openGraphFrom(feed, tileId);
    }

    /** Clicks the view and builds the activity that it starts. */
    static Activity openGraphFrom(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return AppHost.next(from);
    }

    /** The screen shown in GraphAcitvity's container. */
    static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Waits until the screen in the container is of that class and shown. */
    static <T extends Fragment> T waitForScreen(final Activity activity, final Class<T> type) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = current(activity);
                // isInstance is false for null, so an empty container keeps the wait going.
                return type.isInstance(fragment) && fragment.getView() != null && fragment.getView().isShown();
            }
        });
        return type.cast(current(activity));
    }

    /**
     * Waits until the screen in the container is of that class, shown, laid out, and no server
     * call of it is in flight (its progress dialog is gone).
     */
    static <T extends Fragment> T waitForIdleScreen(final Activity activity, final Class<T> type) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Laying out before each check keeps isShown current with the view tree.
                AppHost.layout(activity);
                Fragment fragment = current(activity);
                return type.isInstance(fragment) && fragment.getView() != null && fragment.getView().isShown()
                        && !AppHost.progressShowing();
            }
        });
        return type.cast(current(activity));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the text view no longer shows {@code text} (the answer has filled it). */
    static void waitChanged(final View root, final int id, final String text) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An answer equal to the placeholder is never seen as filled in.
                return !text.equals(text(root, id));
            }
        });
    }

    /** The rows of a history list (column texts), newest first as listed. */
    static List<HistoyRecords> historyRows(View list) {
        ListAdapter adapter = ((ListView) list).getAdapter();
        // A list with header or footer views wraps its adapter; unwrapping it keeps headers and
        // footers out of the rows.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<HistoyRecords> rows = new ArrayList<HistoyRecords>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Null items are skipped, so the size counts real rows only.
            if (adapter.getItem(i) != null) {
                rows.add((HistoyRecords) adapter.getItem(i));
            }
        }
        return rows;
    }

    static String row(HistoyRecords record) {
        // Only rows with a fourth column, as in the medication history, get a fourth part.
        return record.column1 + " | " + record.column2 + " | " + record.column3
                + (record.column4 == null ? "" : " | " + record.column4);
    }

    /** Waits until the pager's page has drawn its graph and returns the y values of its series. */
    static double[] plotted(final CustomGraphPager pager, final int page, int series) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CustomGraphFragment fragment = (CustomGraphFragment) ((GraphPagerAdapter) pager.getAdapter()).getFragment(page);
                // The page's fragment is created lazily by the pager and is null until then;
                // hasData holds the wait until its series are filled.
                return fragment != null && fragment.getGraph() != null && fragment.getGraph().hasData();
            }
        });
        CustomGraphFragment fragment = (CustomGraphFragment) ((GraphPagerAdapter) pager.getAdapter()).getFragment(page);
        // The series index follows the order the graph added its series; on the BP graph 0 is
        // systolic and 1 is diastolic.
        GraphData data = fragment.getGraph().getGraphData().get(series);
        List<Double> values = new ArrayList<Double>();
        for (Iterator<Coordinates> it = data.getValues(); it.hasNext(); ) {
            values.add(it.next().getY());
        }
        double[] result = new double[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /** {@code days} days before today at that hour (local time). */
    static long daysAgo(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        // The day is moved first and the time of day set afterwards, so month and year boundaries
        // roll over correctly.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** A time of today that has passed: halfway between midnight and now. */
    static long earlierToday() {
        long midnight = daysAgo(0, 0);
        // At 10:00, for example, this gives 05:00; it is never later than now and never before
        // midnight.
        return midnight + (System.currentTimeMillis() - midnight) / 2;
    }

    /** As the history lists show a time. */
    static String historyTime(long time) {
        // This uses the default locale and a 12-hour clock, which must match the format the
        // history lists display.
        return new SimpleDateFormat("MMM dd yyyy hh:mma").format(new Date(time));
    }

    static JSONObject member(StandInServer server, String userId) {
        return server.state().memberByUserId(userId);
    }

    static JSONObject weight(double lbs, long time) throws JSONException {
        return new JSONObject().put("type", "weight").put("weight", lbs).put("time", time).put("source", "manual");
    }

    static JSONObject bloodPressure(int systolic, int diastolic, long time) throws JSONException {
        return new JSONObject().put("type", "bp").put("systolic", systolic).put("diastolic", diastolic)
                .put("time", time).put("source", "manual");
    }

    static JSONArray list(JSONObject... items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }
}
