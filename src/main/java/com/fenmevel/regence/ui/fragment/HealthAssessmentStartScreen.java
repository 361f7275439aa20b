/*
 * Hosts the health assessment flow and shows one step at a time in the health_ass_child_fragment
 * container. The static Constants.healthAssessmentScreen is shared by this host and its steps.
 * Each step writes the next screen value into it and then calls back onDismissFragment here. This
 * host maps that value to a new fragment and registers itself as that fragment's listener. On view
 * creation, init picks the first screen from the saved stage and the patient's settings and opens
 * it, and the SCREEN_LOGIN value ends the flow by switching to the login activity.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.ui.activity.LoginActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;

/**
 *  Start Health assessment screen
 *  <p/>
 *  <font color="#00cc00"><b>use for controller load all fragment </b></font >
 *  <p>The child fragment shown is chosen from Constants.healthAssessmentScreen.</p>
 */

public class HealthAssessmentStartScreen extends Fragment implements View.OnClickListener, FragmentDissmissListener {


    private AppPrefs mPref;
    /**
     * Saved under "key_pogress" in onSaveInstanceState. init reads it back from mSaveData, or
     * resets it to zero when no bundle has been kept.
     */
    private int progressStatus = 0;
    /**
     * Running progress tally: the intake congrats, BP completion and weight completion cases each
     * add 33, and the done case forces 100. For example, 33 + 33 + 33 = 99, then 100.
     */
    private int inrementValue = 0;
    /**
     * Bundle kept from the last onSaveInstanceState call on this instance. init reads from it, not
     * from the savedInstanceState argument.
     */
    private Bundle mSaveData;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View mView = inflater
            .inflate(R.layout.f_health_assessment_start_screen, null);
      // init ends by opening a step, so each creation of this view reopens the screen named by the
      // shared value.
      init();
      return mView;
   }

   private void init() {

      mPref = AppPrefs.getAppPrefs(getActivity());
      if (mSaveData == null) {
         progressStatus = 0;
      } else {
         progressStatus = mSaveData.getInt("key_pogress");

     }
    // Stage value 3 skips the intake questions and jumps to vital recording. Any other stage
    // restarts at the intake question screen.
    TimePickerModel timePickerModel= TimePickerModel.getInstance();
    if(timePickerModel.getStageValue()==3) {
        ForSkipNextScreen();
    }else {
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_INTAKE_QUESTION;
    }
     // Reuses the step callback to open the first step for the screen just chosen.
     onDismissFragment();
   }

    /**
     * Picks the first vital recording screen: CHF patients start on weight screens and others on
     * blood pressure screens. A device setting of 0 means manual entry, 1 the device connection
     * screen, and any other value the digital device list. For example, a non-CHF patient with
     * setting 2 gets SCREEN_ONBOR_BP_LIST_DIGITSL_DEVICE, which onDismissFragment maps to
     * HealthAssesmentSelectBPDigitalDeviceScreen.
     */
    private void ForSkipNextScreen() {
        if(mPref.isCHFPatient()){
            if(mPref.isVitalRecordingDeviceSelected()==0){
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_MESSUREMENT_MANUALLY;
            }else if(mPref.isVitalRecordingDeviceSelected()==1) {
                Constants.healthAssessmentScreen= Constants.HealthAssessmentScreen.SCREEN_WEIGHT_CONNECT_BY_FITBIT_DEVICE;
            }else {
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_LIST_DIGITAL_DEVICE;
            }
        }else {
            if(mPref.isVitalRecordingDeviceSelected()==0){
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY;
            }else if(mPref.isVitalRecordingDeviceSelected()==1) {
                Constants.healthAssessmentScreen= Constants.HealthAssessmentScreen.SCREEN_BP_CONNECT_BY_FITBIT_DEVICE;
            }else {
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_LIST_DIGITSL_DEVICE;
            }
        }
    }

    /**
    * Saves the progress value and keeps the bundle for init().
    *
    * @param outState Bundle in which to place your saved state.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      // Written before the bundle is kept, so mSaveData already holds the progress value.
      outState.putInt("key_pogress", progressStatus);
      mSaveData = outState;
      super.onSaveInstanceState(outState);
   }

    @Override
    public void onClick(View v) {
    }



    /***
    * Notify by child fragment detach, Expanded class work on Call back listener
    */
   @Override
   public void onDismissFragment() {
      // Steps set the shared value to their successor before calling here. A value that was not
      // updated reopens whichever screen it still names.
      switch (Constants.healthAssessmentScreen) {
         case SCREEN_ONBOR_INTAKE_QUESTION:                            // on boarding screen

            openChildFragment(new HealthAssessmentIntakeQuestions());
            break;
          case SCREEN_ONBOR_INTAKE: // on boarding screen

              openChildFragment(new HealthAssessmentIntake());
              break;
          case SCREEN_ONBOR_INTAKE_APPOINTMENT: // on boarding screen

              openChildFragment(new HealthAssessmentIntakeLastAppointment());
              break;

         case SCREEN_ONBOR_INTAKE_CONGRATS: // on boarding screen
             // Added on every arrival at this case, so reaching the same completion screen twice
             // adds 33 twice.
             inrementValue = inrementValue + 33;

             openChildFragment(new HealthAssessmentIntakecongratsScreen());
            break;


         case SCREEN_ONBOR_BP_LIST_DIGITSL_DEVICE: // on boarding screen
            openChildFragment(new HealthAssesmentSelectBPDigitalDeviceScreen());
            break;

          case SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY: // on boarding screen
              openChildFragment(new HealthAssessmentBPMessureManuallyScreen());
              break;

         case SCREEN_BP_CONNECT_BY_FITBIT_DEVICE: // on boarding screen
             openChildFragment(new HealthAssessmentBPScaleDeviceConnection());
             break;

          case SCREEN_WEIGHT_MESSUREMENT_MANUALLY: // on boarding screen
             openChildFragment(new HealthAssessmentWeightMessurementManuallyScreen());
             break;
         case SCREEN_WEIGHT_CONNECT_BY_FITBIT_DEVICE: // on boarding screen
             openChildFragment(new HealthAssessmentWeightBmiScaleScreen());
             break;
         case SCREEN_ONBOR_BP_DEVICE_REGISTRATION: // on boarding screen

             openChildFragment(new HealthAssDigtalDeviceRegistration());
            break;

         case SCREEN_ONBORBP_COMPLETE: // on boarding screen
            inrementValue = inrementValue + 33;
            openChildFragment(new HealthAssessmentBPCompletionScreen());
            break;

         case SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD: // on boarding screen

            openChildFragment(new HealthAssessmentRecordMedicationFragment());
            break;

         case SCREEN_HEALTH_ASS_MEDICATION_RESPONSE: // on boarding screen

            openChildFragment(new HealthAssessmentMedicineResonse());
            break;

         case SCREEN_HEALTH_ASS_ONBOR_DONE: // on boarding screen
             // Forced to 100 so the tally ends full, since 3 × 33 reaches only 99.
             if (inrementValue != 100) {
                 inrementValue = 100;
             }
             openChildFragment(new HealthAssessmentDoneScreen());
           break;
         case SCREEN_HEALTH_CAREGIVER_DETAILS: // on boarding screen

             openChildFragment(new HealthAssessmentCaregiverDetails());
             break;
          case SCREEN_RIBBON_NEXT: // on boarding screen

              openChildFragment(new HealthAssessmentRibbonNextScreen());
              break;

          case SCREEN_WEIGHT_LIST_DIGITAL_DEVICE: // on boarding screen

              openChildFragment(new HealthAssessmentWeightSyncDeviceScreen());
              break;
          case SCREEN_BP_DOCTOR_SETTING: // on boarding screen

              openChildFragment(new HealthAssessmentBPSittingWithDoctorQuestion());
              break;
         case SCREEN_LOGIN: // on boarding screen

            // Leaves the flow: no step is opened, and the host activity gives way to the login
            // screen.
            onBoradingCompletion();
            break;
          case SCREEN_BP_AVG: // on boarding screen

              openChildFragment(new HealthAssessmentAVGBPMessurmentScreen());

              break;
          case SCREEN_WEIGHT_COMPLETE: // on boarding screen
              inrementValue = inrementValue + 33;
              openChildFragment(new HealthAssessmentWeightCompletionScreen());
              break;
          case SCREEN_SYNC_LINK: // on boarding screen

              openChildFragment(new LinkListFragment());
              break;
          case SCREEN_PHARMACY_DETAILS: // on boarding screen

              openChildFragment(new FragmentDialog());
              break;
         // A value with no case here opens nothing and only logs, so the current step stays in
         // place.
         default:
            LogQ.d("default", "");
            break;
      }
   }

    /**
     * Opens the login screen when onboarding is done
     */
    public void onBoradingCompletion() {
        // finish() after startActivity drops the onboarding activity so back does not return to
        // it.
        Intent mainActivity = new Intent(getActivity(), LoginActivity.class);
        startActivity(mainActivity);
        getActivity().finish();
    }

   /**
    * The host ignores any listener handed to it and reports to nothing above.
    */
   @Override
   public void setDismissListener(
         FragmentDissmissListener fragmentDissmissListener) {

   }

   // Add a child fragment in the content area of this fragment
   private void openChildFragment(Fragment fragment) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      // replace swaps whatever step sits in health_ass_child_fragment. addToBackStack lets back
      // restore the previous step, but the shared screen value is not rolled back with it.
      ft.replace(R.id.health_ass_child_fragment, fragment, fragment.getTag());
      ft.addToBackStack(null);
      // Every fragment passed in must implement FragmentDissmissListener, or the cast below throws
      // ClassCastException. commit only schedules the transaction, so the listener is attached
      // before the step's onCreateView runs, and a step may call back from there.
      ft.commit();
      // We get notified by the child fragments on detach
      ((FragmentDissmissListener) fragment).setDismissListener(this);
   }

}
