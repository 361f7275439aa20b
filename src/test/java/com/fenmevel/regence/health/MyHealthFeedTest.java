/*
 * Each test seeds records onto the seed member in the server's state, opens HomeActivity the way
 * the home screen does, and waits for the feed fragment tagged "getFeedDetails" and then its
 * content root to be shown. It then checks the visible texts, each section's status image and the
 * activities that taps start. The tests that record an answer poll the member under the state's
 * lock until the app's write has landed, then pause and resume the controller so the feed loads
 * again and shows it. The time-zone test changes the JVM default zone and puts it back in a
 * finally block.
 */
package com.fenmevel.regence.health;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.fragment.HealthAssessmentSysmptomRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static com.fenmevel.regence.health.HealthScreens.HOUR;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My Health (FeedDetailsFragment in HomeActivity): the feed computed from what the member recorded. */
@RunWith(RobolectricTestRunner.class)
public class MyHealthFeedTest {

    /**
     * Server from AppHost.reset for the current test; reads of the member taken from its state are
     * done inside synchronized blocks on that state object.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // A fresh reset before every test, so records put on the member by one test are gone in
        // the next.
        mServer = AppHost.reset();
    }

    @Test
    public void feedShowsTheLatestRecordsAndOpensEachSection() throws Exception {
        // One instant for every seeded time, so the offsets stay exact against each other: the two
        // weights at 60 and 50 hours back are 10 hours apart.
        long now = System.currentTimeMillis();
        // The tests put fields straight on this object and later read the app's writes back from
        // it, so it must be the member in the server's state and not a copy.
        JSONObject member = HealthScreens.member(mServer);
        // 3.5 lbs up within a day: the heart-failure warning sign, red.
        member.put("readings", HealthScreens.list(HealthScreens.weight(180, now - 60 * HOUR),
                HealthScreens.weight(183.5, now - 50 * HOUR)));
        member.put("symptom_records", HealthScreens.list(HealthScreens.symptomRecord(now - 30 * HOUR, 1, 4)));
        JSONArray doses = new JSONArray();
        // Days 1 to 5 give one slot-0 dose per day from yesterday back to five days ago, the date
        // formatted in the default zone; only day 2 is "missed", and each time sits 3 hours before
        // that day's mark, e.g. day 1 at 27 hours back.
        for (int day = 1; day <= 5; day++) {
            doses.put(new JSONObject().put("medication_id", 1).put("slot", 0)
                    .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now - day * 24 * HOUR)))
                    .put("status", day == 2 ? "missed" : "taken").put("time", now - (day * 24 + 3) * HOUR));
        }
        member.put("doses", doses);

        // The controller comes from the intent the home screen started, so HomeActivity gets the
        // same extras as in the app.
        ActivityController<HomeActivity> controller = HealthScreens.openMyHealth();
        HomeActivity home = controller.get();
        // The fragment's view can be shown before the answer is in, which is why the content root
        // is waited for next.
        View feed = HealthScreens.waitForFragment(home, "getFeedDetails").getView();
        HealthScreens.waitShown(feed.findViewById(R.id.feeddetails_root_layout));

        // The texts are taken once; each assertShown needs its strings next to each other and in
        // this order within this list.
        List<String> texts = AppHost.visibleTexts(home);
        // Symptoms (the latest answer, moderate, yesterday) ask again, in yellow.
        HealthScreens.assertShown(texts, "Symptoms", "Yesterday", "Yes", "No");
        // Each section is found first because feed_img_capsule and the Yes/No ids repeat in every
        // section's row.
        View symptom = feed.findViewById(R.id.feeddetails_layout_symptom);
        assertEquals(R.mipmap.d_yellow_button, HealthScreens.imageOf(symptom.findViewById(R.id.feed_img_capsule)));
        // Weight 183.5 lbs two days ago, BMI 31.5 at 5'4", red.
        HealthScreens.assertShown(texts, "Weight", "2 days ago", "183.5", "lbs", "  /  31", "(kg/m2)");
        View weight = feed.findViewById(R.id.feeddetails_layout_weight);
        assertEquals(R.mipmap.btn_red, HealthScreens.imageOf(weight.findViewById(R.id.feed_img_capsule)));
        // Four of the week's five doses taken, the last yesterday: 80 %, green.
        HealthScreens.assertShown(texts, "Medication Tracking", "Yesterday", "80", "%");
        View medication = feed.findViewById(R.id.feeddeatils_layout_medtraking);
        assertEquals(R.mipmap.btn_green, HealthScreens.imageOf(medication.findViewById(R.id.feed_img_capsule)));

        // Each tap starts one activity, and assertGraph takes the next started one, so every tap
        // must be checked before the next tap.
        weight.performClick();
        assertGraph(home, R.id.feeddetails_layout_weight);
        // Yes on the symptom row opens the graph with the Yes button's own id as graphType, not
        // the row's.
        symptom.findViewById(R.id.navigation_tittle_value_yes).performClick();
        assertGraph(home, R.id.navigation_tittle_value_yes);
        medication.performClick();
        // The medication row starts MedicationActivity instead of the graph.
        assertEquals(MedicationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSymptomsTodayIsRecordedAndShown() throws Exception {
        final JSONObject member = HealthScreens.member(mServer);
        // One earlier record with only id 4, 30 hours back, so today has no answer yet and the row
        // asks.
        member.put("symptom_records", HealthScreens.list(
                HealthScreens.symptomRecord(System.currentTimeMillis() - 30 * HOUR, 4)));
        ActivityController<HomeActivity> controller = HealthScreens.openMyHealth();
        HomeActivity home = controller.get();
        final View feed = HealthScreens.waitForFragment(home, "getFeedDetails").getView();
        HealthScreens.waitShown(feed.findViewById(R.id.feeddetails_root_layout));
        View symptom = feed.findViewById(R.id.feeddetails_layout_symptom);

        // No turns the capsule green right away, before the server has the record, and also starts
        // the symptom graph with the row's id as graphType.
        symptom.findViewById(R.id.navigation_tittle_value_no).performClick();
        assertEquals(R.mipmap.d_green_button, HealthScreens.imageOf(symptom.findViewById(R.id.feed_img_capsule)));
        assertGraph(home, R.id.feeddetails_layout_symptom);
        // A second record (index 1, after the seeded one) with "none" true means the answer
        // reached the server; the app's request finishes on its own time, hence the polling.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (mServer.state()) {
                    JSONArray records = member.optJSONArray("symptom_records");
                    return records.length() == 2 && records.optJSONObject(1).optBoolean("none");
                }
            }
        });

        // Back from the symptom graph the feed is asked again and shows today's answer.
        controller.pause().resume();
        // The time text turns to "Just now" only after the reload's answer is drawn, so the wait
        // must come before the image and text checks.
        final TextView time = (TextView) symptom.findViewById(R.id.feed_deatils_tv_time);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Just now".equals(time.getText().toString());
            }
        });
        assertEquals(R.mipmap.d_green_button, HealthScreens.imageOf(symptom.findViewById(R.id.feed_img_capsule)));
        HealthScreens.assertShown(AppHost.visibleTexts(home), "Symptoms", "Just now", "Yes", "No");
    }

    @Test
    public void symptomsRecordedFromYesAreShownInTheFeed() throws Exception {
        final JSONObject member = HealthScreens.member(mServer);
        // No ids, so symptomRecord sets "none" to true: yesterday the member reported nothing.
        member.put("symptom_records", HealthScreens.list(HealthScreens.symptomRecord(System.currentTimeMillis() - 30 * HOUR)));
        ActivityController<HomeActivity> controller = HealthScreens.openMyHealth();
        HomeActivity home = controller.get();
        View feed = HealthScreens.waitForFragment(home, "getFeedDetails").getView();
        HealthScreens.waitShown(feed.findViewById(R.id.feeddetails_root_layout));
        View symptom = feed.findViewById(R.id.feeddetails_layout_symptom);
        symptom.findViewById(R.id.navigation_tittle_value_yes).performClick();

        // The symptom recording (stage 6) lists the symptoms by level; "Short of breath at rest" is high.
        GraphAcitvity graph = Robolectric.buildActivity(GraphAcitvity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final View record = HealthScreens.waitForFragment(graph, HealthAssessmentSysmptomRecord.class.getName()).getView();
        HealthScreens.waitShown(record.findViewById(R.id.h_ass_next_tv));
        ListView high = (ListView) record.findViewById(R.id.symptom_medicine_list_high);
        // The ListView has no child rows under Robolectric until populateItems lays them out;
        // without it getChildAt(0) is null.
        shadowOf(high).populateItems();
        assertEquals("Short of breath at rest",
                ((TextView) high.getChildAt(0).findViewById(R.id.h_ass_intake_ans1_tv)).getText().toString());
        // Checking the first high row and tapping Next sends the record; the wait below expects
        // that row to arrive as symptom id 7.
        high.getChildAt(0).findViewById(R.id.h_ass_intake_ans_chk).performClick();
        record.findViewById(R.id.h_ass_next_tv).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (mServer.state()) {
                    JSONArray records = member.optJSONArray("symptom_records");
                    return records.length() == 2 && records.optJSONObject(1).optJSONArray("symptom_ids").optInt(0) == 7;
                }
            }
        });

        controller.pause().resume();
        final TextView time = (TextView) symptom.findViewById(R.id.feed_deatils_tv_time);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Just now".equals(time.getText().toString());
            }
        });
        // After the reload today's answer holds a high symptom and the capsule is red, where the
        // "none" answer gave green.
        assertEquals(R.mipmap.d_red_button, HealthScreens.imageOf(symptom.findViewById(R.id.feed_img_capsule)));
    }

    @Test
    public void aNewTimeZoneResendsTheRemindersAndIsStored() throws Exception {
        // The JVM default zone is kept so the finally block puts it back; other tests would
        // otherwise run in Los Angeles time.
        TimeZone deviceZone = TimeZone.getDefault();
        try {
            // The member set the reminders in New York; the phone is now in Los Angeles.
            final AppPrefs prefs = AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication());
            // The stored zone now differs from the device's, which is what the app acts on when
            // the feed opens.
            prefs.updateCurrentTimeZone(TimeZone.getTimeZone("America/New_York"));
            TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
            JSONObject member = HealthScreens.member(mServer);
            // One medication with slot 0 and two enabled reminders give the app something to
            // resend.
            member.put("medications", HealthScreens.list(new JSONObject().put("medication_id", 1)
                    .put("name", "Furosemide").put("slots", new JSONArray().put(0))));
            member.put("reminders", new JSONObject()
                    .put("morning", new JSONObject().put("time", "13:00").put("enable", 1))
                    .put("health", new JSONObject().put("time", "17:00").put("enable", 1)));

            ActivityController<HomeActivity> controller = HealthScreens.openMyHealth();
            HomeActivity home = controller.get();
            View feed = HealthScreens.waitForFragment(home, "getFeedDetails").getView();
            // The stored zone becoming the device's zone shows the app noticed the change; the
            // feed content is only waited for after that.
            AppHost.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "America/Los_Angeles".equals(prefs.getTimeZone());
                }
            });
            HealthScreens.waitShown(feed.findViewById(R.id.feeddetails_root_layout));

            synchronized (mServer.state()) {
                JSONObject reminders = member.getJSONObject("reminders");
                // The app's shared formats keep the zone that the process started in: no
                // reminder's UTC time moves.
                assertEquals("17:00", reminders.getJSONObject("health").getString("time"));
                // The enable flags stay 1: resending keeps both reminders on.
                assertEquals(1, reminders.getJSONObject("health").getInt("enable"));
                assertEquals("13:00", reminders.getJSONObject("morning").getString("time"));
                assertEquals(1, reminders.getJSONObject("morning").getInt("enable"));
            }
        } finally {
            // Restored even when an assertion fails above.
            TimeZone.setDefault(deviceZone);
        }
    }

    /**
     * Takes the next started activity, so each call must follow exactly one tap that started
     * GraphAcitvity; a missing "graphType" extra reads as 0, which no view id equals.
     */
    private static void assertGraph(HomeActivity home, int graphType) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GraphAcitvity.class.getName(), intent.getComponent().getClassName());
        assertEquals(graphType, intent.getIntExtra("graphType", 0));
    }
}
