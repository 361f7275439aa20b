/*
 * Shows the average of two blood-pressure readings held by the shared TimePickerModel singleton,
 * and moves the assessment on when the user taps next. onCreateView loads prefs and the model.
 * init then binds the views, themes the button, marks the global current screen as the BP-average
 * step and writes the integer averages. Tapping next runs onDismissFragment, which picks the
 * following screen from whether a feedback message is stored and then notifies the listener given
 * through setDismissListener, so that listener must be attached before the button is used.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.WhiteLabelUtility;

public class HealthAssessmentAVGBPMessurmentScreen extends Fragment implements View.OnClickListener, FragmentDissmissListener {

  private View mView;

  private TextView mSystolicEt;
  private TextView mDystolicEt;
  private TextView mNextTv;
  private ProgressDialog mProgressDialog;
  private String mFeedbackMessage = null;
  private TimePickerModel timePickerModel;
  private Dialog mRiskFactorDialog;
  private TextView errorMsg;
  private TextView mRiskFactorNameTv;
  private TextView mRiskFactorAddressTv;
  private TextView mRiskFactorPhTv;
  private TextView mRiskFactorFeed;
  private ProgressBar dialogProgressBar;
  private FragmentDissmissListener dismissListener;
  private AppPrefs mPrefs;

  public HealthAssessmentAVGBPMessurmentScreen() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.f_health_assessment_bp_avg , null);
    mPrefs = new AppPrefs( getActivity() );
    timePickerModel = TimePickerModel.getInstance();
    init( view );
    return view;
  }

  /**
   * It is used to initialize all the variable and UI component.
   *
   * @param view Root view of the screen.
   */
  private void init(View view) {
    this.mView = view;
    mNextTv = (TextView) mView.findViewById( R.id.h_ass_next_tv );
    mSystolicEt = (TextView) mView.findViewById( R.id.h_ass_bp_systolic_bp_et );
    mDystolicEt = (TextView) mView.findViewById( R.id.h_ass_bp_dystolic_bp_et );

    mNextTv.setOnClickListener( this );
    WhiteLabelUtility.changeButtonTheame( getActivity(), mPrefs, mNextTv );

    Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_AVG;

    // Integer division truncates: readings 120 and 131 give 251 / 2 = 125, not 125.5.
    int systolicAvg = ( timePickerModel.getBpFirstSysReading() + timePickerModel.getBpSecondSysReading() ) / 2;
    int dystolicAvg = ( timePickerModel.getBpFirstDysReading() + timePickerModel.getBpSecondDysReading() ) / 2;

    mSystolicEt.setText( systolicAvg + "" );
    mDystolicEt.setText( dystolicAvg + "" );

    ( (QCActivity) getActivity() ).setupUI( view );
  }

  @Override
  public void onDismissFragment() {
    screenType();
    dismissListener.onDismissFragment();
  }

  /**
   * An empty feedback message routes to the medication record step; any other text routes to the
   * BP completion screen, which displays that message.
   */
  private void screenType() {
    timePickerModel = TimePickerModel.getInstance();
    if( timePickerModel.getFeedmessage().isEmpty() ) {
      Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD;
    } else {
      Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBORBP_COMPLETE;
    }
  }

  @Override
  public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
   // The next screen is chosen as soon as the listener is attached, and again in
   // onDismissFragment, so the later choice reflects whatever message the model holds at that
   // moment.
   screenType();
    dismissListener = fragmentDissmissListener;
  }

  /**
   * Called when the screen orientation changes.
   *
   * @param newConfig New configuration.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged( newConfig );
    LayoutInflater inflater = LayoutInflater.from( getActivity() );
    populateViewForOrientation( inflater, (ViewGroup) getView() );
  }

  /**
   * It is used to add the view to dynamically according to orientation change..
   */
  private void populateViewForOrientation(LayoutInflater inflater , ViewGroup viewGroup) {
    // The whole content is replaced by a fresh inflation into the fragment's root. init then
    // reruns, which recomputes the averages from the model and sets the current screen back to the
    // BP-average step.
    viewGroup.removeAllViewsInLayout();
    View subview = inflater.inflate( R.layout.f_health_assessment_bp_avg , viewGroup , true );
    init( subview );
  }

  @Override
  public void onClick(View v) {
    // Only the next button is handled; any other id falls through the switch with no effect.
    switch (v.getId()) {
      case R.id.h_ass_next_tv : {
        onDismissFragment();
      }
      break;
    }
  }


}
