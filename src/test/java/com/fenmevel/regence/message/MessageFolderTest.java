/*
 * Tests the message list, on a 1200dp-tall screen, against the server's seeded threads. The tests
 * cover paging by pulling from the bottom, the folder menu for Sent and Archive, and archiving and
 * restoring checked threads. The tests read each thread's stored folder back from the server by
 * id. The last test leaves the list during the delayed reload that follows an archive.
 */
package com.fenmevel.regence.message;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.fragment.FeedDetailsFragment;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message list in its folders, paged; the folder menu; archiving
 * checked threads and restoring them from Archive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MessageFolderTest {

    @Test
    public void inboxShowsFirstFiveThreadsAndPullLoadsTheNextPage() throws Exception {
        AppHost.reset();
        Activity inbox = MessageScreens.openInbox(MessageScreens.home());

        // The first page holds five threads, in this order.
        assertEquals(Arrays.asList("Appointment with Dr. Reyes", "Medication refill reminder", "Your weight this week",
                "Low-salt recipes", "Blood pressure log"), MessageScreens.subjects(inbox));
        // An inbox row's title is the sender's name.
        assertEquals("Nina Castillo", MessageScreens.rowTexts(inbox, R.id.messagedetails_tv_tittle).get(0));
        // The preview is the body's first line.
        assertEquals("Your weight went up 3 pounds since Monday.",
                MessageScreens.rowTexts(inbox, R.id.messagedetails_tv_description).get(2));
        // The time column shows a relative day label.
        assertEquals("Yesterday", MessageScreens.rowTexts(inbox, R.id.messagedetails_tv_time).get(0));

        // Pulling from the bottom asks for the next page; the two remaining inbox threads are
        // appended after the first five.
        MessageScreens.pullFromBottom(inbox);
        MessageScreens.waitForSubjects(inbox, Arrays.asList("Appointment with Dr. Reyes", "Medication refill reminder",
                "Your weight this week", "Low-salt recipes", "Blood pressure log", "Walking plan",
                "Re : Welcome to your care program"));

        // Past the last thread the server finds nothing: the list stays as it is.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        final SwipyRefreshLayout swipe = (SwipyRefreshLayout) inbox.findViewById(R.id.swipe_refresh_layout);
        MessageScreens.pullFromBottom(inbox);
        // A pull past the end still shows the refresh spinner until the empty answer arrives.
        assertTrue(swipe.isRefreshing());
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        // The empty page adds no rows: still seven.
        assertEquals(7, MessageScreens.subjects(inbox).size());
    }

    @Test
    public void folderMenuSwitchesToSentAndArchive() throws Exception {
        AppHost.reset();
        Activity inbox = MessageScreens.openInbox(MessageScreens.home());

        MessageScreens.switchFolder(inbox, R.id.d_msg_cat_tv_sent);
        MessageScreens.waitForSubjects(inbox, Collections.singletonList("Re : Welcome to your care program"));
        // The header tag follows the chosen folder.
        assertEquals("Sent", ((TextView) inbox.findViewById(R.id.tv_screen_tag)).getText().toString());
        // In Sent the title names the recipient after "To: " instead of the sender.
        assertEquals("To: Nina Castillo", MessageScreens.rowTexts(inbox, R.id.messagedetails_tv_tittle).get(0));

        MessageScreens.switchFolder(inbox, R.id.d_msg_cat_tv_archive);
        MessageScreens.waitForSubjects(inbox, Collections.singletonList("Flu shot clinic"));
        assertEquals("Archive", ((TextView) inbox.findViewById(R.id.tv_screen_tag)).getText().toString());
    }

    @Test
    public void checkedThreadsAreArchivedAndRestoredFromArchive() throws Exception {
        StandInServer server = AppHost.reset();
        Activity inbox = MessageScreens.openInbox(MessageScreens.home());

        MessageScreens.check(inbox, "Appointment with Dr. Reyes");
        MessageScreens.check(inbox, "Your weight this week");
        // The button shows only once a thread is checked, and its label depends on the folder
        // shown.
        TextView archive = (TextView) inbox.findViewById(R.id.messagedetails_delete);
        assertEquals(View.VISIBLE, archive.getVisibility());
        assertEquals("Archive", archive.getText().toString());
        archive.performClick();
        // The two archived threads leave the list and the remaining five inbox threads fill it.
        MessageScreens.waitForSubjects(inbox, Arrays.asList("Medication refill reminder", "Low-salt recipes",
                "Blood pressure log", "Walking plan", "Re : Welcome to your care program"));
        // The server records the new folder for both ids 108 and 104.
        assertEquals("archive", MessageScreens.stored(server, 108).getString("folder"));
        assertEquals("archive", MessageScreens.stored(server, 104).getString("folder"));

        MessageScreens.switchFolder(inbox, R.id.d_msg_cat_tv_archive);
        // Archive now holds the two archived threads ahead of the one it had before.
        MessageScreens.waitForSubjects(inbox, Arrays.asList("Appointment with Dr. Reyes", "Your weight this week",
                "Flu shot clinic"));
        // The selector checks every thread in the list, which turns the button's label to
        // Unarchive.
        inbox.findViewById(R.id.message_selector).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Unarchive", archive.getText().toString());
        archive.performClick();
        // Unarchiving all three empties the Archive list, and ids 104, 108 and 110 are stored in
        // inbox again.
        MessageScreens.waitForSubjects(inbox, Collections.<String>emptyList());
        for (int id : new int[]{104, 108, 110}) {
            assertEquals("inbox", MessageScreens.stored(server, id).getString("folder"));
        }

        MessageScreens.switchFolder(inbox, R.id.d_msg_cat_tv_inbox);
        // The inbox's first page is back to the same five threads as before the archive.
        MessageScreens.waitForSubjects(inbox, Arrays.asList("Appointment with Dr. Reyes", "Medication refill reminder",
                "Your weight this week", "Low-salt recipes", "Blood pressure log"));
    }

    @Test
    public void leavingAsSoonAsTheArchiveIsAnsweredSkipsTheReloadAfterIt() throws Exception {
        StandInServer server = AppHost.reset();
        Activity inbox = MessageScreens.openInbox(MessageScreens.home());

        MessageScreens.check(inbox, "Appointment with Dr. Reyes");
        // Waits only for the archive request's answer, not for the list's reload that follows it.
        AppHost.clickAndWaitForServer(inbox.findViewById(R.id.messagedetails_delete));
        assertEquals("archive", MessageScreens.stored(server, 108).getString("folder"));
        // the list's reload is half a second away; the footer's home button leaves the list first
        inbox.findViewById(R.id.feeddetails_img_home).performClick();
        // 600 ms covers the half second before the reload, so the reload's moment has passed while
        // the feed is shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // The feed is still the shown fragment; the late reload did not replace it.
        assertTrue(inbox.getFragmentManager().findFragmentById(R.id.home_content_frame) instanceof FeedDetailsFragment);
    }
}
