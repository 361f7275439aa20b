/*
 * Shows the weight completion step of the health assessment, with an HTML feedback message taken
 * from the TimePickerModel singleton. If there is no message and the first assessment is already
 * complete, the step dismisses itself while its view is still being created. Both that path and
 * the next button go through onDismissFragment. That method clears the feedback message, sets the
 * shared screen value to the medication record screen, and tells the host, which opens that
 * screen. A placeholder text and a part-two analytics event appear only while the first assessment
 * is not yet complete.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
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
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

/*
*  This class is used for showing the weight completion screen of the health assessment
*  It shows the weight feedback message
*/

public class HealthAssessmentWeightCompletionScreen extends Fragment implements FragmentDissmissListener, View.OnClickListener {

   private FragmentDissmissListener dismissListener;
   private TextView mNextView;
   private AppPrefs mAppPrefs;
    private TextView mWeightFeedBackMessage;
    private TextView mWeightDumyMessage;
    private TimePickerModel timePickerModel;

    @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View mView = inflater.inflate(R.layout.f_health_assessment_weight_completion, null);
       // Must be set before init, which reads it for the analytics check.
       mAppPrefs = AppPrefs.getAppPrefs(getActivity());
      init(mView);
       // Must come before the early dismiss below, since screenType clears the feedback message
       // through this field.
       timePickerModel=TimePickerModel.getInstance();
       String message=timePickerModel.getFeedmessage();
       // A null or empty message with the first assessment done skips this screen at once. With
       // the first assessment not done, the screen stays and shows the placeholder text.
       if(message!=null && !message.isEmpty() ) {
           mWeightFeedBackMessage.setText(Html.fromHtml(message));
       }else if(mAppPrefs.isFirstHealthAssessmentComplete()){
           onDismissFragment();

       }

       if(!mAppPrefs.isFirstHealthAssessmentComplete()){
           mWeightDumyMessage.setVisibility(View.VISIBLE);
       }else {
           mWeightDumyMessage.setVisibility(View.GONE);
       }

      return mView;
   }

   private void init(View mView) {
       ScrollView scrollView = (ScrollView) mView.findViewById(R.id.sl_root_view);
       QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
       // Marks this screen as current, so the host would reopen it if the step were dismissed
       // without screenType.
       Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_COMPLETE;
      mNextView = (TextView) mView.findViewById(R.id.h_ass_next_tv);
       mWeightDumyMessage= (TextView) mView.findViewById(R.id.weight_completion_dummy);
       mWeightFeedBackMessage= (TextView) mView.findViewById(R.id.weight_comp_feedback_Value);
      mNextView.setOnClickListener(this);
       WhiteLabelUtility.changeButtonTheame(getActivity(),AppPrefs.getAppPrefs(getActivity()),mNextView);
       if (getActivity() instanceof QCActivity) {
           ((QCActivity) getActivity()).setupUI(mView);
       }

       if(!mAppPrefs.isFirstHealthAssessmentComplete()) {
           GoogleAyaltics.intractionEventTrackUtility(getActivity(), "Weight & Bmi", "FDC_PART2_COMPLETE", "FDC_PART2_COMPLETE");
       }
   }


   /**
    * ###########################################INTERFACE_LISTENERS##############################################################
    */

    /***
	* Moves on to the medication record screen and notifies the parent fragment
	*/
   @Override
   public void onDismissFragment() {
      screenType();
      // Must follow screenType, because the host reads the shared value to choose the next step.
      dismissListener.onDismissFragment();
   }

   private void screenType() {
      QCUtility.hideKeyboard(getActivity());
       // Cleared so a later visit without a fresh message skips this screen once the first
       // assessment is complete.
       timePickerModel.setFeedmessage("");
      Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD;
   }

   @Override
   public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {

      this.dismissListener = fragmentDissmissListener;
   }

   @Override
   public void onClick(View v) {
    switch (v.getId()) {
        case R.id.h_ass_next_tv:
            onDismissFragment();
            break;
    }
   }
}
