/*
 * Shows and edits five reminder times, four medication slots and one health assessment slot, and
 * syncs them with the server. onCreateView fills each slot row with a default time and a tap
 * handler through setTextViews. onActivityCreated binds the row widgets and fetches the saved
 * reminders. onSuccess parses that reply with Gson, and setViewData turns its UTC times into local
 * 12-hour text. Tapping a time opens one of two NumberPicker dialogs, which write the chosen time
 * back into the row. Saving converts the row texts back to UTC and sends two requests; the shared
 * request_type field tells each callback which request is answering, and pendingUpdates counts the
 * two save replies.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.ReminderData;
import com.fenmevel.regence.pojo.HealthAssmReminder;
import com.fenmevel.regence.pojo.MedAfternoonReminder;
import com.fenmevel.regence.pojo.MedEveningReminder;
import com.fenmevel.regence.pojo.MedMorningReminder;
import com.fenmevel.regence.pojo.MedNightReminder;
import com.fenmevel.regence.pojo.ReminderPojoBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.TimeZoneUtils;
import com.fenmevel.regence.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own network callback and click listener, so every request must set
 * request_type first, or its reply is handled under the wrong case.
 */
public class ReminderSettingFragement extends Fragment implements RequestCallback, View.OnClickListener {

    /**
     * Each slot view is one row of the same layout, holding a checkbox, a time text and (for the
     * medication slots) an icon; inItView finds them by shared child ids.
     */
    private View morningSlotView;
    private View noonSlotView;
    private View eveningSlotView;
    private View nightSlotView;
    private View healthSlotView;
    private CheckBox morningSlotChk;
    /**
     * A TextView, not a spinner: it holds the time as "hh:mm AM" text, and that text is what the
     * save path and the picker dialogs read back.
     */
    private TextView morningSlotSpinner;

    private CheckBox noonSlotChk;
    private TextView noonSlotSpinner;

    private CheckBox eveningSlotChk;
    private TextView eveningSlotSpinner;

    private CheckBox nightSlotChk;
    private TextView nightSlotSpinner;
    private CheckBox healthSlotChk;
    private TextView healthSlotSpinner;

    /**
     * Replaced on every fetch or save; onFinish and onFailure dismiss whichever dialog was created
     * last.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Each GET reply is appended here, and setViewData reads only element 0, so the row values
     * come from the first reply kept in this list.
     */
    private ArrayList<ReminderPojoBean> reminderPojoBeanList;
    /**
     * Supplies the access token and user id for the fetch; the save path calls QCStore.getStore()
     * again instead.
     */
    private QCStore qcStore = QCStore.getStore();
    private RelativeLayout mInternetConnectionLayout;
    private ImageView mInternerConnectionErrorImg;
    private ScrollView mScrollView;

