package com.fenmevel.regence.utility;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting of dates and numbers for display and for the server.
 */
public class FormatterUtility {

    private FormatterUtility() {
    }

    public static String formatDate(DateFormat format, long timeInMillis) {
        return format.format(new Date(timeInMillis));
    }

    public static String formatDate(DateFormat format, Date date) {
        return format.format(date);
    }

    public static Date parseDate(DateFormat format, String date) throws ParseException {
        return format.parse(date);
    }

    /**
     * Date parts with a single digit get a leading zero, so 3 gives "03" while 12 and 2024 stay as
     * they are.
     */
    public static String formateUptoOneDigit(int value) {
        // Negative values are left as they are, e.g. -3 gives "-3".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /**
     * Averages are shown with at most one decimal digit, so 72.46 gives "72.5" and 120.0 gives
     * "120".
     */
    public static String formateUptoOneDigit(double value) {
        // Locale.US keeps the dot as decimal separator whatever the device locale, so never
        // "72,5".
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value);
    }
}
