package com.fenmevel.regence.utility;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.BmiGraphDataBean;
import com.fenmevel.regence.model.BpGraphDataBean;
import com.fenmevel.regence.model.WeightGraphDataBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.fragment.EmailSettingsFragment;
import com.fenmevel.regence.ui.fragment.OnBoardingAuthenticationFragment;
import com.fenmevel.regence.ui.fragment.PasswordSettingsFragment;
import com.fenmevel.regence.ui.fragment.PinSettingsFragment;
import com.fenmevel.regence.widget.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: toasts and dialogs, keyboard, fonts, field styling, the
 * time slots of the day, session time limits, and the small calculations of the vital and graph
 * screens.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Without a touch for this long, the PIN has to be entered again.
     */
    private static final long PIN_TIME_LIMIT = 5 * 60 * 1000L;
    /**
     * This long after the last login, coming back from the background asks for a new login.
     */
    private static final long LOGIN_TIME_LIMIT = 30 * 60 * 1000L;

    /**
     * First hour (24-hour clock) of the noon, evening and night slots; the morning slot starts at
     * 04:00 and the night slot runs until then.
     */
    private static final int MORNING_START_HOUR = 4;
    private static final int NOON_START_HOUR = 12;
    private static final int EVE_START_HOUR = 17;
    private static final int NIGHT_START_HOUR = 22;

    /**
     * Default time of each slot (morning, noon, evening, night), appended to a "yyyy-MM-dd" date.
     */
    private static final String[] SLOT_DEFAULT_TIMES = {" 08:00:00", " 12:00:00", " 18:00:00", " 22:00:00"};

    private static final double KG_TO_LBS = 2.20462;
    private static final int BMI_FACTOR = 703;

    /**
     * Stroke of a field that is not in error, as in the editfield_rounded_corner drawable.
     */
    private static final String FIELD_STROKE_COLOR = "#a1a1a1";
    private static final int FIELD_STROKE_DP = 1;

    private static final Hashtable<String, Typeface> sTypefaces = new Hashtable<String, Typeface>();

    private Utils() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String message, String title) {
        QCUtility.alertDialog(context, message, title);
    }

    /**
     * Loads a font from the assets once and keeps it for later calls.
     */
    public static Typeface getTypeface(Context context, String assetName) {
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(assetName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                sTypefaces.put(assetName, typeface);
            }
            return typeface;
        }
    }

    /**
     * Goes back from the current fragment: pops the fragment back stack, or, when it is empty,
     * hands the back press to the activity.
     */
    public static void onFragmentBackPress(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.onBackPressed();
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideSoftKeyBoard(activity, focus);
        }
    }

    public static void hideSoftKeyBoard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyBoard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * True when the PIN was last used longer ago than the PIN time limit. With no PIN time saved
     * yet there is nothing to exceed.
     */
    public static boolean exceedPinEnterTimeLimit(Context context) {
        long pinTime = AppPrefs.getAppPrefs(context).getPinTime();
        return pinTime != 0 && System.currentTimeMillis() - pinTime > PIN_TIME_LIMIT;
    }

    /**
     * True when the last login is older than the login time limit. With no login time saved there
     * is nothing to exceed.
     */
    public static boolean loginExceedTimeLimit(Context context) {
        long loginTime = AppPrefs.getAppPrefs(context).getLoginTime();
        return loginTime != 0 && System.currentTimeMillis() - loginTime > LOGIN_TIME_LIMIT;
    }

    /**
     * Slot (Constants.Slots ordinal) of the given time: morning 04:00-11:59, noon 12:00-16:59,
     * evening 17:00-21:59, night 22:00-03:59.
     */
    public static int getSlot(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Constants.Slots slot;
        if (hour >= MORNING_START_HOUR && hour < NOON_START_HOUR) {
            slot = Constants.Slots.SLOT_MORNING;
        } else if (hour >= NOON_START_HOUR && hour < EVE_START_HOUR) {
            slot = Constants.Slots.SLOT_NOON;
        } else if (hour >= EVE_START_HOUR && hour < NIGHT_START_HOUR) {
            slot = Constants.Slots.SLOT_EVE;
        } else {
            slot = Constants.Slots.SLOT_NIGHT;
        }
        return slot.ordinal();
    }

    /**
     * Default time of a slot, to append to a "yyyy-MM-dd" date, e.g. " 08:00:00" for morning.
     */
    public static String getSlotDefaultTime(int slot) {
        return SLOT_DEFAULT_TIMES[slot];
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTodaysDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Today, as "yyyy-MM-dd".
     */
    public static String getTodaysDateWithoutTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * True when a "yyyy-MM-dd" date is today.
     */
    public static boolean isToday(String date) {
        try {
            Calendar given = Calendar.getInstance();
            given.setTime(Constants.DATE_FORMAT.parse(date));
            return DateUtils.isSameDay(given, Calendar.getInstance());
        } catch (ParseException e) {
            LogQ.logException(e);
            return false;
        }
    }

    /**
     * Day of the week, Sunday = 1 to Saturday = 7.
     */
    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Rewrites a time from one format into another; the formats' time zones do any conversion
     * (local to UTC with Constants.reminderLocalFormat and Constants.reminderUtcFormat). Returns
     * null for an unreadable time.
     */
    public static String getReminderTime(SimpleDateFormat from, String time, SimpleDateFormat to) {
        try {
            return to.format(from.parse(time));
        } catch (ParseException e) {
            LogQ.logException(e);
            return null;
        }
    }

    /**
     * A local time of day today as the server's UTC reminder time ("HH:mm").
     */
    public static String getReminderTime(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return Constants.reminderUtcFormat.format(calendar.getTime());
    }

    /**
     * A doctor appointment typed in local time (e.g. "03-05-2024 07:30 AM" with
     * Constants.LocalDisplayTime) as UTC in the pattern of {@code to}, for the server's reminder.
     * Returns null for an unreadable time.
     */
    public static String getHealthAssessmentDrReminder(SimpleDateFormat from, String time, SimpleDateFormat to) {
        SimpleDateFormat utcFormat = (SimpleDateFormat) to.clone();
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return getReminderTime(from, time, utcFormat);
    }

    /**
     * "MM-dd-yyyy hh:mm a" (as typed on the device) to "yyyy-MM-dd HH:mm:ss", both local time.
     */
    public static String getChangeFormater(String dateTime) {
        return getReminderTime(Constants.LocalDisplayTime, dateTime.trim(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));
    }

    /**
     * "MM-dd-yyyy" to "yyyy-MM-dd".
     */
    public static String getChangeFormatermmddyy(String date) {
        return getReminderTime(Constants.LocalFormatForDisplay, date.trim(),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US));
    }

    /**
     * Joins the parts as "address, city<BR/>state zip". Example: ("1 Main", "Salem", "OR",
     * "97301") gives "1 Main, Salem<BR/>OR 97301". Empty parts and their separators are dropped,
     * and a zipcode of "0" is treated as absent.
     */
    public static String getFormattedAddress(String address, String city, String state, String zipcode) {
        String formatterAddress = "";
        if (!isStringEmpty(address)) {
            formatterAddress = address;
        }
        if (!isStringEmpty(city)) {
            if (!isStringEmpty(formatterAddress))
                formatterAddress += ", ";
            formatterAddress += city;
        }

        if (!isStringEmpty(formatterAddress))
            formatterAddress += "<BR/>";

        if (!isStringEmpty(state)) {
            formatterAddress += state;
        }
        if (!isStringEmpty(zipcode) && !zipcode.equals("0")) {
            if (!isStringEmpty(state))
                formatterAddress += " ";
            formatterAddress += zipcode;
        }
        return formatterAddress;
    }

    private static boolean isStringEmpty(String str) {
        return str == null || str.equals("");
    }

    /**
     * Whole percent of part in total, rounded down; 0 when total is 0.
     */
    public static int getPercent(int part, int total) {
        if (total == 0) {
            return 0;
        }
        return part * 100 / total;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A goal typed by the user as a whole number; decimals are cut off and text that is no number
     * gives 0.
     */
    public static int getInt(String value) {
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            LogQ.logException(e);
            return 0;
        }
    }

    public static String[] makeCopyStringArray(String[] array) {
        return array == null ? null : Arrays.copyOf(array, array.length);
    }

    public static int[] makeCopyIntArray(int[] array) {
        return array == null ? null : Arrays.copyOf(array, array.length);
    }

    /**
     * BMI of a weight in pounds for the patient's height in inches: 703 * lbs / in². Shown with
     * at most one decimal; "0" while no height is known.
     */
    public static String getBmi(double weightLbs) {
        int heightInches = QCStore.getStore().getPatientHeight();
        if (heightInches <= 0) {
            return "0";
        }
        double bmi = BMI_FACTOR * weightLbs / ((double) heightInches * heightInches);
        return FormatterUtility.formateUptoOneDigit(bmi);
    }

    /**
     * Weights typed by hand are already in pounds, so they are taken as they are.
     */
    public static double notConvert(long weightLbs) {
        return weightLbs;
    }

    public static double convertiHealthKGToLBS(double weightKg) {
        return weightKg * KG_TO_LBS;
    }

    /**
     * True when a device reading's change time (Unix seconds, as iHealth sends it) is from today,
     * i.e. a new reading for today's assessment.
     */
    public static boolean checkTime(long lastChangeTimeSeconds) {
        Calendar reading = Calendar.getInstance();
        reading.setTimeInMillis(lastChangeTimeSeconds * 1000L);
        return DateUtils.isSameDay(reading, Calendar.getInstance());
    }

    /**
     * True when a Fitbit weight date ("yyyy-MM-dd") is today.
     */
    public static boolean checkFitBitTime(String weightDate) {
        return isToday(weightDate);
    }

    /**
     * Epoch milliseconds of a "yyyy-MM-dd" medication date; 0 when it cannot be read.
     */
    public static long getMedicationTimeStamp(String date) {
        try {
            return Constants.DATE_FORMAT.parse(date).getTime();
        } catch (ParseException e) {
            LogQ.logException(e);
            return 0;
        }
    }

    /**
     * A "yyyy-MM-dd" medication date as the history list shows it, e.g. "Mar 05 2024"; the date as
     * given when it cannot be read.
     */
    public static String getMedHistoryDate(String date) {
        try {
            return new SimpleDateFormat("MMM dd yyyy", Locale.US).format(Constants.DATE_FORMAT.parse(date));
        } catch (ParseException e) {
            LogQ.logException(e);
            return date;
        }
    }

    /**
     * End of the graph page: page 0 ends now, each further page at the last second before the
     * start of the page after it, so the pages meet.
     */
    public static Date getEndDate(int position, int days) {
        if (position > 0) {
            return new Date(getStartDate(position - 1, days).getTime() - 1000);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -(position * days));
        return calendar.getTime();
    }

    /**
     * Start (00:00) of the first day of the graph page, so the page covers {@code days} calendar
     * days up to and including its end date.
     */
    public static Date getStartDate(int position, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -(position * days + days - 1));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The most recent reading (greatest timestamp), or null for an empty list.
     */
    public static BpGraphDataBean.BpBean getLastBpEntryTimeStamp(ArrayList<BpGraphDataBean.BpBean> beans) {
        BpGraphDataBean.BpBean last = null;
        for (BpGraphDataBean.BpBean bean : beans) {
            if (last == null || bean.getTimestamp() > last.getTimestamp()) {
                last = bean;
            }
        }
        return last;
    }

    public static WeightGraphDataBean.WeightBean getLastWeightEntryTimeStamp(ArrayList<WeightGraphDataBean.WeightBean> beans) {
        WeightGraphDataBean.WeightBean last = null;
        for (WeightGraphDataBean.WeightBean bean : beans) {
            if (last == null || bean.getTimestamp() > last.getTimestamp()) {
                last = bean;
            }
        }
        return last;
    }

    public static BmiGraphDataBean.BmiBean getLastBMIEntryTimeStamp(ArrayList<BmiGraphDataBean.BmiBean> beans) {
        BmiGraphDataBean.BmiBean last = null;
        for (BmiGraphDataBean.BmiBean bean : beans) {
            if (last == null || bean.getTimestamp() > last.getTimestamp()) {
                last = bean;
            }
        }
        return last;
    }

    /**
     * The first reading taken today, or null when there is none.
     */
    public static BpGraphDataBean.BpBean getTodaysBPData(ArrayList<BpGraphDataBean.BpBean> beans) {
        for (BpGraphDataBean.BpBean bean : beans) {
            if (isToday(bean.getTimestamp())) {
                return bean;
            }
        }
        return null;
    }

    public static WeightGraphDataBean.WeightBean getTodaysWeightData(ArrayList<WeightGraphDataBean.WeightBean> beans) {
        for (WeightGraphDataBean.WeightBean bean : beans) {
            if (isToday(bean.getTimestamp())) {
                return bean;
            }
        }
        return null;
    }

    public static BmiGraphDataBean.BmiBean getTodaysBMIData(ArrayList<BmiGraphDataBean.BmiBean> beans) {
        for (BmiGraphDataBean.BmiBean bean : beans) {
            if (isToday(bean.getTimestamp())) {
                return bean;
            }
        }
        return null;
    }

    private static boolean isToday(long timeInMillis) {
        Calendar given = Calendar.getInstance();
        given.setTimeInMillis(timeInMillis);
        return DateUtils.isSameDay(given, Calendar.getInstance());
    }

    /**
     * Opens the URL (e.g. a PDF) in the browser.
     */
    public static void openFileInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Shows the "no connection" layout only while there is no network.
     */
    public static void showNetworkError(boolean isNetworkAvailable, View errorLayout) {
        errorLayout.setVisibility(isNetworkAvailable ? View.GONE : View.VISIBLE);
    }

    /**
     * Scrolls the scroll view step by step (every 10 ms) down to the view, e.g. to an error
     * message.
     */
    public static void scrollScreen(final ScrollView scrollView, View view) {
        final int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int toY = Math.abs(viewLocation[1]);
        new CountDownTimer(toY, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                scrollView.scrollTo(0, (int) (viewLocation[1] - millisUntilFinished));
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Gives a field back its normal border once its value is valid (the error look is a red
     * stroke on the same drawable).
     */
    public static void highLightedFields(View view) {
        Drawable background = view.getBackground();
        if (background != null && background.getCurrent() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) background.getCurrent();
            drawable.mutate();
            drawable.setStroke(dpToPx(view.getContext(), FIELD_STROKE_DP), Color.parseColor(FIELD_STROKE_COLOR));
        }
    }

    /**
     * Sets the font of a field and calls the listener whenever its text changes.
     */
    public static void setTypeface(int viewId, Typeface typeface, View root,
                                   final OnBoardingAuthenticationFragment.OnTextChangeListener listener) {
        TextView field = (TextView) root.findViewById(viewId);
        field.setTypeface(typeface);
        if (listener != null) {
            field.addTextChangedListener(new AfterTextChanged() {
                @Override
                public void afterTextChanged(Editable s) {
                    listener.onTextChange();
                }
            });
        }
    }

    /**
     * For a PIN field: the font, masked input, and the listener on every change.
     */
    public static void setTypefacePinFiled(int viewId, Typeface typeface, View root,
                                           final PinSettingsFragment.OnTextChangeListener listener) {
        TextView field = setSecretField(viewId, typeface, root);
        field.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.onTextChange();
            }
        });
    }

    /**
     * For a password field: the font, masked input, and the listener on every change.
     */
    public static void setTypefacePasswordFiled(int viewId, Typeface typeface, View root,
                                                final PasswordSettingsFragment.OnTextChangeListener listener) {
        TextView field = setSecretField(viewId, typeface, root);
        field.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.onTextChange();
            }
        });
    }

    /**
     * For an email field: the font and the listener on every change.
     */
    public static void setTypefaceEmailFiled(int viewId, Typeface typeface, View root,
                                             final EmailSettingsFragment.OnTextChangeListener listener) {
        TextView field = (TextView) root.findViewById(viewId);
        field.setTypeface(typeface);
        field.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.onTextChange();
            }
        });
    }

    /**
     * The font is set first: a password input type would otherwise leave the hint in the
     * monospace font. The text stays masked.
     */
    private static TextView setSecretField(int viewId, Typeface typeface, View root) {
        TextView field = (TextView) root.findViewById(viewId);
        field.setTypeface(typeface);
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        return field;
    }

    private abstract static class AfterTextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Asks the server for the number of unread messages and shows it in a badge on the target
     * (the message button), or hides the badge when there are none. The badge is made on the
     * first call; pass the returned badge back in on later calls.
     */
    public static BadgeView getUnreadMsgCount(TextView target, Activity activity, BadgeView badge) {
        final BadgeView badgeView = badge != null ? badge : new BadgeView(activity, target);
        if (QCUtility.haveNetworkConnection(activity)) {
            QuantifiedAPI.getUnreadMsgCount(new RequestCallback() {
                @Override
                public void onSuccess(int requestCode, int code, JSONObject response) throws JSONException {
                    int count = 0;
                    if (response != null && response.has("badge_count")) {
                        count = response.getInt("badge_count");
                    }
                    if (count > 0) {
                        badgeView.setText(String.valueOf(count));
                        badgeView.show();
                    } else {
                        badgeView.hide();
                    }
                }

                @Override
                public void onFailure(int requestCode, int code, JSONObject response, Throwable ex) {
                    LogQ.e(TAG, "Unread message count not available");
                    badgeView.hide();
                }

                @Override
                public void onFinish(int requestCode) {
                }
            });
        }
        return badgeView;
    }
}
