package com.fenmevel.regence.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the screens: connectivity, dialogs, keyboard, scrollbar styling and the date
 * checks of the health assessment.
 */
public class QCUtility {

    private static final String TAG = "QCUtility";

    /**
     * Scrollbar colour when no white-label colour is given.
     */
    private static final String DEFAULT_SCROLLBAR_COLOR = "#114455";
    /**
     * Milliseconds to wait so the scroll view and its child have been laid out before their
     * heights are compared.
     */
    private static final long SCROLLBAR_CHECK_DELAY = 200;

    /**
     * The dose picker's range: 1 to 10 doses at a time.
     */
    private static final int MIN_DOSES = 1;
    private static final int MAX_DOSES = 10;

    /**
     * 50 states plus DC. The index of the chosen item picks the code.
     */
    private static final String[] US_STATES = {"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC",
            "FL", "GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN",
            "MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA",
            "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY"};

    private QCUtility() {
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps the size bits: LARGE (3) and XLARGE (4) pass, while SMALL (1), NORMAL (2)
        // and UNDEFINED (0) do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both give false.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows a "please wait" progress dialog that the user cannot dismiss and returns it, so the
     * caller can dismiss it when its request has finished.
     */
    public static ProgressDialog customDialog(Context context) {
        return customDialog(context, context.getString(R.string.please_wait));
    }

    public static ProgressDialog customDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The dialog cannot be closed by back or an outside touch; it stays until the caller
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * A message with the app name as title and an OK button.
     */
    public static void alertDialog(Context context, String message) {
        alertDialog(context, message, context.getString(R.string.app_name));
    }

    public static void alertDialog(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void alertDialogWithoutTittle(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Keeps the vertical scrollbar of a ScrollView, ListView or similar view always visible and
     * paints its thumb in the white-label colour (the default colour when colour is null). A
     * ScrollView shows the bar only when its content can actually scroll.
     */
    public static void ChangeColorScrollBar(final View view, String colour, Context context) {
        if (view == null) {
            return;
        }
        int padding = 0;
        // Pixel fallbacks used when there is no context to read the dimensions from.
        int size = 5;
        if (context != null) {
            padding = (int) context.getResources().getDimension(R.dimen.app_scroll_padding);
            size = (int) context.getResources().getDimension(R.dimen.app_scroll_size);
        }
        // Only the right padding is replaced, to leave room for the bar. It is 0 without a
        // context.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), padding, view.getPaddingBottom());
        view.setScrollBarSize(size);
        // Without fading, the bar stays visible instead of hiding after scrolling stops.
        view.setScrollbarFadingEnabled(false);

        ShapeDrawable thumb = new ShapeDrawable(new RectShape());
        // Color.parseColor throws IllegalArgumentException for text that is not a colour such as
        // "#114455".
        thumb.getPaint().setColor(Color.parseColor(colour != null ? colour : DEFAULT_SCROLLBAR_COLOR));

        if (view instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) view;
            // hidden at first, shown after layout only if the content is taller than the view
            scrollView.setVerticalScrollBarEnabled(false);
            // Posted so the heights read in canScroll are the laid-out ones, not 0.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.setVerticalScrollBarEnabled(canScroll(scrollView));
                    scrollView.invalidate();
                }
            }, SCROLLBAR_CHECK_DELAY);
        }

