/*
 * Tests the home screen and the home container that its buttons open. Most tests start from
 * AppHost.logIn with member 1001, whose check-in is removed in setUp. Screens opened by a click
 * are built through AppHost.next, and the shown fragment is read from home_content_frame once the
 * main looper is idle. The container's fragment_type extra decides which fragment or activity it
 * shows, and the last test checks each known value.
 */
package com.fenmevel.regence.session;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListPopupWindow;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.activity.VideoLibraryViewActivity;
import com.fenmevel.regence.ui.fragment.CaregiverTeamFragment;
import com.fenmevel.regence.ui.fragment.FeedDetailsFragment;
import com.fenmevel.regence.ui.fragment.GetProfileFragment;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWelcomeScreen;
import com.fenmevel.regence.ui.fragment.MessageScreenFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (NewHomeScreenActivity + NewHomeScreenFragment) and the home container (HomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // Resets the server state; the test that recreates the home screen locks this state
        // object.
        mServer = AppHost.reset();
        // No check-in done yet: the daily check is open at any hour.
        mServer.state().memberByUserId("1001").remove("checkin");
    }

    /**
     * Idles the main looper first, so fragment transactions posted by the container are committed
     * before the frame is read.
     */
    static Fragment shown(Activity home) {
        shadowOf(getMainLooper()).idle();
        return home.getFragmentManager().findFragmentById(R.id.home_content_frame);
    }

    /** Clicks the view and builds the screen it opens. */
    private static Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return AppHost.next(from);
    }

    /** Opens the container's menu under the user image and picks the item. */
    static void pickMenuItem(Activity home, int position) {
        // The menu must have four items; the caller's position indexes them from zero.
        home.findViewById(R.id.navigation_user_img).performClick();
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals(4, menu.getListView().getCount());
        menu.performItemClick(position);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Counts member 1001's messages in the inbox folder with flag 0, the same rule the badge is
     * checked against.
     */
    private int unreadInTheInbox() throws Exception {
        JSONArray messages = mServer.state().memberByUserId("1001").getJSONArray("messages");
        int unread = 0;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if ("inbox".equals(message.getString("folder")) && message.getInt("flag") == 0) {
                unread++;
            }
        }
        return unread;
    }

    @Test
    public void homeScreenShowsTheUnreadCountAndOpensItsFourPlaces() throws Exception {
        final Activity home = AppHost.logIn();
        assertEquals(NewHomeScreenActivity.class, home.getClass());
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.nurse_tv) != null
                        && home.findViewById(R.id.nurse_tv).getVisibility() == View.VISIBLE;
            }
        });
        // The badge shows that count as plain text, for example "2" for two such messages.
        assertEquals(String.valueOf(unreadInTheInbox()), SessionSteps.text(home, R.id.nurse_tv));

        Activity checkin = open(home, R.id.daily_check);
        // The daily check opens the container with fragment_type 1 and the flag that it came from
        // the new home screen.
        assertEquals(1, checkin.getIntent().getIntExtra("fragment_type", -1));
        assertTrue(checkin.getIntent().getBooleanExtra("came_from_new_homescreen", false));
        assertTrue(shown(checkin) instanceof HealthAssessmentWelcomeScreen);

        Activity inbox = open(home, R.id.message_nurse_tv);
        assertTrue(inbox.getIntent().getBooleanExtra("key_inbox_message", false));
        assertTrue(shown(inbox) instanceof MessageScreenFragment);

        Activity myHealth = open(home, R.id.my_health_assessment_img);
        // My Health opens the container with fragment_type 0, which shows the feed.
        assertEquals(0, myHealth.getIntent().getIntExtra("fragment_type", -1));
        assertTrue(shown(myHealth) instanceof FeedDetailsFragment);

        home.findViewById(R.id.video_img).performClick();
        // The video library is only started, not built, so only its class name is checked.
        assertEquals(VideoLibraryViewActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeScreenTurnedWhileTheCheckInStateIsAskedStillShowsItsButtons() throws Exception {
        AppHost.logIn();
        ActivityController<NewHomeScreenActivity> turned;
        // Holding the state's lock keeps the server's answers back while the screen is set up and
        // recreated.
        synchronized (mServer.state()) {
            // the server answers only after the screen is made again
            turned = Robolectric.buildActivity(NewHomeScreenActivity.class).setup();
            turned.recreate();
        }
        final Activity home = turned.get();
        // Once the lock is released the answer reaches the new instance, which must still add its
        // buttons.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.my_health_assessment_img) != null;
            }
        });
    }

    @Test
    public void homeContainerMenuOpensCareTeamProfileAndSettings() throws Exception {
        Activity home = AppHost.logIn();
        HomeActivity myHealth = (HomeActivity) open(home, R.id.my_health_assessment_img);
        assertTrue(shown(myHealth) instanceof FeedDetailsFragment);

        // Menu positions 0 and 1 swap the container's fragment; position 2 starts Settings.
        pickMenuItem(myHealth, 0);
        assertTrue(shown(myHealth) instanceof CaregiverTeamFragment);
        pickMenuItem(myHealth, 1);
        assertTrue(shown(myHealth) instanceof GetProfileFragment);
        pickMenuItem(myHealth, 2);
        assertEquals(SettingsActivity.class, AppHost.next(myHealth).getClass());

        // The inbox does not mark itself as shown when it comes back: after leaving Settings
        // (back goes through a new home screen) the menu there opens Settings again.
        HomeActivity inbox = (HomeActivity) open(home, R.id.message_nurse_tv);
        assertTrue(shown(inbox) instanceof MessageScreenFragment);
        pickMenuItem(inbox, 2);
        // Paused as Android pauses it when Settings starts over it.
        AppHost.pause(inbox);
        Activity settings = AppHost.next(inbox);
        assertEquals(SettingsActivity.class, settings.getClass());
        // Back from Settings starts a new home screen rather than returning to the inbox.
        settings.onBackPressed();
        Activity homeAgain = AppHost.next(settings);
        assertEquals(NewHomeScreenActivity.class, homeAgain.getClass());
        homeAgain.onBackPressed();
        // Both screens are finishing, so the paused inbox is the next to resume.
        assertTrue(settings.isFinishing() && homeAgain.isFinishing());
        AppHost.resume(inbox);
        // After resuming, the same menu item still starts Settings.
        pickMenuItem(inbox, 2);
        assertEquals(SettingsActivity.class, AppHost.next(inbox).getClass());
    }

    @Test
    public void eachFragmentTypeOfTheIntentOpensItsScreen() throws Exception {
        AppHost.logIn();
        Class<?>[] fragments = {FeedDetailsFragment.class, HealthAssessmentWelcomeScreen.class,
                CaregiverTeamFragment.class, GetProfileFragment.class};
        // Types 0 to 3 each show one fragment, in the order of the array.
        for (int type = 0; type < fragments.length; type++) {
            assertTrue(fragments[type].isInstance(shown(container(type))));
        }
        // Type 11 shows the feed without adding a back stack entry.
        HomeActivity feedWithoutBackStack = container(11);
        assertTrue(shown(feedWithoutBackStack) instanceof FeedDetailsFragment);
        assertEquals(0, feedWithoutBackStack.getFragmentManager().getBackStackEntryCount());
        // Type 4 starts Settings instead of showing a fragment.
        assertEquals(SettingsActivity.class, AppHost.next(container(4)).getClass());
    }

    /**
     * Builds the container with only the fragment_type extra and takes it through setup, as if
     * Android started it with that intent.
     */
    private static HomeActivity container(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("fragment_type", type);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }
}
