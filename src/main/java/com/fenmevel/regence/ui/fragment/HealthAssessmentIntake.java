/*
 * Shows the first intake screen of the health assessment, where the patient picks a date and a
 * time through dialogs and ticks an upcoming-appointments box. init themes the views, wires the
 * clicks and records this screen in the shared static Constants.healthAssessmentScreen. Each
 * picker writes its result back into the field that opened it. Tapping Next overwrites that shared
 * value with the next screen, which is chosen by patient type, and then calls dismissListener. The
 * host must therefore call setDismissListener before Next can be tapped.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.Calendar;

/**
 * Intake screen of the Health Assessment
 *
 *
 */
public class HealthAssessmentIntake extends Fragment implements FragmentDissmissListener, View.OnClickListener {
    /**
     * Set by the host through setDismissListener; onDismissFragment calls it without a null check.
     */
    private FragmentDissmissListener dismissListener;
    private TextView mDate, mTime, mNextTv;
    private CheckBox mUpcomingAppointments;
    private AppPrefs mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.f_health_assessment_intake, null);
        // Must be loaded before init, because init reads the white-label button colour from it.
        mPref = AppPrefs.getAppPrefs(getActivity());
        init(mView);
        // setupUI is applied only when the host is a QCActivity; other hosts get the plain view.
        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(mView);
        }
        return mView;
    }

    /**
     * Initialize the Views and add click listener
     *
     * @param mView
     */
    private void init(View mView) {
        ScrollView scrollView = (ScrollView) mView.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, mPref.getWLButtonColor(), getActivity());
        mDate = (TextView) mView.findViewById(R.id.h_ass__ed_dob);
        mTime = (TextView) mView.findViewById(R.id.h_ass_ed_time);
        mNextTv = (TextView) mView.findViewById(R.id.h_ass_next_tv);
        mUpcomingAppointments = (CheckBox) mView.findViewById(R.id.h_ass_intake_chk_upcoming_appointments);
        WhiteLabelUtility.changeCheckboxButtonTheame(getActivity(), mPref, mUpcomingAppointments);
        WhiteLabelUtility.changeButtonTheame(getActivity(), mPref, mNextTv);
        mDate.setOnClickListener(this);
        mTime.setOnClickListener(this);
        mNextTv.setOnClickListener(this);
        // Marks this screen as current in shared static state; screenType overwrites the value
        // when Next is tapped.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_INTAKE;
    }

    @Override
    public void onDismissFragment() {
        // The next screen is written before the listener runs, so whatever reacts to the dismissal
        // sees the updated value.
        screenType();
        dismissListener.onDismissFragment();
    }

    /**
     * Choosing the next screen according to the patient type
     */
    private void screenType() {
        QCUtility.hideKeyboard(getActivity());
        // CHF patients go to the last-appointment screen; everyone else goes straight to the
        // questions.
        if (mPref.isCHFPatient()) {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_INTAKE_APPOINTMENT;
        } else {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_INTAKE_QUESTION;
        }
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        this.dismissListener = fragmentDissmissListener;
    }

    /**
     * Date picker Dialog Create
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // Switches the field to app_text_color once a real value is chosen.
            mDate.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
            // DatePicker months are zero-based, so 1 is added, and January (0) is written as 1.
            // The parts are joined with hyphens in year-month-day order, and a trailing space is
            // appended.
            mDate.setText(FormatterUtility.formateUptoOneDigit(selectedYear) + "-"
                    + (FormatterUtility.formateUptoOneDigit(selectedMonth + 1) + "-" +
                    FormatterUtility.formateUptoOneDigit(selectedDay)) + " ");
        }
    };

    /**
     * Launching the Date Picker Dialog
     */
    private void launchDatePickerDialog() {
        // The dialog opens on today's date in the device's default time zone.
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(
                getActivity(),
                R.style.style_date_picker, datePickerListener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        dialog.show();

    }

    /**
     * Time picker Dialog Create
     */
    private TimePickerDialog.OnTimeSetListener timePickerListner = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay,
                              int minute) {
            // The raw ints are joined with " : ", so 14 and 30 give "14 : 30".
            String timeValue = hourOfDay + " : " + minute;
            mTime.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
            mTime.setText(timeValue);
        }
    };

    private void lauchTimePickerDialog() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        // The final true selects the 24-hour view, which matches the 0–23 hourOfDay passed to the
        // listener.
        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), timePickerListner, hour, minute, true);
        mTimePicker.show();
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through and do nothing.
        switch (v.getId()) {
        case R.id.h_ass_next_tv:
            onDismissFragment();
            break;
        case R.id.h_ass_ed_time:
            lauchTimePickerDialog();
            break;
        case R.id.h_ass__ed_dob:
            launchDatePickerDialog();
            break;
        }
    }
}
