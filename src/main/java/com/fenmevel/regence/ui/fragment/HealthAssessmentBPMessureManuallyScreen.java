/*
 * Lets the user type a systolic and diastolic blood pressure reading by hand, as one step of the
 * health-assessment flow, and posts the readings to the server. onCreateView reads the step and BP
 * session from TimePickerModel. When no session is known, it first asks the server for the
 * schedule (pingServer, then onSuccess, then relodlist). Pressing Next validates the fields and
 * collects one reading, or two when the session is "twice", into mBPList before posting them.
 * onSuccess dispatches on mRequestType, the one field naming the latest request sent, and may open
 * a tip dialog or a care-team dialog. Each path that leaves the screen calls onDismissFragment,
 * which writes the next screen into Constants.healthAssessmentScreen and then notifies the
 * listener given to setDismissListener.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own Next button and the host activity's skip button, relays
 * dismissal to a parent listener, and is the callback for every request it sends.
 */
@SuppressWarnings("ResourceType")
public class HealthAssessmentBPMessureManuallyScreen extends Fragment implements OnClickListener, FragmentDissmissListener, RequestCallback {

    /**
     * Root of the layout currently inflated; init replaces it when the layout is rebuilt on
     * rotation.
     */
    private View mView;

    /**
     * mTittle starts hidden and is shown only with the prompt for the second reading.
     */
    private TextView mNextTv, mTittle;
    private EditText mSystolicEt;
    private EditText mDystolicEt;
    private AppPrefs mPrefs;
    /**
     * Each request replaces this reference, so removeProgressBar can only dismiss the dialog from
     * the latest request.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Dereferenced in onDismissFragment without a check, so setDismissListener must be called
     * before any path reaches that method.
     */
    private FragmentDissmissListener dismissListener;
    /**
     * Message from the last response; onFailure shows it again when a failure carries no message
     * of its own.
     */
    private String mFeedbackMessage;
    /**
     * Assigned from TimePickerModel.getInstance() in onCreateView and used by the risk dialog to
     * clear the feed message.
     */
    private TimePickerModel mTimePickerModel;
    /**
     * Readings sent with the measurement request: one entry in the single flow, the first and
     * second readings in the "twice" flow.
     */
    private ArrayList<BPVAlues> mBPList;
    /**
     * Set just before each request; onSuccess reads it when the response arrives, so it always
     * names the most recently sent request.
     */
    private RequestType mRequestType;
    /**
     * Null until a tip is shown; the measurement response checks whether it is showing before
     * leaving the screen.
     */
    private Dialog mTipDialog;
    private TextView mEnterBelowTextDummy;
    /**
     * Also from TimePickerModel.getInstance(); it carries the step, BP session, feed message,
     * readings and emergency flag shared with other screens.
     */
    private TimePickerModel timePickerModel;
    /**
     * Pattern used by getCurrentTimeSlot to parse the time string from
     * QCUtility.getMedicationCurrentTime.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Step sent with the schedule request; a stored 0 is replaced by 1 in onCreateView.
     */
    private int mStepsValue = 1;
    /**
     * Stays 1 for a single reading and becomes 2 after the first of two readings is stored;
     * screenType and the measurement response both branch on it.
     */
    private int mMessurementCount = 1;
    /**
     * Session string from the model or the server's "bpSession" key. "twice", in any case, selects
     * the two-reading flow, and null makes Next stop after validation.
     */
    private String bpSessionCount = null;

    /**
     * Last slot computed by getCurrentTimeSlot; it is -1 until the first call.
     */
    private int currentSlotValueData = -1;
    /**
     * These risk-dialog views are bound in riskFactorDialog and filled by setRiskValueData once
     * the care-team response arrives.
     */
    private TextView mRiskFactorPhTv;
    private TextView mRiskFactorAddressTv;
    private TextView mRiskFactorNameTv;
    private Dialog riskDialog;
    private View dialogProgressBar;
    private TextView mDrDummy;
    private TextView mRiskFactorFeed;


