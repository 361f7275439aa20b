package com.fenmevel.regence.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.ComposeMessageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a thread (marked read, archived from the read screen) and
 * replying to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ReadMessageTest {

    @Test
    public void readingAThreadMarksItReadAndArchiveTakesItOutOfTheInbox() throws Exception {
        StandInServer server = AppHost.reset();
        Activity inbox = MessageScreens.openInbox(MessageScreens.home());

        Activity read = MessageScreens.open(inbox, "Your weight this week");
        assertEquals("From: ", text(read, R.id.read_msg_user_name_prefix));
        assertEquals("Nina Castillo", text(read, R.id.read_msg_user_name));
        assertEquals("Your weight went up 3 pounds since Monday.\nPlease call us if your ankles are swollen.",
                text(read, R.id.read_msg_text));
        assertEquals(1, MessageScreens.stored(server, 104).getInt("flag"));
        assertEquals(View.VISIBLE, read.findViewById(R.id.reply_tv).getVisibility());

        read.findViewById(R.id.archive_tv).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!"archive".equals(MessageScreens.stored(server, 104).getString("folder"))) {
            assertTrue("the server did not archive the thread", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        synchronized (server.state()) {
            // the list's reload on the archive is answered only after the list has the read
            // screen's result: the thread leaves the rows it shows without the reload
            AppHost.waitUntil(finished(read));
            assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
            MessageScreens.returnTo(inbox, read);
            assertEquals(4, MessageScreens.list(inbox).getCount());
            assertEquals(Arrays.asList("Appointment with Dr. Reyes", "Medication refill reminder",
                    "Low-salt recipes", "Blood pressure log"), MessageScreens.subjects(inbox));
        }
        MessageScreens.waitForSubjects(inbox, Arrays.asList("Appointment with Dr. Reyes", "Medication refill reminder",
                "Low-salt recipes", "Blood pressure log", "Walking plan"));
        assertEquals("archive", MessageScreens.stored(server, 104).getString("folder"));

        // the other order: the reload is in before the read screen's result, which then removes nothing more
        read = MessageScreens.open(inbox, "Low-salt recipes");
        read.findViewById(R.id.archive_tv).performClick();
        AppHost.waitUntil(finished(read));
        List<String> reloaded = Arrays.asList("Appointment with Dr. Reyes", "Medication refill reminder",
                "Blood pressure log", "Walking plan", "Re : Welcome to your care program");
        MessageScreens.waitForSubjects(inbox, reloaded);
        MessageScreens.returnTo(inbox, read);
        assertEquals(reloaded, MessageScreens.subjects(inbox));
    }

    @Test
    public void replyIsSentToTheNurseAndStandsInTheThread() throws Exception {
        StandInServer server = AppHost.reset();
        Activity inbox = MessageScreens.openInbox(MessageScreens.home());
        Activity read = MessageScreens.open(inbox, "Medication refill reminder");

        read.findViewById(R.id.reply_tv).performClick();
        final Activity compose = AppHost.next(read);
        assertEquals(ComposeMessageActivity.class, compose.getClass());
        final Spinner nurses = (Spinner) compose.findViewById(R.id.message_caregiver_spinner);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nurses.getAdapter() != null;
            }
        });
        // The nurse who wrote is chosen, the subject is fixed, and the message replied to stands below.
        assertEquals("Nina Castillo", nurses.getSelectedItem());
        assertEquals("Re : Medication refill reminder", text(compose, R.id.compose_msg_edittext_subject));
        assertTrue(text(compose, R.id.compose_msg_nonedittext_body).endsWith(
                "Nina Castillo wrote to Margaret Holloway,\n\nYour furosemide runs out on Friday. Shall I ask the pharmacy for a refill?\n"));

        ((EditText) compose.findViewById(R.id.compose_msg_edittext_body1)).setText("Yes please, thank you.");
        compose.findViewById(R.id.compose_msg_btn_send).performClick();
        AppHost.waitUntil(finished(compose));
        assertEquals("Message sent successfully.", ShadowToast.getTextOfLatestToast());
        MessageScreens.returnTo(inbox, read);

        JSONObject reply = MessageScreens.stored(server, 111);
        assertEquals(106, reply.getInt("parent_id"));
        assertEquals(106, reply.getInt("main_parent_id"));
        assertEquals("501", reply.getString("to_id"));
        assertEquals("sent", reply.getString("folder"));

        MessageScreens.switchFolder(inbox, R.id.d_msg_cat_tv_sent);
        MessageScreens.waitForSubjects(inbox, Arrays.asList("Re : Medication refill reminder",
                "Re : Welcome to your care program"));
        final Activity sent = MessageScreens.open(inbox, "Re : Medication refill reminder");
        // archive tapped offline, then the retry once the network is back: the message is shown again
        ConnectivityManager connectivity = (ConnectivityManager) sent.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sent.findViewById(R.id.archive_tv).performClick();
        assertEquals(View.VISIBLE, sent.findViewById(R.id.internet_connection_error).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        sent.findViewById(R.id.internetloader_error).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing();
            }
        });
        assertFalse(sent.isFinishing());
        assertEquals(View.VISIBLE, sent.findViewById(R.id.root_layout).getVisibility());
        assertEquals("To: ", text(sent, R.id.read_msg_user_name_prefix));
        assertEquals("Yes please, thank you.", text(sent, R.id.read_msg_text));
        LinearLayout trail = (LinearLayout) sent.findViewById(R.id.message_trail_list_view);
        assertEquals(1, trail.getChildCount());
        assertEquals("Nina Castillo wrote to Margaret Holloway",
                ((TextView) trail.getChildAt(0).findViewById(R.id.message_trails_header_fromname)).getText().toString());
        assertEquals("Your furosemide runs out on Friday. Shall I ask the pharmacy for a refill?",
                ((TextView) trail.getChildAt(0).findViewById(R.id.message_trail_text)).getText().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