        // Q is API 29, where View exposes the thumb drawable directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setVerticalScrollbarThumbDrawable(thumb);
            return;
        }
        // Before Android 10 the thumb drawable can only be reached in View's private scroll cache.
        try {
            // These names are View internals. If any is missing, the catch leaves the default
            // thumb in place.
            Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            Object scrollCache = scrollCacheField.get(view);
            // The scroll cache exists only once the view has initialised its scrollbars; until
            // then nothing is set.
            if (scrollCache == null) {
                return;
            }
            Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            Object scrollBar = scrollBarField.get(scrollCache);
            Method method = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            method.invoke(scrollBar, thumb);
        } catch (Exception e) {
            LogQ.e(TAG, "Scrollbar thumb not set: " + e);
        }
    }

    /**
     * True when the content of the scroll view is taller than the space it has.
     */
    public static boolean canScroll(ScrollView scrollView) {
        View child = scrollView.getChildAt(0);
        if (child == null) {
            return false;
        }
        int childHeight = child.getHeight();
        // A 800 px view with 10 px top and bottom padding: a 780 px child gives 800 < 800, false;
        // a 781 px child gives true.
        return scrollView.getHeight() < childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static void hideKeyboard(Activity activity) {
        Utils.hideSoftKeyboard(activity);
    }

    /**
     * Puts the cursor at the end of the text.
     */
    public static void setTextSelection(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * A phone number as the phone fields format it: "555-123-4567".
     */
    public static boolean validCellPhone(String number) {
        // Exactly twelve characters with dashes, so "5551234567" or "(555) 123-4567" give false.
        return number != null && number.matches("\\d{3}-\\d{3}-\\d{4}");
    }

    /**
     * Lets the user pick how many doses to take at a time; the number is written into target.
     */
    public static void showDoasesPickerDialog(final TextView target, Activity activity) {
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(MIN_DOSES);
        picker.setMaxValue(MAX_DOSES);
        // Without wrapping, scrolling past 10 does not come back to 1.
        picker.setWrapSelectorWheel(false);
        try {
            int current = Integer.parseInt(target.getText().toString().trim());
            // A value outside 1 to 10 is ignored and the picker starts at the minimum.
            if (current >= MIN_DOSES && current <= MAX_DOSES) {
                picker.setValue(current);
            }
        } catch (NumberFormatException e) {
            // no number chosen yet: the picker starts at the minimum
            LogQ.d(TAG, "No dose count in " + target.getText());
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_doses)
                .setView(picker)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.setText(String.valueOf(picker.getValue()));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Lets the user pick a US state; its two-letter code is written into target.
     */
    public static void showStatePickerDialog(final TextView target, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("State")
                .setItems(US_STATES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position in the list, i.e. the index into US_STATES.
                        target.setText(US_STATES[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Medicine names come in capitals from the drug database; they are shown with a capital first
     * letter and the rest in lower case, e.g. "IBUPROFEN 200 MG" gives "Ibuprofen 200 mg".
     */
    public static String setName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        // A one-letter name like "a" gives "A", since substring(1) is empty. Locale.US keeps
        // device-specific case rules out.
        return name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1).toLowerCase(Locale.US);
    }

    /**
     * Paints the text in the white-label colour.
     */
    public static void setTextView(Context context, TextView textView) {
        String colour = AppPrefs.getAppPrefs(context).getWLButtonColor();
        // Without a white-label colour, the text keeps the colour from its layout.
        if (colour != null) {
            textView.setTextColor(Color.parseColor(colour));
        }
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getMedicationCurrentTime() {
        // In the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Today, as "yyyy-MM-dd".
     */
    public static String medicineDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The date the feed is requested for: today, as "yyyy-MM-dd".
     */
    public static String getFeedCurrentDate() {
        return medicineDate();
    }

    public static Date getTodayDate() {
        return new Date();
    }

    /**
     * True when the date is not in the future, i.e. it is today or earlier. An unreadable date gives
     * false.
     */
    public static boolean getDateFromString(String date, Date today, SimpleDateFormat format) {
        try {
            // The date must not be null. A date-only value parses to midnight, so today's date is
            // not after a "today" taken later that day and gives true.
            return !format.parse(date.trim()).after(today);
        } catch (ParseException e) {
            LogQ.logException(e);
            return false;
        }
    }

    /**
     * True when the date lies before the day that is {@code days} days from today (a negative
     * number goes back), e.g. -30 with a date 31 days ago. An unreadable date gives false.
     */
    public static boolean getCalculatedThirtyDayBeforeDate(SimpleDateFormat format, String date, int days) {
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DAY_OF_MONTH, days);
        // The limit is midnight at the start of that day. On 31 March, -30 gives 1 March 00:00, so
        // 1 March gives false and the day before gives true.
        limit.set(Calendar.HOUR_OF_DAY, 0);
        limit.set(Calendar.MINUTE, 0);
        limit.set(Calendar.SECOND, 0);
        limit.set(Calendar.MILLISECOND, 0);
        try {
            return format.parse(date.trim()).before(limit.getTime());
        } catch (ParseException e) {
            LogQ.logException(e);
            return false;
        }
    }

    /**
     * True when the arrival date is after the date left. Unreadable dates give false.
     */
    public static boolean getDateComparator(String arrivedDate, String leftDate, SimpleDateFormat format) {
        try {
            // Equal dates give false.
            return format.parse(arrivedDate.trim()).after(format.parse(leftDate.trim()));
        } catch (ParseException e) {
            LogQ.logException(e);
            return false;
        }
    }

    /**
     * True when a date and time such as "03-05-2024 07:30 AM" is still to come. An unreadable value
     * gives false.
     */
    public static boolean getTimeDiffrenceFromString(String dateTime) {
        try {
            // Parsed in the device's time zone and compared with the current instant.
            return Constants.LocalDisplayTime.parse(dateTime.trim()).after(new Date());
        } catch (ParseException e) {
            LogQ.logException(e);
            return false;
        }
    }

    /**
     * Time label of a reading taken at the given epoch milliseconds.
     */
    public static String getTimeFromTimeStamp(long timeInMillis) {
        return FormatterUtility.formatDate(Constants.timeFormat, timeInMillis);
    }

    /**
     * Date label of a reading taken at the given epoch milliseconds.
     */
    public static String getDateFromTimeStamp(long timeInMillis) {
        return FormatterUtility.formatDate(Constants.dateFormat, timeInMillis);
    }

    /**
     * Formats epoch milliseconds with the given pattern in the device's time zone.
     */
    public static String getDate(long timeInMillis, String pattern) {
        // The pattern is applied with the device's default locale, so month names and AM/PM follow
        // the device language.
        return FormatterUtility.formatDate(new SimpleDateFormat(pattern), timeInMillis);
    }
}