    /**
     * Tags which request onSuccess is answering, since all requests share one callback.
     */
    private enum RequestType {
        BP_MESURMENT_API, GETTING_SCHEDULE_BP_API, GETTING_SKIP_BP_API, TIPRECORD, RISK_DATA,
    }

    /**
     * init runs first because setTitleVisibilty and the rest use the views it binds. After that
     * the model is read, its emergency flag is reset, and either the schedule is fetched or, when
     * a session is already known, a first-assessment note is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_health_assessment_bp_messurement_manually, null);
        mPrefs = new AppPrefs(getActivity());
        init(view);
        mTimePickerModel = TimePickerModel.getInstance();
        setTitleVisibilty();
        timePickerModel = TimePickerModel.getInstance();
        mStepsValue = timePickerModel.getStep();
        if (mStepsValue == 0) {
            mStepsValue = 1;
        }
        bpSessionCount = timePickerModel.getBpSession();
        // Resetting the flag here keeps a value left by an earlier pass from steering screenType
        // toward the medication screen.
        timePickerModel.setIsEmergencyScreenVisible(false);
        if (bpSessionCount == null || bpSessionCount.equals("")) {
            // A null or empty session is fetched from the server; relodlist then either stores it
            // or leaves the screen.
            pingServer();
        } else {
            if (!mPrefs.isFirstHealthAssessmentComplete()) {
                QCUtility.alertDialogWithoutTittle(getActivity(), getResources().getString(R.string.health_ass_vital_recording_msg));
            }
        }

        return view;
    }

    /**
     * Both values of the first-assessment pref give the same result: the title is hidden and the
     * helper text is shown.
     */
    private void setTitleVisibilty() {
        if (mPrefs.isFirstHealthAssessmentComplete()) {
            mTittle.setVisibility(View.GONE);
            mEnterBelowTextDummy.setVisibility(View.VISIBLE);
        } else {
            mTittle.setVisibility(View.GONE);
            mEnterBelowTextDummy.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Marks this screen as current and stores 0 as the selected vital-recording device; because
     * init calls it, this runs again after each rotation.
     */
    private void setScreenType() {
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY;
        mPrefs.updateVitalRecordingDeviceSelected(0);
    }

    /**
     * Runs from onCreateView and from populateViewForOrientation, so every view field and listener
     * it sets is rebound on rotation. It casts the host to QCActivity and
     * HealthAssessmentActivity, so the host must be both.
     */
    private void init(View view) {
        mView = view;
        mEnterBelowTextDummy = (TextView) mView.findViewById(R.id.health_assess_weigth_text_b);
        mNextTv = (TextView) mView.findViewById(R.id.h_ass_next_tv);
        mTittle = (TextView) mView.findViewById(R.id.health_assess_bp_tittle);
        mTittle.setVisibility(View.GONE);
        mSystolicEt = (EditText) mView.findViewById(R.id.h_ass_bp_systolic_bp_et);
        mDystolicEt = (EditText) mView.findViewById(R.id.h_ass_bp_dystolic_bp_et);

        mTittle.setText(getActivity().getResources().getString(R.string.health_ass_bp_reading_tittle));
        mNextTv.setOnClickListener(this);
        // Records in prefs that this vital is being entered manually.
        mPrefs.updateManuallyRecording(true);
        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mNextTv);
        setScreenType();
        setCurrentDate(view);
        // The list is created only once here. A rotation during the two-reading flow therefore
        // keeps a stored first reading, as mMessurementCount keeps its value.
        if (mBPList == null) {
            mBPList = new ArrayList<BPVAlues>();
        }
        ((QCActivity) getActivity()).setupUI(view);
        ((HealthAssessmentActivity) getActivity()).mSkip.setVisibility(View.VISIBLE);
        ((HealthAssessmentActivity) getActivity()).mSkip.setOnClickListener(this);
    }

    /**
     * The reopen pref, set by relodlist when the server has no session, sends the flow to the
     * doctor-setting screen. Otherwise screenType picks the next screen. The skip control is
     * hidden before the parent is told.
     */
    @Override
    public void onDismissFragment() {
        if (!mPrefs.isReopenDrSittingScreen()) {
            screenType();
        } else {
            screenReopenDrSittingScreen();
        }
        ((HealthAssessmentActivity) getActivity()).mSkip.setVisibility(View.GONE);
        dismissListener.onDismissFragment();
    }

    private void screenReopenDrSittingScreen() {
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_DOCTOR_SETTING;
    }

    /**
     * With two readings, the skip pref selects the complete screen (and is reset); otherwise the
     * average screen is chosen. With one reading, the emergency flag selects the medication screen
     * and is cleared. Without the flag, an empty feed message also selects the medication screen,
     * while a non-empty one, such as the skip response's message, selects the complete screen.
     */
    private void screenType() {
        if (mMessurementCount == 2) {
            if (mPrefs.isSkipBpStatus()) {
                mPrefs.updateSkipBpStatus(false);
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBORBP_COMPLETE;
            } else {
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_AVG;
            }
        } else {
            if (timePickerModel.isEmergencyScreenVisible()) {
                timePickerModel.setIsEmergencyScreenVisible(false);
                Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD;
            } else {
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
     * Date and time are written once when the layout is inflated and are not refreshed while the
     * screen stays open.
     */
    private void setCurrentDate(View view) {
        Calendar calendar = Calendar.getInstance();
        ((TextView) view.findViewById(R.id.health_assess_weight_date)).setText(FormatterUtility.formatDate(Constants.dateFormat, calendar.getTime()));
        ((TextView) view.findViewById(R.id.health_assess_weight_time)).setText(FormatterUtility.formatDate(Constants.timeFormat, calendar.getTime()));
    }

    /**
     * Requests stage 3 at the current step. Without a connection nothing is sent and
     * bpSessionCount stays as it was: null makes Next stop after validation, and an empty string
     * is handled as the single-reading flow.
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
     * Starts from the device clock, then overwrites it with the parsed medication time. If parsing
     * fails, the device time is kept. The calendar goes to Utils.getSlot and the result is also
     * stored in currentSlotValueData.
     */
    private int getCurrentTimeSlot() {
        Calendar cal = Calendar.getInstance();
        String currentTime = QCUtility.getMedicationCurrentTime();
        try {
            Date dObj = FormatterUtility.parseDate(format, currentTime);
            cal.setTime(dObj);
        } catch (ParseException e) {
            LogQ.logException(e);
        }
        currentSlotValueData = Utils.getSlot(cal);
        return currentSlotValueData;
    }

    /**
     * Appends one reading and never clears the list, so callers reset or trim mBPList first. An
     * empty field becomes 0 rather than being skipped.
     */
    public ArrayList<BPVAlues> getBPMessurementList() {
        BPVAlues bpvAlues = new BPVAlues();
        String systolicVlaue = mSystolicEt.getText().toString();
        if (systolicVlaue != null && !systolicVlaue.equals(""))
            bpvAlues.setSystolic_bp(Integer.parseInt(systolicVlaue));
        else
            bpvAlues.setSystolic_bp(0);
        String dystolicValue = mDystolicEt.getText().toString();
        if (dystolicValue != null && !dystolicValue.equals(""))
            bpvAlues.setDiastolic_bp(Integer.parseInt(dystolicValue));
        else
            bpvAlues.setDiastolic_bp(0);
        mBPList.add(bpvAlues);
        return mBPList;
    }

    /**
     * Always sends stage 3, step 2, with the slot and day computed at send time; the readings
     * travel separately from the request model.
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
            hAssSymptomsRequestModel.setSlot(getCurrentTimeSlot());
            hAssSymptomsRequestModel.setDay(getCurrentDay());
            mRequestType = RequestType.BP_MESURMENT_API;
            QuantifiedAPI.requestForBPMessurment(hAssSymptomsRequestModel, mBPList, this);
        }
    }

    /**
     * Numbers Sunday as 1 through Saturday as 7. Since Calendar.SUNDAY is 1 and Calendar.SATURDAY
     * is 7, the result equals DAY_OF_WEEK; for example, a Wednesday gives 4.
     */
    public int getCurrentDay() {
        int currentDay = -1;
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (Calendar.SUNDAY == dayOfWeek) {
            currentDay = 1;
        } else if (Calendar.MONDAY == dayOfWeek) {
            currentDay = 2;
        } else if (Calendar.TUESDAY == dayOfWeek) {
            currentDay = 3;
        } else if (Calendar.WEDNESDAY == dayOfWeek) {
            currentDay = 4;
        } else if (Calendar.THURSDAY == dayOfWeek) {
            currentDay = 5;
        } else if (Calendar.FRIDAY == dayOfWeek) {
            currentDay = 6;
        } else if (Calendar.SATURDAY == dayOfWeek) {
            currentDay = 7;
        }
        return currentDay;
    }

    /**
     * With a null response or without a "message" key, the previous mFeedbackMessage is shown if
     * it is non-null.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        try {
            mFeedbackMessage = response.getString("message");
        } catch (JSONException | NullPointerException e) {
            LogQ.logException(e);
        }

        if (mFeedbackMessage != null) {
            Toast.makeText(getActivity(), mFeedbackMessage, Toast.LENGTH_SHORT).show();
        }
        removeProgressBar();
    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    /**
     * The null and isShowing checks let onFailure, onFinish and onSuccess all call this without
     * harm, even when no dialog is open.
     */
    private void removeProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Android calls this only when the host activity handles the configuration change itself; the
     * fragment then rebuilds its layout instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * The layout is rebuilt in place. init rebinds every view field and listener and sets the
     * screen type again; mBPList keeps the readings already entered.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        View subView = inflater.inflate(R.layout.f_health_assessment_bp_messurement_manually, viewGroup, true);
        // init hides mTittle again, so after rotation the second-reading prompt is not shown even
        // when mMessurementCount is 2.
        init(subView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.h_ass_skip_tv: {
                // The skip pref is set before the request so that screenType sees it later. It
                // stays set even when there is no connection and the request is not sent.
                mPrefs.updateSkipBpStatus(true);
                GoogleAyaltics.intractionEventTrackUtility(getActivity(), getString(R.string.health_ass_bp), "BP_SKIP", "Skip");
                pingSkipServerApi();
            }
            break;
            case R.id.h_ass_next_tv: {
                if (isValid()) {
                    GoogleAyaltics.intractionEventTrackUtility(getActivity(), getString(R.string.health_ass_bp), "VITALS_RECORD_PATIENT_COUNT", "VITALS_RECORD_PATIENT_COUNT");
                    // With no known session, Next stops here; the analytics event has already been
                    // sent.
                    if (bpSessionCount == null) {
                        break;
                    }
                    // Worked trace of the two-reading flow: the first press with 120/80 makes the
                    // list [120/80], stores the reading in the model, clears the fields and sets
                    // the count to 2. A second press with 118/78 appends to give [120/80, 118/78]
                    // and posts both.
                    if (bpSessionCount.equalsIgnoreCase("twice")) {
                        if (mMessurementCount == 1) {
                            mBPList = new ArrayList<BPVAlues>();
                            getBPMessurementList();
                            if (mSystolicEt.getText().toString() != null && mDystolicEt.getText().toString() != null && !mSystolicEt.getText().toString().equalsIgnoreCase("0") && !mDystolicEt.getText().toString().equalsIgnoreCase("0")) {
                                timePickerModel.setBpFirstSysReading(Integer.parseInt(mSystolicEt.getText().toString()));
                                timePickerModel.setBpFirstDysReading(Integer.parseInt(mDystolicEt.getText().toString()));
                            }
                            mTittle.setVisibility(View.VISIBLE);
                            mTittle.setText("Record your second blood pressure reading.");
                            QCUtility.alertDialog(getActivity(), getResources().getString(R.string.second_reading), getResources().getString(R.string.alert_tag));
                            mDystolicEt.setText("");
                            mSystolicEt.setText("");
                            // This is the only increment, so the count stays at 2 for the rest of
                            // the fragment's life, including retries.
                            mMessurementCount++;
                        } else if (mMessurementCount == 2) {
                            if (mSystolicEt.getText().toString() != null && mDystolicEt.getText().toString() != null && !mSystolicEt.getText().toString().equalsIgnoreCase("0") && !mDystolicEt.getText().toString().equalsIgnoreCase("0")) {
                                timePickerModel.setBpSecondSysReading(Integer.parseInt(mSystolicEt.getText().toString()));
                                timePickerModel.setBpSecondDysReading(Integer.parseInt(mDystolicEt.getText().toString()));
                            }
                            // On a retry after a post that did not go through, the list already
                            // holds two entries; the stale second one is dropped so that exactly
                            // two readings are posted again.
                            if (mBPList.size() > 1) {
                                mBPList.remove(mBPList.size() - 1);
                            }
                            getBPMessurementList();
                            pingBPMessurement();
                        }
                    } else {
                        // A fresh list on each press makes a retry send only the latest single
                        // reading.
                        mBPList = new ArrayList<BPVAlues>();
                        getBPMessurementList();
                        pingBPMessurement();
                    }
                }
            }
            break;
        }
    }

    /**
     * Each field must be non-empty and not exactly "0"; a value such as "00" passes. The systolic
     * field is checked first, and only one alert is shown per press.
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
     * Sends stage 3, step 3, with a data block marking the skip along with the current day and
     * slot. Without a connection, a toast is shown instead.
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
            questionReplyData.setDay(getCurrentDay());
            questionReplyData.setSlot(getCurrentTimeSlot());
            hAssSymptomsRequestModel.setData(questionReplyData);
            mRequestType = RequestType.GETTING_SKIP_BP_API;
            QuantifiedAPI.requestForBPSkip(hAssSymptomsRequestModel, this);
        } else {
            Utils.showToast(getActivity(), getResources().getString(R.string.internet_connection_error));
        }
    }

    /**
     * A statusCode of -1 makes the whole response ignored, including the progress dialog
     * dismissal.
     */
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        if (statusCode != -1) {
            removeProgressBar();
            TimePickerModel timePickerModel = TimePickerModel.getInstance();
            switch (mRequestType) {
                case TIPRECORD: {
                    // A tip rating was recorded, so the tip dialog is closed and the screen is
                    // left.
                    mTipDialog.dismiss();
                    onDismissFragment();
                }
                break;
                case GETTING_SKIP_BP_API: {
                    mFeedbackMessage = response.getString("message");
                    // The model is cleared before the server message is stored, so screenType sees
                    // a non-empty feed message and, with one reading, picks the complete screen.
                    timePickerModel.clear();
                    timePickerModel.setFeedmessage(mFeedbackMessage);
                    onDismissFragment();
                }
                break;
                case GETTING_SCHEDULE_BP_API: {
                    // Stores the session or leaves the screen, as relodlist decides.
                    relodlist(response);
                }
                break;
                case BP_MESURMENT_API: {
                    try {
                        Gson obGson = new Gson();
                        // The model is cleared and the server message stored before
                        // displayIntrectionMessage runs, so a matching interaction can blank that
                        // message afterwards. The emergency flag is stored after the clear so it
                        // survives. A missing "emergency_call_button" key throws JSONException,
                        // which is logged, and the screen stays open.
                        HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
                        mFeedbackMessage = healthAssessmentSymptomsResponseModel.getMessage();
                        timePickerModel.clear();
                        timePickerModel.setFeedmessage(mFeedbackMessage);
                        displayIntrectionMessage(response, healthAssessmentSymptomsResponseModel);
                        boolean isRiskFactor = response.getBoolean("emergency_call_button");
                        timePickerModel.setIsEmergencyScreenVisible(isRiskFactor);
                        // With two readings the flow always ends here, whatever the risk flag. The
                        // flag is stored in prefs for a later screen. With one reading, a risk
                        // flag opens the care-team dialog instead of leaving the screen; without
                        // it the screen is left unless a tip dialog waits for its answer.
                        if (mMessurementCount == 2) {
                            mPrefs.updateEmergencyScreenDisplay(isRiskFactor);
                            onDismissFragment();
                        } else if (isRiskFactor) {
                            launchRiskFactorDialog(healthAssessmentSymptomsResponseModel);
                        } else if (mTipDialog == null || !mTipDialog.isShowing()) {
                            onDismissFragment();
                        }
                    } catch (JSONException | JsonParseException e) {
                        LogQ.logException(e);
                    }
                }
                break;
                case RISK_DATA: {
                    setRiskData(response);
                }
                break;
            }
        }
    }

    /**
     * Reads the interaction id only after the raw JSON shows an "interaction" object with
     * "interactionId". Each recognised id blanks the feed message and opens a tip with its own
     * title. An unrecognised id changes nothing. On JSONException the model's message is restored
     * into mFeedbackMessage.
     */
    public void displayIntrectionMessage(JSONObject response, HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
        healthAssessmentSymptomsResponseModel.isEmergency_call_button();
        try {
            if (response.has("interaction")) {
                if (response.getJSONObject("interaction").has("interactionId")) {
                    String mInteractionId = healthAssessmentSymptomsResponseModel.getInteraction().getInteractionId();
                    if (mInteractionId.equalsIgnoreCase("N0019") || mInteractionId.equalsIgnoreCase("N0030")) {
                        timePickerModel.setFeedmessage("");
                        mFeedbackMessage = "";
                        tipDialog(healthAssessmentSymptomsResponseModel, getString(R.string.health_ass_tip));
                    } else if (mInteractionId.equalsIgnoreCase("N0031")) {
                        timePickerModel.setFeedmessage("");
                        mFeedbackMessage = "";
                        tipDialog(healthAssessmentSymptomsResponseModel, "N0031");
                    } else if (mInteractionId.equalsIgnoreCase("N0032")) {
                        timePickerModel.setFeedmessage("");
                        mFeedbackMessage = "";
                        tipDialog(healthAssessmentSymptomsResponseModel, getString(R.string.message));
                    }
                }
            }
        } catch (JSONException e) {
            LogQ.logException(e);
            mFeedbackMessage = healthAssessmentSymptomsResponseModel.getMessage();
        }
    }

    /**
     * The title selects the layout. The R.string.message text shows only an OK button. "N0031"
     * shows the rating buttons with the title replaced by that same string. Any other title shows
     * the rating buttons with the title as given. The dialog cannot be cancelled, so the user
     * leaves it only through OK, which leaves the screen, or through a rating, which waits for the
     * TIPRECORD response.
     */
    private void tipDialog(final HealthAssessmentSymptomsResponseModel response, String tittle) {
        mTipDialog = new Dialog(getActivity(), R.style.style_dialog);
        mTipDialog.setContentView(R.layout.d_intake_tip);
        ScrollView mRootScrollView = (ScrollView) mTipDialog.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(mRootScrollView, mPrefs.getWLButtonColor(), getActivity());
        ImageView imageView = (ImageView) mTipDialog.findViewById(R.id.helpful_img);
        ImageView notHelpFullImageView = (ImageView) mTipDialog.findViewById(R.id.not_helpful_img);
        TextView mTipMessage = (TextView) mTipDialog.findViewById(R.id.h_ass_tip);
        TextView mTipMessageTittle = (TextView) mTipDialog.findViewById(R.id.tv_screen_tag);
        final View dividerLine = mTipDialog.findViewById(R.id.divider_line_intake);
        LinearLayout mOkContainer = (LinearLayout) mTipDialog.findViewById(R.id.ok_container);
        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mTipDialog.findViewById(R.id.ok_tv));
        LinearLayout mHelpFullContainer = (LinearLayout) mTipDialog.findViewById(R.id.helpfull_container);
        if (response != null && !response.getMessage().isEmpty()) {
            mTipDialog.dismiss();
        }
        if (tittle.equalsIgnoreCase(getString(R.string.message))) {
            mOkContainer.setVisibility(View.VISIBLE);
            mHelpFullContainer.setVisibility(View.GONE);
            dividerLine.setVisibility(View.INVISIBLE);
        } else {
            if (tittle.equalsIgnoreCase("N0031")) {
                tittle = getString(R.string.message);
                mOkContainer.setVisibility(View.GONE);
                mHelpFullContainer.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                mOkContainer.setVisibility(View.GONE);
                mHelpFullContainer.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            }
        }
        mTipMessageTittle.setText(tittle);
        mTipMessage.setText(response.getMessage());
        mTipDialog.setCancelable(false);
        mTipDialog.setCanceledOnTouchOutside(false);
        mOkContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissFragment();
                mTipDialog.dismiss();
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pingHelpFullAPI(response, 1);
            }
        });
        notHelpFullImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pingHelpFullAPI(response, 0);
            }
        });
        mTipDialog.show();
    }

    /**
     * Parses the care-team response with Gson; a parse error is only logged, leaving the dialog's
     * progress bar visible.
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
     * staus is 1 for helpful and 0 for not helpful; the message id is fixed and no data block is
     * sent. Without a connection a toast is shown and the tip dialog stays open.
     */
    private void pingHelpFullAPI(HealthAssessmentSymptomsResponseModel response, int staus) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.TIPRECORD;
            HealthAssessmentRequestModel model = new HealthAssessmentRequestModel();
            model.setAccess_token(QCStore.getStore().getAccessToken());
            model.setUser_id(QCStore.getStore().getUserId());
            model.setMessageid("EPF00");
            model.setHa_helpful_tip_status(staus);
            model.setData(null);
            QuantifiedAPI.requestTipHelpFullApi(model, this);
        } else {
            Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
        }
    }

    /**
     * Only the first doctor is used. The name joins "Dr. ", the first name plus a space, and the
     * last name, with either part skipped when null; first name "A" and last name "B" give "Dr. A
     * B". With no doctors, only the placeholder is shown and the progress bar is hidden.
     */
    private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {
        mDrDummy.setVisibility(View.VISIBLE);
        dialogProgressBar.setVisibility(View.GONE);
        String resultname = "Dr. ";
        if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
            if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
                String firstName = careTeamResponseModel.getDoctors().get(0).getFirst_name() + " ";
                resultname += firstName;
            }
            if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {
                String lastName = careTeamResponseModel.getDoctors().get(0).getLast_name();
                resultname += lastName;
            }
            mRiskFactorNameTv.setText(resultname);
            dialogProgressBar.setVisibility(View.GONE);
            String address = careTeamResponseModel.getDoctors().get(0).getAddress();
            String city = careTeamResponseModel.getDoctors().get(0).getCity();
            String state = careTeamResponseModel.getDoctors().get(0).getState();
            String zipcode = careTeamResponseModel.getDoctors().get(0).getZip_code() + "";
            address = Utils.getFormattedAddress(address, city, state, zipcode);
            // Utils.getFormattedAddress returns HTML, so the result is rendered through
            // Html.fromHtml.
            mRiskFactorAddressTv.setText(Html.fromHtml(address));
            mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());
        }
    }

    /**
     * A non-empty "bpSession" value is stored for Next to use. A null response, a missing key or
     * an empty value sets the reopen pref and leaves at once, which sends onDismissFragment to the
     * doctor-setting screen.
     */
    private void relodlist(JSONObject response) {
        try {
            if (response != null) {
                if (response.has("bpSession")) {
                    if (!response.getString("bpSession").equals("")) {
                        bpSessionCount = response.getString("bpSession");
                    } else {
                        mPrefs.updateReopenDrSittingScreen(true);
                        onDismissFragment();
                    }
                } else {
                    mPrefs.updateReopenDrSittingScreen(true);
                    onDismissFragment();
                }
            } else {
                mPrefs.updateReopenDrSittingScreen(true);
                onDismissFragment();
            }
        } catch (JSONException | JsonParseException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Shows the care-team dialog anchored at the bottom of the window and sized to match the
     * parent in both directions.
     */
    private void launchRiskFactorDialog(HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
        Dialog dlg = riskFactorDialog(healthAssessmentSymptomsResponseModel);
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
     * Binds the risk view fields and starts the care-team request at once, so mRequestType becomes
     * RISK_DATA while the dialog is open. Back and Later both set the emergency flag, clear the
     * feed message, close the dialog and leave the screen; screenType then picks the medication
     * screen and clears the flag.
     */
    private Dialog riskFactorDialog(HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
        riskDialog = new Dialog(getActivity(), R.style.style_dialog);
        riskDialog.setContentView(R.layout.f_health_assessment_caregive_details);
        ScrollView scrollView = (ScrollView) riskDialog.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        FenmeVelImageLoader mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
        ImageView toolbarCompanylogo = (ImageView) riskDialog.findViewById(R.id.risk_factor_company_logo);
        mImageLoader.displayImage(mPrefs.getWLOrganisationLogoURL(), toolbarCompanylogo, R.mipmap.company_logo);
        TextView mLater = (TextView) riskDialog.findViewById(R.id.h_ass_caregiver_profile_later);
        TextView mCall = (TextView) riskDialog.findViewById(R.id.h_ass_caregiver_profile_call);
        mRiskFactorNameTv = (TextView) riskDialog.findViewById(R.id.getprofile_tv_name);
        mRiskFactorAddressTv = (TextView) riskDialog.findViewById(R.id.h_ass_care_giver_address_tv);
        mRiskFactorPhTv = (TextView) riskDialog.findViewById(R.id.h_ass_care_giver_phone_tv);
        mRiskFactorFeed = (TextView) riskDialog.findViewById(R.id.h_ass_care_giver_feed);
        dialogProgressBar = riskDialog.findViewById(R.id.progressbar);
        mDrDummy = (TextView) riskDialog.findViewById(R.id.dr_profile_dummy);
        pingcareGiverApi();
        ImageView ImageBackBack = (ImageView) riskDialog.findViewById(R.id.tool_bar_back);

        ImageBackBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerModel.setIsEmergencyScreenVisible(true);
                mTimePickerModel.feedClear();
                riskDialog.dismiss();
                onDismissFragment();
            }
        });
        mRiskFactorFeed.setText(healthAssessmentSymptomsResponseModel.getMessage());
        mLater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerModel.setIsEmergencyScreenVisible(true);
                mTimePickerModel.feedClear();
                riskDialog.dismiss();
                onDismissFragment();
            }
        });

        mCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                riskDialog.dismiss();
            }
        });

        // This listener replaces the one set just above, since a view keeps a single click
        // listener; pressing call dials the shown number and leaves the dialog open.
        mCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callToDocotor(mRiskFactorPhTv.getText().toString());
            }
        });
        return riskDialog;
    }

    /**
     * The image-upload pref is true while the dialer activity is running; it is reset when result
     * 305 arrives or when the launch fails. ACTION_CALL needs the call-phone permission, and its
     * absence surfaces as the SecurityException caught here.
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
     * Only the call request code 305 is handled; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 305) {
            AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
        }
    }

    /**
     * Without a connection no request is sent, so the risk dialog keeps its progress bar and shows
     * no doctor details.
     */
    private void pingcareGiverApi() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.RISK_DATA;
            QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(), QCStore.getStore().getUserId(), this);
        }
    }

}
