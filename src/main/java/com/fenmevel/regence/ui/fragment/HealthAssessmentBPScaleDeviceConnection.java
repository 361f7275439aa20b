/*
 * Screen for recording one or two blood pressure readings during a health assessment, typed in by
 * hand or pulled from a linked monitor, and sending them to the server. onCreateView builds the
 * screen and, if the session count is not yet known, asks the server for it. Record taps fill
 * mBPList and upload it. Every server reply arrives in onSuccess, which branches on mRequestType,
 * the tag set by whichever request was sent last. When the flow ends, onDismissFragment writes the
 * next screen into the shared Constants.healthAssessmentScreen and tells the host listener.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.healthdevice.ihealth.IHealthAuthenticationActivity;
import com.fenmevel.regence.healthdevice.ihealth.IHealthUtility;
import com.fenmevel.regence.httpUtils.HttpConstants;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.BPVAlues;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.HealthAssessmentSymptomsResponseModel;
import com.fenmevel.regence.model.QuestionReplyData;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.HealthAssessmentActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.CustomFitbitImageView;
import com.fenmevel.regence.widget.CustomRippleEffectViewGroup;
import com.fenmevel.regence.widget.LockableScrollView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host's dismiss target and as its own listener for clicks, ripple animation and
 * network callbacks. The host activity must be a HealthAssessmentActivity, because init casts to
 * it.
 */
