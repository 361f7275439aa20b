package com.fenmevel.regence.utility;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Conversions between the server's UTC times and the device's local time.
 */
public class TimeZoneUtils {

    private static final String TAG = "TimeZoneUtils";

    private TimeZoneUtils() {
    }

    /**
     * Reformats a server time with the two given formats; the time zones they carry do the
     * conversion (Constants.reminderUtcFormat is set to UTC). Returns null for a missing or
     * unreadable time.
     */
    public static String getLocalTime(String utcTime, SimpleDateFormat utcFormat, SimpleDateFormat localFormat) {
        if (utcTime == null) {
            return null;
        }
        try {
            Date date = utcFormat.parse(utcTime);
            return localFormat.format(date);
        } catch (ParseException e) {
            LogQ.logException(e);
            return null;
        }
    }

    /**
     * Converts a server time to local time when the given formats carry no time zone of their own:
     * the time is read as UTC with the pattern of {@code from} and written with the pattern of
     * {@code to} in the zone of Constants.reminderLocalFormat, the zone that the way back
     * (Utils.getReminderTime) reads it in, so a round trip keeps the UTC time. For example "13:30"
     * read as "HH:mm" gives "01:30 PM" on a device in UTC. Returns null for a missing or unreadable
     * time.
     */
    public static String convertTimeZone(Context context, String time, SimpleDateFormat from, SimpleDateFormat to) {
        if (time == null) {
            return null;
        }
        SimpleDateFormat utcFormat = (SimpleDateFormat) from.clone();
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat localFormat = (SimpleDateFormat) to.clone();
        localFormat.setTimeZone(Constants.reminderLocalFormat.getTimeZone());
        try {
            return localFormat.format(utcFormat.parse(time));
        } catch (ParseException e) {
            LogQ.e(TAG, "Unreadable time " + time);
            return null;
        }
    }

    /**
     * The moment at which the given time zone's clock reads what the device's clock reads at
     * {@code utcTime}. The graphs' start dates (Utils.getStartDate) are already the device's local
     * midnights, so in the device's own zone they stay as they are.
     */
    public static long toLocalTime(long utcTime, TimeZone timeZone) {
        return utcTime + TimeZone.getDefault().getOffset(utcTime) - timeZone.getOffset(utcTime);
    }

    public static long toLocalTime(Date utcDate, TimeZone timeZone) {
        return toLocalTime(utcDate.getTime(), timeZone);
    }
}
