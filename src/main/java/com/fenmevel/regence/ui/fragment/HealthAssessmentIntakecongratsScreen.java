/*
 * Shows the congratulations screen that ends the intake part of the health assessment and decides
 * where the flow goes next. onActivityCreated initialises the views stored in onCreateView, logs
 * an analytics event and sets which titles are visible. It uses AppPrefs flags and the feed
 * message in the TimePickerModel singleton for this. Next either picks a weight screen for CHF
 * patients, sends a BP request whose reply picks the next screen, or goes straight to the BP
 * device list. The choice is written to the shared static Constants.healthAssessmentScreen before
 * dismissListener is called.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Congratulations screen of the Health Assessment intake.
 *
 *
 */
public class HealthAssessmentIntakecongratsScreen extends Fragment implements View.OnClickListener,
        FragmentDissmissListener, RequestCallback {
    /**
     * mCongratsTittle and mCongratsValue are always shown or hidden together through
     * setTittleVisibilty.
     */
    private TextView mIntakeTittleTextView, mNext, mCongratsTittle, mCongratsValue;
    private View mView;
    private AppPrefs mPref;
    private FragmentDissmissListener dismissListener;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field because init runs on it later, in onActivityCreated.
        mView = inflater.inflate(R.layout.f_health_assessment_intake_congrats, null);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be loaded before init, which reads the button colour and theme from it.
        mPref = AppPrefs.getAppPrefs(getActivity());
        init(mView);
        // Logs one of two analytics event names, depending on whether the first health assessment
        // is already complete.
        if (mPref.isFirstHealthAssessmentComplete()) {
            // Event log
            GoogleAyaltics.screenEventTracker(getActivity(), "ODC_PATIENT_COUNT");
        } else {
            // Event log
            GoogleAyaltics.screenEventTracker(getActivity(), "FDC_PART1_COMPLETE");
        }

        // This initial visibility can be overridden by the branches below.
        setTittleVisibilty(mPref.isFHAComplete());

        TimePickerModel timePickerModel = TimePickerModel.getInstance();
        String message = timePickerModel.getFeedmessage();

        // Traced through each case, both the intake title and its divider always end up GONE, and
        // the congrats views always end up visible. A non-empty message forces them visible; with
        // an empty message they are forced visible, or already shown by the call above when the
        // FHA is complete.
        if (message != null && !message.equals("")) {
            mIntakeTittleTextView.setText(Html.fromHtml(message));
            mView.findViewById(R.id.divider_line_intake).setVisibility(View.GONE);
            mIntakeTittleTextView.setVisibility(View.GONE);
            setTittleVisibilty(true);
        } else {
            if (mPref.isFHAComplete()) {
                mIntakeTittleTextView.setVisibility(View.GONE);
                mView.findViewById(R.id.divider_line_intake).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.divider_line_intake).setVisibility(View.GONE);
                mIntakeTittleTextView.setVisibility(View.GONE);
                setTittleVisibilty(true);
            }
        }

    }

    /**
     * GONE removes the views from the layout rather than leaving blank space.
     */
    private void setTittleVisibilty(boolean isVisible) {
        if (isVisible) {
            mCongratsTittle.setVisibility(View.VISIBLE);
            mCongratsValue.setVisibility(View.VISIBLE);
        } else {
            mCongratsTittle.setVisibility(View.GONE);
            mCongratsValue.setVisibility(View.GONE);
        }
    }

    private void init(View mView) {
        ScrollView scrollView = (ScrollView) mView.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, mPref.getWLButtonColor(), getActivity());
        mNext = (TextView) mView.findViewById(R.id.h_ass_congrates_next_tv);
        mIntakeTittleTextView = (TextView) mView.findViewById(R.id.intake_congrats);
        mCongratsTittle = (TextView) mView.findViewById(R.id.intake_congrats_tv);
        mCongratsValue = (TextView) mView.findViewById(R.id.intake_congrats_tittle);
        mNext.setOnClickListener(this);
        WhiteLabelUtility.changeButtonTheame(getActivity(), mPref, mNext);
        // Records this screen as current in the shared static state.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_INTAKE_CONGRATS;
        if (getActivity() instanceof QCActivity) {

            ((QCActivity) getActivity()).setupUI(mView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.h_ass_congrates_next_tv:
            NextScreen();
            break;

        default:
            break;
        }

    }

    @Override
    public void onDismissFragment() {
        dismissListener.onDismissFragment();

    }

    /**
     * The CHF path dismisses at once. The sync-question path dismisses only later, in onSuccess.
     * Otherwise the flow jumps to the BP digital device list.
     */
    private void NextScreen() {
        if (mPref.isCHFPatient()) {
            openWeightNextScreen();
            onDismissFragment();
        } else {
            if (mPref.isHASyncQuseionAsk()) {
                pingDrSittingScreen();
            } else {
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_LIST_DIGITSL_DEVICE;
                onDismissFragment();
            }
        }
    }

    /**
     * Makes the same choice as NextScreen but without the sync-question check. It dismisses right
     * after starting the request instead of waiting for the reply.
     */
    private void selectNextScreen() {
        if (mPref.isCHFPatient()) {
            openWeightNextScreen();
        } else {
            pingDrSittingScreen();
        }
        onDismissFragment();

    }

    // 0 = manual entry, 1 = Fitbit, otherwise a digital device
    private void openWeightNextScreen() {
        // Any value other than 0 or 1, including a negative one, falls through to the digital
        // device list.
        if (mPref.isVitalRecordingDeviceSelected() == 0) {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_MESSUREMENT_MANUALLY;
        } else if (mPref.isVitalRecordingDeviceSelected() == 1) {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_CONNECT_BY_FITBIT_DEVICE;
        } else {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_LIST_DIGITAL_DEVICE;
        }
    }

    /**
     * Uses the same device mapping as the weight screens, but picks BP screens. It is reached only
     * from onSuccess when bpSession is non-empty.
     */
    private void openBpNextScreen() {
        if (mPref.isVitalRecordingDeviceSelected() == 0) {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY;
        } else if (mPref.isVitalRecordingDeviceSelected() == 1) {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_CONNECT_BY_FITBIT_DEVICE;
        } else {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_LIST_DIGITSL_DEVICE;
        }
    }

    private void pingDrSittingScreen() {
        LogQ.e("", "");
        // Without a network only a toast is shown; the screen value and the dismissal are left
        // untouched.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            // The progress dialog is dismissed in onSuccess, or in onFailure where an error
            // toast is shown and the screen does not move on.
            mProgressDialog = QCUtility.customDialog(getActivity());
            // The request carries the stored access token and user id plus fixed stage, step and
            // recording values.
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(3L);
            hAssSymptomsRequestModel.setStep(1L);
            hAssSymptomsRequestModel.setAllow_recording(1);
            // This fragment is the callback, so the reply arrives in onSuccess or onFailure.
            QuantifiedAPI.requestForBP(hAssSymptomsRequestModel, this);
        } else {
            Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
        }
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        this.dismissListener = fragmentDissmissListener;
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A status of -1 skips this whole block, so the progress dialog stays open and the screen
        // does not move on.
        if (statusCode != -1) {
            removeProgress();
            if (response.has("bpSession")) {
                TimePickerModel timePickerModel = TimePickerModel.getInstance();
                // The singleton is cleared before the new bpSession is stored.
                timePickerModel.clear();
                String mBpMessurementCount = response.getString("bpSession");
                timePickerModel.setBpSession(mBpMessurementCount);
                // A non-empty session leads to the BP entry screen for the chosen device; an empty
                // value or a missing key leads to the doctor-setting screen.
                if (mBpMessurementCount != null && !mBpMessurementCount.equals("")) {
                    openBpNextScreen();
                } else {
                    ScreenTypeDigitalDeviceScreen();
                }
            } else {
                ScreenTypeDigitalDeviceScreen();
            }
            // Dismisses only after the next screen has been written.
            onDismissFragment();
        }

    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        // The toast is guarded because the fragment may already be detached when the reply comes
        // back.
        removeProgress();
        if (getActivity() != null) {
            Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
        }
    }

    @Override
    public void onFinish(int mRequestCode) {

    }

    private void ScreenTypeDigitalDeviceScreen() {
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_DOCTOR_SETTING;
    }

    /**
     * Removing Progress Dialog
     */
    private void removeProgress() {
        // The null check is needed because the dialog is created only when a network connection
        // was found.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
