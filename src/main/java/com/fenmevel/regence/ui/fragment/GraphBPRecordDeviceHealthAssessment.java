/*
 * Records a blood pressure reading, typed into two fields or pulled from a paired iHealth monitor,
 * and submits it to the health assessment API. On creation it reads the session setting from the
 * shared TimePickerModel. When that setting is absent, it asks the server whether one or two
 * readings are needed. The Next button validates the fields and gathers the readings, taking a
 * second one when the session is "twice", then sends them. The reply either goes back, opens a
 * care-team dialog with the doctor's contact details, or opens the average reading screen. All
 * server calls share one callback, which routes each reply by the request type stored just before
 * the call.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.healthdevice.ihealth.IHealthAuthenticationActivity;
import com.fenmevel.regence.healthdevice.ihealth.IHealthUtility;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.BPVAlues;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.HealthAssessmentSymptomsResponseModel;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.CustomFitbitImageView;
import com.fenmevel.regence.widget.CustomRippleEffectViewGroup;
import com.fenmevel.regence.widget.LockableScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, ripple-animation and HTTP callback listener, so every request reply
 * arrives through onSuccess, onFailure and onFinish below.
 */
public class GraphBPRecordDeviceHealthAssessment extends Fragment implements View.OnClickListener,
        CustomRippleEffectViewGroup.RippleAnimationListener,RequestCallback {
    private LockableScrollView scrollView;
    private View mView;
    private TextView mNextTv;
    private TextView errorMsg;
    private AppPrefs mPref;
    // Animation
    private CustomFitbitImageView fitbitImage;
    private CustomRippleEffectViewGroup rippleEffectView;
    /**
     * Checked in onClick so that a tap on the device image is ignored while it is true;
     * stopAnimation sets it back to false.
     */
    private boolean showingAnimation;
    // Flag for display error msg attempt
    private boolean IsErrorDisplay = false;
    // no devices views
    private TextView deviceName;
    private EditText mSystolicEt, mDystolicEt;
    /**
     * Null until it is loaded from TimePickerModel or from the schedule reply; only the value
     * "twice", in any letter case, turns on the two-reading flow.
     */
    private String mBpMessurementCount = null;
    // no of attempts
    private int mMessurementCount = 1;
    private ProgressDialog mProgressDialog;
    /**
     * Readings sent with the measurement request. It is recreated by onClick before the first
     * reading, so it must exist before getBPMessurementList adds to it.
     */
    private ArrayList<BPVAlues> mBPList;
    /**
     * Set just before each request starts. onSuccess switches on this field rather than on the
     * request code, so each reply is matched to whichever request was started last.
     */
    private RequestType mRequestType;
    /**
     * Shared singleton that carries the session setting and the stored readings to later screens.
     */
    private TimePickerModel timePickerModel;
    private int mStepsValue = 2;
    private TextView mTittle,mDrDummy;
    /**
     * Kinds of server request: BP_MESURMENT_API sends readings, GETTING_SCHEDULE_BP_API fetches
     * the one-or-two reading setting, and RISK_STATE loads the care team for the dialog.
     */
    private enum RequestType {
        BP_MESURMENT_API,
        GETTING_SCHEDULE_BP_API,
        RISK_STATE

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bprecord_graph_health_assessment,
                container, false);
        // Created before init, so it exists before any tap on the device image can start an
        // iHealth fetch.
        ihealthUtility = new IHealthUtility(getActivity());
        init(view);
        timePickerModel = TimePickerModel.getInstance();
        mStepsValue = timePickerModel.getStep();
        // A stored step of 0 becomes 1; any other value is kept as it is.
        if (mStepsValue == 0) {
            mStepsValue = 1;
        }
        mBpMessurementCount= timePickerModel.getBpSession();
        // The server is asked only when the session setting is missing or empty. With no network,
        // pingServer sends nothing, the setting stays null, and Next takes the single-reading
        // path.
        if (mBpMessurementCount==null || mBpMessurementCount.equals("")){
            pingServer();
        }
        return view;
    }

    /**
     * Ends the ripple and shows the error text; resetting the flag lets the next tap on the device
     * image start again.
     */
    private void stopAnimation() {
        showingAnimation = false;
        rippleEffectView.stopAnimation();
        showError(true);
    }

    /**
     * Binds the views and listeners, themes the Next button, picks the device label and image from
     * the stored device type, and fills in the current date and time.
     */
    private void init(View view) {
        mView = view;
        fitbitImage = (CustomFitbitImageView) view.findViewById(R.id.fit_bit_image);
        deviceName = (TextView) view.findViewById(R.id.health_assess_weigth_fitbit_description);
        mSystolicEt = (EditText) mView.findViewById(R.id.h_ass_bp_systolic_bp_et);
        mDystolicEt = (EditText) mView.findViewById(R.id.h_ass_bp_dystolic_bp_et);
        scrollView = (LockableScrollView) view
                .findViewById(R.id.health_assess_weight_scroll_view);
        rippleEffectView = (CustomRippleEffectViewGroup) view
                .findViewById(R.id.container_ripple_effect);
        mNextTv = (TextView) view.findViewById(R.id.health_assess_weigth_btn_next_container);
        WhiteLabelUtility.changeButtonTheame(getActivity(),AppPrefs.getAppPrefs(getActivity()), mNextTv);
        errorMsg = (TextView) view.findViewById(R.id.error_msg);
        mTittle=(TextView) view.findViewById(R.id.health_assess_weigth_text_a);
        mNextTv.setOnClickListener(this);
        // Inside GraphAcitvity the button reads "Record" and the activity's own record button is
        // hidden, so only this fragment's button records.
        if (getActivity() instanceof GraphAcitvity){
            mNextTv.setText("Record");
        }
        if (getActivity() instanceof GraphAcitvity){
            ((GraphAcitvity) getActivity()).mRecordBtn.setVisibility(View.GONE);
        }
        fitbitImage.setOnClickListener(this);
        rippleEffectView.setAnimationListener(this);

        // Get health assessment device type
        mPref = AppPrefs.getAppPrefs(getActivity());
        int healthDeviceType = mPref.getHealthDeviceType();// for getting Bp device type

        setHtnDevices(healthDeviceType);
        // The setupUI call that follows casts the host unconditionally, so the fragment must live
        // in a QCActivity or a ClassCastException is thrown.
        setCurrentDate(view);
        ((QCActivity) getActivity()).setupUI(view);
    }



    /**
     * Type 2 shows the iHealth monitor and type 3 the Withings monitor. Any other value, including
     * 0 for no device, keeps the layout's image and shows "Sync a Device".
     */
    private void setHtnDevices(int healthDeviceType) {

        switch (healthDeviceType) {
            case 2:
                deviceName.setText(getResources().getString(R.string.ihealth_blood_pressure_monitor));
                fitbitImage.setImageResource(R.mipmap.ihealth_bloodpressure);
                break;
            case 3:
                deviceName.setText(getResources().getString(R.string.withings_blood_pressure_monitor));
                fitbitImage.setImageResource(R.mipmap.withings_bloodpressure);
                break;
            default:
                deviceName.setText("Sync a Device");
                break;
        }
    }

    /**
     * Both labels come from one Calendar instance, so the date and time describe the same moment.
     */
    private void setCurrentDate(View view) {
        // current date
        Calendar calendar = Calendar.getInstance();
        ((TextView) view.findViewById(R.id.health_assess_weight_date)).setText(FormatterUtility
                .formatDate(Constants.dateFormat, calendar.getTime()));
        ((TextView) view.findViewById(R.id.health_assess_weight_time)).setText(FormatterUtility
                .formatDate(Constants.timeFormat, calendar.getTime()));
    }

    /**
     * Asks for stage 3, step 1 of the assessment, and onSuccess routes the reply to relodlist to
     * read the reading-count setting. Without a network connection nothing is sent and no message
     * is shown.
     */
    private void pingServer(){
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog=QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(3L);
            hAssSymptomsRequestModel.setAllow_recording(1);
            hAssSymptomsRequestModel.setStep(1L);
            mRequestType = RequestType.GETTING_SCHEDULE_BP_API;
            QuantifiedAPI.requestForBP(hAssSymptomsRequestModel, this);

        }
    }


    /**
     * Builds the care-team dialog and sizes its window to match the parent in both directions,
     * with gravity at the bottom.
     */
    private void launchRiskFactorDialog() {
        Dialog dlg = riskFactorDialog();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        dlg.show();
    }
    /**
     * Dialog views, filled with the feedback message when the dialog is built and with the
     * doctor's details when the care-team reply arrives.
     */
    private TextView mRiskFactorNameTv, mRiskFactorAddressTv, mRiskFactorPhTv,mRiskFactorFeed;
    private View dialogProgressBar;
    private FenmeVelImageLoader mImageLoader;
    /**
     * Set from the measurement reply in getmessage before the dialog is built, so the dialog shows
     * it.
     */
    private String mFeedbackMessage;

    /**
     * The back arrow and the Later button both dismiss the dialog and then send a back press to
     * the activity, which leaves this screen as well. The care-team request starts here, after
     * every view it fills has been bound.
     */
    private Dialog riskFactorDialog() {
        final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
        d.setContentView(R.layout.f_health_assessment_caregive_details);
        ScrollView scrollView= (ScrollView)d.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView,AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
        ImageView ImageBackBack = (ImageView) d.findViewById(R.id.tool_bar_back);
        mImageLoader=FenmeVelImageLoader.getInstance(getActivity());
        ImageView toolbarCompanylogo=(ImageView)d.findViewById(R.id.risk_factor_company_logo);
        mImageLoader.displayImage(mPref.getWLOrganisationLogoURL(),toolbarCompanylogo, R.mipmap.company_logo);
        mDrDummy=(TextView)d.findViewById(R.id.dr_profile_dummy);
        TextView mLater = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_later);
        TextView mCall = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_call);
        mRiskFactorNameTv = (TextView) d.findViewById(R.id.getprofile_tv_name);
        dialogProgressBar = d.findViewById(R.id.progressbar);
        mRiskFactorAddressTv = (TextView) d.findViewById(R.id.h_ass_care_giver_address_tv);
        mRiskFactorPhTv = (TextView) d.findViewById(R.id.h_ass_care_giver_phone_tv);
        mRiskFactorFeed=(TextView)d.findViewById(R.id.h_ass_care_giver_feed);
        mRiskFactorFeed.setText(mFeedbackMessage);
        ImageBackBack.setOnClickListener(this);
        // This anonymous listener replaces the fragment set on the line above, so the back arrow
        // closes the dialog instead of reaching onClick.
        ImageBackBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                getActivity().onBackPressed();

            }
        });
        mLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                getActivity().onBackPressed();
            }
        });
        // Dials whatever text the phone field holds at the time of the tap, which the care-team
        // reply sets when it lists a doctor.
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToDocotor(mRiskFactorPhTv.getText().toString());
            }
        });
        pingcareGiverApi();

        return d;
    }
    /**
     * The image upload status is raised before the call screen opens. It is lowered again if
     * starting the call fails, or when the result with code 305 returns to onActivityResult.
     * ACTION_CALL needs the call permission, so a SecurityException is caught alongside a missing
     * dialer.
     */
    private void callToDocotor(String phno){
        AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(true);
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phno));
        try {
            startActivityForResult(callIntent,305);
        } catch (ActivityNotFoundException | SecurityException e) {
            AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
            LogQ.logException(e);
        }
    }

    /**
     * Switches the request type to RISK_STATE so that onSuccess hands the reply to setRiskData;
     * without a network connection the dialog keeps its progress bar.
     */
    private void pingcareGiverApi() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mRequestType = RequestType.RISK_STATE;
            mProgressDialog = QCUtility.customDialog(getActivity());
            QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(), QCStore.getStore()
                    .getUserId(), this);
        }
    }
    /**
     * Adds one reading, built from the two fields, to mBPList and returns that same list. Each
     * value is parsed as a float and truncated, so "120.8" gives 120 and an empty field gives 0.
     * Text that is not a number makes parseFloat throw NumberFormatException.
     */
    public ArrayList<BPVAlues> getBPMessurementList(){
        BPVAlues bpvAlues=new BPVAlues();
        if (mSystolicEt.getText().toString() != null) {
            String value = mSystolicEt.getText().toString();
            if (value != null && !value.equals("")){
                float sysVal = Float.parseFloat(value);
                bpvAlues.setSystolic_bp((int) sysVal);
            } else {
                bpvAlues.setSystolic_bp(0);
            }
        }
        if (mDystolicEt.getText().toString() != null) {
            String value = mDystolicEt.getText().toString();
            if (value != null && !value.equals("")){
                float dysVal = Float.parseFloat(value);
                bpvAlues.setDiastolic_bp((int) dysVal);
            } else {
                bpvAlues.setDiastolic_bp(0);
            }
        }
        mBPList.add(bpvAlues);
        return mBPList;
    }
    /**
     * Sends mBPList as stage 3, step 2. With no connection a toast is shown and nothing is sent,
     * so the next press of Next rebuilds the list and tries again.
     */
    private void pingBPMessurement() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(3L);
            hAssSymptomsRequestModel.setStep(2L);
            hAssSymptomsRequestModel.setAllow_recording(1);
            mRequestType = RequestType.BP_MESURMENT_API;
            QuantifiedAPI.requestForBPMessurment(hAssSymptomsRequestModel, mBPList,this);

        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A failure only closes the progress dialog; no message is shown and the screen state stays as
     * it was.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        removeProgressBar();

    }
    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    /**
     * Does nothing when no dialog has been created or it is already closed, so onFailure, onFinish
     * and onSuccess can each call it.
     */
    private void removeProgressBar() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fit_bit_image:
                // Device type 0 means no device is paired, so the registration screen opens;
                // otherwise the ripple starts and data is fetched from the paired device.
                if (!showingAnimation) {
                    if (mPref.getHealthDeviceType()== 0){
                        launchdeviceFragment();
                    }else {
                        showAnimation();
                        fetchData();
                    }

                }
                break;
            case R.id.health_assess_weigth_btn_next_container:
                if (isValid()){
                    // Two-reading flow: the first press keeps reading one and clears the fields
                    // for a second reading, and the second press stores reading two and sends
                    // both.
                    if ("twice".equalsIgnoreCase(mBpMessurementCount)){
                        if (mMessurementCount == 1){
                            mNextTv.setText("Record");
                            // A fresh list drops readings from any earlier attempt before the
                            // first reading is added.
                            mBPList=new ArrayList<BPVAlues>();
                            getBPMessurementList();
                            // isValid has already rejected "0" and empty text, so these values are
                            // stored in TimePickerModel as the first reading for later screens.
                            if (mSystolicEt.getText().toString() != null && mDystolicEt.getText().toString() != null
                                    && !mSystolicEt.getText().toString().equalsIgnoreCase("0")
                                    && !mDystolicEt.getText().toString().equalsIgnoreCase("0")) {
                                timePickerModel.setBpFirstSysReading((int) Float.parseFloat(mSystolicEt.getText().toString()));
                                timePickerModel.setBpFirstDysReading((int) Float.parseFloat(mDystolicEt.getText().toString()));
                            }

                            mTittle.setVisibility(View.VISIBLE);
                            mTittle.setText("Record your second blood pressure reading.");
                            QCUtility.alertDialog(getActivity(),getResources().getString(R.string.second_reading),getResources().getString(R.string.alert_tag));
                            fitbitImage.setClickable(true);
                            mDystolicEt.setText("");
                            mSystolicEt.setText("");
                            fitbitImage.removeDeviceAnimation();
                            // Moves to the second reading; the button label is then set to "Next"
                            // for that press.
                            mMessurementCount++;
                            mNextTv.setText("Next");
                        }else if (mMessurementCount == 2){
                            if (mSystolicEt.getText().toString() != null && mDystolicEt.getText().toString() != null
                                    && !mSystolicEt.getText().toString().equalsIgnoreCase("0")
                                    && !mDystolicEt.getText().toString().equalsIgnoreCase("0")) {
                                timePickerModel.setBpSecondSysReading((int) Float.parseFloat(mSystolicEt.getText().toString()));
                                timePickerModel.setBpSecondDysReading((int) Float.parseFloat(mDystolicEt.getText().toString()));
                            }
                            mNextTv.setText("Record");
                            // After the first press the list holds one entry, and the second press
                            // makes it two. If a second press already happened and its request
                            // failed, the list holds two, so the old second reading is dropped
                            // first. On such a retry the size goes 2 to 1 to 2.
                            if (mBPList.size() > 1) {
                                mBPList.remove(mBPList.size() - 1);
                            }
                            getBPMessurementList();
                            pingBPMessurement();
                        }
                    }else {
                        // Single-reading flow, taken for any setting other than "twice", including
                        // null: one reading in a new list is sent at once, and mMessurementCount
                        // stays 1.
                        mNextTv.setText("Record");
                        mBPList=new ArrayList<BPVAlues>();
                        getBPMessurementList();
                        pingBPMessurement();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Replaces the content of R.id.fragment with the device registration screen and adds it to the
     * back stack, so Back returns here.
     */
    private void launchdeviceFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        HealthAssDigtalDeviceRegistration changeDeviceSettingFragement = new HealthAssDigtalDeviceRegistration();
        ft.replace(R.id.fragment, changeDeviceSettingFragement, HealthAssDigtalDeviceRegistration.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Hides any earlier error before the ripple starts around the device image.
     */
    private void showAnimation() {
        errorMsg.setVisibility(View.INVISIBLE);
        rippleEffectView.startAnimation(fitbitImage);
    }

    /**
     * While the ripple runs, the image cannot be tapped again, the listed screen views are dimmed
     * to 20% opacity, and scrolling is locked.
     */
    @Override
    public void onAnimationStart() {
        fitbitImage.setClickable(false);
        setScreenAlpha(.2f);
        scrollView.setScrollingEnabled(false);
    }

    // change alpha of all views on animation start and end
    private void setScreenAlpha(float alpha) {
        // Only the views listed by id change; any other view in the layout keeps its opacity.
        if (mView != null) {
            mView.findViewById(R.id.health_assess_weigth_text_a).setAlpha(alpha);
            mView.findViewById(R.id.health_assess_weigth_label).setAlpha(alpha);
            mView.findViewById(R.id.health_assess_weigth_label_a).setAlpha(alpha);
            mView.findViewById(R.id.health_assess_weigth_date_container).setAlpha(alpha);
            mView.findViewById(R.id.health_assess_weigth_value_container).setAlpha(alpha);
            mView.findViewById(R.id.health_assess_weigth_unit_container).setAlpha(alpha);
            mView.findViewById(R.id.health_assess_weigth_text_or).setAlpha(alpha);
            mView.findViewById(R.id.health_assess_weigth_fitbit_description).setAlpha(alpha);
            mView.findViewById(R.id.health_assess_weigth_btn_next_container).setAlpha(alpha);
        }
    }

    /**
     * Restores clickability, opacity and scrolling; the device connection animation plays only
     * when no error has been shown.
     */
    @Override
    public void onAnimationEnd() {
        fitbitImage.setClickable(true);
        setScreenAlpha(1);
        scrollView.setScrollingEnabled(true);
        if (!IsErrorDisplay) {
            fitbitImage.showDeviceConnectionAnimation(true);
        } else {
            IsErrorDisplay = true;
        }

    }
    /**
     * Rejects a systolic or diastolic value that is empty or exactly "0", showing one alert and
     * checking systolic first. Text such as "00" or "0.0" passes this check.
     */
    private boolean isValid(){
        boolean Ischeck=true;
        String SystolicVal=mSystolicEt.getText().toString();
        String DystolicVal=mDystolicEt.getText().toString();
        if (SystolicVal.equals("0")|| SystolicVal.equals("")){
            Ischeck=false;
            QCUtility.alertDialog(getActivity(), getResources().getString(R.string.sys_dys_validation));
        }
        else if (DystolicVal.equals("0")|| DystolicVal.equals("")){
            Ischeck=false;
            QCUtility.alertDialog(getActivity(), getResources().getString(R.string.sys_dys_validation));
        }
        return Ischeck;
    }
    /**
     * IsErrorDisplay is raised here and never lowered. After one error, hiding the text with false
     * still leaves onAnimationEnd skipping the connection animation.
     */
    private void showError(final boolean doShow) {
        if (doShow) {
            IsErrorDisplay = doShow;
        }
        errorMsg.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
    }
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // Replies with status -1 are skipped entirely, including closing the progress dialog; any
        // other status closes it and lets the stored request type choose the handler.
        if (statusCode != -1) {
            removeProgressBar();
            switch (mRequestType) {
                case BP_MESURMENT_API:
                    getmessage(response);
                    break;
                case GETTING_SCHEDULE_BP_API:
                    relodlist(response.toString());
                    break;
                case RISK_STATE:
                    setRiskData(response);
                    break;
            }
        }
    }

    /**
     * Parses the care-team reply with Gson; a parse error is logged and the dialog keeps its
     * progress bar.
     */
    private void setRiskData(JSONObject response) {
        try {
            Gson obGson = new Gson();
            CareTeamResponseModel careTeamResponseModel = obGson.fromJson(response.toString(), CareTeamResponseModel.class);
            setRiskValueData(careTeamResponseModel);

        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Hides the progress bar, then fills the dialog from the first doctor only. The name is "Dr. "
     * plus the first name and a space, plus the last name. First "Ann" and last "Lee" give "Dr.
     * Ann Lee". With no doctors, the name, address and phone keep their layout text.
     */
    private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {
        mDrDummy.setVisibility(View.VISIBLE);
        dialogProgressBar.setVisibility(View.GONE);
        String resultname = "Dr. ";
        if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
            if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
                String firstName = careTeamResponseModel.getDoctors().get(0).getFirst_name() + " ";
                resultname = resultname + (firstName);
            }
            if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {
                String lastName = careTeamResponseModel.getDoctors().get(0).getLast_name();
                resultname = resultname + (lastName);
            }
            mRiskFactorNameTv.setText(resultname);
            String address = careTeamResponseModel.getDoctors().get(0).getAddress();
            String city = careTeamResponseModel.getDoctors().get(0).getCity();
            String state = careTeamResponseModel.getDoctors().get(0).getState();
            String zipcode = careTeamResponseModel.getDoctors().get(0).getZip_code() + "";
            // Utils.getFormattedAddress joins the address parts, and the result is shown as HTML;
            // an empty result hides the address line.
            address = Utils.getFormattedAddress(address, city, state, zipcode);
            mRiskFactorAddressTv.setText(Html.fromHtml(address));
            if (address != null && !address.isEmpty()) {
                mRiskFactorAddressTv.setVisibility(View.VISIBLE);
            } else {
                mRiskFactorAddressTv.setVisibility(View.GONE);
            }
            mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());
        }
    }

    /**
     * Reads the feedback message and the emergency flag, then calls clear on TimePickerModel
     * before storing both there. With count 1, a set flag opens the care-team dialog and a clear
     * flag goes back. With count 2, the flag is saved in AppPrefs and the average screen opens.
     */
    private void getmessage(JSONObject response) {
        try {
            mFeedbackMessage = response.getString("message");
            timePickerModel.clear();
            timePickerModel.setFeedmessage(mFeedbackMessage);
            // A missing message or flag key throws JSONException, which is logged and skips all
            // navigation.
            boolean isRiskFactor = response.getBoolean("emergency_call_button");
            timePickerModel.setIsEmergencyScreenVisible(isRiskFactor);
            if (mMessurementCount != 2) {
                if (isRiskFactor) {
                    launchRiskFactorDialog();
                } else {
                    Utils.onFragmentBackPress(getActivity());
                }
            } else {
                mPref.updateEmergencyScreenDisplay(isRiskFactor);
                openAvgFragment();

            }

        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * open avg BP Meassure ment screen
     */
    private void openAvgFragment() {
        // The average screen replaces this one in R.id.fragment and is pushed on the back stack.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        GraphAVGBPMessurmentScreen frag = new GraphAVGBPMessurmentScreen();
        ft.replace(R.id.fragment, frag, GraphAVGBPMessurmentScreen.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Takes the reading-count setting from the value of the first answer in the reply's data; a
     * Gson parse error is logged and leaves the setting unchanged.
     */
    private void relodlist(String response) {
        try {

            Gson obGson = new Gson();
            HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
            mBpMessurementCount=healthAssessmentSymptomsResponseModel.getData().getAnswer().get(0).getValue();

        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }
    /**
     * Type 2 starts the iHealth fetch. Type 3 does nothing here and leaves the ripple as started.
     * Any other type stops the ripple and shows the error.
     */
    private void fetchData() {
        int healthDeviceType = mPref.getHealthDeviceType();
        switch (healthDeviceType) {

            case 2:
                fetchIhealthData();
                break;

            case 3:
                break;

            default:
                rippleEffectView.stopAnimation();
                showError(true);
                break;
        }
    }
    /* IHEALTH BLOCK */

    private IHealthUtility ihealthUtility;

    /**
     * Runs the iHealth fetch off the main thread. IO and JSON errors are logged and returned as
     * null, which publishIHealthData reports with a sync-failure toast.
     */
    private class IHealthDataFetcher extends AsyncTask<Void, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                return ihealthUtility.fetchBP();
            } catch (IOException e) {
                LogQ.logException(e);
            } catch (JSONException e) {
                LogQ.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Nothing is shown once the user has left the screen.
            if (!isAdded()) {
                return;
            }
            publishIHealthData(jsonObject);
        }
    }

    /**
     * Without a stored access key, the iHealth sign-in activity starts with code 201 and the fetch
     * waits for onActivityResult; with a key, the fetch starts at once.
     */
    private void fetchIhealthData() {
        String accesskey = mPref.getIHealthAccessKey();
        if (accesskey == null || accesskey.equals("")) {
            // start authentication activity
            Intent intent = new Intent(getActivity(), IHealthAuthenticationActivity.class);
            startActivityForResult(intent, 201);
        } else {
            requestForIHealthBPData();

        }
    }

    private void requestForIHealthBPData() {
        // Each call starts a new background task.
        new IHealthDataFetcher().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 201 with RESULT_OK restarts the fetch only if sign-in left a non-empty key; any
        // other outcome leaves the ripple as started.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            if (mPref.getIHealthAccessKey() != null && !mPref.getIHealthAccessKey().equals("")) {
                requestForIHealthBPData();
            }
        }
        // Callback when coming back from phone app
        if (requestCode == 305) {
            AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the ripple, then fills the two fields from the last entry of BPDataList, reading HP as
     * systolic and LP as diastolic. A null result or an Error key gives a toast instead. An empty
     * list shows the error text.
     */
    private void publishIHealthData(JSONObject jsonObject) {
        rippleEffectView.stopAnimation();
        showError(false);
        if (jsonObject == null) {
            Toast.makeText(getActivity(), "Sync fail. Please try again", Toast.LENGTH_SHORT).show();
        } else {
            if (jsonObject.has("Error")) {
                String error = "";
                try {
                    error = jsonObject.getString("Error");
                } catch (JSONException e) {
                    LogQ.logException(e);
                }
                Toast.makeText(getActivity(), error + " Please try again", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONArray jArrayObj = jsonObject.getJSONArray("BPDataList");
                    if (jArrayObj.length() > 0) {
                        // With three entries, index 2 is read.
                        JSONObject obj = jArrayObj.getJSONObject(jArrayObj.length() - 1);
                        // A LastChangeTime that is empty or 0 skips the age check. Any other value
                        // is parsed as a long. When Utils.checkTime rejects it, the connection
                        // animation stops, a dialog is shown, and the fields are left unchanged.
                        if (obj.has("LastChangeTime")) {
                            String time = obj.getString("LastChangeTime");
                            long lastSyncTime = 0;
                            if (time == null | time.isEmpty()) {
                                lastSyncTime = 0;
                            } else {
                                lastSyncTime = Long.parseLong(time);
                            }
                            if (lastSyncTime != 0) {
                                if (!Utils.checkTime(lastSyncTime)) {
                                    fitbitImage.showDeviceConnectionAnimation(false);
                                    Utils.showDialog(getActivity(), getActivity().getResources().getString(R.string.bp_sync_upadate_error),
                                            getResources().getString(R.string.error));
                                    return;
                                }
                            }
                        }
                        // getString throws JSONException when HP or LP is absent; that is logged,
                        // and if only LP is missing the systolic field has already been set.
                        mSystolicEt.setText(obj.getString("HP"));
                        mDystolicEt.setText(obj.getString("LP"));
                    } else {
                        showError(true);
                    }
                } catch (JSONException e) {
                    LogQ.logException(e);
                }
            }

        }
    }

    /**
     * Stops the ripple and hides the error text; neither argument is read.
     */
    private void fetchBp(String data, int requestType) {
        rippleEffectView.stopAnimation();
        showError(false);
    }

    /* IHELATH BLOCK DONE */

}
