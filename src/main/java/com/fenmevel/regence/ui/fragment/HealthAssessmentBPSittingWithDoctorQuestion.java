/*
 * Asks one blood-pressure question fetched from the server, lists its answers under a fixed header
 * and above a Next footer, and posts the chosen answer back. pingServer runs from onCreateView,
 * and onSuccess reads the reply according to mRequestType, which each request sets just before it
 * is sent. When the server replies to an answer, or returns question id "1", the bpSession and
 * step go into the TimePickerModel singleton. Then openBpNextScreen writes the next screen into
 * Constants.healthAssessmentScreen and the listener set through setDismissListener is notified.
 * That listener must be set before any response arrives.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.ANSWER;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.HealthAssessmentSymptomsResponseModel;
import com.fenmevel.regence.model.QuestionReplyData;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.adapter.HealthAssessmentIntakeAnsAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is used to display BP questions and its answer(Logic trees from server)
 * through the list.
 */
public class HealthAssessmentBPSittingWithDoctorQuestion extends Fragment implements FragmentDissmissListener, View.OnClickListener, RequestCallback {
    private AppPrefs mPref;
    private ListView mAnsList;
    private TextView mNext;
    /**
     * Starts at 1 and is sent as the step in both requests; the answer response replaces it with
     * its "step" value, which is then copied into TimePickerModel.
     */
    private int mStepsValue = 1;
    /**
     * Stays 0 until Next is pressed, and stays 0 when no answer is marked selected.
     */
    private int mAnsId = 0;
    /**
     * Holds the id of the question on screen, set by setdata, so that pingAnsServer can send it
     * back together with the answer id.
     */
    private String mQuestionId = null;
    /**
     * Holds the list returned by getAnswer() that is also handed to the adapter; getAnsId and
     * isAnyOneAnsSeledted read the selection flags from it. It stays null until setdata runs.
     */
    private ArrayList<ANSWER> mAnswerList;
    private TextView mFeedback;
    /**
     * Filled from the "message" of an answer response; it is written into the header only when a
     * later question response arrives.
     */
    private String mFeedbackMessage;
    private ProgressDialog mProgressDialog;
    private TextView mQuestion;
    private HealthAssessmentIntakeAnsAdapter mHealthAssessmentIntakeAnsAdapter;
    private FragmentDissmissListener dismissListener;
    /**
     * Only one request is tracked at a time; starting a new request overwrites the type of any
     * reply still pending.
     */
    private RequestType mRequestType;

