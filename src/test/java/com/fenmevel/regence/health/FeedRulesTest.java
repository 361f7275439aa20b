/*
 * Covers feed rules apart from the usual heart-failure layout. A hypertension member gets a blood
 * pressure section and no weight section, with grey markers where nothing is recorded, and each
 * section starts the graph activity with its own graph type. Without a network the retry view
 * replaces the feed, also when the saved time zone differs from the device's. A retry after the
 * network returns loads the feed. A feed fragment restored from saved state shows its saved
 * content while the server is held from answering.
 */
package com.fenmevel.regence.health;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.fragment.FeedDetailsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.TimeZone;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.fenmevel.regence.health.HealthScreens.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the feed rests on: the blood pressure layout and empty sections, no network, saved state. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.reset();
    }

    @Test
    public void hypertensionFeedShowsBloodPressureAndGreyForWhatIsNotRecorded() throws Exception {
        JSONObject member = HealthScreens.member(mServer);
        // The patient type decides which sections the feed builds.
        member.put("patient_type", "HTN");
        // Two readings 80 and 50 hours ago; the newer one, 150/95, is what the section shows.
        member.put("readings", HealthScreens.list(HealthScreens.bloodPressure(118, 76, System.currentTimeMillis() - 80 * HOUR),
                HealthScreens.bloodPressure(150, 95, System.currentTimeMillis() - 50 * HOUR)));
        HomeActivity home = HealthScreens.openMyHealth().get();
        View feed = HealthScreens.waitForFragment(home, "getFeedDetails").getView();
        HealthScreens.waitShown(feed.findViewById(R.id.feeddetails_root_layout));

        // The weight section is absent from the view tree, not merely hidden.
        assertNull(feed.findViewById(R.id.feeddetails_layout_weight));
        // 50 hours back shows as "2 days ago".
        HealthScreens.assertShown(AppHost.visibleTexts(home), "Symptoms", "No Recent Value",
                "Blood Pressure", "2 days ago", "150/95", "mmHg", "Medication Tracking");
        View symptom = feed.findViewById(R.id.feeddetails_layout_symptom);
        View bloodPressure = feed.findViewById(R.id.feeddetails_layout_bloodpressure);
        View medication = feed.findViewById(R.id.feeddeatils_layout_medtraking);
        // 150/95 is stage 1 (yellow); nothing recorded is grey.
        assertEquals(R.mipmap.btn_yellow, HealthScreens.imageOf(bloodPressure.findViewById(R.id.feed_img_capsule)));
        assertEquals(R.mipmap.grey_button, HealthScreens.imageOf(symptom.findViewById(R.id.feed_img_capsule)));
        assertEquals(R.mipmap.grey_button, HealthScreens.imageOf(medication.findViewById(R.id.feed_img_capsule)));

        // Without an answer to ask about, the symptom section itself opens the symptom graph.
        symptom.performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the blood
        // pressure click. The graph type is the clicked section's view id.
        assertEquals(R.id.feeddetails_layout_symptom, shadowOf(home).getNextStartedActivity().getIntExtra("graphType", 0));
        bloodPressure.performClick();
        assertEquals(R.id.feeddetails_layout_bloodpressure,
                shadowOf(home).getNextStartedActivity().getIntExtra("graphType", 0));
    }

    @Test
    public void withoutNetworkTheRetryViewLoadsTheFeedOnceOnline() throws Exception {
        Activity newHome = AppHost.logIn();
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // The current network info is kept so that it can be put back for the retry.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network is how the test takes the device offline.
        connectivity.setActiveNetworkInfo(null);
        HomeActivity home = HealthScreens.openMyHealth(newHome).get();
        // The feed fragment is read right away, without a wait, because the offline view shows
        // before any server call.
        View feed = home.getFragmentManager().findFragmentByTag("getFeedDetails").getView();
        assertTrue(feed.findViewById(R.id.internet_connection_error).isShown());
        assertFalse(feed.findViewById(R.id.feeddetails_root_layout).isShown());

        connectivity.setActiveNetworkInfo(online);
        // The retry click reloads from the server once the network info is back.
        AppHost.clickAndWaitForServer(feed.findViewById(R.id.internetloader_error));
        HealthScreens.waitShown(feed.findViewById(R.id.feeddetails_root_layout));
        assertFalse(feed.findViewById(R.id.internet_connection_error).isShown());
        HealthScreens.assertShown(AppHost.visibleTexts(home), "Symptoms", "No Recent Value");
    }

    @Test
    public void withoutNetworkAfterATimeZoneChangeTheRetryViewShows() throws Exception {
        try {
            Activity newHome = AppHost.logIn();
            // The zone saved in the app's preferences differs from the device's zone, so the feed
            // opens as after a time-zone change.
            AppPrefs.getAppPrefs(RuntimeEnvironment.getApplication()).updateCurrentTimeZone(TimeZone.getTimeZone("America/New_York"));
            AppHost.inZone(TimeZone.getTimeZone("America/Los_Angeles"));
            ConnectivityManager manager = (ConnectivityManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Still offline, so the retry view must show on this path as well.
            shadowOf(manager).setActiveNetworkInfo(null);
            HomeActivity home = HealthScreens.openMyHealth(newHome).get();
            View feed = home.getFragmentManager().findFragmentByTag("getFeedDetails").getView();
            assertTrue(feed.findViewById(R.id.internet_connection_error).isShown());
            assertFalse(feed.findViewById(R.id.feeddetails_root_layout).isShown());
        } finally {
            // Restored in finally, so later tests run in the usual zone.
            AppHost.restoreZone();
        }
    }

    @Test
    public void aRestoredFeedShowsTheStateItSavedBeforeTheServerAnswers() throws Exception {
        HealthScreens.member(mServer).put("readings", HealthScreens.list(
                HealthScreens.weight(181, System.currentTimeMillis() - 50 * HOUR)));
        HomeActivity home = HealthScreens.openMyHealth().get();
        Fragment feed = HealthScreens.waitForFragment(home, "getFeedDetails");
        HealthScreens.waitShown(feed.getView().findViewById(R.id.feeddetails_root_layout));

        // The saved state of the loaded feed is handed to a new instance before it is attached.
        Fragment.SavedState saved = home.getFragmentManager().saveFragmentInstanceState(feed);
        Fragment restored = FeedDetailsFragment.getInstance(null);
        restored.setInitialSavedState(saved);
        // While the server is held, no answer can come: what shows is the saved feed.
        synchronized (mServer.state()) {
            // The transaction is committed and run while the lock is held, so the content shown
            // can only come from the saved state.
            home.getFragmentManager().beginTransaction().replace(R.id.home_content_frame, restored, "restored").commit();
            shadowOf(getMainLooper()).idle();
            assertTrue(restored.getView().findViewById(R.id.feeddetails_root_layout).isShown());
            HealthScreens.assertShown(AppHost.visibleTexts(home), "Weight", "2 days ago", "181", "lbs");
        }
    }
}
