package com.fenmevel.regence.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.widget.BadgeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps through the message screens for the tests of this package: the seed member's home
 * screen, the message list in HomeActivity, its rows, folder dialog, pull and footer badge.
 */
final class MessageScreens {

    /** The message screen's host, kept to move it through its lifecycle as other screens cover it. */
    private static ActivityController<HomeActivity> sInbox;

    private MessageScreens() {
    }

    /** The seed member logged in, on the home screen once its buttons are there. */
    static Activity home() throws Exception {
        final Activity home = AppHost.logIn();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.message_nurse_tv) != null;
            }
        });
        return home;
    }

    /** Taps "Message a Nurse" on the home screen; returns the message screen once its first page is shown. */
    static Activity openInbox(Activity home) throws Exception {
        final Activity inbox = startInbox(home);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !subjects(inbox).isEmpty();
            }
        });
        return inbox;
    }

    /** Taps "Message a Nurse" on the home screen; returns the message screen it starts. */
    static Activity startInbox(Activity home) {
        home.findViewById(R.id.message_nurse_tv).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        sInbox = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return sInbox.get();
    }

    static ListView list(Activity inbox) {
        return (ListView) inbox.findViewById(R.id.message_list);
    }

    /** The subjects of the rows the list shows, top to bottom. */
    static List<String> subjects(Activity inbox) {
        return rowTexts(inbox, R.id.messagedetails_tv_subject);
    }

    static List<String> rowTexts(Activity inbox, int textId) {
        List<String> texts = new ArrayList<String>();
        ListView list = list(inbox);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.isShown()) {
                texts.add(((TextView) row.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Runs the looper, its clock included (the screen reloads 500 ms after an archive), until the
     * list shows exactly these subjects.
     */
    static void waitForSubjects(Activity inbox, List<String> subjects) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(getMainLooper()).idle();
        while (!subjects(inbox).equals(subjects)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("list shows " + subjects(inbox) + ", expected " + subjects);
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static View row(Activity inbox, String subject) {
        ListView list = list(inbox);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (subject.equals(((TextView) row.findViewById(R.id.messagedetails_tv_subject)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + subject + " in " + subjects(inbox));
    }

    /** Ticks the row's check box. */
    static void check(Activity inbox, String subject) {
        row(inbox, subject).findViewById(R.id.messagedeatils_img_user).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the row: the list opens the thread in ReadMessageActivity, which is returned once it shows the message. */
    static Activity open(Activity inbox, String subject) throws Exception {
        ListView list = list(inbox);
        View row = row(inbox, subject);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        final Activity read = startedBy(inbox);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) read.findViewById(R.id.read_msg_subject)).getText().length() > 0;
            }
        });
        return read;
    }

    /** The screen that the message screen started, built and shown over it (the message screen stops). */
    static Activity startedBy(Activity inbox) throws Exception {
        sInbox.pause().stop();
        return AppHost.next(inbox);
    }

    /**
     * Back to the message screen from the screen it started, which has finished: its result is
     * handed over and the message screen comes to the front again.
     */
    static void returnTo(Activity inbox, Activity finished) {
        shadowOf(inbox).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        sInbox.restart().resume();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the folder menu from the toolbar and picks the folder (R.id.d_msg_cat_tv_...). */
    static void switchFolder(Activity inbox, int folderId) {
        inbox.findViewById(R.id.actionbar_folder_img).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(folderId).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Scrolls to the list's end, then a finger pulls it up from its bottom edge, past the refresh trigger. */
    static void pullFromBottom(Activity inbox) {
        ListView list = list(inbox);
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        View swipe = inbox.findViewById(R.id.swipe_refresh_layout);
        float x = swipe.getWidth() / 2f;
        float y = swipe.getHeight() - 5;
        long down = SystemClock.uptimeMillis();
        float[] path = {y, y - 40, y - 120, y - 240, y - 360};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, x, path[i], 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, path[path.length - 1], 0));
    }

    /** The count on the footer's message button, or null while its badge is hidden. */
    static String footerBadge(Activity inbox) {
        BadgeView badge = findBadge((ViewGroup) inbox.findViewById(R.id.feeddetails_footer));
        return badge == null || badge.getVisibility() != View.VISIBLE ? null : badge.getText().toString();
    }

    private static BadgeView findBadge(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof BadgeView) {
                return (BadgeView) child;
            }
            if (child instanceof ViewGroup) {
                BadgeView badge = findBadge((ViewGroup) child);
                if (badge != null) {
                    return badge;
                }
            }
        }
        return null;
    }

    /** The seed member's stored message with this id (read while holding the state's lock). */
    static JSONObject stored(StandInServer server, int messageId) throws Exception {
        synchronized (server.state()) {
            JSONArray messages = server.state().memberByUserId("1001").getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).getInt("message_id") == messageId) {
                    return new JSONObject(messages.getJSONObject(i).toString());
                }
            }
        }
        return null;
    }
}
