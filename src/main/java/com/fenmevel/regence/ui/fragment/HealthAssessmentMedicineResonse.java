/*
 * Shows one medication question of the health assessment, stage 4, with a single-choice answer
 * list placed between a header and a footer. On view creation it requests the question for the
 * current step. The answer list from the reply is shared with the adapter, so selections made in
 * the list are read back here. Next sends the selected answer id. The reply's step, stage and
 * message decide what follows: stage 4 fetches the next question and shows the message as
 * feedback, and any other stage sets the onboarding-done screen marker and dismisses. mRequestType
 * records which request is outstanding so onSuccess can route the reply.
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
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthAssessmentMedicineResonse extends Fragment implements
        FragmentDissmissListener, View.OnClickListener, RequestCallback {
    /**
     * onDismissFragment calls this without a null check, so it must be set through
     * setDismissListener before a dismiss happens.
     */
    private FragmentDissmissListener dismissListener;
    private TextView mNextView, mQuestion, mFeedback;
    private ListView mAnsList;
    private ArrayList<ANSWER> mAnswerList;
    private HealthAssessmentMedicationAnsAdapter mHealthAssessmentMedicationAnsAdapter;
    private AppPrefs mPrefs;
    private String mQuestionId = null;
    /**
     * mStepsValue starts at 1 and is replaced by the server's step after each answer. mAnsId holds
     * the chosen answer id, or 0 when nothing is selected.
     */
    private int mStepsValue = 1, mAnsId = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the message from the last answer reply. It stays null until the first answer and is
     * shown in the header once the next question arrives.
     */
    private String mFeedbackMessage;
    private int mStageValue = 0;
    /**
     * Set just before each request is sent and read in onSuccess, so only one request's routing is
     * tracked at a time.
     */
    private RequestType mRequestType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mPrefs = new AppPrefs(getActivity());
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_MEDICATION_RESPONSE;
        View mView = inflater.inflate(R.layout.f_health_assessment_medicine_response, null);
        View mHeader = inflater.inflate(R.layout.e_h_ass_medication_question_header, null);
        View mFooter = inflater.inflate(R.layout.e_h_ass_question_footer, null);
        initHeader(mHeader);
        initFooter(mFooter);
        init(mView, mHeader, mFooter);
        mNextView.setOnClickListener(this);
        mAnsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                LogQ.d("ItemClick", "itemclick");
                // ListView positions count the header as position 0, so position - 1 is the answer
                // index. For example, the first answer row is position 1, which maps to index 0.
                // The header and footer were added as not selectable.
                if (position >= 0) {
                    // A tap toggles the row. An unselected row becomes the only selected one, and
                    // a selected row is cleared, which leaves nothing selected.
                    if (!mAnswerList.get(position - 1).isSelected()) {

                        mHealthAssessmentMedicationAnsAdapter.setItemCheckedValue(position - 1);

                    } else {

                        mHealthAssessmentMedicationAnsAdapter.setItemUnCheckedValue(position - 1);
                    }

                    mHealthAssessmentMedicationAnsAdapter.notifyDataSetChanged();
                }


            }
        });

        // The current step's question is requested each time the view is created.
        pingServer();
        return mView;
    }

    private void initHeader(View mHeader) {
        mQuestion = (TextView) mHeader.findViewById(R.id.h_ass_medication_question_tv);
        mFeedback = (TextView) mHeader.findViewById(R.id.h_ass_medication_response_feedback);
    }

    private void initFooter(View mFooter) {
        mNextView = (TextView) mFooter.findViewById(R.id.h_ass_next_tv);
        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mNextView);
    }

    private void init(View mView, View mHeader, View mFooter) {
        mAnsList = (ListView) mView.findViewById(R.id.h_ass_intake_ans_list);
        mAnsList.addHeaderView(mHeader, null, false);
        mAnsList.addFooterView(mFooter, null, false);

        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(mView);

        }
        QCUtility.ChangeColorScrollBar(mAnsList, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
    }

    /**
     * Without a network connection nothing is sent and no progress dialog is shown. The request
     * always asks for stage 4 at the current mStepsValue.
     */
    private void pingServer() {
        LogQ.e("", "");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(4L);
            hAssSymptomsRequestModel.setStep(mStepsValue);
            // Set before sending so onSuccess treats the reply as a new question.
            mRequestType = RequestType.MEDICATIONQUESTION;
            QuantifiedAPI.requestForSymptom(hAssSymptomsRequestModel, this);
        }
    }

    /**
     * Sends the same request as pingServer plus reply data. The reply carries the question id
     * saved by the last setdata and the answer id computed in onClick, with an empty reminder
     * time.
     */
    private void pingAnsServer() {
        LogQ.e("", "");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(4L);
            hAssSymptomsRequestModel.setStep(mStepsValue);
            QuestionReplyData questionReplyData = new QuestionReplyData();
            questionReplyData.setQuestionid(mQuestionId);
            questionReplyData.setAnswerid(mAnsId);
            questionReplyData.setReminder_time("");
            hAssSymptomsRequestModel.setData(questionReplyData);
            mRequestType = RequestType.MEDICATIONANSWER;
            QuantifiedAPI.requestForSymptom(hAssSymptomsRequestModel, this);
        }
    }

    /**
     * Invoked when the Activity's configuration changes.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Rebuilds the layout for the new orientation and rebinds the header, footer, list
        // listener and adapter to the new views.
        populateViewForOrientation(inflater, (ViewGroup) getView());

    }

    /**
     * The listener and header texts are read before the views are cleared, because init reassigns
     * mAnsList, mQuestion and mFeedback to freshly inflated views. The existing adapter is
     * reattached, so the shared list keeps its selection.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        AdapterView.OnItemClickListener itemClickListener = mAnsList.getOnItemClickListener();
        CharSequence question = mQuestion.getText(), feedback = mFeedback.getText();
        viewGroup.removeAllViewsInLayout();
        View mView = inflater.inflate(R.layout.f_health_assessment_medicine_response, viewGroup, true);
        View mHeader = inflater.inflate(R.layout.e_h_ass_medication_question_header, null);
        View mFooter = inflater.inflate(R.layout.e_h_ass_question_footer, null);
        initHeader(mHeader);
        initFooter(mFooter);
        init(mView, mHeader, mFooter);
        mQuestion.setText(question);
        mFeedback.setText(feedback);
        mNextView.setOnClickListener(this);
        mAnsList.setOnItemClickListener(itemClickListener);
        if (mHealthAssessmentMedicationAnsAdapter != null) {
            mAnsList.setAdapter(mHealthAssessmentMedicationAnsAdapter);
        }


    }

    /**
     * The screen marker is updated before the listener is notified.
     */
    @Override
    public void onDismissFragment() {
        screenType();
        dismissListener.onDismissFragment();
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }

    private void screenType() {
        QCUtility.hideKeyboard(getActivity());
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_DONE;
    }

    @Override
    public void onClick(View v) {
        // The answer id is computed first. When no entry is selected, an alert is shown and
        // nothing is sent.
        if (v.getId() == R.id.h_ass_next_tv) {
            mAnsId = getAnsId();
            if (isAnyOneAnsSeledted()) {
                pingAnsServer();
            } else {
                QCUtility.alertDialog(getActivity(), "Please select one option");
            }
        }


    }

    /**
     * Returns the id of the last selected entry, or 0 if none is selected. The adapter allows at
     * most one selected entry.
     */
    public int getAnsId() {
        int ansId = 0;
        for (int i = 0; i < mAnswerList.size(); i++) {
            if (mAnswerList.get(i).isSelected())
                ansId = mAnswerList.get(i).getId();
        }

        return ansId;
    }

    /**
     * Returns true as soon as one selected entry is found, and false for an empty list or when
     * nothing is selected.
     */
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

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A status of -1 is ignored here, and the progress dialog is left for onFinish or
        // onFailure to dismiss.
        if (statusCode != -1) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            switch (mRequestType) {
                case MEDICATIONANSWER:
                    feedbackofPriviousQuestion(response);
                    break;
                case MEDICATIONQUESTION:
                    // The previous answer's feedback is shown above the new question. On the first
                    // load this field is null, so the header keeps its current text.
                    if (mFeedbackMessage != null) {
                        mFeedback.setText(mFeedbackMessage);
                    }
                    relodlist(response.toString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For example, a reply with step 2 and stage 4 sets mStepsValue to 2 and fetches the step-2
     * question. A reply with stage 5 dismisses the fragment instead. A missing field is logged and
     * nothing else happens, so the current question stays on screen.
     */
    private void feedbackofPriviousQuestion(JSONObject response) {
        try {
            mStepsValue = response.getInt("step");
            mStageValue = response.getInt("stage");
            mFeedbackMessage = response.getString("message");
            if (mStageValue != 4) {
                onDismissFragment();
            } else {
                pingServer();
            }
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Parses the reply with Gson into the response model. A parse failure is logged and leaves the
     * current question and list unchanged.
     */
    private void relodlist(String response) {
        try {
            Gson obGson = new Gson();
            HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
            setdata(healthAssessmentSymptomsResponseModel);
        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }

    /**
     * The dialog is dismissed only while it is showing, since onFinish may also dismiss it.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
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
     * Replaces mAnswerList with the response's list, so the adapter and this fragment share one
     * list. With no answers, mAnswerList is empty and the previous adapter is detached.
     */
    public void setdata(HealthAssessmentSymptomsResponseModel data) {
        // The question object and its id and value are dereferenced without null checks, so the
        // reply must contain them.
        mQuestionId = data.getData().getQuestion().getId().toString();
        mQuestion.setText(data.getData().getQuestion().getValue().toString());
        mAnswerList = new ArrayList<ANSWER>();

        if (data.getData().getAnswer() != null) {
            mAnswerList = data.getData().getAnswer();
            mHealthAssessmentMedicationAnsAdapter = new HealthAssessmentMedicationAnsAdapter(getActivity(), data.getData().getAnswer());
            mAnsList.setAdapter(mHealthAssessmentMedicationAnsAdapter);

        } else {
            mHealthAssessmentMedicationAnsAdapter = null;
            mAnsList.setAdapter(null);
        }
    }

    /**
     * Tells onSuccess whether the reply belongs to a question fetch or to an answer submission.
     */
    private enum RequestType {
        MEDICATIONQUESTION, MEDICATIONANSWER
    }
}
