/*
 * Offers three ways to record weight: manual entry through the next button, syncing a device, or a
 * link list. Each click sets the shared Constants.healthAssessmentScreen and then calls the host's
 * listener, which opens the screen that value names. In the host's switch these map to the manual
 * weight screen, the device registration screen and LinkListFragment. While this step is shown,
 * the shared value names this screen, set in onCreateView. On a handled configuration change, the
 * layout is inflated again into the existing root, and init rebinds views and click listeners on
 * the new copy.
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
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

/*
*  This class is used for showing the digital weight device options
*  (manual entry, device sync and the link list).
*/

public class HealthAssessmentWeightSyncDeviceScreen extends Fragment implements FragmentDissmissListener, View.OnClickListener {

   private FragmentDissmissListener dismissListener;
   private TextView mNextTv;
   private TextView mSyncDevice;
   private TextView mLinkList;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated with attachToRoot false, and the returned root becomes getView(), which
      // onConfigurationChanged later refills.
      View mView = inflater.inflate(R.layout.f_health_assessment_weight_digital_device_list_screen, container, false);
      init(mView);
       GoogleAyaltics.screenEventTracker(getActivity(), getString(R.string.health_ass_weight));
      // Marks this screen as current for the host's switch until a button replaces it.
      Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_LIST_DIGITAL_DEVICE;
      return mView;
   }

   /**
    * Called again after each re-inflation, so every lookup and listener here binds to the newest
    * views. The theme calls style the next and sync buttons but not the link.
    */
   private void init(View mView) {
       ScrollView scrollView = (ScrollView) mView.findViewById(R.id.sl_root_view);
       QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
      mNextTv = (TextView) mView.findViewById(R.id.h_ass_next_tv);
       mSyncDevice= (TextView) mView.findViewById(R.id.health_ass_sync_device);

       mLinkList = (TextView) mView.findViewById(R.id.registration_link);
       mLinkList.setOnClickListener(this);
       mSyncDevice.setOnClickListener(this);
      mNextTv.setOnClickListener(this);

       WhiteLabelUtility.changeButtonTheame(getActivity(),AppPrefs.getAppPrefs(getActivity()),mNextTv);
       WhiteLabelUtility.changeButtonTheame(getActivity(),AppPrefs.getAppPrefs(getActivity()),mSyncDevice);
       if (getActivity() instanceof QCActivity) {
           ((QCActivity) getActivity()).setupUI(mView);
       }
   }

   /**
    * It will call when orientation changes in landScape and portrait.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      // Android calls this when the host activity handles the configuration change itself. The
      // fragment is not recreated, so its views are rebuilt in place.
      super.onConfigurationChanged(newConfig);
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      populateViewForOrientation(inflater, (ViewGroup) getView());
   }

   /**
    * Populate layout according to landscape and portrait orientation
    * @param inflater Layout inflater
    * @param viewGroup container of layout
    */
   private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
      // Clears the old views first, so the inflate below into this same root does not stack a
      // second copy.
      viewGroup.removeAllViewsInLayout();
      init(inflater
              .inflate(R.layout.f_health_assessment_weight_digital_device_list_screen, viewGroup, true));
   }

   /**
    * ###########################################INTERFACE_LISTENERS##############################################################
    */

    /***
	* Notifies the parent fragment to open the next screen
	*/
   @Override
   public void onDismissFragment() {
      // Reached after a click handler has set the shared screen value, and the host then opens
      // that screen.
      dismissListener.onDismissFragment();
   }

   @Override
   public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
      this.dismissListener = fragmentDissmissListener;
   }

    private void screenType() {
        QCUtility.hideKeyboard(getActivity());
        // Next button: the host maps this value to
        // HealthAssessmentWeightMessurementManuallyScreen.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_MESSUREMENT_MANUALLY;
    }


   /**
    * ###########################################CLICK_LISTENERS##############################################################
    */


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h_ass_next_tv:
                // The analytics event is sent for the next and sync choices, but the link choice
                // sends none.
                GoogleAyaltics.intractionEventTrackUtility(getActivity(), getString(R.string.health_ass_weight), "VITALS_RECORD_PATIENT_COUNT", "VITALS_RECORD_PATIENT_COUNT");
                screenType();
                onDismissFragment();

                break;

            case R.id.registration_link:

                ScreenTypedeviceList();
                onDismissFragment();
                break;
            case R.id.health_ass_sync_device:
                GoogleAyaltics.intractionEventTrackUtility(getActivity(), getString(R.string.health_ass_weight), "VITALS_RECORD_PATIENT_COUNT", "VITALS_RECORD_PATIENT_COUNT");
                syncscreenType();
                onDismissFragment();
                break;
            default:
                break;
        }

    }

    private void ScreenTypedeviceList() {
        QCUtility.hideKeyboard(getActivity());
        // Link choice: the host opens LinkListFragment for this value.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_SYNC_LINK;
    }

    private void syncscreenType() {
        QCUtility.hideKeyboard(getActivity());
        // The sync choice uses the device registration value, which the host opens as
        // HealthAssDigtalDeviceRegistration.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_DEVICE_REGISTRATION;
    }

}
