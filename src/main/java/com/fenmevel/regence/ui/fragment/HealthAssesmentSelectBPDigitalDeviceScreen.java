/*
 * Offers three ways to record vitals: the Next button for manual entry, a sync button for device
 * readings and a link button for linking a device. Next and sync store the choice in AppPrefs and
 * send the same symptom request to the server. onSuccess then writes the next screen into the
 * static Constants.healthAssessmentScreen field, based on the reply's bpSession and the stored
 * choice, and calls onDismissFragment. The link button skips the server and moves on at once.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen lets the user choose how vitals are recorded: manually,
 * by syncing a digital device, or by linking a device.
 */
public class HealthAssesmentSelectBPDigitalDeviceScreen extends Fragment
        implements FragmentDissmissListener, View.OnClickListener, RequestCallback {

    /**
     * Must be set through setDismissListener before any click, because onDismissFragment calls it
     * without a null check.
     */
    private FragmentDissmissListener dismissListener;
    private TextView mNextTv, mSyncDevice;
    private TextView mlinkdevice;
    private TextView mSubtittle,mScreenTittle;
    /**
     * Created only when a request is sent; removeProgress handles the null case.
     */
    private ProgressDialog mProgressDialog;
    private AppPrefs mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the framework adds the returned view to the
        // container itself.
        View mView = inflater
                .inflate(
                        R.layout.f_health_assessment_blood_pressure_digital_device_list_screen,
                        container, false);
        mPref=AppPrefs.getAppPrefs(getActivity());
        ScrollView scrollView=(ScrollView)mView.findViewById(R.id.sl_root_view);
		QCUtility.ChangeColorScrollBar(scrollView, mPref.getWLButtonColor(), getActivity());
        init(mView);
        if(mPref.isCHFPatient())
        	mScreenTittle.setText("Weight & BMI");
        else
        	mScreenTittle.setText("Blood Pressure");
        // Marks the device list as the current step; each button later overwrites this.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_LIST_DIGITSL_DEVICE;
        return mView;
    }

    private void init(View mView) {
        mNextTv = (TextView) mView.findViewById(R.id.h_ass_next_tv);
        mSyncDevice = (TextView) mView.findViewById(R.id.health_ass_synck_device);
        mScreenTittle = (TextView) mView.findViewById(R.id.tv_screen_tag);
        mlinkdevice = (TextView) mView.findViewById(R.id.link_device_tv);
        mSubtittle = (TextView) mView.findViewById(R.id.subtittle);
        mlinkdevice.setOnClickListener(this);
        mSyncDevice.setOnClickListener(this);
        QCUtility.setTextView(getActivity(), mSubtittle);
        WhiteLabelUtility
                .changeButtonTheame(getActivity(),
                        AppPrefs.getAppPrefs(getActivity()), mNextTv);
        WhiteLabelUtility
                .changeButtonTheame(getActivity(),
                        AppPrefs.getAppPrefs(getActivity()), mSyncDevice);
        mNextTv.setOnClickListener(this);
    }

    /**
     * Rebuilds the layout in place for the new configuration; mPref is kept from onCreateView and
     * init rebinds the click listeners.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater,
            ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        init(inflater
                .inflate(
                        R.layout.f_health_assessment_blood_pressure_digital_device_list_screen,
                        viewGroup, true));
    }

    @Override
    public void onDismissFragment() {
        // No null check here: setDismissListener must have run first.
        dismissListener.onDismissFragment();
    }

    /**
     * Set listener to FragmentDissmisslistener Listener
     * 
     * @param fragmentDissmissListener
     **/
    @Override
    public void setDismissListener(
            FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.h_ass_next_tv:
        	// Manual path: clears the sync flag and sets the device selection to 0, which later
        	// steers onSuccess and ScreenTypeDigitalDeviceRegisterScreen to a manual measurement
        	// screen.
        	mPref.updateHealthAssessmentSYNCDEVICE(false);
        	mPref.updateVitalRecordingDeviceSelected(0);
            screenType();
            break;
        case R.id.link_device_tv:
            // The link path needs no server reply, so it sets the destination and dismisses at
            // once.
            ScreenTypedeviceList();
            onDismissFragment();
            break;
        case R.id.health_ass_synck_device:
        	// Sync path: the flag makes openVitalRecordingScreen pick device registration for
        	// blood-pressure patients. The screen set on the next line is overwritten by onSuccess
        	// once the reply arrives.
        	mPref.updateHealthAssessmentSYNCDEVICE(true);
        	Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_DEVICE_REGISTRATION;
        	screenType();
            break;
        }
    }

    private void screenType() {
        PingServerForDrSitting();
    }

    /**
     * Open the dr sitting message and bp measuring message.
     * Thise will be ping from server.
     * If bp measuring popup need to displayed it will be displayed
     * otherwise Dr sitting popup will be displayed
     **/
    private void PingServerForDrSitting() {
        LogQ.e("", "");
        // Without a connection only a toast appears; no request, dialog or dismiss follows.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore()
                    .getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel
                    .setStage(3L);
            hAssSymptomsRequestModel
                    .setStep(1L);
            QuantifiedAPI.requestForSymptom(hAssSymptomsRequestModel, this);
        } else {
            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(
                            R.string.internet_connection_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open the screen for
     * linking the device
     * 
     */
    private void ScreenTypedeviceList() {
        QCUtility.hideKeyboard(getActivity());
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_SYNC_LINK;
    }


    /**
     * Picks the next screen from the server's bpSession reply:
     * the vital recording screen when a session is set,
     * otherwise the manual measurement or device registration screen.
     */
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
            throws JSONException {
        // Worked cases for a blood-pressure patient: after Sync, a bpSession of "2" leads to
        // device registration. After Next, a bpSession of "" with device selection 0 leads to
        // manual measurement. A reply without bpSession takes the same route as a non-empty one. A
        // status of -1 is ignored, leaving the dialog open and the screen unchanged.
        if (statusCode != -1) {
            removeProgress();
            if (response.has("bpSession")) {
                TimePickerModel timePickerModel = TimePickerModel.getInstance();
                // The shared TimePickerModel is cleared so that the new bpSession replaces any
                // earlier one.
                timePickerModel.clear();
                String mBpMessurementCount = response
                        .getString("bpSession");
                timePickerModel.setBpSession(mBpMessurementCount);
                if (mBpMessurementCount != null
                        && !mBpMessurementCount.equals("")) {
                    openVitalRecordingScreen();
                } else {
                	ScreenTypeDigitalDeviceRegisterScreen();
                	onDismissFragment();
                }
            } else
            	openVitalRecordingScreen();
            // When openVitalRecordingScreen ran, the listener has already been called once, so it
            // is called here only on the registration path.
        }
    }

    /**
     * Maps the stored vital recording choice to a screen: 0 to manual measurement, 1 to the device
     * connect screen, and any other value to the doctor-sitting screen. It writes only the
     * destination and does not dismiss.
     */
    private void openBpNextScreen() {
        if (mPref.isVitalRecordingDeviceSelected() == 0) {
        	mPref.updateHASyncQuseionAsk(true);
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY;
            } 
            else
                if (mPref.isVitalRecordingDeviceSelected() == 1) {
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_CONNECT_BY_FITBIT_DEVICE;
            } else {
            	mPref.updateHASyncQuseionAsk(true);
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_DOCTOR_SETTING;
        }
    }

    /**
     * Open the manual measurement screen when no device is selected,
     * otherwise the device registration screen
     */
    private void ScreenTypeDigitalDeviceRegisterScreen() {
    	mPref.updateHASyncQuseionAsk(true);
        // A selection of 0 is what the Next button stores, so the manual screen is picked by
        // patient type; any other value goes to device registration.
        if (mPref.isVitalRecordingDeviceSelected() == 0) {
        	if(mPref.isCHFPatient())
        		Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_MESSUREMENT_MANUALLY;
        	else
        		Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY;
        } else {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_DEVICE_REGISTRATION;
        }
    }

    private void openVitalRecordingScreen() {
    	// CHF patients always go to manual weight entry here, whatever the sync flag says; for
    	// other patients the flag set by the Sync or Next button decides.
    	if(mPref.isCHFPatient()){
    		Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_MESSUREMENT_MANUALLY;
    	}else if(mPref.isHealthAssessmentSYNCDEVICE()){
        	Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_DEVICE_REGISTRATION;
        } else {
        	mPref.updateHASyncQuseionAsk(true);
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY;
        }
    	// This calls the listener; onSuccess does not call it again on this path.
    	onDismissFragment();
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode,
            JSONObject errorResponse, Throwable e) {
        // Only the dialog is closed; no message is shown and the screen stays as it is, so the
        // user can tap again.
        removeProgress();
    }

    @Override
    public void onFinish(int mRequestCode) {

    }

    private void removeProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

}
