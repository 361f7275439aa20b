/*
 * Walks from login to the tutorial screen through VideoHost. It checks the screen as first opened,
 * then checks that picking a row swaps the video and moves the selection mark, and that the back
 * control closes the screen.
 */
package com.fenmevel.regence.video;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.VideoViewActivity;
import com.fenmevel.regence.ui.adapter.TableContentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tutorial videos from the settings' "Tutorial" entry, listed and played. */
@RunWith(RobolectricTestRunner.class)
public class TutorialVideosTest {

    @Test
    public void listsTheTutorialsAndPlaysTheOnePicked() throws Exception {
        AppHost.reset();
        VideoViewActivity tutorials = VideoHost.openTutorials();

        // On this screen the back control is shown and the skip control is hidden.
        assertEquals(View.VISIBLE, tutorials.findViewById(R.id.back_container_ll).getVisibility());
        assertEquals(View.GONE, tutorials.findViewById(R.id.video_skip).getVisibility());
        assertEquals(Arrays.asList("Table of Contents", "Welcome to the app", "Your daily check-in",
                "Recording your weight", "Messaging your care team"), VideoHost.listTexts(tutorials));
        // The first tutorial is already loaded before any row is tapped.
        assertEquals("https://videos.example/tutorial/welcome.mp4", VideoHost.player(tutorials).getVideoURIString());
        VideoHost.prepared(tutorials);
        assertEquals(View.GONE, tutorials.findViewById(R.id.progressbar).getVisibility());
        // prepared also attaches the media controller, so one is now shown over the player.
        assertTrue(VideoHost.controller(tutorials) != null);

        VideoHost.tapRow(tutorials, "Recording your weight");
        assertEquals("https://videos.example/tutorial/chf_weight.mp4", VideoHost.player(tutorials).getVideoURIString());
        // The ListView wraps its adapter because of the header row. The adapter's item 2 is
        // therefore "Recording your weight", one less than its index 3 in the list texts.
        TableContentAdapter adapter = (TableContentAdapter) ((HeaderViewListAdapter)
                ((ListView) tutorials.findViewById(R.id.table_content_list)).getAdapter()).getWrappedAdapter();
        assertTrue(adapter.getItem(2).getIsSelected());
        assertFalse(adapter.getItem(0).getIsSelected());
        // Loading another video shows the progress bar again until the player reports it is
        // prepared.
        assertEquals(View.VISIBLE, tutorials.findViewById(R.id.progressbar).getVisibility());

        tutorials.findViewById(R.id.back_container_ll).performClick();
        // Back finishes the activity.
        assertTrue(tutorials.isFinishing());
    }
}
