/*
 * Shows an interstitial screen after a health assessment step. It displays the feedback message
 * held by the TimePickerModel singleton and a title chosen by whether the user is a CHF patient.
 * Pressing Next sets the global health assessment screen marker to the following screen and then
 * notifies the dismiss listener, which must be set beforehand. An orientation change rebuilds the
 * layout but keeps the texts already displayed.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

public class HealthAssessmentRibbonNextScreen extends Fragment implements
		View.OnClickListener, FragmentDissmissListener {
	private TextView mNext, mSceenTittle, mFeedBack;
	private AppPrefs mPref;   
	private FragmentDissmissListener dismissListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.f_health_assessment_ribbon_next,
				null);
		mPref = AppPrefs.getAppPrefs(getActivity());
		init(mView);
		TimePickerModel timePickerModel=TimePickerModel.getInstance();
		String message=	timePickerModel.getFeedmessage();
		mFeedBack.setText(message);
		// The title names the next measurement: weight for CHF patients and blood pressure for
		// everyone else.
		if (mPref.isCHFPatient()) {

			mSceenTittle.setText("Weight & BMI");
		} else {

			mSceenTittle.setText("Blood Pressure");
		}
		
		return mView;

	}
	private void init(View mView) {

		ScrollView scrollView=(ScrollView) mView.findViewById(R.id.sl_root_view);
		QCUtility.ChangeColorScrollBar(scrollView,mPref.getWLButtonColor(),getActivity());
		mNext = (TextView) mView.findViewById(R.id.h_ass_congrates_next_tv);
		mSceenTittle = (TextView) mView.findViewById(R.id.tv_screen_tag);
		mFeedBack = (TextView) mView.findViewById(R.id.ribbon_next_tittle);
		mNext.setOnClickListener(this);
		WhiteLabelUtility.changeButtonTheame(getActivity(), mPref, mNext);
		// The marker is set inside init, so it is set again when the layout is rebuilt on a
		// configuration change.
		Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_RIBBON_NEXT;
		if (getActivity() instanceof QCActivity) {
			((QCActivity) getActivity()).setupUI(mView);

		}
	}

	/**
	 * Invoked when the Activity's configuration changes.
	 *
	 * @param newConfig
	 *            The new device configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		populateViewForOrientation(inflater, (ViewGroup) getView());

	}

	/**
	 * Both texts are read before the views are cleared, because init reassigns mFeedBack and
	 * mSceenTittle to the newly inflated views.
	 */
	private void populateViewForOrientation(LayoutInflater inflater,
			ViewGroup viewGroup) {
		CharSequence feedBack = mFeedBack.getText();
		CharSequence screenTittle = mSceenTittle.getText();
		viewGroup.removeAllViewsInLayout();
		View view = inflater.inflate(
				R.layout.f_health_assessment_ribbon_next, viewGroup, true);
		init(view);
		mFeedBack.setText(feedBack);
		mSceenTittle.setText(screenTittle);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.h_ass_congrates_next_tv) {
			 onDismissFragment();
		
		}

	}
	@Override
	public void onDismissFragment() {
		screenType();
		// The listener is called without a null check, after screenType has already updated the
		// marker.
		dismissListener.onDismissFragment();
	}

	/**
	 * Chooses the next screen. A completed first assessment leads to the medication record.
	 * Otherwise CHF patients go to manual weight entry and all others to manual blood pressure
	 * entry.
	 */
	private void screenType() {
		QCUtility.hideKeyboard(getActivity());
		if (mPref.isFirstHealthAssessmentComplete()) {
			Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD;
		} else {
			if (mPref.isCHFPatient()) {
				Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_MESSUREMENT_MANUALLY;
			} else {
				Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY;
			}
		}
	}

	@Override
	public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {

		dismissListener=fragmentDissmissListener;


	}
}
