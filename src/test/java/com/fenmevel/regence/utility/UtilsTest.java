/*
 * Pins the time windows and day slots in Utils. The PIN and login limits are measured from times
 * saved through AppPrefs, and getSlot maps a calendar's hour to one of four slots. Before each
 * test, setUp resets AppHost and gets the prefs from the Robolectric application.
 */
package com.fenmevel.regence.utility;

import android.content.Context;

import com.fenmevel.regence.AppHost;
import com.fenmevel.regence.model.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Context mContext;
    private AppPrefs mPrefs;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = AppPrefs.getAppPrefs(mContext);
    }

    @Test
    public void pinTimeLimitIsFiveMinutesSinceTheLastTouch() {
        // With no PIN time saved in this test, the limit counts as not exceeded.
        assertFalse(Utils.exceedPinEnterTimeLimit(mContext));
        // The saved times sit a minute either side of the five-minute bound (4 and 6 minutes ago),
        // leaving room for the time that passes while the test runs.
        mPrefs.savePinTime(System.currentTimeMillis() - 4 * 60 * 1000L);
        assertFalse(Utils.exceedPinEnterTimeLimit(mContext));
        mPrefs.savePinTime(System.currentTimeMillis() - 6 * 60 * 1000L);
        assertTrue(Utils.exceedPinEnterTimeLimit(mContext));
    }

    @Test
    public void loginTimeLimitIsThirtyMinutes() {
        assertFalse(Utils.loginExceedTimeLimit(mContext));
        // The same margin applies to the thirty-minute login limit: 29 minutes is inside and 31 is
        // outside.
        mPrefs.saveLoginTime(System.currentTimeMillis() - 29 * 60 * 1000L);
        assertFalse(Utils.loginExceedTimeLimit(mContext));
        mPrefs.saveLoginTime(System.currentTimeMillis() - 31 * 60 * 1000L);
        assertTrue(Utils.loginExceedTimeLimit(mContext));
    }

    @Test
    public void slotsSplitTheDayAtFourTwelveSeventeenAndTwentyTwo() {
        // Each pair is {hour, expected slot}. Slot 0 is hours 4–11, 1 is 12–16, 2 is 17–21, and 3
        // runs from 22 through 3. The pairs sit on both sides of each bound: for example, hour 3
        // gives 3 and hour 4 gives 0.
        int[][] hourToSlot = {{3, 3}, {4, 0}, {11, 0}, {12, 1}, {16, 1}, {17, 2}, {21, 2}, {22, 3}, {0, 3}};
        for (int[] pair : hourToSlot) {
            // Only HOUR_OF_DAY is set; the other fields keep the current time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, pair[0]);
            assertEquals("hour " + pair[0], pair[1], Utils.getSlot(calendar));
        }
    }
}
