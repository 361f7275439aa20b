/*
 * Tests the rules both video screens rest on. A member's patient_type on the server picks the
 * library and tutorial sets. A section header toggles its videos. The tutorial player's
 * full-screen button and error listener keep the screen usable. Each test starts from
 * AppHost.reset. The first test edits the member on the server before logging in, so the app sees
 * the changed condition.
 */
package com.fenmevel.regence.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.VideoLibraryViewActivity;
import com.fenmevel.regence.ui.activity.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the two video screens rest on: the member's condition, the sections, the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    /** A member with hypertension gets the HTN library and tutorials. */
    @Test
    public void aHypertensionMemberGetsTheHtnVideos() throws Exception {
        StandInServer server = AppHost.reset();
        // The member is changed while holding the state's monitor, and before home() logs in.
        synchronized (server.state()) {
            server.state().memberByUserId("1001").put("patient_type", "HTN");
        }
        // One home screen opens both the library and the tutorials, so both see the same HTN
        // member.
        Activity home = VideoHost.home();
        VideoLibraryViewActivity library = VideoHost.openLibrary(home);
        assertEquals(Arrays.asList("Table of Contents", "Understanding Blood Pressure", "Measuring your blood pressure",
                "What your numbers mean", "Healthy Habits"), VideoHost.listTexts(library));
        // The first HTN video loads in place of the CHF one.
        assertEquals("https://videos.example/library/htn_measuring.mp4", VideoHost.player(library).getVideoURIString());

        VideoViewActivity tutorials = VideoHost.openTutorials(home);
        List<String> rows = VideoHost.listTexts(tutorials);
        // The tutorial list swaps the weight tutorial for the blood pressure one.
        assertTrue(rows.toString(), rows.contains("Recording your blood pressure"));
        assertFalse(rows.toString(), rows.contains("Recording your weight"));
    }

    /** A section's header closes its open list of videos and opens it again. */
    @Test
    public void aSectionHeaderClosesAndOpensItsVideos() throws Exception {
        AppHost.reset();
        VideoLibraryViewActivity library = VideoHost.openLibrary();

        // The first tap closes the open first section and leaves only the headers. The second tap
        // reopens it.
        VideoHost.tapRow(library, "Living with Heart Failure");
        assertEquals(Arrays.asList("Table of Contents", "Living with Heart Failure", "Your Medicines"),
                VideoHost.listTexts(library));
        VideoHost.tapRow(library, "Living with Heart Failure");
        assertTrue(VideoHost.listTexts(library).contains("Why weigh yourself every day"));
        // Tapping a header picks no video, so the first one stays loaded.
        assertEquals("https://videos.example/library/chf_living.mp4", VideoHost.player(library).getVideoURIString());
    }

    /**
     * The controller's full-screen button turns the player to landscape without the toolbar and
     * back; a playback error is handled on the screen (no platform error dialog) and keeps the video
     * picked.
     */
    @Test
    public void thePlayerGoesFullScreenAndBackAndHandlesAnError() throws Exception {
        AppHost.reset();
        VideoViewActivity tutorials = VideoHost.openTutorials();
        // the first video fails before any row is tapped
        assertTrue(VideoHost.player(tutorials).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        // Returning true from onError tells VideoView the error is handled, so it shows no dialog
        // of its own, and the loaded video is kept.
        assertEquals("https://videos.example/tutorial/welcome.mp4", VideoHost.player(tutorials).getVideoURIString());
        VideoHost.prepared(tutorials);
        MediaController controller = VideoHost.controller(tutorials);
        // The full-screen button is taken to be the controller's last child.
        View fullScreen = controller.getChildAt(controller.getChildCount() - 1);

        fullScreen.performClick();
        // The first press requests landscape and hides both the toolbar and the screen tag.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tutorials.getRequestedOrientation());
        assertEquals(View.GONE, tutorials.findViewById(R.id.e_video_toolbar).getVisibility());
        assertEquals(View.GONE, tutorials.findViewById(R.id.tv_screen_tag).getVisibility());
        // The device turn comes after the request, as on a real device. The toolbar must stay
        // hidden through the configuration change.
        VideoHost.turn("land");
        assertEquals(View.GONE, tutorials.findViewById(R.id.e_video_toolbar).getVisibility());
        fullScreen.performClick();
        // The second press requests portrait and brings the toolbar back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tutorials.getRequestedOrientation());
        assertEquals(View.VISIBLE, tutorials.findViewById(R.id.e_video_toolbar).getVisibility());
        VideoHost.turn("port");

        VideoHost.tapRow(tutorials, "Your daily check-in");
        // An error after a tap hides the progress bar that loading showed and keeps the tapped
        // video loaded.
        assertTrue(VideoHost.player(tutorials).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals(View.GONE, tutorials.findViewById(R.id.progressbar).getVisibility());
        assertEquals("https://videos.example/tutorial/chf_checkin.mp4", VideoHost.player(tutorials).getVideoURIString());
    }
}
