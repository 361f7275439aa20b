/*
 * Robolectric checks of the inbox when it has no list to show. The first test moves every message
 * of member 1001 out of the inbox folder in the server state. It then expects the blank-message
 * layout, no subjects and a hidden selector. The second clears the active network before the inbox
 * opens and expects the connection error with the compose and folder icons gone. It then puts the
 * network back, taps retry and expects the five listed subjects with the error hidden.
 */
package com.fenmevel.regence.message;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message list's other states: a folder the server has nothing in, and no network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MessageListStatesTest {

    @Test
    public void emptyInboxShowsTheEmptyState() throws Exception {
        StandInServer server = AppHost.reset();
        // The edits hold the state object's monitor, so code that locks the same object sees
        // either all of the messages moved or none.
        synchronized (server.state()) {
            JSONArray messages = server.state().memberByUserId("1001").getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                // Changing the folder instead of removing messages empties the inbox while the
                // member's messages stay in the state; if the array is empty the loop does
                // nothing.
                messages.getJSONObject(i).put("folder", "archive");
            }
        }
        final Activity inbox = MessageScreens.startInbox(MessageScreens.home());
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.findViewById(R.id.message_screen_blank_message_root_layout).isShown();
            }
        });
        assertTrue(MessageScreens.subjects(inbox).isEmpty());
        // INVISIBLE, not GONE: the selector keeps its place in the layout.
        assertEquals(View.INVISIBLE, inbox.findViewById(R.id.message_selector).getVisibility());
    }

    @Test
    public void withoutNetworkTheListShowsTheConnectionErrorAndRetryLoadsIt() throws Exception {
        AppHost.reset();
        Activity home = MessageScreens.home();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be put back before the retry; setting null
        // makes getActiveNetworkInfo report no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity inbox = MessageScreens.startInbox(home);
        // No wait here: with no network the error is expected as soon as the inbox has started.
        assertTrue(inbox.findViewById(R.id.internet_connection_error).isShown());
        assertEquals(View.GONE, inbox.findViewById(R.id.inbox_composemessage_img).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.actionbar_folder_img).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        inbox.findViewById(R.id.internetloader_error).performClick();
        MessageScreens.waitForSubjects(inbox, Arrays.asList("Appointment with Dr. Reyes", "Medication refill reminder",
                "Your weight this week", "Low-salt recipes", "Blood pressure log"));
        assertEquals(View.GONE, inbox.findViewById(R.id.internet_connection_error).getVisibility());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.inbox_composemessage_img).getVisibility());
    }
}
