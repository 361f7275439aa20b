/*
 * Robolectric tests of ComposeMessageActivity as reached from the inbox, run on a tall h1200dp
 * screen configuration. They cover three things: a send that reaches the server and appears in the
 * Sent folder, the refusals before sending, and keeping a typed draft when the activity is
 * recreated. Each test starts from AppHost.reset. The nurse spinner gets its adapter
 * asynchronously, so openCompose waits for it before the test types. send pauses for real time and
 * then idles the main looper, so the toast checked after it has been shown.
 */
package com.fenmevel.regence.message;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.ComposeMessageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new message to the care-team nurse from the compose screen, and the
 * screen's checks before it sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ComposeMessageTest {

    @Test
    public void newMessageGoesToTheNurseAndIntoSent() throws Exception {
        // The returned server state is where the stored message is checked.
        StandInServer server = AppHost.reset();
        Activity inbox = MessageScreens.openInbox(MessageScreens.home());
        Activity compose = openCompose(inbox);
        assertEquals("Compose Message", ((TextView) compose.findViewById(R.id.compose_msg_textview_title)).getText().toString());
        Spinner nurses = (Spinner) compose.findViewById(R.id.message_caregiver_spinner);
        // Item 0 is a placeholder, so selecting position 1 picks the first real nurse.
        assertEquals("Select Nurse", nurses.getAdapter().getItem(0));
        assertEquals("Nina Castillo", nurses.getAdapter().getItem(1));

        nurses.setSelection(1);
        type(compose, "Dizzy this morning", "I felt dizzy after my morning pills.\nIs that normal?");
        compose.findViewById(R.id.compose_msg_btn_send).performClick();
        // On a successful send the screen finishes with RESULT_OK, so the test waits for it to
        // start finishing.
        AppHost.waitUntil(finishing(compose));
        assertEquals("Message sent successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());

        // The new message is stored under id 111. As the start of a thread, it has parent_id 0 and
        // a main_parent_id equal to its own id; from_id is the seed member's user id.
        JSONObject sent = MessageScreens.stored(server, 111);
        assertEquals("1001", sent.getString("from_id"));
        assertEquals("501", sent.getString("to_id"));
        assertEquals(0, sent.getInt("parent_id"));
        assertEquals(111, sent.getInt("main_parent_id"));
        assertEquals("I felt dizzy after my morning pills.\nIs that normal?", sent.getString("body"));

        // Back in the inbox, the Sent folder lists the new subject first, above the earlier reply.
        MessageScreens.returnTo(inbox, compose);
        MessageScreens.switchFolder(inbox, R.id.d_msg_cat_tv_sent);
        MessageScreens.waitForSubjects(inbox, Arrays.asList("Dizzy this morning", "Re : Welcome to your care program"));
        // The row's description holds only the first line of the two-line body.
        assertEquals("I felt dizzy after my morning pills.",
                MessageScreens.rowTexts(inbox, R.id.messagedetails_tv_description).get(0));
    }

    @Test
    public void sendIsRefusedWithoutNurseSubjectOrNetwork() throws Exception {
        StandInServer server = AppHost.reset();
        Activity compose = openCompose(MessageScreens.openInbox(MessageScreens.home()));
        Spinner nurses = (Spinner) compose.findViewById(R.id.message_caregiver_spinner);

        // The spinner is still on its placeholder, so the first refusal is about the missing
        // nurse.
        type(compose, "Question", "Can I skip my walk today?");
        send(compose);
        assertEquals("Sender email missing.", ShadowToast.getTextOfLatestToast());

        nurses.setSelection(1);
        // Each step fixes the previous problem, so the next check is reached: with a nurse chosen,
        // an empty subject is refused.
        type(compose, "", "Can I skip my walk today?");
        send(compose);
        assertEquals("Please enter a Recipient, a Subject, and a Message before sending.", ShadowToast.getTextOfLatestToast());

        type(compose, "Question", "Can I skip my walk today?");
        ConnectivityManager connectivity = (ConnectivityManager) compose.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the compose screen see no connection, which triggers the
        // last refusal.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(compose);
        assertEquals("No network found", ShadowToast.getTextOfLatestToast());

        // None of the refused sends finished the screen or stored message 111.
        assertFalse(compose.isFinishing());
        assertNull(MessageScreens.stored(server, 111));
    }

    @Test
    public void draftSurvivesTheScreenBeingRecreated() throws Exception {
        AppHost.reset();
        Activity inbox = MessageScreens.openInbox(MessageScreens.home());
        inbox.findViewById(R.id.inbox_composemessage_img).performClick();
        // The activity is built from the started intent through a controller, rather than through
        // startedBy, so that the test can recreate it.
        ActivityController<ComposeMessageActivity> controller = Robolectric.buildActivity(
                ComposeMessageActivity.class, shadowOf(inbox).getNextStartedActivity()).setup();
        Activity compose = controller.get();
        final Spinner nurses = (Spinner) compose.findViewById(R.id.message_caregiver_spinner);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nurses.getAdapter() != null;
            }
        });
        type(compose, "Dizzy this morning", "I felt dizzy after my morning pills.");

        // recreate runs the save and restore of instance state on a new activity, whose spinner
        // must load again before the fields are read.
        compose = controller.recreate().get();
        final Spinner restored = (Spinner) compose.findViewById(R.id.message_caregiver_spinner);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return restored.getAdapter() != null;
            }
        });
        assertEquals("Dizzy this morning",
                ((EditText) compose.findViewById(R.id.compose_msg_edittext_subject)).getText().toString());
        assertEquals("I felt dizzy after my morning pills.",
                ((EditText) compose.findViewById(R.id.compose_msg_edittext_body1)).getText().toString());
    }

    /**
     * Opens the compose screen from the inbox and returns it once the nurse spinner has an
     * adapter.
     */
    private static Activity openCompose(Activity inbox) throws Exception {
        inbox.findViewById(R.id.inbox_composemessage_img).performClick();
        Activity compose = MessageScreens.startedBy(inbox);
        assertEquals(ComposeMessageActivity.class, compose.getClass());
        final Spinner nurses = (Spinner) compose.findViewById(R.id.message_caregiver_spinner);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nurses.getAdapter() != null;
            }
        });
        return compose;
    }

    private static void type(Activity compose, String subject, String body) {
        ((EditText) compose.findViewById(R.id.compose_msg_edittext_subject)).setText(subject);
        ((EditText) compose.findViewById(R.id.compose_msg_edittext_body1)).setText(body);
    }

    /**
     * The short real-time pause before idling gives the send's checks time to post their toast.
     */
    private static void send(Activity compose) throws Exception {
        compose.findViewById(R.id.compose_msg_btn_send).performClick();
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A wait condition that holds once the activity has called finish.
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
