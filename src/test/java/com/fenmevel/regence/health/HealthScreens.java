package com.fenmevel.regence.health;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the health tests share: from the app's start to the My Health screens, and their data. */
final class HealthScreens {

    /**
     * One hour in milliseconds, 3,600,000. The 60L keeps every product in long arithmetic.
     */
    static final long HOUR = 60L * 60 * 1000;

    /** Positions in HomeActivity's menu (NavigationAdapter). */
    static final int MENU_CARE_TEAM = 0;
    static final int MENU_PROFILE = 1;

    private HealthScreens() {
    }

    /**
     * Logs the seed member in and taps My Health on the home screen: HomeActivity with the feed,
     * built from the intent the home screen started (the controller pauses and resumes it).
     */
    static ActivityController<HomeActivity> openMyHealth() throws Exception {
        return openMyHealth(AppHost.logIn());
    }

    /** Taps My Health on the home screen (NewHomeScreenActivity). */
    static ActivityController<HomeActivity> openMyHealth(final Activity home) throws Exception {
        // The home screen shows its buttons once the server told it today's check-in state.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button exists only once that state has arrived.
                return home.findViewById(R.id.my_health_assessment_img) != null;
            }
        });
        home.findViewById(R.id.my_health_assessment_img).performClick();
        // The intent is only recorded, not started, so the activity is built from it by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Runs the work the new activity posted while it started.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** Opens an item of HomeActivity's menu (the user picture in its tool bar). */
    static void openMenuItem(HomeActivity activity, int position) {
        activity.findViewById(R.id.navigation_user_img).performClick();
        shadowOf(getMainLooper()).idle();
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        // Picks the item by position in the popup, not by its text.
        menu.performItemClick(position);
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until the fragment with the tag is in the activity and its view is shown. */
    static Fragment waitForFragment(final Activity activity, final String tag) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
                // Found, created and on screen. A view that is only attached doesn't count.
                return fragment != null && fragment.getView() != null && fragment.getView().isShown();
            }
        });
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the view is shown (the screens show their content once the answer is in). */
    static void waitShown(final View view) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown();
            }
        });
    }

    /** The texts are on the screen one after another, in this order. */
    static void assertShown(List<String> texts, String... expected) {
        // The expected texts must form one unbroken run within the screen's texts. The failure
        // message lists every text on the screen.
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList(expected)) >= 0);
    }

    /** The mipmap an ImageView was last given. */
    static int imageOf(View image) {
        // The resource id the drawable was built from, which is what the feed's colour checks
        // compare.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The seed member (user 1001) in the server's state. */
    static JSONObject member(StandInServer server) {
        return server.state().memberByUserId("1001");
    }

    static JSONObject weight(double lbs, long time) throws JSONException {
        // Every reading built here is marked as entered by hand.
        return new JSONObject().put("type", "weight").put("weight", lbs).put("time", time).put("source", "manual");
    }

    static JSONObject bloodPressure(int systolic, int diastolic, long time) throws JSONException {
        return new JSONObject().put("type", "bp").put("systolic", systolic).put("diastolic", diastolic)
                .put("time", time).put("source", "manual");
    }

    static JSONObject symptomRecord(long time, int... ids) throws JSONException {
        JSONArray symptomIds = new JSONArray();
        for (int id : ids) {
            symptomIds.put(id);
        }
        // "none" is true only when no symptom id is given.
        return new JSONObject().put("time", time).put("symptom_ids", symptomIds).put("none", ids.length == 0);
    }

    static JSONArray list(JSONObject... items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }
}
