package com.fenmevel.regence.message;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The unread count on the home screen and on the message footer, and its drop
 * once a thread is read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class UnreadBadgeTest {

    @Test
    public void unreadCountShowsOnHomeAndFooterAndDropsWhenAThreadIsRead() throws Exception {
        AppHost.reset();
        Activity home = MessageScreens.home();
        final TextView homeCount = (TextView) home.findViewById(R.id.nurse_tv);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return homeCount.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("3", homeCount.getText().toString());

        final Activity inbox = MessageScreens.openInbox(home);
        AppHost.waitUntil(badgeIs(inbox, "3"));

        Activity read = MessageScreens.open(inbox, "Appointment with Dr. Reyes");
        read.findViewById(R.id.tool_bar_back).performClick();
        MessageScreens.returnTo(inbox, read);
        AppHost.waitUntil(badgeIs(inbox, "2"));

        inbox.findViewById(R.id.back_dashboad_tv).performClick();
        final Activity homeAgain = AppHost.next(inbox);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView count = (TextView) homeAgain.findViewById(R.id.nurse_tv);
                return count != null && count.getVisibility() == View.VISIBLE
                        && "2".equals(count.getText().toString());
            }
        });
    }

    private static Callable<Boolean> badgeIs(final Activity inbox, final String count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(MessageScreens.footerBadge(inbox));
            }
        };
    }
}
