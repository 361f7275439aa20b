/*
 * Opens the library from the home screen and checks that the first section is open with its first
 * video loaded and marked. It then opens the second section and plays that section's second video.
 * Selection is read from the VideoLibAdapter by (section, video) index, which leaves out the
 * table-of-contents row.
 */
package com.fenmevel.regence.video;

import android.view.View;
import android.widget.ExpandableListView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.VideoLibraryViewActivity;
import com.fenmevel.regence.ui.adapter.VideoLibAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The video library from the home screen lists the sections of the member's condition (CHF
 * for the seed member) and plays the video picked.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    @Test
    public void listsTheSectionsAndPlaysTheVideoPicked() throws Exception {
        AppHost.reset();
        VideoLibraryViewActivity library = VideoHost.openLibrary();

        // the first section is open, its first video loaded and marked
        assertEquals(Arrays.asList("Table of Contents", "Living with Heart Failure", "Living with heart failure",
                "Why weigh yourself every day", "Your Medicines"), VideoHost.listTexts(library));
        // The first video of the first section loads without a tap.
        assertEquals("https://videos.example/library/chf_living.mp4", VideoHost.player(library).getVideoURIString());
        VideoLibAdapter adapter = (VideoLibAdapter) ((ExpandableListView) library.findViewById(R.id.table_content_list))
                .getExpandableListAdapter();
        // Children are indexed by (section, video): (0, 0) is "Living with heart failure".
        assertTrue(adapter.getChild(0, 0).getIsSelected());
        // The progress bar stays up until prepared reports the video is ready.
        assertEquals(View.VISIBLE, library.findViewById(R.id.progressbar).getVisibility());
        VideoHost.prepared(library);
        assertEquals(View.GONE, library.findViewById(R.id.progressbar).getVisibility());
        assertTrue(VideoHost.controller(library) != null);

        // open the second section and pick its second video
        VideoHost.tapRow(library, "Your Medicines");
        // This only checks that the two rows are present, not their order or whether the first
        // section is still open.
        List<String> rows = VideoHost.listTexts(library);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Taking your water pills", "Eating less salt")));
        VideoHost.tapRow(library, "Eating less salt");
        assertEquals("https://videos.example/library/chf_low_salt.mp4", VideoHost.player(library).getVideoURIString());
        // "Eating less salt" is child 1 of section 1, and the earlier pick at (0, 0) is no longer
        // marked.
        assertTrue(adapter.getChild(1, 1).getIsSelected());
        assertFalse(adapter.getChild(0, 0).getIsSelected());
        assertEquals(View.VISIBLE, library.findViewById(R.id.progressbar).getVisibility());
        VideoHost.prepared(library);
        // After the second video is prepared, the player reports position 200, in VideoView's
        // milliseconds, rather than 0.
        assertEquals(200, ((android.widget.VideoView) library.findViewById(R.id.video_view)).getCurrentPosition());

        library.findViewById(R.id.back_container_ll).performClick();
        // Back finishes the library activity.
        assertTrue(library.isFinishing());
    }
}
