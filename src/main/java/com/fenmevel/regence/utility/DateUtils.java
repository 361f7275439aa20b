package com.fenmevel.regence.utility;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day comparisons.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * True when both calendars fall on the same calendar day (era, year and day of year).
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // ERA is compared too, so equal YEAR and DAY_OF_YEAR values from different eras do not
        // match.
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the candidate falls on a later calendar day than today. A null candidate (a date
     * that could not be read) is treated the same way, so callers skip it.
     */
    public static boolean isFutureDate(Date candidate, Date today) {
        if (candidate == null) {
            return true;
        }
        Calendar candidateCal = Calendar.getInstance();
        candidateCal.setTime(candidate);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(today);
        // The same-day test comes first, so a later time today is not future: today 09:00 against
        // a candidate of 18:00 gives false.
        return !isSameDay(candidateCal, todayCal) && candidateCal.after(todayCal);
    }
}