    private ImageView morningSlotIcon, noonSlotIcon, eveningSlotIcon, nightSlotIcon;
    /**
     * "HH:mm" is the 24-hour UTC form exchanged with the server. The local form pins Locale.US so
     * the marker is always "AM"/"PM", which is what getTime compares against.
     */
    private SimpleDateFormat reminderUtcFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat reminderLocalFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    {
        // The instance initializer runs before the constructor body, so the server-side "HH:mm"
        // format reads and writes UTC before any request can return.
        reminderUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Marks which request the next reply belongs to; DEFAULTFS is set after a save completes, and
     * no case in onSuccess or onFailure handles it, so later replies are ignored.
     */
    private enum REQUEST_TYPE {GET_REMINDER, UPDATE_REMINDER, DEFAULTFS}

    private REQUEST_TYPE request_type = REQUEST_TYPE.GET_REMINDER;

    /**
     * The number of save replies still outstanding; hitReminderAPI sets it to 2, one for the
     * medication request and one for the health request.
     */
    private int pendingUpdates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance rather than per view, so replies from repeated
        // fetches keep accumulating in the same list.
        reminderPojoBeanList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_reminder_settings, container, false);
        // setTextViews works only on the row view passed to it, so it can run here, before
        // inItView has bound the slot fields.
        setTextViews(view.findViewById(R.id.add_reminder_slot_morning), R.array.morning_slot);
        setTextViews(view.findViewById(R.id.add_reminder_slot_noon), R.array.noon_slot);
        setTextViews(view.findViewById(R.id.add_reminder_slot_eve), R.array.eve_slot);
        setTextViews(view.findViewById(R.id.add_reminder_slot_night), R.array.night_slot);
        ((SettingsActivity) getActivity()).mBackContainer.setText(getString(R.string.back));
        mScrollView = (ScrollView) view.findViewById(R.id.sl_root_view);
        // CHF patients get a morning-only health picker with a fixed AM marker (slot 4); all other
        // users get a 12-hour picker with its own AM/PM column (slot 5).
        if (AppPrefs.getAppPrefs(getActivity()).isCHFPatient()) {
            setTextViews(view.findViewById(R.id.add_reminder_slot_health), R.array.morning_slot_health);
        } else {
            setTextViews(view.findViewById(R.id.add_reminder_slot_health), R.array.all_slot);
        }
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding has to happen before pingServer, because pingServer toggles
        // mInternetConnectionLayout and the reply fills the slot fields.
        inItView(getView());
        pingServer();
    }

    /**
     * Looks up each row's checkbox, time text and icon under the row's own id, because every row
     * reuses the same child ids.
     */
    private void inItView(View view) {
        mInternetConnectionLayout = (RelativeLayout) view.findViewById(R.id.internet_connection_error);
        mInternerConnectionErrorImg = (ImageView) view.findViewById(R.id.internetloader_error);
        //morning view
        morningSlotView = view.findViewById(R.id.add_reminder_slot_morning);
        morningSlotChk = (CheckBox) morningSlotView.findViewById(R.id.checkbox);
        morningSlotSpinner = (TextView) morningSlotView.findViewById(R.id.reminder_time_picker);
        morningSlotIcon = (ImageView) morningSlotView.findViewById(R.id.slot_icon);
        // afternoon view
        noonSlotView = view.findViewById(R.id.add_reminder_slot_noon);
        noonSlotChk = (CheckBox) noonSlotView.findViewById(R.id.checkbox);
        noonSlotSpinner = (TextView) noonSlotView.findViewById(R.id.reminder_time_picker);
        noonSlotIcon = (ImageView) noonSlotView.findViewById(R.id.slot_icon);
        // evening view
        eveningSlotView = view.findViewById(R.id.add_reminder_slot_eve);
        eveningSlotChk = (CheckBox) eveningSlotView.findViewById(R.id.checkbox);
        eveningSlotSpinner = (TextView) eveningSlotView.findViewById(R.id.reminder_time_picker);
        eveningSlotIcon = (ImageView) eveningSlotView.findViewById(R.id.slot_icon);
        //night view
        nightSlotView = view.findViewById(R.id.add_reminder_slot_night);
        nightSlotChk = (CheckBox) nightSlotView.findViewById(R.id.checkbox);
        nightSlotSpinner = (TextView) nightSlotView.findViewById(R.id.reminder_time_picker);
        nightSlotIcon = (ImageView) nightSlotView.findViewById(R.id.slot_icon);
        //health view
        healthSlotView = view.findViewById(R.id.add_reminder_slot_health);
        healthSlotChk = (CheckBox) healthSlotView.findViewById(R.id.checkbox);
        // The health row keeps no icon field; its icon is set only by the layout.
        healthSlotSpinner = (TextView) healthSlotView.findViewById(R.id.reminder_time_picker);

        // Tapping the network error image runs the fetch again through onClick.
        mInternerConnectionErrorImg.setOnClickListener(this);
        view.findViewById(R.id.set_reminder_save_btn).setOnClickListener(this);
    }

    /**
     * Reads only the first bean. For each medication slot, a missing sub-object dims and disables
     * that row, and a present one enables it, sets the checkbox and shows its time converted from
     * UTC "HH:mm" to local "hh:mm AM". Empty or null input leaves every row as setTextViews set
     * it.
     */
    private void setViewData(ArrayList<ReminderPojoBean> dataList) {
        if (dataList != null && dataList.size() != 0) {
            final MedMorningReminder medMorningReminder = dataList.get(0).getMedMorningReminder();
            if (medMorningReminder != null) {
                enable(morningSlotSpinner);
                enable(morningSlotChk);
                // The checkbox is ticked only when the server value is exactly 1; any other value
                // leaves it unticked.
                final boolean z = medMorningReminder.getEnable() == 1 ? true : false;
                morningSlotChk.setChecked(z);
                TimeZoneUtils.getLocalTime(medMorningReminder.getTime(), reminderUtcFormat, reminderLocalFormat);
                // setSpinnerItem keeps the row's default text when the conversion returns null.
                setSpinnerItem(TimeZoneUtils.getLocalTime(medMorningReminder.getTime(), reminderUtcFormat, reminderLocalFormat), morningSlotSpinner);
            } else {
                disable(morningSlotSpinner);
                disable(morningSlotChk);
            }
            final MedAfternoonReminder medAfternoonReminder = dataList.get(0).getMedAfternoonReminder();
            if (medAfternoonReminder != null) {
                enable(noonSlotSpinner);
                enable(noonSlotChk);
                final boolean z = medAfternoonReminder.getEnable() == 1 ? true : false;
                noonSlotChk.setChecked(z);
                setSpinnerItem(TimeZoneUtils.getLocalTime(medAfternoonReminder.getTime(), reminderUtcFormat, reminderLocalFormat), noonSlotSpinner);
            } else {
                disable(noonSlotSpinner);
                disable(noonSlotChk);
            }
            final MedEveningReminder medEveningReminder = dataList.get(0).getMedEveningReminder();
            if (medEveningReminder != null) {
                enable(eveningSlotSpinner);
                enable(eveningSlotChk);
                final boolean z = medEveningReminder.getEnable() == 1 ? true : false;
                eveningSlotChk.setChecked(z);
                setSpinnerItem(TimeZoneUtils.getLocalTime(medEveningReminder.getTime(), reminderUtcFormat, reminderLocalFormat), eveningSlotSpinner);
            } else {
                disable(eveningSlotSpinner);
                disable(eveningSlotChk);
            }
            final MedNightReminder medNightReminder = dataList.get(0).getMedNightReminder();
            if (medNightReminder != null) {
                enable(nightSlotSpinner);
                enable(nightSlotChk);
                final boolean z = medNightReminder.getEnable() == 1 ? true : false;
                nightSlotChk.setChecked(z);
                setSpinnerItem(TimeZoneUtils.getLocalTime(medNightReminder.getTime(), reminderUtcFormat, reminderLocalFormat), nightSlotSpinner);
            } else {
                disable(nightSlotSpinner);
                disable(nightSlotChk);
            }
            // The health reminder arrives as an array, and only its first element is shown; a null
            // or empty array leaves the row enabled with its default time.
            final HealthAssmReminder[] healthAssmReminder1 = dataList.get(0).getHealthAssmReminder();
            if (healthAssmReminder1 != null && healthAssmReminder1.length > 0) {
                HealthAssmReminder healthAssmReminder = healthAssmReminder1[0];
                if (healthAssmReminder != null) {
                    enable(healthSlotSpinner);
                    enable(healthSlotChk);
                    final boolean z = healthAssmReminder.getEnable() == 1 ? true : false;
                    healthSlotChk.setChecked(z);
                    // The health time comes from getReminder(), not from getTime() as the
                    // medication slots do.
                    setSpinnerItem(TimeZoneUtils.getLocalTime(healthAssmReminder.getReminder(), reminderUtcFormat, reminderLocalFormat), healthSlotSpinner);
                } else {
                    disable(healthSlotSpinner);
                    disable(healthSlotChk);
                }
            }

            QCUtility.ChangeColorScrollBar(mScrollView, null, getActivity());

        }
    }

    private void enable(final View view) {
        // Full opacity together with enabled restores a row that an earlier reply dimmed.
        view.setEnabled(true);
        view.setAlpha(1);
    }

    private void disable(final View view) {
        view.setEnabled(false);
        // Dims to 20% opacity so an unavailable slot looks inactive as well as refusing input.
        view.setAlpha(.2f);
    }

    /**
     * Sets request_type to GET_REMINDER before sending so onSuccess parses the reply as reminder
     * data. showNetworkError receives true when a connection exists and false when it does not.
     */
    private void pingServer() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            Utils.showNetworkError(true, mInternetConnectionLayout);
            mProgressDialog = QCUtility.customDialog(getActivity());
            request_type = REQUEST_TYPE.GET_REMINDER;
            QuantifiedAPI.requestForSettingReminderAPI(qcStore.getAccessToken(), qcStore.getUserId(), this);
        } else {
            Utils.showNetworkError(false, mInternetConnectionLayout);
            Toast.makeText(getActivity(), "No network found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The array resource id works only as a switch key; the arrays themselves are never loaded.
     * Each case sets the row's default time and picks the hour entries and the slot code that
     * drives the AM/PM marker: 0 morning, 1 noon, 2 evening, 3 night, 4 CHF morning health, 5 full
     * 12-hour health. Only slot 5 opens the three-column dialog. The two health cases set no
     * label, header or icon, so those keep the layout's values.
     */
    private TextView setTextViews(final View view, final int dataId) {
        TextView textView = (TextView) view.findViewById(R.id.reminder_spinner_label);
        final TextView reminederTime = (TextView) view.findViewById(R.id.reminder_time_picker);
        final TextView mReminderTimeHeader = (TextView) view.findViewById(R.id.reminder_time_header);
        ImageView slotIcon = (ImageView) view.findViewById(R.id.slot_icon);
        final boolean isForHealthAssessmet;
        String[] amPmenteries = null;
        int slot = -1;
        String[] timeArray;
        switch (dataId) {
            case R.array.morning_slot:
                reminederTime.setText("08:00 AM");
                mReminderTimeHeader.setText(R.string.time_header_morning_slot);
                timeArray = Constants.TIME_ARRAY_MNG;
                textView.setText(getString(R.string.label_morning_slot));

                slotIcon.setImageResource(R.mipmap.icon_onboading_morning);
                slot = 0;
                isForHealthAssessmet = false;
                break;
            case R.array.eve_slot:
                slot = 2;
                isForHealthAssessmet = false;
                timeArray = Constants.TIME_ARRAY_EVE;
                mReminderTimeHeader.setText(R.string.time_header_evening_slot);
                reminederTime.setText("06:00 PM");
                textView.setText(getString(R.string.label_eve_slot));
                slotIcon.setImageResource(R.mipmap.icon_onboading_evening);
                break;
            case R.array.noon_slot:
                slot = 1;

                isForHealthAssessmet = false;
                reminederTime.setText("12:00 PM");
                mReminderTimeHeader.setText(R.string.time_header_afternoon_slot);
                timeArray = Constants.TIME_ARRAY_NOON;
                textView.setText(getString(R.string.label_noon_slot));
                slotIcon.setImageResource(R.mipmap.icon_onboading_noon);
                break;
            case R.array.night_slot:

                slot = 3;
                isForHealthAssessmet = false;
                timeArray = Constants.TIME_ARRAY_NIGHT;
                mReminderTimeHeader.setText(R.string.time_header_night_slot);
                reminederTime.setText("10:00 PM");
                textView.setText(getString(R.string.label_night_slot));
                slotIcon.setImageResource(R.mipmap.icon_onboading_night);

                break;
            case R.array.all_slot:
                slot = 5;
                isForHealthAssessmet = true;
                amPmenteries = new String[]{"AM", "PM"};
                reminederTime.setText("08:00 AM");
                // Twelve hour entries from "01" to "12" pair with the separate AM/PM column, so
                // the dialog can reach any hour of the day.
                timeArray = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

                break;
            case R.array.morning_slot_health:
                slot = 4;
                isForHealthAssessmet = false;
                reminederTime.setText("08:00 AM");
                timeArray = new String[]{"04", "05", "06", "07", "08", "09", "10", "11"};
                break;
            default:
                // An unknown id leaves timeArray null, so tapping that row would hand null entries
                // to the picker dialog.
                timeArray = null;
                isForHealthAssessmet = false;
                break;
        }
        // Anonymous classes can capture only final locals, so the values chosen in the switch are
        // copied into finals here.
        final String[] finalTimeArray = timeArray;
        final int finalSlot = slot;
        final String[] finalAmPmenteries = amPmenteries;
        reminederTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (isForHealthAssessmet) {
                    showHATimePickerDialog(finalTimeArray, finalAmPmenteries, reminederTime);
                } else {
                    showTimePickerDialog(reminederTime, finalTimeArray, finalSlot);
                }
            }
        });
        // Every row starts enabled and fully visible; setViewData may dim it later once the server
        // reply arrives.
        reminederTime.setAlpha(1);
        reminederTime.setEnabled(true);
        reminederTime.setClickable(true);
        return reminederTime;
    }

    /**
     * The hour picker steps through the slot's hour strings by index, and the minute picker shows
     * "00" to "59". Each change rebuilds the preview title through the slot overload of
     * updateHourTitleValue, which adds the slot's AM/PM marker, and Set copies that title into the
     * row. For example, night slot hour "11" with minute 5 previews "11:05 PM", while hour "01"
     * gives "01:05 AM".
     */
    private void showTimePickerDialog(final TextView parentTextView, String[] enteries, final int slot) {
        final Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
        dialog.setContentView(R.layout.d_reminder_number_picker);
        final NumberPicker hourPicker = (NumberPicker) dialog.findViewById(R.id.hour_picker);
        final NumberPicker minPicker = (NumberPicker) dialog.findViewById(R.id.min_picker);
        final TextView titleText = (TextView) dialog.findViewById(R.id.tv_screen_tag);
        // Blocking descendant focus stops the keyboard from editing the picker's text field, so
        // values change only by scrolling.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setMaxValue(enteries.length - 1);
        hourPicker.setMinValue(0);

        hourPicker.setDisplayedValues(enteries);

        // Pads minutes below 10 with a leading zero, so the displayed labels match the "%02d"
        // minutes used in the title.
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            if (i <= 9) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = "" + i;
            }
        }
        minPicker.setMinValue(0);
        minPicker.setDisplayedValues(minutes);
        minPicker.setMaxValue(minutes.length - 1);

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker numberPicker, final int oldValue, final int newValue) {
                updateHourTitleValue(titleText, enteries[newValue], minPicker.getValue(), slot);
            }
        });
        minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker numberPicker, final int oldValue, final int newValue) {
                updateHourTitleValue(titleText, enteries[hourPicker.getValue()], newValue, slot);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });
        // Seeds both pickers from the row's current text, so the dialog opens at the time already
        // shown.
        int[] gotTime = getTime(enteries, parentTextView);
        hourPicker.setValue(gotTime[0]);
        minPicker.setValue(gotTime[1]);

        // The change listeners fire only on user changes, so the title is filled once here for the
        // initial values.
        updateHourTitleValue(titleText, enteries[hourPicker.getValue()], minPicker.getValue(), slot);

        dialog.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
                // An empty title leaves the row's text unchanged.
                if (!titleText.getText().toString().isEmpty()) {
                    parentTextView.setText(titleText.getText());
                }
            }
        });
        // Centers the dialog and sizes it to its content.
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Parses row text such as "08:30 PM" into {hour index, minute, marker}, with the marker 0 for
     * AM and 1 for PM. Using the entries "01" to "12": the split gives "08" and "30 PM", "08"
     * matches index 7, minute 30, marker 1, so the result is {7, 30, 1}. Text without ':' returns
     * {0, 0, 0}. The minute part must be followed by a space and a marker.
     */
    private int[] getTime(String[] enteries, final TextView parentTextView) {
        int[] time = new int[3];
        String timeString = parentTextView.getText().toString();
        if (timeString != null && timeString.contains(":")) {
            String[] hourSplit = timeString.split(":");
            if (hourSplit[0] != null) {
                // There is no break, so the last matching entry wins; an hour not in the entries
                // leaves index 0, the first entry.
                for (int i = 0; i < enteries.length; i++) {
                    if (enteries[i].equalsIgnoreCase(hourSplit[0])) {
                        time[0] = i;
                    }
                }
            }
            String[] minSplit = hourSplit[1].split(" ");
            try {
                // Non-numeric minutes are logged and fall back to 0 so the picker still opens.
                time[1] = Integer.parseInt(minSplit[0]);
            } catch (NumberFormatException ex) {
                LogQ.logException(ex);
                time[1] = 0;
            }
            time[2] = minSplit[1].equalsIgnoreCase("AM") ? 0 : 1;

        }
        return time;
    }

    /**
     * Builds the preview as hour, ":", two-digit minutes and the slot's marker. For slot 5 the
     * marker is taken before wrapping, so "14" becomes "02" with " PM" and shows "02:05 PM".
     */
    private void updateHourTitleValue(TextView titleText, String hour, int min, int slot) {
        String amPm = getAmPm(hour, slot);
        if (slot == 5) {
            int h = Integer.parseInt(hour);
            if (h > 12) {
                h = h % 12;
                hour = String.format("%02d", h);
            }

        }
        titleText.setText(hour + ":" + String.format("%02d", min) + amPm);
    }

    /**
     * Returns the marker with a leading space. The medication slots and slot 4 use a fixed marker.
     * The night slot is PM only for "10" and "11", so past-midnight hours read AM. Slot 5 parses
     * the hour: 12 to 23 give PM, while 24 and anything below 12 give AM. Any other slot falls
     * back to AM.
     */
    private String getAmPm(final String hour, final int slot) {
        String amPm;
        switch (slot) {
            case 0:
                amPm = " AM";
                break;
            case 1:
                amPm = " PM";
                break;
            case 2:
                amPm = " PM";
                break;
            case 3:
                amPm = hour.equals("10") || hour.equals("11") ? " PM" : " AM";
                break;
            case 4:
                amPm = " AM";
                break;
            case 5:
                int h = Integer.parseInt(hour);
                amPm = h >= 12 && h != 24 ? " PM" : " AM";
                break;
            default:
                amPm = " AM";
                break;
        }
        return amPm;
    }

    /**
     * Unlike the slot dialog, the user picks AM or PM directly, so the marker text comes from
     * amPmenteries rather than from getAmPm. getTime's marker flag indexes that array, which lines
     * up only because the array is ordered {"AM", "PM"}.
     */
    private void showHATimePickerDialog(final String[] enteries, final String[] amPmenteries, final TextView parentTextView) {
        final Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
        dialog.setContentView(R.layout.d_health_assessment_number_picker);

        final NumberPicker hourPicker = (NumberPicker) dialog.findViewById(R.id.hour_picker);
        final NumberPicker minPicker = (NumberPicker) dialog.findViewById(R.id.min_picker);
        final NumberPicker amPmPicker = (NumberPicker) dialog.findViewById(R.id.am_pm_picker);
        final TextView titleText = (TextView) dialog.findViewById(R.id.tv_screen_tag);

        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        amPmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        hourPicker.setMaxValue(enteries.length - 1);
        hourPicker.setMinValue(0);
        hourPicker.setDisplayedValues(enteries);

        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            if (i <= 9) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = "" + i;
            }
        }
        minPicker.setMinValue(0);
        minPicker.setDisplayedValues(minutes);
        minPicker.setMaxValue(minutes.length - 1);

        // Limits the third column to exactly the given markers, so its value can index
        // amPmenteries directly.
        amPmPicker.setMaxValue(amPmenteries.length - 1);
        amPmPicker.setMinValue(0);
        amPmPicker.setDisplayedValues(amPmenteries);
        int[] gotTime = getTime(enteries, parentTextView);
        hourPicker.setValue(gotTime[0]);
        minPicker.setValue(gotTime[1]);
        amPmPicker.setValue(gotTime[2]);
        // Fills the preview once at open, because the listeners below react only to later changes.
        updateHourTitleValue(titleText, enteries[hourPicker.getValue()], minPicker.getValue(), amPmenteries[amPmPicker.getValue()]);

        amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                updateHourTitleValue(titleText, "" + enteries[hourPicker.getValue()], minPicker.getValue(), amPmenteries[newVal]);
            }
        });
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker numberPicker, final int oldValue, final int newValue) {
                updateHourTitleValue(titleText, "" + enteries[newValue], minPicker.getValue(), amPmenteries[amPmPicker.getValue()]);
            }
        });

        minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker numberPicker, final int oldValue, final int newValue) {
                updateHourTitleValue(titleText, "" + enteries[hourPicker.getValue()], newValue, amPmPicker.getValue());
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
                if (!titleText.getText().toString().isEmpty()) {
                    parentTextView.setText(titleText.getText());
                }
            }
        });
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Uses a marker given as text instead of a slot code, and inserts the space itself, giving for
     * example "08:05 PM".
     */
    private void updateHourTitleValue(TextView titleText, String hour, int min, String amPmValue) {
        titleText.setText(hour + ":" + String.format("%02d", min) + " " + amPmValue);
    }

    /**
     * A null value leaves the row's default time in place.
     */
    private void setSpinnerItem(final String compareValue, final TextView reminederTime) {
        if (compareValue != null) {
            reminederTime.setText(compareValue);
        }
    }

    /**
     * Sends nothing, and shows no message, when there is no network. Each medication row becomes a
     * ReminderData holding its time converted from local "hh:mm a" to UTC "HH:mm", 1 or 0 for the
     * checkbox, and its position 0 to 3 (morning, noon, evening, night). The health row goes out
     * as a separate request with the same conversion.
     */
    private void hitReminderAPI() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());

            ArrayList<ReminderData> reminderDatas = new ArrayList<ReminderData>();

            final CheckBox[] checkboxes = new CheckBox[]{morningSlotChk, noonSlotChk, eveningSlotChk, nightSlotChk, healthSlotChk};
            // Both arrays keep the same slot order, so index i pairs each checkbox with its time
            // text, and index 4 is the health row.
            final TextView[] textViews = new TextView[]{morningSlotSpinner, noonSlotSpinner, eveningSlotSpinner, nightSlotSpinner, healthSlotSpinner};
            // the health slot (last entry) is sent through its own request below
            for (int i = 0; i < checkboxes.length - 1; i++) {
                if (checkboxes[i].isClickable()) {
                    String newReminderTime = Utils.getReminderTime(reminderLocalFormat, textViews[i].getText().toString(), reminderUtcFormat);
                    reminderDatas.add(new ReminderData(newReminderTime, checkboxes[i].isChecked() ? 1 : 0, i));
                }
            }
            QuantifiedAPI.requestForAddHealthReminder(QCStore.getStore(), Utils.getReminderTime(reminderLocalFormat, textViews[4].getText().toString(), reminderUtcFormat), checkboxes[4].isChecked() ? 1 : 0, this);

            request_type = REQUEST_TYPE.UPDATE_REMINDER;
            // Two replies are expected, one for each request sent in this method; onSuccess counts
            // them down.
            pendingUpdates = 2;
            QuantifiedAPI.requestForSettingReminder(QCStore.getStore(), reminderDatas, this);
        }
    }

    @Override
    public void onSuccess(final int mRequestCode, final int statusCode, final JSONObject response) throws JSONException {
        switch (request_type) {
            case GET_REMINDER:
                List<ReminderPojoBean> reminderPojoBeanSubList = Arrays.asList(new Gson().fromJson(response.toString(), ReminderPojoBean.class));
                if ((reminderPojoBeanSubList != null) && (reminderPojoBeanSubList.size() > 0)) {
                    reminderPojoBeanList.addAll(reminderPojoBeanSubList);
                    setViewData(reminderPojoBeanList);
                }
                break;
            case UPDATE_REMINDER:
                // Both update requests must succeed before success is reported.
                if (--pendingUpdates > 0)
                    break;
                // With pendingUpdates at 2, the first reply drops it to 1 and stops; the second
                // drops it to 0 and reaches this line. Switching to DEFAULTFS keeps any later
                // reply from repeating the toast and back navigation.
                request_type = REQUEST_TYPE.DEFAULTFS;
                Utils.showToast(getActivity(), "Reminder added successfully");
                // The fragment can be detached by the time the second reply arrives, so the
                // activity is checked before navigating back.
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
        }


    }

    @Override
    public void onFailure(final int mRequestCode, final int statusCode, final JSONObject response, final Throwable throwable) {
        mProgressDialog.dismiss();
        switch (request_type) {
            case UPDATE_REMINDER:
                Utils.showToast(getActivity(), "Reminder not added.");
                break;
        }
    }

    @Override
    public void onFinish(final int mRequestCode) {
        // Closes the progress dialog after each reply.
        mProgressDialog.dismiss();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.set_reminder_save_btn:
                hitReminderAPI();
                break;
            case R.id.internetloader_error:
                pingServer();
                break;
        }
    }
}
