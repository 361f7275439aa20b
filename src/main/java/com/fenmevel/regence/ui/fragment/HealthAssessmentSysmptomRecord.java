/*
 * Loads a list of symptoms from the server, grouped as urgent, high, moderate and low, shows each
 * group in its own list, and posts the ids the user ticks back to the server. Work starts in
 * onCreateView, which calls init and then pingServer. Every server reply comes back through the
 * one RequestCallback, and onSuccess chooses a handler from mRequestType, which is set just before
 * each request. After a save with any high or urgent symptom ticked, a bottom dialog loads and
 * shows the first care-team doctor with a call button; after any other save, a toast is shown and
 * the screen is left. A configuration change rebuilds the layout by hand and binds the cached
 * symptomResponseModel again.
 */
package com.fenmevel.regence.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.CareTeamModel;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.QuestionReplyData;
import com.fenmevel.regence.model.SymptomResponseModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.adapter.HealthAssessmentSymptomResponseAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a GraphAcitvity, because several methods cast getActivity() to it
 * without checking first.
 */
public class HealthAssessmentSysmptomRecord extends Fragment implements View.OnClickListener, RequestCallback {
    /**
     * Argument key read in init. When it is true, leaving after a save opens the symptom feed
     * fragment instead of popping back.
     */
    public static final String CAME_DIRECTLY_TO_RECORD = "cameDirectlyToRecord";
    private TextView mDate, mTime, mNextTv, mRiskFactorNameTv, mRiskFactorAddressTv,
            mRiskFactorPhTv, mRiskFactorFeed;
    private View mHighDivider, mModrateDivider, mUrgentDivider, dialogProgressBar;
    private ListView mUrgentList, mHighList, mModrateList, mLowList;
    private ProgressDialog mProgressDialog;
    private ScrollView scrollView;
    /**
     * Set to true once a question list has been parsed. init runs again on rotation, and this flag
     * stops it from hiding the Save button a second time.
     */
    private boolean hasData;
    private HealthAssessmentSymptomResponseAdapter hAssLowSymptomResponseAdapter;
    private HealthAssessmentSymptomResponseAdapter hAssHighSymptomResponseAdapter;
    private HealthAssessmentSymptomResponseAdapter hAssUrgentSymptomResponseAdapter;
    private HealthAssessmentSymptomResponseAdapter hAssModreateSymptomResponseAdapter;
    private ArrayList<Integer> lowSymptomList, hightSymptomList, UrgentSymptomList, ModrateSymptomList;
    /**
     * Guards against sending the answers twice. It is set before the answer request goes out, and
     * it is cleared when nothing was selected or when onFailure runs.
     */
    private boolean isRecorded;
    /**
     * Set by resultArray when a high or urgent id is collected. It is read and cleared only in
     * onSuccess for SYMPTOMANSWER, where it decides whether the doctor dialog opens.
     */
    private boolean isHeightOrUrgentSelected = false;
    private String mFeedbackMessage;
    /**
     * Holds a single value, so each reply is handled as the kind of request that was started most
     * recently.
     */
    private RequestType mRequestType;
    private AppPrefs mPrefs;
    /**
     * Filled by saveData just before the layout is rebuilt, and read back by setPreviousValues.
     */
    private Bundle screenValues;
    private boolean cameDirectltForRecording;
    private SymptomResponseModel symptomResponseModel;
    /**
     * Sent as the step in both symptom requests. No code here changes it after it is declared.
     */
    private int mStepsValue = 1;

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.f_health_assessment_symptom_response, null);
        mPrefs = AppPrefs.getAppPrefs(getActivity());
        init(mView);
        setCurrentDate(mView);
        // A new question request is sent each time the view is created.
        pingServer();
        // When the host marks this as the first recording fragment, its chart button is shown and
        // its clicks are sent to onClick here.
        if (((GraphAcitvity) getActivity()).isFirstRecordingFrag) {
            View mChartBtn = ((GraphAcitvity) getActivity()).mChartBtn;
            mChartBtn.setVisibility(View.VISIBLE);
            mChartBtn.setOnClickListener(this);
        }
        return mView;
    }

    @SuppressLint("SimpleDateFormat")
    private void init(View mView) {
        scrollView = (ScrollView) mView.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, null, getActivity());
        mDate = (TextView) mView.findViewById(R.id.h_ass__ed_dob);
        mTime = (TextView) mView.findViewById(R.id.h_ass_ed_time);
        mNextTv = (TextView) mView.findViewById(R.id.h_ass_next_tv);
        mUrgentDivider = mView.findViewById(R.id.urget_divider);
        mHighDivider = mView.findViewById(R.id.high_divider);
        mModrateDivider = mView.findViewById(R.id.modrate_divider);
        ((GraphAcitvity) getActivity()).mRecordBtn.setVisibility(View.GONE);
        mUrgentList = (ListView) mView.findViewById(R.id.symptom_medicine_list_urgent);
        mHighList = (ListView) mView.findViewById(R.id.symptom_medicine_list_high);
        mModrateList = (ListView) mView.findViewById(R.id.symptom_medicine_list_moderate);
        mLowList = (ListView) mView.findViewById(R.id.symptom_medicine_list_low);
        // Fills the hidden date and time views. On first creation, setCurrentDate then replaces
        // this text with the Constants formats.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-mm-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        Calendar calendar = Calendar.getInstance();
        mDate.setText(FormatterUtility.formatDate(dateFormat, calendar.getTime()));
        mTime.setText(FormatterUtility.formatDate(timeFormat, calendar.getTime()));
        mDate.setVisibility(View.GONE);
        mTime.setVisibility(View.GONE);
        mNextTv.setOnClickListener(this);
        // Keeps the Save button hidden until a question list has loaded, so answers cannot be sent
        // before any adapter exists.
        if (!hasData) {
            mNextTv.setVisibility(View.INVISIBLE);
        }
        if (getActivity() instanceof GraphAcitvity) {
            mNextTv.setText("Save");
        }
        WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mNextTv);

        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(mView);
        }
        // getBoolean returns false when the key is missing, so without this argument, leaving the
        // screen uses the plain back navigation.
        if (getArguments() != null) {
            cameDirectltForRecording = getArguments().getBoolean(CAME_DIRECTLY_TO_RECORD);
        }

    }

    /**
     * Called only from onCreateView. After a rotation, the text set by init is kept unless
     * populateViewForOrientation puts back the old values.
     */
    private void setCurrentDate(View view) {
        Calendar calendar = Calendar.getInstance();
        ((TextView) view.findViewById(R.id.h_ass__ed_dob)).setText(FormatterUtility.formatDate(Constants.dateFormat,
                calendar.getTime()));
        ((TextView) view.findViewById(R.id.h_ass_ed_time)).setText(FormatterUtility.formatDate(Constants.timeFormat,
                calendar.getTime()));
    }

    /**
     * Asks for the symptom questions with stage 6 and recording allowed. When there is no network,
     * only a toast is shown, so the Save button stays hidden.
     */
    private void pingServer() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(6);
            hAssSymptomsRequestModel.setAllow_recording(1);
            hAssSymptomsRequestModel.setStep(mStepsValue);
            mRequestType = RequestType.SYMPTOMQUESTION;
            // The reply is handled in onSuccess under SYMPTOMQUESTION, which goes on to relodlist.
            QuantifiedAPI.requestForSymptomResponseGraph(hAssSymptomsRequestModel,
                    HealthAssessmentSysmptomRecord.this);
        } else
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the selected symptom ids as the answer for the same stage and step that the questions
     * used.
     */
    private void pingAnsServer(ArrayList<Integer> integerArrayList) {
        LogQ.e("", "");
        // An empty or null selection sends nothing and clears isRecorded, so the user can tick
        // items and press Save again.
        if (integerArrayList == null || integerArrayList.size() == 0) {
            isRecorded = false;
            Utils.showDialog(getActivity(), "Please select one or more symptoms to record.", "Error");
        } else if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(6);
            hAssSymptomsRequestModel.setStep(mStepsValue);
            hAssSymptomsRequestModel.setAllow_recording(1);
            QuestionReplyData questionReplyData = new QuestionReplyData();
            questionReplyData.setResultSymptomList(integerArrayList);
            hAssSymptomsRequestModel.setData(questionReplyData);
            mRequestType = RequestType.SYMPTOMANSWER;
            QuantifiedAPI.requestForSymptomAnswerResponseGraph(hAssSymptomsRequestModel,
                    HealthAssessmentSysmptomRecord.this);
        } else
            Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
    }

    /**
     * Android calls this only when the activity handles configuration changes itself, so the
     * fragment rebuilds its own layout in place of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        saveData();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * Only the parsed response model is kept. Dates, times and the ticks made in the lists are not
     * saved in this bundle.
     */
    private void saveData() {
        screenValues = new Bundle();
        screenValues.putSerializable("SYM_MODEL", symptomResponseModel);
    }

    private void populateViewForOrientation(LayoutInflater inflater,
                                            ViewGroup viewGroup) {
        // Removes the old child views so that the inflate call below, which attaches to the same
        // root, does not stack two layouts.
        viewGroup.removeAllViewsInLayout();

        // Copies the old text before init rebinds mDate and mTime to the new views.
        final String dob = mDate.getText().toString();
        String time = mTime.getText().toString();
        View view = inflater.inflate(R.layout.f_health_assessment_symptom_response, viewGroup, true);
        // init points every view field at the newly inflated layout, so the old views are no
        // longer used.
        init(view);
        // "Date" and "Time" count as empty placeholders. Only text that is not a placeholder is
        // carried over and given the normal text color.
        if (!dob.equalsIgnoreCase("Date")) {
            mDate.setText(dob);
            mDate.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
        }
        if (!time.equalsIgnoreCase("Time")) {
            mTime.setText(time);
            mTime.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
        }
        setPreviousValues();

    }

    /**
     * When the questions never loaded, the model read back is null, and setdata then does nothing.
     */
    private void setPreviousValues() {
        if (screenValues != null) {
            symptomResponseModel = (SymptomResponseModel) screenValues.getSerializable("SYM_MODEL");
            setdata(symptomResponseModel);
        }
    }

    /**
     * Opens the picker on today's date. The chosen date reaches mDate through datePickerListener.
     */
    private void launchDatePickerDialog() {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                R.style.style_date_picker, datePickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void lauchTimePickerDialog() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(),
                timePickerListner, hour, minute, true);
        mTimePicker.show();
    }

    private android.app.DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            mDate.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
            // One is added to the month because DatePicker months start at zero, so a
            // selectedMonth of 0 is shown as 1. A trailing space is added after the day.
            mDate.setText(new StringBuilder().append(FormatterUtility.formateUptoOneDigit(selectedYear)).append("-")
                    .append(FormatterUtility.formateUptoOneDigit(selectedMonth + 1)).append("-").append(FormatterUtility
                            .formateUptoOneDigit(selectedDay)).append(" "));

        }
    };

    /**
     * time picker dialog listner
     */
    private TimePickerDialog.OnTimeSetListener timePickerListner = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Numbers are joined with no padding. For example, 9 and 5 give "9 : 5".
            String timeValue = hourOfDay + " : " + minute;
            mTime.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
            mTime.setText(timeValue);
        }
    };

    // Click listeners

    @Override
    public void onClick(View v) {
        // Views that send their clicks here include the host's chart button and the Save button.
        switch (v.getId()) {
            case R.id.medication_btn_show_chart:
                ((GraphAcitvity) getActivity()).openFragment
                        (R.id.feeddetails_layout_symptom);
                break;
            case R.id.h_ass_next_tv:
                // After the first tap, further taps do nothing until isRecorded is cleared by an
                // empty selection or a failed request.
                if (!isRecorded) {
                    GoogleAyaltics.intractionEventTrackUtility(getActivity(),
                            "My Health Symptoms",
                            "SYMPTOMS_RECORD_PATIENT_COUNT", "SYMPTOMS_RECORD_PATIENT_COUNT");
                    isRecorded = true;
                    // A group that never loaded has a null adapter, so its list field keeps
                    // whatever value it had before.
                    if (hAssHighSymptomResponseAdapter != null) {
                        hightSymptomList = hAssHighSymptomResponseAdapter.selectedAns();
                    }
                    if (hAssLowSymptomResponseAdapter != null) {
                        lowSymptomList = hAssLowSymptomResponseAdapter.selectedAns();
                    }
                    if (hAssUrgentSymptomResponseAdapter != null) {
                        UrgentSymptomList = hAssUrgentSymptomResponseAdapter.selectedAns();
                    }
                    if (hAssModreateSymptomResponseAdapter != null) {
                        ModrateSymptomList = hAssModreateSymptomResponseAdapter.selectedAns();
                    }
                    ArrayList<Integer> integerArrayList = resultArray();
                    pingAnsServer(integerArrayList);
                }
                break;
            case R.id.h_ass_ed_time:
                lauchTimePickerDialog();
                break;
            case R.id.h_ass__ed_dob:
                launchDatePickerDialog();
                break;
        }
    }

    /**
     * Joins the four selections in the order low, high, moderate, urgent, and keeps any
     * duplicates. For example, low [3] and urgent [7] give [3, 7] and set
     * isHeightOrUrgentSelected. The flag is only ever set here, never cleared.
     */
    public ArrayList<Integer> resultArray() {

        ArrayList<Integer> resultintegers = new ArrayList<Integer>();
        if (lowSymptomList != null && lowSymptomList.size() > 0) {

            for (int i = 0; i < lowSymptomList.size(); i++) {
                resultintegers.add(lowSymptomList.get(i));
            }
        }
        if (hightSymptomList != null && hightSymptomList.size() > 0) {

            for (int i = 0; i < hightSymptomList.size(); i++) {
                isHeightOrUrgentSelected = true;
                resultintegers.add(hightSymptomList.get(i));
            }
        }
        if (ModrateSymptomList != null && ModrateSymptomList.size() > 0) {

            for (int i = 0; i < ModrateSymptomList.size(); i++) {
                resultintegers.add(ModrateSymptomList.get(i));
            }
        }
        if (UrgentSymptomList != null && UrgentSymptomList.size() > 0) {

            for (int i = 0; i < UrgentSymptomList.size(); i++) {
                isHeightOrUrgentSelected = true;
                resultintegers.add(UrgentSymptomList.get(i));
            }
        }
        return resultintegers;
    }

    // RequestCallback callbacks

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A statusCode of -1 skips every handler. In that case, onFinish is what dismisses the
        // progress dialog.
        if (statusCode != -1) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Handles the reply as the kind of request that was started last.
            switch (mRequestType) {
                case RISKFACTOR:
                    setRiskData(response);
                    break;
                case SYMPTOMQUESTION:
                    relodlist(response.toString());
                    break;
                case SYMPTOMANSWER:
                    // getString throws JSONException when the key is missing, and the exception
                    // passes out to the caller.
                    mFeedbackMessage = response.getString("message");
                    if (isHeightOrUrgentSelected) {
                        isHeightOrUrgentSelected = false;
                        // The flag is cleared first, so a later save starts with it false.
                        launchRiskFactorDialog();
                    } else {
                        Toast.makeText(getActivity(), mFeedbackMessage, Toast.LENGTH_SHORT).show();
                        onBackPress();
                    }
                    break;
            }
        }
    }

    /**
     * Leaves the screen, either by opening the symptom feed fragment or by going back.
     */
    private void onBackPress() {
        if (cameDirectltForRecording) {
            ((GraphAcitvity) getActivity()).openFragment
                    (R.id.feeddetails_layout_symptom);
        } else {
            Utils.onFragmentBackPress(getActivity());
        }
    }

    /**
     * Uses only the first doctor in the list. A missing first or last name is skipped; for
     * example, a first name "A" with no last name gives "Dr. A ". With no doctors, the spinner
     * stays up and the layout's text is left as it is.
     */
    private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {
        String resultname = "Dr. ";
        if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
            if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
                String firstName = careTeamResponseModel.getDoctors().get(0).getFirst_name() + " ";
                resultname = resultname + firstName;
            }
            if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {
                String lastName = careTeamResponseModel.getDoctors().get(0).getLast_name();
                resultname = resultname + lastName;
            }
            mRiskFactorNameTv.setText(resultname);
            dialogProgressBar.setVisibility(View.GONE);
            String address = careTeamResponseModel.getDoctors().get(0).getAddress();
            String city = careTeamResponseModel.getDoctors().get(0).getCity();
            String state = careTeamResponseModel.getDoctors().get(0).getState();
            // Adding "" turns the zip code into a String, whatever type the getter returns.
            String zipcode = careTeamResponseModel.getDoctors().get(0).getZip_code() + "";
            address = Utils.getFormattedAddress(address, city, state, zipcode);
            // The formatted address is read as HTML, so markup returned by getFormattedAddress is
            // rendered.
            mRiskFactorAddressTv.setText(Html.fromHtml(address));
            mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());

        }
    }

    /**
     * A reply that cannot be parsed is only logged, and the dialog's spinner keeps showing.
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
     * The Save button appears and hasData is set only after the reply parses. On a parse error,
     * both stay as they were.
     */
    private void relodlist(String response) {
        try {
            Gson obGson = new Gson();
            symptomResponseModel = obGson.fromJson(response.toString(), SymptomResponseModel.class);
            mNextTv.setVisibility(View.VISIBLE);
            hasData = true;
            setdata(symptomResponseModel);
        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Clears isRecorded so that Save can be tried again after a request fails.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        isRecorded = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onFinish(int mRequestCode) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Expects data.getData() to be non-null. Each non-empty group gets a new adapter. Low has no
     * divider, while the other groups hide their divider when they are empty.
     */
    public void setdata(SymptomResponseModel data) {
        if (data != null) {
            if (data.getData().getHigh() != null && data.getData().getHigh().size() > 0) {
                hAssHighSymptomResponseAdapter = new HealthAssessmentSymptomResponseAdapter(getActivity(),
                        data.getData().getHigh());
                mHighList.setAdapter(hAssHighSymptomResponseAdapter);
                mHighDivider.setVisibility(View.VISIBLE);
            } else {
                mHighDivider.setVisibility(View.GONE);
            }
            if (data.getData().getLow() != null && data.getData().getLow().size() > 0) {
                hAssLowSymptomResponseAdapter = new HealthAssessmentSymptomResponseAdapter(getActivity(),
                        data.getData().getLow());
                mLowList.setAdapter(hAssLowSymptomResponseAdapter);
            }
            if (data.getData().getUrgent() != null && data.getData().getUrgent().size() > 0) {
                hAssUrgentSymptomResponseAdapter = new HealthAssessmentSymptomResponseAdapter(getActivity(),
                        data.getData().getUrgent());
                mUrgentList.setAdapter(hAssUrgentSymptomResponseAdapter);
                mUrgentDivider.setVisibility(View.VISIBLE);
            } else {
                mUrgentDivider.setVisibility(View.GONE);
            }
            if (data.getData().getModerate() != null && data.getData().getModerate().size() > 0) {
                hAssModreateSymptomResponseAdapter = new HealthAssessmentSymptomResponseAdapter(getActivity(),
                        data.getData().getModerate());
                mModrateList.setAdapter(hAssModreateSymptomResponseAdapter);
                mModrateDivider.setVisibility(View.VISIBLE);
            } else {
                mModrateDivider.setVisibility(View.GONE);
            }
            // Posting the scroll runs it after the lists have been laid out, not before.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 5);
                }
            });
            QCUtility.ChangeColorScrollBar(scrollView, null, getActivity());
        }
    }

    /**
     * Shows the dialog pinned to the bottom of the screen and filling its width and height.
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
     * Builds the doctor dialog and stores its views in fragment fields. The care-team request
     * starts only after those fields are set, because setRiskValueData writes into them when the
     * reply comes back.
     */
    private Dialog riskFactorDialog() {
        final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
        d.setContentView(R.layout.f_health_assessment_caregive_details);
        ScrollView scrollView = (ScrollView) d.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),
                getActivity());
        FenmeVelImageLoader mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
        ImageView toolbarCompanylogo = (ImageView) d.findViewById(R.id.risk_factor_company_logo);
        mImageLoader.displayImage(AppPrefs.getAppPrefs(getActivity()).getWLOrganisationLogoURL(), toolbarCompanylogo,
                R.mipmap.company_logo);
        TextView mLater = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_later);
        TextView mCall = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_call);
        mRiskFactorNameTv = (TextView) d.findViewById
                (R.id.getprofile_tv_name);
        mRiskFactorAddressTv = (TextView) d.findViewById
                (R.id.h_ass_care_giver_address_tv);
        mRiskFactorPhTv = (TextView) d.findViewById(R.id.h_ass_care_giver_phone_tv);
        mRiskFactorFeed = (TextView) d.findViewById(R.id.h_ass_care_giver_feed);
        dialogProgressBar = d.findViewById(R.id.progressbar);
        String strFeedMes = getResources().getString(R.string.symptom_record);
        pingcareGiverApi();
        mRiskFactorFeed.setText(strFeedMes);
        // The Later button and the toolbar back button share this action: close the dialog, show
        // the saved message if there is one, and leave the screen.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                if (!mFeedbackMessage.isEmpty()) {
                    Toast.makeText(getActivity(), mFeedbackMessage, Toast.LENGTH_SHORT).show();
                }
                onBackPress();
            }
        };
        mLater.setOnClickListener(onClickListener);
        d.findViewById(R.id.tool_bar_back).setOnClickListener(onClickListener);
        // Reads the phone text at the moment of the click. If the doctor has not loaded yet, this
        // is the layout's own text.
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callToDocotor(mRiskFactorPhTv.getText().toString());
            }
        });
        // Returns true for every key, so the dialog uses them all. Back leaves the screen first
        // and then closes the dialog.
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    onBackPress();
                    d.dismiss();
                }
                return true;
            }
        });


        return d;
    }

    /**
     * ACTION_CALL needs call permission. Without it, or without a dialer, the exception is only
     * logged and nothing else happens.
     */
    private void callToDocotor(String phno) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phno));
        try {
            startActivity(callIntent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogQ.logException(e);
        }

    }

    /**
     * With no network, no request is sent, so the dialog keeps its spinner and the text from the
     * layout.
     */
    private void pingcareGiverApi() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            mRequestType = RequestType.RISKFACTOR;
            QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(),
                    QCStore.getStore().getUserId(), HealthAssessmentSysmptomRecord.this);
        }
    }

    /**
     * Tells onSuccess which of the three requests a reply belongs to.
     */
    private enum RequestType {
        SYMPTOMQUESTION,
        SYMPTOMANSWER,
        RISKFACTOR
    }
}
