/*
 * Lets the user pick a weight or blood-pressure device from a spinner, sends them through Fitbit
 * or iHealth sign-in when no stored credentials exist, and saves the choice as a device type (1
 * for Fitbit, 2 for iHealth). Navigation works by writing the next screen into the static
 * Constants.healthAssessmentScreen field and then calling onDismissFragment. That method either
 * hands off to the listener set through setDismissListener or, when there is none, backs out of
 * the fragment. For blood-pressure patients the next screen depends on a symptom request to the
 * server, answered through onSuccess or onFailure; CHF patients go straight to the Fitbit connect
 * screen. onActivityResult feeds sign-in results into the same onDismissFragment path, and
 * noDeviceSelected steers a cancelled sign-in back to the device list.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.regence.R;
import com.fenmevel.regence.healthdevice.fitbit.FitbitAuthenticationActivity;
import com.fenmevel.regence.healthdevice.ihealth.IHealthAuthenticationActivity;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.HealthAssessmentActivity;
import com.fenmevel.regence.ui.adapter.SpinnerAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen lets the user register a digital device (Fitbit or iHealth)
 * for recording weight or blood pressure.
 **/
public class HealthAssDigtalDeviceRegistration extends Fragment implements
                FragmentDissmissListener, View.OnClickListener, RequestCallback {

    /**
     * Set by setDismissListener; when null, onDismissFragment falls back to a plain back press
     * instead of handing control to the host.
     */
    private FragmentDissmissListener dismissListener;
    private Spinner chooseDeviceSpinner;
    private TextView mNextTv, mScreenTag;
    private AppPrefs appPrefs;
    /**
     * Raised only by onActivityResult when a sign-in returns anything but a handled success, and
     * cleared by the next onDismissFragment, which then routes back to the device list instead of
     * going forward.
     */
    private boolean noDeviceSelected = false;

    /**
     * Created only when a network request is actually sent, so it stays null if every request so
     * far was skipped for lack of a connection; removeProgress checks for that.
     */
    private ProgressDialog mProgressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters of the XML root are not resolved
        // against the container.
        View mView = inflater.inflate(
                R.layout.f_health_assessment_degital_device_registration, null);
        init(mView);

        // init has already set this same title; outside HealthAssessmentActivity it is applied
        // once more with identical text.
        if (!(getActivity() instanceof HealthAssessmentActivity)) {
            if (appPrefs.isCHFPatient())
                mScreenTag.setText("Weight & BMI");
            else
                mScreenTag.setText("Blood Pressure");
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds the views, applies the white-label button and scroll bar colours, marks the
     * registration screen as current and fills the spinner. It runs again after every
     * configuration change, so each step must be safe to repeat on a freshly inflated view.
     */
    private void init(View mView) {
        chooseDeviceSpinner = (Spinner) mView
                .findViewById(R.id.health_ass_time_spinner);
        mNextTv = (TextView) mView.findViewById(R.id.h_ass_next_tv);
        mScreenTag = (TextView) mView.findViewById(R.id.h_ass_reg_device);
        mNextTv.setOnClickListener(this);
        whiteLable(mNextTv);
        // appPrefs must be assigned here before anything below reads it; onCreateView also reads
        // it after init returns.
        appPrefs=AppPrefs.getAppPrefs(getActivity());
        // Any later navigation choice overwrites this shared static field, so writing it here
        // marks this fragment as the current step whenever it is initialised or re-initialised.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_DEVICE_REGISTRATION;
        
        ScrollView scrollView=(ScrollView)mView.findViewById(R.id.sl_root_view);
		QCUtility.ChangeColorScrollBar(scrollView, appPrefs.getWLButtonColor(), getActivity());
        if (appPrefs.isCHFPatient())
			mScreenTag.setText("Weight & BMI");
		else
			mScreenTag.setText("Blood Pressure");
        setSpinner();
    }

    /**
     * Rebuilds the adapter and preselects the entry that matches the saved device type (1 Fitbit,
     * 2 iHealth). The CHF list holds both scales at positions 1 and 2, so the type maps directly
     * onto the position. The blood-pressure list has only iHealth, at position 1, so type 2
     * selects position 1 and type 1 leaves the placeholder at position 0.
     */
    private void setSpinner() {
    	 int healthDeviceType=appPrefs.getHealthDeviceType();
    	 if(appPrefs.isCHFPatient()){
        setSpinner(
                chooseDeviceSpinner,
                new String[]{"Digital Device", "FitBit Aria Scale",
                        "iHealth Scale"});
        switch (healthDeviceType) {
		case 1:
			chooseDeviceSpinner.setSelection(1);
			break;
		case 2:
			chooseDeviceSpinner.setSelection(2);
			break;
		}
        }else{
        	 setSpinner(
                     chooseDeviceSpinner,
                     new String[]{"Digital Device",
                             "iHealth Blood Pressure Monitor"});
        	 switch (healthDeviceType) {
     		case 1:
     			break;
     		case 2:
     			chooseDeviceSpinner.setSelection(1);
     			break;
     		}
        }
    }

    private void whiteLable(View view) { WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), view); }

    /**
     * Swaps in a fresh layout for the new configuration instead of letting the fragment be
     * recreated; the spinner selection is then rebuilt from the saved device type, not from what
     * the user had picked.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

	private void populateViewForOrientation(LayoutInflater inflater,
        ViewGroup viewGroup) {
        // Old views are removed without a layout pass before the new layout is attached to the
        // same root, so init binds only to the new views.
        viewGroup.removeAllViewsInLayout();
        init(inflater
                .inflate(
                        R.layout.f_health_assessment_degital_device_registration,
                        viewGroup, true));
    }

    /**
     * Central exit point for the Next button, the sign-in results and the server reply. The
     * spinner is rebuilt from the saved device type before it is checked, so the check reads what
     * has been saved rather than the current pick. For example, a CHF patient with saved type 1
     * passes on to screenType, while one with type 0 gets the alert and stays here. A cancelled
     * sign-in skips the check and goes back to the list screen.
     */
    @Override
    public void onDismissFragment() {
        if (noDeviceSelected) {
            noDeviceSelected = false;
            backPressScreepType();
        } else {
            setSpinner();
            if (chooseDeviceSpinner.getSelectedItemPosition() == 0) {
                QCUtility.alertDialog(getActivity(), "Please select a device.");
                return;
            }
            screenType();
            // For BP patients the next screen is set by the server reply, and onSuccess dismisses.
            if (!appPrefs.isCHFPatient() && dismissListener != null)
                return;
        }

        if (dismissListener != null)
            dismissListener.onDismissFragment();
        else {
            // Without a host listener the fragment pops itself; a saved type above 0 first marks a
            // device as chosen for vital recording.
            if (appPrefs.getHealthDeviceType() > 0)
                appPrefs.updateVitalRecordingDeviceSelected(1);
            Utils.onFragmentBackPress(getActivity());
        }
    }

    /**
     * Moves on to the Fitbit connect screen for CHF patients, otherwise
     * asks the server which BP screen comes next.
     **/
    private void screenType() {
        QCUtility.hideKeyboard(getActivity());
        if (appPrefs.isCHFPatient())
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_CONNECT_BY_FITBIT_DEVICE;
        else PingServerForDrSitting();
    }

    /**
     * Open the dr sitting message and bp measuring message.Thise will be
     * ping from server.If bp measuring popup need to displayed it will be
     * displayed otherwise Dr sitting popup will be displayed
     **/
    private void PingServerForDrSitting() {
        LogQ.e("", "");
        // Without a connection only a toast is shown: no request is sent, no progress dialog is
        // created and nothing calls the listener, so the screen stays as it is.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            // Kept in the field so removeProgress can close it when the reply arrives.
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore()
                    .getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            // The stage and step values are fixed for this request; the reply comes back to this
            // fragment through onSuccess or onFailure.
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
     * Opens the vital recording screen when the server sends a BP session,
     * otherwise the doctor sitting screen.
     */
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
            throws JSONException {
        // A status of -1 is ignored entirely: the progress dialog is not closed and the listener
        // is not called.
        if (statusCode != -1) {
            removeProgress();
            // Worked cases: a bpSession of "2" leads to SCREEN_BP_CONNECT_BY_FITBIT_DEVICE through
            // ScreenVitalrecording, while "" or a missing bpSession key leads to the
            // doctor-sitting screen. Every reply other than -1 then ends with the listener call
            // below when a listener is set.
            if (response.has("bpSession")) {
                TimePickerModel timePickerModel = TimePickerModel.getInstance();
                // The shared TimePickerModel is cleared before the new session is stored, so no
                // value from an earlier assessment survives.
                timePickerModel.clear();
                String mBpMessurementCount = response
                        .getString("bpSession");
                timePickerModel.setBpSession(mBpMessurementCount);
                // A device is marked as selected for vital recording whenever the bpSession key is
                // present, even when its value is empty.
                appPrefs.updateVitalRecordingDeviceSelected(1);
                if (mBpMessurementCount != null
                        && !mBpMessurementCount.equals("")) {
                    ScreenVitalrecording();
                } else {
                    callToDrSittingScreen();

                }
            } else
                callToDrSittingScreen();
            if (dismissListener != null)
                dismissListener.onDismissFragment();
        }
    }

    /**
     * Open the previous Screen means BP device list screen
     */
    private void backPressScreepType() {
        QCUtility.hideKeyboard(getActivity());
        // Only the destination is set here; onDismissFragment then hands it to the listener or
        // pops the fragment.
        if (appPrefs.isCHFPatient())
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_LIST_DIGITAL_DEVICE;
        else
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_LIST_DIGITSL_DEVICE;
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

    /**
     * Both listener callbacks are empty: the selection is read only when Next is tapped or the
     * fragment dismisses, never as it changes.
     */
    private void setSpinner(Spinner spinner, String[] data) {
        spinner.setAdapter(new SpinnerAdapter(getActivity(),
                R.layout.spinner_items, data));
        spinner.setVerticalScrollBarEnabled(false);
        spinner.setPopupBackgroundResource(R.drawable.editfield_rounded_corner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.h_ass_next_tv:
            // The branch is chosen by patient type, matching the list that setSpinner put in the
            // spinner.
            if (appPrefs.isCHFPatient()) {
                handleChfDevices();
            } else {
                handleHtnDevices();
            }
            break;
        }
    }

    /**
     * Blood-pressure path. Position 0 is the placeholder and goes straight to onDismissFragment,
     * where it triggers the "select a device" alert unless a device type is already saved.
     * Position 1 is iHealth: with no stored access key the iHealth sign-in starts with request
     * code 201, otherwise type 2 is saved and the flow continues at once.
     */
    private void handleHtnDevices() {
        if (!QCUtility.haveNetworkConnection(getActivity())) {
            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(
                            R.string.error_msg_no_internet), Toast.LENGTH_SHORT)
                    .show();
        } else {
            int selectedItemPosition = chooseDeviceSpinner
                    .getSelectedItemPosition();
            switch (selectedItemPosition) {
            case 0:
                onDismissFragment();
                break;
            case 1:
                String accesskey = appPrefs.getIHealthAccessKey();
                // Only null counts as not signed in here; an empty stored key is treated as
                // connected.
                if (accesskey == null) {
                    Intent intent = new Intent(getActivity(),
                            IHealthAuthenticationActivity.class);
                    startActivityForResult(intent, 201);
                } else {
                    appPrefs.saveHealthDeviceType(2);
                    Utils.showToast(getActivity(), "Connected with iHealth.");
                    onDismissFragment();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * CHF path with the same network guard and placeholder handling; position 1 maps to Fitbit
     * (request code 101, type 1) and position 2 to iHealth (request code 201, type 2).
     */
    private void handleChfDevices() {
        if (!QCUtility.haveNetworkConnection(getActivity())) {
            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(
                            R.string.error_msg_no_internet), Toast.LENGTH_SHORT)
                    .show();
        } else {
            int selectedItemPosition = chooseDeviceSpinner
                    .getSelectedItemPosition();
            switch (selectedItemPosition) {
            case 0:
                onDismissFragment();
                break;
            case 1:
                String accesskey = appPrefs.getFitbitAccessKey();
                String secretkey = appPrefs.getFitbitSecretKey();
                // Fitbit needs both the access key and the secret to be present and non-empty, so
                // an empty string in either one restarts sign-in.
                if (accesskey == null || secretkey == null
                        || accesskey.equals("") || secretkey.equals("")) {
                    Intent intent = new Intent(getActivity(),
                            FitbitAuthenticationActivity.class);
                    startActivityForResult(
                            intent,
                            101);
                } else {
                    appPrefs.saveHealthDeviceType(1);
                    Utils.showToast(getActivity(), "Connected with Fitbit.");
                    onDismissFragment();
                }
                break;
            case 2:
                String accesskey1 = appPrefs.getIHealthAccessKey();
                if (accesskey1 == null) {
                    Intent intent = new Intent(getActivity(),
                            IHealthAuthenticationActivity.class);
                    startActivityForResult(intent, 201);
                } else {
                    appPrefs.saveHealthDeviceType(2);
                    Utils.showToast(getActivity(), "Connected with iHealth.");
                    onDismissFragment();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * This method check whether Withings device is logged in or not
     **/
    private boolean isWiThinkLoggedin() {
        AppPrefs mSharedPreferences = AppPrefs.getAppPrefs(getActivity());
        String outh_token = mSharedPreferences.getWithingsOuthToken();
        String outh_secret = mSharedPreferences.getWithingsTokenSecret();
        // Only null values mean logged out; empty strings still return true.
        if (outh_token == null || outh_secret == null) { return false; }
        return true;
    }

    /**
     * Request code 101 is the Fitbit sign-in and 201 the iHealth sign-in started above. Any other
     * combination, including a cancelled sign-in, sets noDeviceSelected so that onDismissFragment
     * goes back to the device list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // A successful Fitbit result with no extras does nothing: no credentials are saved and
            // onDismissFragment is not called.
            if (extras != null) {
                String token = extras.getString("fitbit_token");
                String secret = extras.getString("fitbit_secret");
                appPrefs.saveFitbitAccesskey(token);
                appPrefs.saveFitbitSecretkey(secret);
                appPrefs.updateVitalRecordingDeviceSelected(1);
                appPrefs.updateHASyncQuseionAsk(true);
                Toast.makeText(
                        getActivity(),
                        getResources().getString(
                                R.string.msg_device_set_successfully),
                        Toast.LENGTH_SHORT).show();
                // The device type is saved before onDismissFragment, whose setSpinner rebuild
                // reads it to select the Fitbit entry and so pass the "select a device" check.
                appPrefs.saveHealthDeviceType(1);
                onDismissFragment();
            }
        } else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            appPrefs.saveHealthDeviceType(2);
            appPrefs.updateHASyncQuseionAsk(true);
            appPrefs.updateVitalRecordingDeviceSelected(1);
            onDismissFragment();
        } else {
            noDeviceSelected = true;
            onDismissFragment();
        }
    }

    /**
     * Closes the dialog opened by PingServerForDrSitting; the toast is skipped when the fragment
     * is detached, since getActivity() then returns null.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode,
            JSONObject errorResponse, Throwable e) {
        removeProgress();
        if (getActivity() != null)
            Toast.makeText(getActivity(), "Something went wrong. Please try again.",
                    Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish(int mRequestCode) {
    }

    private void removeProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Destination chosen in onSuccess when the reply holds a non-empty bpSession.
     */
    private void ScreenVitalrecording() {
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_CONNECT_BY_FITBIT_DEVICE;
    }


    /**
     * Destination chosen in onSuccess when bpSession is empty or absent.
     */
    private void callToDrSittingScreen() {
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_DOCTOR_SETTING;
    }
}
