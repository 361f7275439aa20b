package com.fenmevel.regence.video;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListPopupWindow;
import android.widget.MediaController;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.activity.VideoLibraryViewActivity;
import com.fenmevel.regence.ui.activity.VideoViewActivity;
import com.fenmevel.regence.widget.CustomVideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ways from the app's start to the two video screens, and what a person sees and taps in
 * them. Playback is Robolectric's VideoView (ShadowVideoView), the host's renderer.
 */
final class VideoHost {
    /** The tutorial screen last opened. */
    private static ActivityController<? extends Activity> sScreen;

    private VideoHost() {
    }

    /** Logs the seed member in and waits for the home screen's buttons (they come with the server's reply). */
    static Activity home() throws Exception {
        // The video buttons arrive with the server's reply, so the test waits for them before
        // returning.
        final Activity home = AppHost.logIn();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.video_img) != null;
            }
        });
        return home;
    }

    /** Home → the video library button. */
    static VideoLibraryViewActivity openLibrary() throws Exception {
        return openLibrary(home());
    }

    static VideoLibraryViewActivity openLibrary(Activity home) throws Exception {
        home.findViewById(R.id.video_img).performClick();
        VideoLibraryViewActivity library = (VideoLibraryViewActivity) AppHost.next(home);
        settle(library);
        return library;
    }

    /** Home → My Health → the menu's "Settings" → "Tutorial". */
    static VideoViewActivity openTutorials() throws Exception {
        return openTutorials(home());
    }

    static VideoViewActivity openTutorials(Activity home) throws Exception {
        home.findViewById(R.id.my_health_assessment_img).performClick();
        shadowOf(getMainLooper()).idle();
        Activity container = AppHost.next(home);
        // The user icon opens a popup menu; item 2 is its "Settings" entry.
        container.findViewById(R.id.navigation_user_img).performClick();
        shadowOf(getMainLooper()).idle();
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        menu.performItemClick(2);
        shadowOf(getMainLooper()).idle();
        SettingsActivity settings = (SettingsActivity) AppHost.next(container);
        settings.findViewById(R.id.rl_tutorial_settings).performClick();
        shadowOf(getMainLooper()).idle();
        // Robolectric records started activities without launching them, so the tutorial screen is
        // built from the intent settings started. The controller is kept for turn().
        sScreen = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        VideoViewActivity tutorials = (VideoViewActivity) sScreen.get();
        settle(tutorials);
        return tutorials;
    }

    /**
     * Turns the device (qualifier "land" or "port") with the tutorial screen shown: the screen
     * handles the change itself (configChanges in the manifest).
     */
    static void turn(String orientation) {
        // "+" adds the qualifier to the current ones instead of replacing them all.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // sScreen is set only by openTutorials, so turn() must follow it.
        sScreen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(getMainLooper()).idle();
    }

    /** Lays the window out as a frame would and lets list animations run to their end. */
    static void settle(Activity activity) {
        // Three measure and layout passes with 500 ms of looper time between them, so rows added
        // or animated after one pass get laid out by the next.
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            View decor = activity.getWindow().getDecorView();
            // An exact 480 by 2000 window, tall enough that every row becomes a child; tapRow
            // searches only laid-out children.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 2000);
        }
    }

    /** Taps the row of the screen's list that shows {@code text}, as a finger would. */
    static void tapRow(Activity activity, String text) {
        settle(activity);
        AbsListView list = (AbsListView) activity.findViewById(R.id.table_content_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.texts(row).contains(text)) {
                // The position counts the header row, matching what performItemClick expects.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle(activity);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
    }

    /** The texts shown in the screen's list, in order. */
    static List<String> listTexts(Activity activity) {
        settle(activity);
        return AppHost.texts(activity.findViewById(R.id.table_content_list));
    }

    static ShadowVideoView player(Activity activity) {
        return shadowOf((CustomVideoView) activity.findViewById(R.id.video_view));
    }

    /**
     * The player has opened and prepared the video it was given. ShadowVideoView opens no media
     * player, so the part of VideoView's opening that joins its media controller to the player
     * (attachMediaController) is done here.
     */
    static void prepared(Activity activity) {
        CustomVideoView view = (CustomVideoView) activity.findViewById(R.id.video_view);
        // Read by reflection, so the name must match VideoView's private field.
        MediaController controller = ReflectionHelpers.getField(view, "mMediaController");
        controller.setMediaPlayer(view);
        controller.setEnabled(true);
        // No real media player exists, so the prepared listener gets null.
        player(activity).getOnPreparedListener().onPrepared(null);
        shadowOf(getMainLooper()).idle();
    }

    /** The media controller shown over the player, null while none is shown. */
    static MediaController controller(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            MediaController controller = find(window, MediaController.class);
            // A controller still attached to a hidden window is skipped.
            if (controller != null && window.isShown()) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Depth-first; the first view of the type found wins, or null if none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