    private enum RequestType {
        ONBOR_BP_QUESTION,
        ONBOR_BP_ANSWER,
        GETTING_SCHEDULE_BP_API
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mPref = new AppPrefs(getActivity());
        mPref.updateReopenDrSittingScreen(false);
        View mView = inflater.inflate(R.layout.f_health_assessment_bp_sitting_doctor_question, null);
        // Marks this fragment as the current screen in shared static state; openBpNextScreen
        // overwrites the value before the fragment is dismissed.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_DOCTOR_SETTING;
        View mHeader = inflater.inflate(R.layout.e_h_ass_question_header, null);
        View mFooter = inflater.inflate(R.layout.e_h_ass_question_footer, null);
        // Header and footer are set up before init adds them to the list, and initFooter must run
        // before mNext is themed and given its listener.
        initHeader(mHeader);
        initFooter(mFooter);
        init(mView, mHeader, mFooter);
        WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mNext);
        mNext.setOnClickListener(this);
        mAnsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogQ.d("ItemClick", "itemclick");
                // Header and footer are added as non-selectable list rows; setItemCheckedValue
                // takes the list position and removes the header offset itself.
                if (position >= 0) {
                    mHealthAssessmentIntakeAnsAdapter.setItemCheckedValue(position);
                    mHealthAssessmentIntakeAnsAdapter.notifyDataSetChanged();
                }
            }
        });
        // Fetches the first question; the answer list gets an adapter only once the reply reaches
        // setdata.
        pingServer();
        return mView;
    }

    private void initFooter(View mFooter) {
        mNext = (TextView) mFooter.findViewById(R.id.h_ass_next_tv);
    }

    /**
     * Fills the header with a fixed prompt string and shows its blank lines, keeps the feedback
     * view hidden, and keeps a reference to the question text view.
     */
    private void initHeader(View mHeader) {
        mFeedback = (TextView) mHeader.findViewById(R.id.h_ass_question_tittle);
        TextView mHeaderDummyText = (TextView) mHeader.findViewById(R.id.h_ass_question_dummy_tittle);
        mHeaderDummyText.setText(getResources().getString(R.string.bp_taken_time_question));
        mHeader.findViewById(R.id.h_ass_question_blank_line).setVisibility(View.VISIBLE);
        mHeader.findViewById(R.id.h_ass_question_blank_line_tittle).setVisibility(View.VISIBLE);
        mFeedback.setVisibility(View.GONE);
        mQuestion = (TextView) mHeader.findViewById(R.id.h_ass_intake_question);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * Keeps the old list and the question text before the views are removed, because the new list
     * has to take over the old item-click listener and visibility.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        ListView oldList = mAnsList;
        CharSequence questionText = mQuestion.getText();
        viewGroup.removeAllViewsInLayout();
        View mView = inflater.inflate(R.layout.f_health_assessment_bp_sitting_doctor_question, viewGroup, true);
        View mHeader = inflater.inflate(R.layout.e_h_ass_question_header, null);
        View mFooter = inflater.inflate(R.layout.e_h_ass_question_footer, null);
        initHeader(mHeader);
        initFooter(mFooter);
        // The views are rebuilt here, then the adapter, click listeners and question text are
        // restored onto them.
        init(mView, mHeader, mFooter);
        WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mNext);
        mNext.setOnClickListener(this);
        mAnsList.setOnItemClickListener(oldList.getOnItemClickListener());
        mAnsList.setVisibility(oldList.getVisibility());
        mQuestion.setText(questionText);
        // The adapter exists only after setdata has run, so a rotation before the first response
        // leaves the new list empty.
        if (mHealthAssessmentIntakeAnsAdapter != null) {
            mAnsList.setAdapter(mHealthAssessmentIntakeAnsAdapter);
            QCUtility.ChangeColorScrollBar(mAnsList, null, getActivity());
        }
    }

    /**
     * Adds the header and footer before any adapter is set, which ListView needs on older Android
     * versions, and keeps the scrollbar always shown.
     */
    private void init(View mView, View mHeader, View mFooter) {
        mAnsList = (ListView) mView.findViewById(R.id.h_ass_onbor_bp_ans_list);
        mAnsList.addHeaderView(mHeader, null, false);
        mAnsList.addFooterView(mFooter, null, false);
        mAnsList.setScrollbarFadingEnabled(false);
    }

    /*
    * pingServer Methoed used to call a service , it will fetch the current BP question
    * */
    private void pingServer() {
        LogQ.e("", "");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());

            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(3L);
            hAssSymptomsRequestModel.setStep(mStepsValue);
            mRequestType = RequestType.ONBOR_BP_QUESTION;
            QuantifiedAPI.requestForBP(hAssSymptomsRequestModel, this);

        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Same request as pingServer, plus a QuestionReplyData holding the current question id and the
     * selected answer id.
     */
    private void pingAnsServer() {
        LogQ.e("", "");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());

            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(3L);
            hAssSymptomsRequestModel.setStep(mStepsValue);

            QuestionReplyData questionReplyData = new QuestionReplyData();
            questionReplyData.setQuestionid(mQuestionId);
            questionReplyData.setAnswerid(mAnsId);

            hAssSymptomsRequestModel.setData(questionReplyData);
            mRequestType = RequestType.ONBOR_BP_ANSWER;
            QuantifiedAPI.requestForBP(hAssSymptomsRequestModel, this);

        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    public void onDismissFragment() {
        screenType();
        dismissListener.onDismissFragment();
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }

    /*
    * Method used to open next screen depending on screen type
    * */
    private void screenType() {
        QCUtility.hideKeyboard(getActivity());
        openBpNextScreen();
    }

    /**
     * A value of 0 selects manual measurement; 1 and every other value select the device-connect
     * screen, so 2, for example, also goes to the device screen.
     */
    private void openBpNextScreen() {
        if (mPref.isVitalRecordingDeviceSelected() == 0) {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY;
        } else if (mPref.isVitalRecordingDeviceSelected() == 1) {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_CONNECT_BY_FITBIT_DEVICE;
        } else {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_CONNECT_BY_FITBIT_DEVICE;
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h_ass_next_tv) {
            mAnsId = getAnsId();
            if (isAnyOneAnsSeledted()) {
                pingAnsServer();
            } else {
                QCUtility.alertDialog(getActivity(), "Please select one option");
            }
        }
    }

    /*
    * Method used to get selected ans id to record the question along with ans
    * */
    public int getAnsId() {
        int ansId = 0;
        for (int i = 0; i < mAnswerList.size(); i++) {
            if (mAnswerList.get(i).isSelected()) {
                ansId = mAnswerList.get(i).getId();
            }
        }
        return ansId;
    }


    /*
    * Check whether any one ans is selected
    * */
    public boolean isAnyOneAnsSeledted() {
        boolean isAllUnSelected = false;
        for (int i = 0; i < mAnswerList.size(); i++) {
            if (mAnswerList.get(i).isSelected()) {
                isAllUnSelected = true;
                break;
            }
        }
        return isAllUnSelected;
    }


    /*
    * Call back method , if succes then handle the response by the pending request type
    * */
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        if (statusCode == -1) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        switch (mRequestType) {
            case ONBOR_BP_QUESTION:
                // mFeedbackMessage is null until an answer response has been handled, so the first
                // question leaves the feedback text unset.
                if (mFeedbackMessage != null) {
                    mFeedback.setText(mFeedbackMessage);
                }

                relodlist(response);
                break;

            case ONBOR_BP_ANSWER:
                feedbackofPriviousQuestion(response);
                break;

            default:
                break;
        }
    }


    /*
    * Store feedback and bp session of previous qustion and move to next screen
    * */
    private void feedbackofPriviousQuestion(JSONObject response) {
        try {
            mStepsValue = response.getInt("step");
            mFeedbackMessage = response.getString("message");
            String bpSession = response.getString("bpSession");
            TimePickerModel timePickerModel = TimePickerModel.getInstance();
            timePickerModel.setBpSession(bpSession);
            timePickerModel.setStep(mStepsValue);
            onDismissFragment();

        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /*
    * Relode the list
    * */
    private void relodlist(JSONObject response) {
        try {
            mAnsList.setVisibility(View.VISIBLE);
            Gson obGson = new Gson();
            HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
            if (healthAssessmentSymptomsResponseModel.getData().getQuestion().getId().equals("1")) {
                String bpSession = healthAssessmentSymptomsResponseModel.getData().getAnswer().get(0).getValue();
                TimePickerModel timePickerModel = TimePickerModel.getInstance();
                timePickerModel.setBpSession(bpSession);
                timePickerModel.setStep(mStepsValue);
                onDismissFragment();
            } else {
                setdata(healthAssessmentSymptomsResponseModel);
            }
        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }


    @Override
    public void onFailure(int i, int statusCode, JSONObject failureResponse, Throwable error) {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            onDismissFragment();
        }
        try {
            // A failure that carries no JSON body or no message shows no toast.
            String message = failureResponse.getString("message");
            if (message != null && !message.equals("")) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException | NullPointerException e) {
            LogQ.logException(e);
        }
    }

    @Override
    public void onFinish(int tag) {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /*
    * set data to the screen
    * */
    public void setdata(final HealthAssessmentSymptomsResponseModel data) {
        mQuestionId = data.getData().getQuestion().getId().toString();
        mQuestion.setText(data.getData().getQuestion().getValue().toString());
        mAnswerList = new ArrayList<>();
        if (data.getData().getAnswer() != null) {
            mAnswerList = data.getData().getAnswer();
            mHealthAssessmentIntakeAnsAdapter = new HealthAssessmentIntakeAnsAdapter(getActivity(), data.getData().getAnswer());
            mAnsList.setAdapter(mHealthAssessmentIntakeAnsAdapter);
        }
        QCUtility.ChangeColorScrollBar(mAnsList, null, getActivity());
    }


}
