/*
 * Runs one blood-pressure onboarding question from the server for stage 3 and the current step,
 * lets the user pick one answer in a list, and posts that answer back. The answer reply supplies
 * the next step, a feedback message and a bpSession, which go into the TimePickerModel singleton
 * before this screen pops itself and opens a device-sync or manual-recording screen. mRequestType
 * is set just before each request and tells onSuccess how to read the reply. The order is
 * pingServer on create, then relodlist and setdata, then a Next tap, pingAnsServer and
 * feedbackofPriviousQuestion.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import com.fenmevel.regence.model.ANSWER;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.HealthAssessmentSymptomsResponseModel;
import com.fenmevel.regence.model.QuestionReplyData;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.adapter.HealthAssessmentIntakeAnsAdapter;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphBPSittingWithDoctorQuestion extends Fragment implements View.OnClickListener, RequestCallback {

    /**
     * Marks which request is in flight; onSuccess switches on this field rather than on the
     * request code passed to the callback.
     */
    private enum RequestType {
        ONBOR_BP_QUESTION, ONBOR_BP_ANSWER
    }

    private HealthAssessmentIntakeAnsAdapter mHealthAssessmentIntakeAnsAdapter;
    private ListView mAnsList;
    private TextView mFeedback, mQuestion, mNext;
    private ProgressDialog mProgressDialog;
    private ArrayList<ANSWER> mAnswerList;
    /**
     * mStepsValue starts at 1, is sent with every request and is replaced by the server's "step"
     * after an answer; mAnsId stays 0 when no answer is selected.
     */
    private int mStepsValue = 1, mAnsId = 0;
    /**
     * mQuestionId is filled by setdata and sent back with the answer; mFeedbackMessage comes from
     * the answer reply and is written into the header on the next question load.
     */
    private String mQuestionId = null, mFeedbackMessage;
    private RequestType mRequestType;
    private AppPrefs mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPref = new AppPrefs(getActivity());
        // Inflated without a parent; the header and footer are separate views that init adds to
        // the list.
        View mView = inflater.inflate(R.layout.f_health_assessment_bp_sitting_doctor_question, null);
        View mHeader = inflater.inflate(R.layout.e_h_ass_question_header, null);
        View mFooter = inflater.inflate(R.layout.e_h_ass_question_footer, null);

        // initHeader and initFooter must run before init, because init adds those views to the
        // list and mNext must exist before it is themed and given a listener.
        initHeader(mHeader);
        initFooter(mFooter);
        init(mView, mHeader, mFooter);

        ((GraphAcitvity)getActivity()).mRecordBtn.setVisibility(View.GONE);

        WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()),mNext);

        mNext.setOnClickListener(this);



        mAnsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogQ.d("ItemClick","itemclick");
                // Asks the adapter to mark the tapped row, then redraws so the new selection
                // shows.
                if (position >= 0) {
                    mHealthAssessmentIntakeAnsAdapter.setItemCheckedValue(position);

                    mHealthAssessmentIntakeAnsAdapter.notifyDataSetChanged();
                }
            }
        });

        //get health assessment questions from server
        pingServer();

        return mView;
    }

    private void initFooter(View mFooter) {
        mNext = (TextView) mFooter.findViewById(R.id.h_ass_next_tv);
    }

    private void initHeader(View mHeader) {
        mFeedback = (TextView) mHeader.findViewById(R.id.h_ass_question_tittle);
        // The feedback title and its blank line start hidden; mFeedback still receives text later
        // in onSuccess.
        mFeedback.setVisibility(View.GONE);
        mHeader.findViewById(R.id.h_ass_question_blank_line).setVisibility(View.GONE);

        mQuestion = (TextView) mHeader.findViewById(R.id.h_ass_intake_question);
    }

    /**
     * Rebuilds the layout in place on rotation instead of recreating the fragment, so the fetched
     * question, answers and step survive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * This method will re populate the whole layout as per the orientation
     *
     * @param inflater
     * @param viewGroup
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Clears the old views; the listener, list visibility and question text are read from the
        // old widgets first, because init replaces mAnsList and initHeader replaces mQuestion.
        viewGroup.removeAllViewsInLayout();
        AdapterView.OnItemClickListener itemClickListener = mAnsList.getOnItemClickListener();
        int listVisibility = mAnsList.getVisibility();
        CharSequence questionText = mQuestion.getText();

        // Attached directly to the existing fragment root, so the return value is that root.
        View mView = inflater.inflate(R.layout.f_health_assessment_bp_sitting_doctor_question, viewGroup, true);
        View mHeader = inflater.inflate(R.layout.e_h_ass_question_header, null);
        View mFooter = inflater.inflate(R.layout.e_h_ass_question_footer, null);

        initHeader(mHeader);
        initFooter(mFooter);
        init(mView, mHeader, mFooter);

        mQuestion.setText(questionText);
        WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()),mNext);
        mNext.setOnClickListener(this);
        mAnsList.setOnItemClickListener(itemClickListener);
        mAnsList.setVisibility(listVisibility);
        // The adapter is null until the first question arrives through setdata; reusing it keeps
        // the loaded answers and their selection.
        if (mHealthAssessmentIntakeAnsAdapter != null) {
            mAnsList.setAdapter(mHealthAssessmentIntakeAnsAdapter);
            QCUtility.ChangeColorScrollBar(mAnsList,null,getActivity());
        }
    }

    private void init(View mView, View mHeader, View mFooter) {

        mAnsList = (ListView) mView.findViewById(R.id.h_ass_onbor_bp_ans_list);

        // Header and footer are added as non-selectable rows, so taps on them do not reach the
        // item click listener.
        mAnsList.addHeaderView(mHeader, null, false);
        mAnsList.addFooterView(mFooter, null, false);

        mAnsList.setScrollbarFadingEnabled(false);

    }

    //get questions and data againt mStepValue from server
    private void pingServer() {
        LogQ.e("", "");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            // The dialog is dismissed by whichever of onSuccess, onFailure or onFinish runs.
            mProgressDialog = QCUtility.customDialog(getActivity());

            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            // Stage is fixed at 3 for this screen; only the step changes between requests.
            hAssSymptomsRequestModel.setStage(3L);
            hAssSymptomsRequestModel.setStep(mStepsValue);

            // Set before sending so the reply is handled as a question load.
            mRequestType = RequestType.ONBOR_BP_QUESTION;
            QuantifiedAPI.requestForBP(hAssSymptomsRequestModel, this);

        } else {
            Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
        }

    }

    /*
    Post the selected answer for the question with mStepValue to server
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
            // The answer travels inside data as the question id from setdata plus the chosen
            // answer id.
            QuestionReplyData questionReplyData = new QuestionReplyData();
            // set Question Id and Answer Id
            questionReplyData.setQuestionid(mQuestionId);
            questionReplyData.setAnswerid(mAnsId);
            hAssSymptomsRequestModel.setData(questionReplyData);

            // Set before sending so onSuccess routes the reply to feedbackofPriviousQuestion.
            mRequestType = RequestType.ONBOR_BP_ANSWER;
            QuantifiedAPI.requestForBP(hAssSymptomsRequestModel, this);

        } else {
            Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h_ass_next_tv) {
            //get selected answer
            mAnsId = getAnsId();
            if (isAnyOneAnsSeledted())
                // if any one selected call post ans method
                pingAnsServer();
            else
                QCUtility.alertDialog(getActivity(), "Please select one option");
        }
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A status of -1 is ignored here, and the dialog is left for onFailure or onFinish to
        // close.
        if (statusCode != -1) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            switch (mRequestType){
                case ONBOR_BP_QUESTION:
                    // reloade list
                    if (mFeedbackMessage != null)
                        mFeedback.setText(mFeedbackMessage);
                    relodlist(response);
                    break;
                case ONBOR_BP_ANSWER:
                    //calling feedback method
                    feedbackofPriviousQuestion(response);
                    break;
                default:
                    break;
            }

        }
    }

    //this method will return selected answer
    public int getAnsId() {
        // If several answers are selected, the last one in list order wins; an empty list or no
        // selection gives 0.
        int ansId = 0;
        for (int i = 0; i < mAnswerList.size(); i++) {
            if (mAnswerList.get(i).isSelected()) {
                ansId = mAnswerList.get(i).getId();
            }
        }
        return ansId;
    }

    //this method will called if any one selected returns true else false
    public boolean isAnyOneAnsSeledted() {
        // Despite the name, true here means at least one answer is selected.
        boolean isAllUnSelected = false;
        for (int i = 0; i < mAnswerList.size(); i++) {
            if (mAnswerList.get(i).isSelected()) {
                isAllUnSelected = true;
                break;
            }
        }
        return isAllUnSelected;
    }

    /**
     * Here we getting feedback message after
     * posting answer for a question, we using
     * feedback function for write message on screen.
     *
     * @param response
     */
    private void feedbackofPriviousQuestion(JSONObject response) {
        try {
            // will check updated step and message with it.
            mStepsValue = response.getInt("step");
            mFeedbackMessage = response.getString("message");

            String bpSession = response.getString("bpSession");
            TimePickerModel timePickerModel = TimePickerModel.getInstance();
            timePickerModel.setBpSession(bpSession);
            timePickerModel.setStep(mStepsValue);

            // This fragment is popped first, so the next screen replaces it rather than stacking
            // above the question.
            getActivity().onBackPressed();
            openNextFragment();

        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    private void openNextFragment() {
        // Only a value of 1 chooses the device-sync screen; any other value chooses manual
        // recording.
        if (mPref.isVitalRecordingDeviceSelected()==1) {
            openBpSyncDeviceFragment();
        }else {
            openBpManullayRecordingFragment();
        }
    }

    private void openBpManullayRecordingFragment(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GraphBPMessureManuallyScreen frag = new GraphBPMessureManuallyScreen();
        // Replaces the container content, is tagged with the class name and is put on the back
        // stack so Back returns to the previous screen.
        ft.replace(R.id.fragment, frag, GraphBPMessureManuallyScreen.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    private void openBpSyncDeviceFragment(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GraphBPRecordDeviceHealthAssessment frag = new GraphBPRecordDeviceHealthAssessment();

        // Same transaction pattern as the manual screen, with only the target fragment and its tag
        // changed.
        ft.replace(R.id.fragment, frag, GraphBPRecordDeviceHealthAssessment.class.getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Here we reload the list with a question and its
     * answers received for the request with mStepValue.
     *
     * @param response
     */
    private void relodlist(JSONObject response) {
        try {
            mAnsList.setVisibility(View.VISIBLE);
            Gson obGson = new Gson();
            HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
            // A question with id "1" is not shown; the first answer's value becomes the bpSession,
            // so setdata is not called and the list keeps any earlier content.
            if (healthAssessmentSymptomsResponseModel.getData().getQuestion().getId().equals("1")) {
                String bpSession = healthAssessmentSymptomsResponseModel.getData().getAnswer().get(0).getValue();
                TimePickerModel timePickerModel = TimePickerModel.getInstance();
                timePickerModel.setBpSession(bpSession);
                timePickerModel.setStep(mStepsValue);

            } else {
                setdata(healthAssessmentSymptomsResponseModel);
            }
        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        // Guarded by isShowing because onFinish may also try to dismiss the same dialog.
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        try {
            // This expects the failure body to carry a "message" field. If the body or the field is
            // absent, the exception is only logged and no toast appears.
            String message = response.getString("message");
            if(message!=null && !message.equals("")){
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException | NullPointerException e) {
            LogQ.logException(e);
        }

    }

    @Override
    public void onFinish(int mRequestCode) {
        // Dismisses the dialog after either outcome; the isShowing check makes a second dismiss
        // harmless.
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

    }

    //set data in question and answer
    public void setdata(HealthAssessmentSymptomsResponseModel data) {
        // Stores the question id that pingAnsServer sends back with the chosen answer.
        mQuestionId = data.getData().getQuestion().getId().toString();
        mQuestion.setText(data.getData().getQuestion().getValue().toString());
        // Starts from an empty list so getAnsId and isAnyOneAnsSeledted return 0 and false when
        // the server sends no answers; in that case the previous adapter stays attached.
        mAnswerList = new ArrayList<ANSWER>();
        if (data.getData().getAnswer() != null) {
            mAnswerList = data.getData().getAnswer();

            // The adapter gets the same answer list that getAnsId and isAnyOneAnsSeledted scan.
            mHealthAssessmentIntakeAnsAdapter = new HealthAssessmentIntakeAnsAdapter(getActivity(), data.getData().getAnswer());
            mAnsList.setAdapter(mHealthAssessmentIntakeAnsAdapter);
        }

        // Recolors the scrollbar each time new data arrives, whether or not answers were present.
        QCUtility.ChangeColorScrollBar(mAnsList,null,getActivity());
    }
}