public class HealthAssessmentBPScaleDeviceConnection extends Fragment implements
        View.OnClickListener, CustomRippleEffectViewGroup.RippleAnimationListener, FragmentDissmissListener, RequestCallback {
    /**
     * Preferences, fetched again in init so it is set before device type and recording flags are
     * read.
     */
    private AppPrefs mPref;
    private TextView errorMsg;
    private TextView mSubTittleText;
    private TextView mNextTv;
    private TextView mTittle;
    private EditText mSystolicEt;
    private EditText mDystolicEt;
    /**
     * Set by the host through setDismissListener; onDismissFragment calls it without a null check,
     * so the host must set it before any request finishes.
     */
    private FragmentDissmissListener dismissListener;
    //Ihealth related
    private IHealthUtility ihealthUtility;
    private boolean sysFetched, diaFetched;
    private CustomRippleEffectViewGroup rippleEffectView;
    private boolean showingAnimation;
    private CustomFitbitImageView fitbitImage;
    private LockableScrollView scrollView;
    private View mView;
    private ProgressDialog mProgressDialog;
    /**
     * Step number sent by pingServer, taken from TimePickerModel; 0 is replaced by 1 in
     * onCreateView.
     */
    private int mStepsValue = 1;
    /**
     * Tag for the request in flight. Each ping method overwrites it, so a reply is handled as the
     * type of the most recent request, not the one it answers.
     */
    private RequestType mRequestType;
    /**
     * 1 while the first reading is being entered, 2 after the first of two readings is stored;
     * screenType and onSuccess branch on it.
     */
    private  int mMessurementCount=1;
    /**
     * Session count from TimePickerModel or the server. Only "twice" (any case) asks for two
     * readings; null is turned into "once" on Record.
     */
    private String bpSessionCount;
    private TimePickerModel timePickerModel;
    private Dialog mTipDialog;
    private TextView mRiskFactorNameTv;
    private TextView mRiskFactorAddressTv;
    private TextView mRiskFactorPhTv;
    private TextView mRiskFactorFeed;
    private String mFeedbackMessage;
    /**
     * Last slot from getCurrentTimeSlot, kept as well as returned.
     */
    private int currentSlotValueData =-1;
    /**
     * Pattern used to parse QCUtility.getMedicationCurrentTime() in getCurrentTimeSlot.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private View dialogProgressBar;
    /**
     * Set true by showError(true) and never set back to false in this class, so after one error
     * onAnimationEnd no longer starts the device connection animation.
     */
    private boolean IsErrorDisplay = false;
    private TextView deviceName;
    /**
     * Readings to upload: built new on the first Record tap and filled by getBPMessurementList.
     */
    private ArrayList<BPVAlues> mBPList;

    /**
     * Inflates the layout, binds views through init, records the screen type, then works out how
     * many readings are needed. If TimePickerModel has no session count, pingServer fetches it and
     * relodlist stores it. Otherwise the explanatory alert is shown only before the first
     * assessment is complete.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout params do not apply
        // to the root.
        View view = inflater.inflate(R.layout.f_health_assessment_bp_fitbit_messurement, null);
        mPref = AppPrefs.getAppPrefs(getActivity());
        ihealthUtility = new IHealthUtility(getActivity());
        init(view);
        GoogleAyaltics.screenEventTracker(getActivity(), "VITALS_RECORD_PATIENT_COUNT");
        setScreenType();
        // The heading is shown only until the first health assessment is done.
        if (mPref.isFirstHealthAssessmentComplete()) {
            mTittle.setVisibility(View.GONE);
        } else {
            mTittle.setVisibility(View.VISIBLE);
        }
        timePickerModel = TimePickerModel.getInstance();
        mStepsValue = timePickerModel.getStep();
        if (mStepsValue == 0) {
            mStepsValue = 1;
        }

        bpSessionCount = timePickerModel.getBpSession();
        if (bpSessionCount == null || bpSessionCount.equals("")) {
            pingServer();
        } else {
            if (!mPref.isFirstHealthAssessmentComplete()) {
                QCUtility.alertDialogWithoutTittle(getActivity(), getResources().getString(R.string.health_ass_vital_recording_msg));
            }
        }
        return view;
    }

    /**
     * Marks the shared current-screen value and stores 1 as the chosen vital recording device.
     * Called once from onCreateView; init sets the same screen value again.
     */
    private void setScreenType() {
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_CONNECT_BY_FITBIT_DEVICE;
        // set bp scale manual recording  device
        mPref.updateVitalRecordingDeviceSelected(1);
    }

    /**
     * Finds the views, attaches listeners and sets theme, device label and date. Runs from
     * onCreateView and again from populateViewForOrientation, so everything here must work on a
     * freshly inflated view; the heading text is reset each time.
     */
    private void init(View view) {
        mView = view;
        mSubTittleText = (TextView) view.findViewById(R.id.health_assess_bp_tittle);
        mTittle = (TextView) view.findViewById(R.id.health_assess_weigth_text_a);
        fitbitImage = (CustomFitbitImageView) view.findViewById(R.id.fit_bit_image);
        scrollView = (LockableScrollView) view.findViewById(R.id.health_assess_weight_scroll_view);
        rippleEffectView = (CustomRippleEffectViewGroup) view.findViewById(R.id.container_ripple_effect);
        errorMsg = (TextView) view.findViewById(R.id.error_msg);
        mNextTv = (TextView) view.findViewById(R.id.health_assess_weigth_btn_next_container);
        mSystolicEt = (EditText) view.findViewById(R.id.h_ass_bp_sys_value);
        mDystolicEt = (EditText) view.findViewById(R.id.h_ass_bp_dys_value);
        deviceName= (TextView) view.findViewById(R.id.health_assess_weigth_fitbit_description);


        mNextTv.setOnClickListener(this);
        fitbitImage.setOnClickListener(this);
        mTittle.setText(getActivity().getResources().getString(R.string.health_assess_bp_text));
        WhiteLabelUtility.changeButtonTheame(getActivity(),mPref,mNextTv);
        rippleEffectView.setAnimationListener(this);
        // Gathering the device information
        mPref = AppPrefs.getAppPrefs(getActivity());
        // Flags that readings are coming from the device-recording screen.
        mPref.updateDeviceRecording(true);
        int healthDeviceType = mPref.getHealthDeviceType();
        setHtnDevices(healthDeviceType);
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_CONNECT_BY_FITBIT_DEVICE;
        setCurrentDate(view);
        //Setting up the UI for softkepad keyboard
        ((QCActivity) getActivity()).setupUI(view);
        ((HealthAssessmentActivity) getActivity()).mSkip.setVisibility(View.VISIBLE);
        ((HealthAssessmentActivity) getActivity()).mSkip.setOnClickListener(this);


        if (mPref.isFirstHealthAssessmentComplete()) {
            mSubTittleText.setVisibility(View.VISIBLE);
        } else {
            mSubTittleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks label and image by stored device type: 2 is iHealth, 3 is Withings. Any other value
     * shows "Sync a Device" and keeps the layout's image, and tapping the image then opens device
     * registration only when the type is 0.
     */
    private void setHtnDevices(int healthDeviceType) {

        switch (healthDeviceType){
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
     * Ends the screen: picks the next screen (the doctor-setting screen if relodlist found no
     * session), hides the host's Skip button, then hands off to the host listener. It is reached
     * from several replies and dialog buttons.
     */
    @Override
    public void onDismissFragment() {
        if (!mPref.isReopenDrSittingScreen()) {
            screenType();
        } else {
            screenReopenDrSittingScreen();
        }
        ((HealthAssessmentActivity) getActivity()).mSkip.setVisibility(View.GONE);
        dismissListener.onDismissFragment();   }

    private void screenReopenDrSittingScreen() {
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_DOCTOR_SETTING;
    }

    /**
     * Chooses the next screen. With mMessurementCount at 2 it goes to the average screen, or to
     * the onboarding-complete screen when Skip was flagged, and clears that flag. Otherwise an
     * emergency flag sends the user to medication recording and is cleared. Without it, an empty
     * feedback message goes to medication recording and a non-empty one to onboarding complete.
     */
    private void screenType() {
        if (mMessurementCount ==2 ) {
            if (mPref.isSkipBpStatus()) {
                mPref.updateSkipBpStatus(false);
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBORBP_COMPLETE;
            } else {
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_AVG;
            }
        } else {
            if (timePickerModel.isEmergencyScreenVisible()) {
                timePickerModel.setIsEmergencyScreenVisible(false);
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD;
            } else {
                // getFeedmessage() is dereferenced directly, so TimePickerModel must hold a
                // non-null message here.
                if (timePickerModel.getFeedmessage().isEmpty()) {
                    Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD;
                } else {
                    Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBORBP_COMPLETE;
                }
            }
        }
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }

    /**
     * Fills the date and time labels with the moment of inflation; they are not updated
     * afterwards.
     */
    private void setCurrentDate(View view) {
        Calendar calendar = Calendar.getInstance();
        ((TextView) view.findViewById(R.id.health_assess_weight_date)).setText(FormatterUtility.formatDate(Constants.dateFormat, calendar.getTime()));
        ((TextView) view.findViewById(R.id.health_assess_weight_time)).setText(FormatterUtility.formatDate(Constants.timeFormat, calendar.getTime()));
    }

    /**
     * Type of the request currently sent to the server
     */
    private enum RequestType {
        BP_MESURMENT_API, GETTING_SCHEDULE_BP_API, TIPRECORD, GETTING_SKIP_BP_API, CARE_TEAM_API
    }

    /**
     * Asks the server for the BP schedule (stage 3, step mStepsValue). The reply goes to
     * relodlist. With no network nothing is sent and no message is shown.
     */
    private void pingServer() {

        LogQ.e("", "");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(3);
            hAssSymptomsRequestModel.setStep(mStepsValue);
            mRequestType = RequestType.GETTING_SCHEDULE_BP_API;
            QuantifiedAPI.requestForBP(hAssSymptomsRequestModel, this);
        }
    }

    /**
     * added the sys,dystolic value to list
     */

    public ArrayList<BPVAlues> getBPMessurementList(){

        BPVAlues bpvAlues = new BPVAlues();
        String systolicVlaue = mSystolicEt.getText().toString();
        if (systolicVlaue != null && !systolicVlaue.equals("")) {
            bpvAlues.setSystolic_bp((int)Float.parseFloat(systolicVlaue));
        }else {
            bpvAlues.setSystolic_bp(0);
        }

        String dystolicValue = mDystolicEt.getText().toString();
        if (dystolicValue != null && !dystolicValue.equals("")) {
            bpvAlues.setDiastolic_bp((int) Float.parseFloat(dystolicValue));
        }else {
            bpvAlues.setDiastolic_bp(0);
        }
        mBPList.add(bpvAlues);
        return mBPList;
    }
    /**
     * Ping server for BP messurment
     */
    private void pingBPMessurement() {
        LogQ.e("", "");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(3);
            hAssSymptomsRequestModel.setStep(2);
            hAssSymptomsRequestModel.setDay(getCurrentDay());
            hAssSymptomsRequestModel.setSlot(getCurrentTimeSlot());
            mRequestType = RequestType.BP_MESURMENT_API;
            QuantifiedAPI.requestForBPMessurment(hAssSymptomsRequestModel, mBPList ,this);
        }else {
            Utils.showToast(getActivity(),getResources().getString(R.string.internet_connection_error));
        }
    }

    /**Get the current day
     */

    public int getCurrentDay(){

         int currentDay = -1;
         Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (Calendar.SUNDAY == dayOfWeek) {
            currentDay = Calendar.SUNDAY;
        } else if (Calendar.MONDAY == dayOfWeek) {
            currentDay = Calendar.MONDAY;
        } else if (Calendar.TUESDAY == dayOfWeek) {
            currentDay = Calendar.TUESDAY;
        } else if (Calendar.WEDNESDAY == dayOfWeek) {
            currentDay = Calendar.WEDNESDAY;
        } else if (Calendar.THURSDAY == dayOfWeek) {
            currentDay = Calendar.THURSDAY;
        } else if (Calendar.FRIDAY == dayOfWeek) {
            currentDay = Calendar.FRIDAY;
        } else if (Calendar.SATURDAY == dayOfWeek) {
            currentDay = Calendar.SATURDAY;
        }
        return  currentDay;
    }

    /**
     * Turns the current time into a slot. The time string from QCUtility is parsed with format. If
     * parsing fails, cal keeps the current time from getInstance(), so a slot is still computed.
     */
    private int getCurrentTimeSlot() {
        Calendar cal = Calendar.getInstance();
        String currentTime =QCUtility.getMedicationCurrentTime();
        try {
            cal.setTime(FormatterUtility.parseDate(format, currentTime));
        } catch (ParseException e) {
            LogQ.logException(e);
        }
        currentSlotValueData = Utils.getSlot(cal);
        return currentSlotValueData;
    }

    /**
     * Failures only close the progress dialog; the fields and mBPList stay as they were, so the
     * user can tap Record again.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode,JSONObject response, Throwable throwable) {
        removeProgressBar();
    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    /**
     * Used by onFailure, onFinish and onSuccess, so it may run more than once per request; the
     * isShowing check makes repeated calls do nothing.
     */
    private void removeProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the layout in place for the new orientation instead of recreating the fragment, so
     * fields such as mMessurementCount and mBPList survive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * Clears the current root and inflates a fresh layout into it, then rebinds everything through
     * init. The new EditTexts replace the old ones, whose typed values are not copied over.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        View rootView = inflater.inflate(R.layout.f_health_assessment_bp_fitbit_messurement, viewGroup, true);
        init(rootView);
    }

    /**
     * Handles Skip, the device image and Record. On Record a "twice" session stores the first
     * reading and clears the fields, then on the second tap uploads both readings. Any other
     * session uploads a single reading at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.h_ass_skip_tv:
                mPref.updateSkipBpStatus(true);
                GoogleAyaltics.intractionEventTrackUtility(getActivity(), getString(R.string.health_ass_bp), "VITALS_RECORD_PATIENT_COUNT", "Skip");
                // The skip flag is saved before the request, so screenType later routes to
                // onboarding complete.
                pingSkipServerApi();
                break;
            case R.id.fit_bit_image:
               if (!showingAnimation) {
                   // Device type 0 means no device is linked, so the registration screen opens
                   // instead of a sync.
                   if (mPref.getHealthDeviceType()==0 ){
                       launchdeviceFragment();
                   }else {
                       showAnimation();
                       fetchData();
                   }
               }
                break;
            case R.id.health_assess_weigth_btn_next_container:
                if (isValid()) {
                    GoogleAyaltics.intractionEventTrackUtility(getActivity(), getString(R.string.health_ass_bp), "VITALS_RECORD_PATIENT_COUNT", "Record");
                    if (bpSessionCount== null ) {
                        bpSessionCount = "once";
                    }
                    // Example of a twice session: first tap adds reading 1 (list size 1) and sets
                    // the count to 2. Second tap adds reading 2 (size 2) and uploads. If that
                    // upload fails and Record is tapped again, the earlier reading 2 is removed
                    // first, so the list stays at two entries.
                    if (bpSessionCount.equalsIgnoreCase("twice")){
                        if (mMessurementCount ==1) {
                            mBPList =new ArrayList<>();
                            getBPMessurementList();
                            // toString() never returns null, so this check comes down to neither
                            // field being exactly "0"; isValid has already ruled out empty text.
                            if ( mSystolicEt.getText().toString()!=null&&mDystolicEt.getText().toString()!=null &&
                                    !mSystolicEt.getText().toString().equalsIgnoreCase("0")&&
                                    !mDystolicEt.getText().toString().equalsIgnoreCase("0")) {
                                timePickerModel.setBpFirstSysReading((int) Float.parseFloat(mSystolicEt.getText().toString()));
                                timePickerModel.setBpFirstDysReading((int) Float.parseFloat(mDystolicEt.getText().toString()));
                            }
                            mTittle.setVisibility(View.VISIBLE);
                           mTittle.setText("Record your second blood pressure reading.");
                            QCUtility.alertDialog(getActivity(), getResources().getString(R.string.second_reading), getResources().getString(R.string.alert_tag));
                            // The device image is enabled and its connection animation removed so
                            // the second reading can be synced again.
                            fitbitImage.setClickable(true);
                            fitbitImage.removeDeviceAnimation();
                            mDystolicEt.setText("");
                            mSystolicEt.setText("");
                            mMessurementCount++;
                            mNextTv.setText("Next");
                        }else if (mMessurementCount ==2){
                            if ( mSystolicEt.getText().toString()!=null&&mDystolicEt.getText().toString()!=null &&
                                    !mSystolicEt.getText().toString().equalsIgnoreCase("0")&&
                                    !mDystolicEt.getText().toString().equalsIgnoreCase("0")) {
                                timePickerModel.setBpSecondSysReading((int) Float.parseFloat(mSystolicEt.getText().toString()));
                                timePickerModel.setBpSecondDysReading((int) Float.parseFloat(mDystolicEt.getText().toString()));
                            }
                            //Setting to record
                            mNextTv.setText("Record");
                            // Drops a second reading left over from an earlier tap, keeping
                            // reading 1 at index 0.
                            if (mBPList.size() > 1) {
                                mBPList.remove(mBPList.size() - 1);
                            }
                            getBPMessurementList();
                            pingBPMessurement();
                        }
                    }else{
                        //Setting to record
                        mNextTv.setText("Record");
                        mBPList =new ArrayList<>();
                        getBPMessurementList();
                        pingBPMessurement();
                    }
                }

                break;

        }
    }

    /*Launch the device reg segment*/

    private void launchdeviceFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        HealthAssDigtalDeviceRegistration changeDeviceSettingFragement = new HealthAssDigtalDeviceRegistration();
        ft.replace(R.id.fragment, changeDeviceSettingFragement, HealthAssDigtalDeviceRegistration.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * This API have to call when user click on Skip button
     */

    private void pingSkipServerApi() {
        LogQ.e("", "");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(3);
            hAssSymptomsRequestModel.setStep(3);
            QuestionReplyData questionReplyData = new QuestionReplyData();
            questionReplyData.setBp_skip(1);
            questionReplyData.setSlot(getCurrentTimeSlot());
            questionReplyData.setDay(Utils.getCurrentDay());
            hAssSymptomsRequestModel.setData(questionReplyData);
            mRequestType = RequestType.GETTING_SKIP_BP_API;
            QuantifiedAPI.requestForBPSkip(hAssSymptomsRequestModel, this);
        }
    }

    /**
     * Hides any earlier error and starts the ripple around the device image; onAnimationStart and
     * onAnimationEnd then lock and unlock the screen.
     */
    private void showAnimation() {
        errorMsg.setVisibility(View.INVISIBLE);
        rippleEffectView.startAnimation(fitbitImage);
    }

    /**
     * While syncing, the image can't be tapped again, the rest of the screen is dimmed to 20%
     * opacity and scrolling is locked.
     */
    @Override
    public void onAnimationStart() {
        fitbitImage.setClickable(false);
        setScreenAlpha(0.2f);
        scrollView.setScrollingEnabled(false);
    }

    /**
     * Applies one opacity to the fixed set of labels and containers around the device image;
     * nothing happens before init has set mView.
     */
    private void setScreenAlpha(float alpha) {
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
     * Restores clicks, full opacity and scrolling. The device connection animation is shown only
     * if no error has been shown since the fragment was created.
     */
    @Override
    public void onAnimationEnd() {
        fitbitImage.setClickable(true);
        setScreenAlpha(1.0f);
        scrollView.setScrollingEnabled(true);
        if (!IsErrorDisplay) {
            fitbitImage.showDeviceConnectionAnimation(true);
        } else {
            IsErrorDisplay = true;
        }
    }

    /**
     * Showing the error also sets IsErrorDisplay, which onAnimationEnd checks; hiding it leaves
     * that flag as it was.
     */
    private void showError(boolean doShow) {
        if (doShow) {
            IsErrorDisplay = true;
        }
        errorMsg.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fails with an alert when either field is empty or exactly "0". Only systolic is reported
     * when both are invalid. Text such as "0.0" passes and is truncated to 0 later.
     */
    private boolean isValid() {
        boolean Ischeck = true;
        String SystolicVal = mSystolicEt.getText().toString();
        String DystolicVal = mDystolicEt.getText().toString();
        if (SystolicVal.equals("0") || SystolicVal.equals("")) {
            Ischeck = false;
            QCUtility.alertDialog(getActivity(), getResources().getString(R.string.sys_dys_validation));
        } else if (DystolicVal.equals("0") || DystolicVal.equals("")) {
            Ischeck = false;
            QCUtility.alertDialog(getActivity(), getResources().getString(R.string.sys_dys_validation));
        }
        return Ischeck;
    }

    /**
     * Handles every successful reply. A status code of -1 is ignored entirely. The branch is
     * picked by mRequestType, and a separate check on the request code handles care team replies,
     * which have no case in the switch.
     */
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        if (statusCode != -1) {
            removeProgressBar();
            switch (mRequestType) {
                case TIPRECORD:
                    mTipDialog.dismiss();
                    onDismissFragment();
                    break;
                case GETTING_SKIP_BP_API:
                    // The skip reply's message is saved as the only feedback, after
                    // TimePickerModel is cleared.
                    mFeedbackMessage = response.getString("message");
                    timePickerModel.clear();
                    timePickerModel.setFeedmessage(mFeedbackMessage);
                    onDismissFragment();
                    break;
                case GETTING_SCHEDULE_BP_API:
                    relodlist(response);
                    break;
                case BP_MESURMENT_API:
                    try {
                        //Converting the response into the model class
                        Gson obGson = new Gson();
                        HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
                        mFeedbackMessage = healthAssessmentSymptomsResponseModel.getMessage();
                        // The model is cleared before the new message is saved, so stored first
                        // and second readings are wiped too.
                        timePickerModel.clear();
                        timePickerModel.setFeedmessage(mFeedbackMessage);
                        // May clear the feedback message and open a tip dialog; this runs before
                        // the emergency check below so the tip dialog is already open.
                        displayIntrectionMessage(response, healthAssessmentSymptomsResponseModel);
                        boolean isRiskFactor = response.getBoolean("emergency_call_button");
                        timePickerModel.setIsEmergencyScreenVisible(isRiskFactor);
                        //Check last BP messurement status
                        if (mMessurementCount!=2) {
                            if (isRiskFactor) {
                                launchRiskFactorDialog(healthAssessmentSymptomsResponseModel);
                            } else if (mTipDialog == null || !mTipDialog.isShowing()) {
                                onDismissFragment();
                            }
                        }else {
                            mPref.updateEmergencyScreenDisplay(isRiskFactor);
                            onDismissFragment();
                        }
                    } catch (JSONException | JsonParseException e) {
                        LogQ.logException(e);
                    }
                    break;
            }
            // Care team details for the risk factor dialog
            if (mRequestCode == HttpConstants.KEY_REQUEST_CARE_TEAM) {
                setRiskData(response);
            }
        }
    }

    /**
     * When the reply has an interaction id, the feedback message is cleared so screenType later
     * routes to medication recording, and the id picks the tip dialog title. N0019 and N0030 give
     * the tip title, N0031 is passed on as a marker, N0032 gives the message title, and other ids
     * open no dialog.
     */
    public void displayIntrectionMessage(JSONObject response, HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
        healthAssessmentSymptomsResponseModel.isEmergency_call_button();
        try {
            if (response.has("interaction") && response.getJSONObject("interaction").has("interactionId")) {
                timePickerModel.setFeedmessage("");
                mFeedbackMessage = "";
                String mInteractionId = healthAssessmentSymptomsResponseModel.getInteraction().getInteractionId();
                if (mInteractionId.equalsIgnoreCase("N0019") || mInteractionId.equalsIgnoreCase("N0030")) {
                    tipDialog(healthAssessmentSymptomsResponseModel, getString(R.string.health_ass_tip));
                } else if (mInteractionId.equalsIgnoreCase("N0031")) {
                    tipDialog(healthAssessmentSymptomsResponseModel, "N0031");
                } else if (mInteractionId.equalsIgnoreCase("N0032")) {
                    tipDialog(healthAssessmentSymptomsResponseModel, getString(R.string.message));
                }
            }
        } catch (JSONException e) {
            LogQ.logException(e);
            mFeedbackMessage = healthAssessmentSymptomsResponseModel.getMessage();
        }
    }

    /**
     * Builds the tip dialog, which can't be cancelled. The message title shows only an OK button,
     * which dismisses the screen. The N0031 marker is swapped for the message title and shows the
     * helpful buttons, as does any other title. Those buttons send feedback through
     * pingHelpFullAPI, whose TIPRECORD reply closes the dialog and moves on.
     */
    private void tipDialog(final HealthAssessmentSymptomsResponseModel response, String tittle) {
        mTipDialog = new Dialog(getActivity(), R.style.style_dialog);
        mTipDialog.setContentView(R.layout.d_intake_tip);
        ScrollView mRootScrollView = (ScrollView) mTipDialog.findViewById(R.id.sl_root_view);
        //Applying scroll bar white label
        QCUtility.ChangeColorScrollBar(mRootScrollView, mPref.getWLButtonColor(), getActivity());
        ImageView imageView = (ImageView) mTipDialog.findViewById(R.id.helpful_img);
        ImageView notHelpFullImageView = (ImageView) mTipDialog.findViewById(R.id.not_helpful_img);
        TextView mTipMessage = (TextView) mTipDialog.findViewById(R.id.h_ass_tip);
        TextView mTipMessageTittle = (TextView) mTipDialog.findViewById(R.id.tv_screen_tag);
        LinearLayout mOkContainer = (LinearLayout) mTipDialog.findViewById(R.id.ok_container);
        View dividerLine = mTipDialog.findViewById(R.id.divider_line_intake);
        WhiteLabelUtility.changeButtonTheame(getActivity(),mPref,mTipDialog.findViewById(R.id.ok_tv));
        final LinearLayout mHelpFullContainer = (LinearLayout) mTipDialog.findViewById(R.id.helpfull_container);
        if (response != null) {
            if (!response.getMessage().isEmpty()) {
                mTipDialog.dismiss();
            }
        }
        if (tittle.equalsIgnoreCase(getString(R.string.message))) {
            mOkContainer.setVisibility(View.VISIBLE);
            mHelpFullContainer.setVisibility(View.GONE);
            dividerLine.setVisibility(View.INVISIBLE);
        } else if (tittle.equalsIgnoreCase("N0031")) {
            tittle = getString(R.string.message);
            mOkContainer.setVisibility(View.GONE);
            mHelpFullContainer.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            mOkContainer.setVisibility(View.GONE);
            mHelpFullContainer.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        }
        mTipMessageTittle.setText(tittle);
        mTipMessage.setText(response.getMessage());
        mTipDialog.setCancelable(false);
        mTipDialog.setCanceledOnTouchOutside(false);
        mOkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipDialog.dismiss();
                onDismissFragment();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pingHelpFullAPI(response, 1);
            }
        });
        notHelpFullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pingHelpFullAPI(response, 0);
            }
        });
        mTipDialog.show();
    }

    /**
     * Parses the care team reply and fills the risk dialog's fields; a reply Gson can't parse is
     * logged and leaves the fields empty.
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
     * Sends helpful (1) or not helpful (0) feedback on the tip under a fixed message id. On
     * success the TIPRECORD branch dismisses the tip dialog and the screen.
     */
    private void pingHelpFullAPI(HealthAssessmentSymptomsResponseModel response, int status) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.TIPRECORD;
            HealthAssessmentRequestModel model = new HealthAssessmentRequestModel();
            model.setAccess_token(QCStore.getStore().getAccessToken());
            model.setUser_id(QCStore.getStore().getUserId());
            model.setMessageid("EPF00");
            model.setHa_helpful_tip_status(status);
            model.setData(null);

            QuantifiedAPI.requestTipHelpFullApi(model, this);
        } else {
            Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
        }
    }

    /**
     * Uses only the first doctor. The name is built piece by piece, so first name X and last name
     * Y give "Dr. X Y", and missing parts are skipped. The spinner is hidden only when at least
     * one doctor exists.
     */
    private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {

        String resultname = "Dr. ";
        String address;
        String firstName;
        String lastName;
        String city;
        String state;
        String zipcode;
        if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
            if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
                firstName = careTeamResponseModel.getDoctors().get(0).getFirst_name() + " ";
                resultname = resultname + firstName;
            }

            if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {
                lastName = careTeamResponseModel.getDoctors().get(0).getLast_name() ;
                resultname = resultname + lastName;
            }
            mRiskFactorNameTv.setText(resultname);
            dialogProgressBar.setVisibility(View.GONE);
            address = careTeamResponseModel.getDoctors().get(0).getAddress();
            city = careTeamResponseModel.getDoctors().get(0).getCity();
            state = careTeamResponseModel.getDoctors().get(0).getState();
            // Concatenating with "" turns the zip code into text whatever its type.
            zipcode = careTeamResponseModel.getDoctors().get(0).getZip_code() + "";
            address = Utils.getFormattedAddress(address, city, state, zipcode);
            // The formatted address is rendered as HTML, so markup produced by
            // Utils.getFormattedAddress takes effect.
            mRiskFactorAddressTv.setText(Html.fromHtml(address));
            mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());
        }
    }

    /**
     * Saves the server's session count. A missing or empty bpSession ends the screen at once and,
     * through the reopen flag, sends the user to the doctor-setting screen.
     */
    private void relodlist(JSONObject response) {
        try {
            if (response.has("bpSession")) {
                if (!response.getString("bpSession").equals("")) {
                    bpSessionCount = response.getString("bpSession");
                } else {
                    mPref.updateReopenDrSittingScreen(true);
                    onDismissFragment();
                }
            } else {
                mPref.updateReopenDrSittingScreen(true);
                onDismissFragment();
            }
        } catch (JSONException | JsonParseException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Alert dialg for the Hign BP
     */
    private void launchRiskFactorDialog(HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
        Dialog dlg = riskFactorDialog(healthAssessmentSymptomsResponseModel);
        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height =WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        dlg.show();
    }

    /**
     * Builds the care team dialog and starts the care team request. The request sets mRequestType
     * to CARE_TEAM_API, and its reply fills the name, address and phone views kept in fields here.
     * Back leaves the emergency flag set, so screenType goes to medication recording, while Later
     * clears the feedback before dismissing.
     */
    private Dialog riskFactorDialog(HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
        final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
        d.setContentView(R.layout.f_health_assessment_caregive_details);
        ScrollView scrollView = (ScrollView) d.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        // Initilizing the imageloader
        FenmeVelImageLoader mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
        //Setting the logo to toolbar
        ImageView toolbarCompanylogo = (ImageView) d.findViewById(R.id.risk_factor_company_logo);
        mImageLoader.displayImage(mPref.getWLOrganisationLogoURL(), toolbarCompanylogo, R.mipmap.company_logo);
        // Sent before the views are looked up, but the reply arrives later on the main thread,
        // after these fields are assigned.
        pingcareGiverApi();
        TextView mLater = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_later);
        TextView mCall = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_call);
        mRiskFactorNameTv = (TextView) d.findViewById(R.id.getprofile_tv_name);
        mRiskFactorAddressTv = (TextView) d.findViewById(R.id.h_ass_care_giver_address_tv);
        mRiskFactorPhTv = (TextView) d.findViewById(R.id.h_ass_care_giver_phone_tv);
        mRiskFactorFeed = (TextView) d.findViewById(R.id.h_ass_care_giver_feed);
        dialogProgressBar = d.findViewById(R.id.progressbar);
        mRiskFactorFeed.setText(healthAssessmentSymptomsResponseModel.getMessage());
        ImageView ImageBackBack = (ImageView) d.findViewById(R.id.tool_bar_back);
        ImageBackBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerModel.setIsEmergencyScreenVisible(true);
                d.dismiss();
                onDismissFragment();
            }
        });

        mLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerModel.feedClear();
                d.dismiss();
                onDismissFragment();
            }
        });
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        // A View holds one click listener, so this one is in effect: Call dials the number in the
        // phone field and leaves the dialog open.
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToDocotor(mRiskFactorPhTv.getText().toString());
            }
        });

        return d;
    }

    /**
     * Handle call
     *
     * @param phno-- number
     */
    private void callToDocotor(String phno) {
        AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(true);
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phno));
        try {
            startActivityForResult(callIntent, 305);
        } catch (ActivityNotFoundException | SecurityException e) {
            AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
            LogQ.logException(e);
        }
    }

    /**
     * Call the carter team API
     */
    private void pingcareGiverApi() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.CARE_TEAM_API;
            QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(), QCStore.getStore().getUserId(), this);
        }
    }

    /**
     * Starts a sync for the linked device: iHealth (2) fetches data, Withings (3) does nothing
     * here, and any other type stops the ripple and shows the error.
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

    /**
     * Clears the animation flag and stops the ripple; called when iHealth data comes back.
     */
    private void stopAnimation() {
        showingAnimation = false;
        rippleEffectView.stopAnimation();
    }


    /**
     * =========Ihealth communications get started here
     */
    private void fetchIhealthData() {
        String accesskey = mPref.getIHealthAccessKey();
        if (accesskey == null || accesskey.equals("")) {
            Intent intent = new Intent(getActivity(), IHealthAuthenticationActivity.class);
            startActivityForResult(intent, 201);
        } else {
            requestForIHealthBPData();
        }
    }

    /**
     * A new AsyncTask is created each time, since one can run only once.
     */
    private void requestForIHealthBPData() {
        IHealthDataFetcher dataFetcher = new IHealthDataFetcher();
        dataFetcher.execute();
    }

    /**
     * Any OK result, including the return from a call, sets the sync-device flag. Only 201 with OK
     * and a key now saved starts the iHealth fetch; a cancelled sign-in just leaves the ripple
     * running until stopped elsewhere.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            mPref.updateSyncDeviceClick(true);
        }
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                if (mPref.getIHealthAccessKey() != null && !mPref.getIHealthAccessKey().equals("")) {
                    requestForIHealthBPData();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the ripple, then shows the error for a null result, a toast for an "Error" entry, or
     * fills the fields from the newest BP record. The last BPDataList entry is used. A non-zero
     * LastChangeTime that fails Utils.checkTime shows an update dialog and leaves the fields
     * untouched. HP goes to systolic and LP to diastolic.
     */
    private void publishIHealthData(JSONObject jsonObject) {
        stopAnimation();
        if (jsonObject == null) {
            showError(true);
        } else {
            showError(false);
            // describes error from the thread.
            if (jsonObject == null) {
                Toast.makeText(getActivity(), "Sync fail. Please try again", Toast.LENGTH_SHORT).show();
            } else if (jsonObject.has("Error")) {
                String error = "";
                try {
                    error = jsonObject.getString("Error");
                } catch (JSONException e) {
                    LogQ.logException(e);
                }
                Toast.makeText(getActivity(), error + " Please try again", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    //{"ReqUnixTime":"1428846288","BPDataList":[]}
                    // the last record of BPDataList is used
                    JSONArray jArrayObj = jsonObject.getJSONArray("BPDataList");
                    if (jArrayObj.length() > 0) {
                        JSONObject obj = jArrayObj.getJSONObject(jArrayObj.length() - 1);
                        if (obj.has("LastChangeTime")) {
                            String time = obj.getString("LastChangeTime");
                            long l = 0;
                            // An empty time string counts as 0, which skips the time check.
                            l = time == null | time.isEmpty() ? 0 : Long.parseLong(time);
                            if (l != 0) {
                                if (!Utils.checkTime(l)) {
                                    fitbitImage.showDeviceConnectionAnimation(false);
                                    Utils.showDialog(getActivity(), getActivity().getResources().getString(R.string.bp_sync_upadate_error),
                                            getActivity().getResources().getString(R.string.error));
                                    return;
                                }
                            }
                        }
                        // setting high and low vales of BP to dysto and sys fields
                        mSystolicEt.setText(obj.getString("HP"));
                        mDystolicEt.setText(obj.getString("LP"));
                    } else {
                        // An empty BPDataList counts as no reading and shows the error.
                        showError(true);
                    }
                } catch (JSONException e) {
                    LogQ.logException(e);
                }
            }
        }
    }

    /**
     * Fetches the iHealth BP data in the background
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
}
