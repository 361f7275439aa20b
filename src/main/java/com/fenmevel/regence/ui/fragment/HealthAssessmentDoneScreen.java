/*
 * Final health-assessment screen, showing one of two completion messages depending on whether the
 * first assessment was already completed. An optional HTML message from the TimePickerModel
 * singleton is shown above them. Next marks the tutorial as skipped on the first run only, then
 * finishes the host activity. An analytics event is sent only while the first assessment is not
 * yet complete.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

/**
 * This Fragment consists a custom message and confirms the completion of the Health Assessment.
 */
public class HealthAssessmentDoneScreen extends Fragment implements View.OnClickListener, FragmentDissmissListener {

    private TextView mNext;
    private FragmentDissmissListener dismissListener;
    /**
     * Set in init; onCreateView and onClick use it, so init must run first.
     */
    private AppPrefs appPrefs;
    private TextView mRecordTittle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.f_health_assessment_done, null);
        init(mView);
        // The event is sent only while the first assessment is not marked complete, so later runs
        // send nothing.
        if (!appPrefs.isFirstHealthAssessmentComplete()) {
            GoogleAyaltics.screenEventTracker(getActivity(), "FDC_COMPLETE");
        }
        // A null or empty message hides the title view; otherwise the message is rendered as HTML,
        // so a message such as "<b>Done</b>" shows in bold.
        TimePickerModel timePickerModel = TimePickerModel.getInstance();
        String message = timePickerModel.getFeedmessage();
        if (timePickerModel.getFeedmessage() != null) {
            if (message.isEmpty()) {
                mRecordTittle.setVisibility(View.GONE);
            } else {
                mRecordTittle.setVisibility(View.VISIBLE);
                mRecordTittle.setText(Html.fromHtml(message));
            }
        } else {
            mRecordTittle.setVisibility(View.GONE);
        }
        return mView;
    }

    private void init(View mView) {
        appPrefs = AppPrefs.getAppPrefs(getActivity());
        mNext = (TextView) mView.findViewById(R.id.h_ass_congrates_next_tv);
        mRecordTittle = (TextView) mView.findViewById(R.id.record_feed_tittle);
        ScrollView scrollView = (ScrollView) mView.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, appPrefs.getWLButtonColor(), getActivity());
        // Exactly one of the two messages is visible: assessment_msg after the first assessment is
        // complete, fha_done_msg before.
        if (appPrefs.isFirstHealthAssessmentComplete()) {
            mView.findViewById(R.id.fha_done_msg).setVisibility(View.GONE);
            mView.findViewById(R.id.assessment_msg).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.assessment_msg).setVisibility(View.GONE);
            mView.findViewById(R.id.fha_done_msg).setVisibility(View.VISIBLE);
        }
        mNext.setOnClickListener(this);
        WhiteLabelUtility.changeButtonTheame(getActivity(), appPrefs, mNext);
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_DONE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());

    }

    /**
     * After rebuilding the views, repeats the null-or-empty check on the feed message, because the
     * new title view starts in its layout default state.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        View view = inflater.inflate(R.layout.f_health_assessment_done, viewGroup, true);
        init(view);
        String message = TimePickerModel.getInstance().getFeedmessage();
        if (message != null && !message.isEmpty()) {
            mRecordTittle.setVisibility(View.VISIBLE);
            mRecordTittle.setText(Html.fromHtml(message));
        } else {
            mRecordTittle.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h_ass_congrates_next_tv) {
            // Finishing HealthAssessmentActivity opens NewHomeScreenActivity.
            // The tutorial is marked as skipped only on the first run, before the activity is
            // closed.
            if (!appPrefs.isFirstHealthAssessmentComplete()) {
                appPrefs.setTutorialSkipStatus(true);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onDismissFragment() {
        screenType();
        dismissListener.onDismissFragment();

    }

    /*
    * Method used for closing the hosting activity
    * */
    private void screenType() {
        QCUtility.hideKeyboard(getActivity());
        getActivity().finish();
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }
}
