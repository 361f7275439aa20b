/*
 * Shows the last-appointment screen, where the patient picks the date they arrived and the date
 * they left. Each date field opens its own date picker, and that picker's listener writes only
 * into that field. Next always moves the shared Constants.healthAssessmentScreen on to the
 * question screen and then calls dismissListener, so the host must set the listener first. When
 * the configuration changes, the layout is inflated again into the existing root and init runs
 * again. Any dates already chosen are then copied into the new views.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;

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
 * Last Appointment Screen --only for CHF patient
 *
 *
 */
public class HealthAssessmentIntakeLastAppointment extends Fragment implements FragmentDissmissListener, View.OnClickListener {
    private FragmentDissmissListener dismissListener;
    /**
     * These are reassigned to fresh views every time init runs, including after a configuration
     * change.
     */
    private TextView mDateArrival, mDateLeft, mNextTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent; the fragment framework attaches it.
        View mView = inflater.inflate(R.layout.f_health_assessment_intake_last_appoinment, null);
        init(mView);
        return mView;
    }

    /**
     * Initialize the Views and add click listener
     *
     * @param mView
     */
    private void init(View mView) {
        ScrollView scrollView = (ScrollView) mView.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        CheckBox checkBox = (CheckBox) mView.findViewById(R.id.checkbox);
        mNextTv = (TextView) mView.findViewById(R.id.h_ass_next_tv);
        mDateArrival = (TextView) mView.findViewById(R.id.h_ass_last_appointment_date_arrived);
        mDateLeft = (TextView) mView.findViewById(R.id.h_ass_last_appointment_date_left);
        WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mNextTv);
        WhiteLabelUtility.changeCheckboxButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), checkBox);
        mDateArrival.setOnClickListener(this);
        mDateLeft.setOnClickListener(this);
        mNextTv.setOnClickListener(this);
        // Records this screen as current; a re-run of init after rotation writes the same value
        // again.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_INTAKE_APPOINTMENT;
        // Done inside init so that the rebuilt views also get setupUI after a configuration
        // change.
        if (getActivity() instanceof QCActivity) {

            ((QCActivity) getActivity()).setupUI(mView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the host activity handles configuration changes itself
        // instead of being recreated.
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout for the new configuration
        LayoutInflater myInflater = LayoutInflater.from(getActivity());
        // getView() returns the root that onCreateView produced, and this cast requires that root
        // to be a ViewGroup.
        populateViewForOrientation(myInflater, (ViewGroup) getView());

    }

    /**
     * For orintation Changed
     *
     * @param inflater
     * @param viewGroup
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Clears the old children so the new layout does not stack on top of them. The old
        // TextView references stay valid for reading below.
        viewGroup.removeAllViewsInLayout();
        // The texts must be read before init, because init repoints mDateArrival and mDateLeft at
        // the newly inflated views.
        String dateArrival = mDateArrival.getText().toString();
        String dateLeft = mDateLeft.getText().toString();
        // With attachToRoot true this returns viewGroup itself, so init's findViewById calls
        // search the new children.
        View mView = inflater.inflate(R.layout.f_health_assessment_intake_last_appoinment, viewGroup, true);

        init(mView);
        // A value is carried over only if the old field no longer shows the placeholder; the
        // comparison ignores case. Otherwise the new layout keeps its default text and colour.
        if (!dateArrival.equalsIgnoreCase("Date you arrived")) {
            mDateArrival.setText(dateArrival);
            mDateArrival.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
        }
        if (!dateLeft.equalsIgnoreCase("Date you left")) {
            mDateLeft.setText(dateLeft);
            mDateLeft.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
        }
    }

    @Override
    public void onDismissFragment() {
        // The next screen is set before the listener is notified.
        screenType();
        dismissListener.onDismissFragment();
    }

    private void screenType() {
        QCUtility.hideKeyboard(getActivity());
        // Always the question screen, whatever the patient type.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_INTAKE_QUESTION;

    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        this.dismissListener = fragmentDissmissListener;
    }

    /**
     * Date picker Dialog Create
     */
    private DatePickerDialog.OnDateSetListener dateArrivalPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            mDateArrival.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
            // Zero-based month plus one, so February (1) is written as 2, in year-month-day order
            // with a trailing space.
            mDateArrival.setText(FormatterUtility.formateUptoOneDigit(selectedYear) + "-"
                    + (FormatterUtility.formateUptoOneDigit(selectedMonth + 1) + "-" +
                    FormatterUtility.formateUptoOneDigit(selectedDay)) + " ");
        }
    };

    private void launchDateArrivalPickerDialog() {
        // Opens on today's date.
        Calendar mCurrentDate = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(
                getActivity(), R.style.style_date_picker,
                dateArrivalPickerListener, mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();

    }

    /**
     * A separate listener per field means each picker writes only into its own TextView.
     */
    private DatePickerDialog.OnDateSetListener dateLeftPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            mDateLeft.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
            mDateLeft.setText(FormatterUtility.formateUptoOneDigit(selectedYear) + "-"
                    + (FormatterUtility.formateUptoOneDigit(selectedMonth + 1) + "-" +
                    FormatterUtility.formateUptoOneDigit(selectedDay)) + " ");
        }
    };

    private void launchDateLeftPickerDialog() {
        Calendar mCurrentDate = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(
                getActivity(), R.style.style_date_picker,
                dateLeftPickerListener, mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Unmatched view ids are ignored.
        switch (v.getId()) {
        case R.id.h_ass_next_tv:
            onDismissFragment();
            break;
        case R.id.h_ass_last_appointment_date_arrived:
            launchDateArrivalPickerDialog();
            break;
        case R.id.h_ass_last_appointment_date_left:
            launchDateLeftPickerDialog();
            break;
        }
    }
}
