/*
 * Records which of the current time slot's medicines the member took in the health assessment,
 * then follows the server's reply to pick the next screen. onCreateView works out the slot and
 * fetches today's medicines. setMedicineData keeps the ones whose slot matches and shows them in a
 * grid, or dismisses at once when none match. Next either posts the taken and missed id lists or,
 * once a reason list is shown, the chosen reason. Both replies go through
 * feedbackofMedicationRecord, which sets mNextScreen before onDismissFragment copies it into
 * Constants.healthAssessmentScreen and notifies the listener. mStepsValue and the two id lists are
 * shared between building requests and handling replies.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.HttpConstants;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HealthAssessmentMiscResponseModel;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.MedicineBean;
import com.fenmevel.regence.model.MiscItem;
import com.fenmevel.regence.model.QuestionReplyData;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.adapter.HealthAssessmentMedicationReportAdapter;
import com.fenmevel.regence.ui.adapter.HealthAssessmentMiscMedicationAnsAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stage 4 of the health assessment: the member marks each medicine of the current slot as taken
 * or not taken, then answers the medication questions the server sends back (reason list), and
 * the flow moves on to the pharmacy details, the medication questions or the done screen.
 */
public class HealthAssessmentRecordMedicationFragment extends Fragment implements
        FragmentDissmissListener, View.OnClickListener, RequestCallback {
    /**
     * Set through setDismissListener. onDismissFragment calls it directly, so it must be set
     * before any reply can lead to a dismissal.
     */
    private FragmentDissmissListener dismissListener;
    private AppPrefs mPrefs;
    private TextView mNextView, mTitle, mMiscQuestion, mFeedback;
    private GridView mMedicineGrid;
    private View mMiscContainer;
    private ListView mMiscAnsList;
    /**
     * Replaced by each new request and closed by the callbacks, so it only ever refers to the
     * latest dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Medicines of today whose slot equals mSlot. It starts empty, so a Next click before the
     * fetch reply arrives is handled as a slot with no medicines.
     */
    private ArrayList<MedicineBean.Medicine> mSlotMedicines = new ArrayList<MedicineBean.Medicine>();
    /**
     * Null until a reply carries a reason list. Once it is set, onClick sends the chosen reason
     * instead of recording medicines.
     */
    private ArrayList<MiscItem> mMiscItems;
    private HealthAssessmentMiscMedicationAnsAdapter mMiscAdapter;
    /**
     * Medication ids rebuilt by fillTakenMissedLists. getRequestModel attaches them to every
     * request, including the reason request that follows a record.
     */
    private ArrayList<Integer> mTakenList = new ArrayList<Integer>();
    private ArrayList<Integer> mMissedList = new ArrayList<Integer>();
    /**
     * The slot is fixed when the view is created. It filters the fetched medicines and is sent
     * with each request.
     */
    private int mSlot;
    /**
     * Step sent with the next request. It starts at 1 and is replaced by the step of every reply
     * that parses.
     */
    private int mStepsValue = 1;
    /**
     * Next screen chosen from the last server reply, set before the listener is told to move on.
     */
    private Constants.HealthAssessmentScreen mNextScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_MEDICATION_RESPONSE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPrefs = AppPrefs.getAppPrefs(getActivity());
        // Marks this screen as current. Replies later overwrite it with mNextScreen only through
        // screenType.
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD;
        View mView = inflater.inflate(R.layout.f_health_assessment_record_medication, null);
        // Taken once, so a session that runs past a slot boundary keeps recording the slot it
        // started in.
        mSlot = Utils.getSlot(Calendar.getInstance());
        init(mView);
        // The fetch starts as soon as the views exist, because setMedicineData fills the grid
        // bound in init.
        pingMedicineServer();
        return mView;
    }

    private void init(View mView) {
        mTitle = (TextView) mView.findViewById(R.id.h_ass_record_med_title);
        mMedicineGrid = (GridView) mView.findViewById(R.id.h_ass_record_medicine_grid);
        mMiscContainer = mView.findViewById(R.id.h_ass_misc_container);
        mMiscQuestion = (TextView) mView.findViewById(R.id.h_ass_medication_question_tv);
        mFeedback = (TextView) mView.findViewById(R.id.h_ass_medication_response_feedback);
        mMiscAnsList = (ListView) mView.findViewById(R.id.h_ass_misc_ans_list);
        mNextView = (TextView) mView.findViewById(R.id.h_ass_next_tv);
        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mNextView);
        mNextView.setOnClickListener(this);
        mMiscAnsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedMiscType later reads isSelected on mMiscItems, the same list this
                // adapter was built with.
                mMiscAdapter.setItemCheckedValue(position);
            }
        });
        QCUtility.ChangeColorScrollBar(mMiscAnsList, mPrefs.getWLButtonColor(), getActivity());
        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(mView);
        }
    }

    /*
    * Fetches today's medicines with their status; only the current slot is recorded here
    * */
    private void pingMedicineServer() {
        // Without a network only a toast is shown and the grid stays empty. A later Next then
        // dismisses, because mSlotMedicines is still empty.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            // QCUtility.medicineDate gives the date here and is also used for added_date in
            // getRequestModel, so the fetch and the record concern the same day.
            QuantifiedAPI.requestForMedicineTrackingStatus(QCStore.getStore().getAccessToken(),
                    QCStore.getStore().getUserId(), QCUtility.medicineDate(), this);
        } else {
            Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
        }
    }

    /**
     * Wraps a reply into the stage-4 request: the token and user id from QCStore, the current
     * mStepsValue, and in its data the slot, the date and the current taken and missed lists.
     */
    private HealthAssessmentRequestModel getRequestModel(QuestionReplyData questionReplyData) {
        HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
        hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
        hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
        hAssSymptomsRequestModel.setStage(4L);
        hAssSymptomsRequestModel.setStep(mStepsValue);
        questionReplyData.setSlot(mSlot);
        questionReplyData.setAdded_date(QCUtility.medicineDate());
        questionReplyData.setMedicine_taken_list(mTakenList);
        questionReplyData.setMedicine_missed_list(mMissedList);
        hAssSymptomsRequestModel.setData(questionReplyData);
        return hAssSymptomsRequestModel;
    }

    /*
    * Sends the taken / missed medicines of the slot
    * */
    private void pingRecordServer() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            // A fresh QuestionReplyData with no type set, so the request carries only the slot,
            // the date and the two lists.
            QuantifiedAPI.requestForMedicationFirstTimeSymptom(getRequestModel(new QuestionReplyData()), this);
        } else {
            Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
        }
    }

    /*
    * Sends the chosen reason; type is its 1-based position in the list the server sent
    * */
    private void pingMiscAnsServer(int type) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            QuestionReplyData questionReplyData = new QuestionReplyData();
            questionReplyData.setType(type);
            QuantifiedAPI.requestForMedicationTrailSymptom(getRequestModel(questionReplyData), null, this);
        } else {
            Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h_ass_next_tv) {
            // Once setMiscData has run, this branch always wins, so the medicines are not recorded
            // again.
            if (mMiscItems != null) {
                // Returns 0 when nothing is selected, which leads to the alert below.
                int type = getSelectedMiscType();
                if (type > 0) {
                    pingMiscAnsServer(type);
                } else {
                    QCUtility.alertDialog(getActivity(), "Please select one option");
                }
            } else if (mSlotMedicines.size() == 0) {
                // Nothing scheduled for this slot: straight on to the medication questions.
                onDismissFragment();
            } else if (fillTakenMissedLists()) {
                // The lists were filled just above, so getRequestModel sends this click's
                // statuses.
                pingRecordServer();
            } else {
                QCUtility.alertDialog(getActivity(), "Please record all medicines.");
            }
        }
    }

    /**
     * Splits the slot's medicines into taken and missed medication ids; false while any medicine
     * is not logged yet.
     */
    private boolean fillTakenMissedLists() {
        // New lists on each call, so a repeated Next does not append the same ids twice.
        mTakenList = new ArrayList<Integer>();
        mMissedList = new ArrayList<Integer>();
        for (int i = 0; i < mSlotMedicines.size(); i++) {
            MedicineBean.Medicine medicine = mSlotMedicines.get(i);
            // Example: three medicines marked TAKEN, MISSED and TAKEN with ids 5, 6 and 7 give
            // taken [5, 7] and missed [6]. Any other status stops the loop with false.
            if (medicine.getNewTakenStatus() == MedicineBean.STATUS.TAKEN) {
                mTakenList.add(medicine.getMedication_id());
            } else if (medicine.getNewTakenStatus() == MedicineBean.STATUS.MISSED) {
                mMissedList.add(medicine.getMedication_id());
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the 1-based position of the first selected answer, or 0 when none is selected. With
     * answers A, B and C and B selected, it returns 2.
     */
    private int getSelectedMiscType() {
        for (int i = 0; i < mMiscItems.size(); i++) {
            if (mMiscItems.get(i).isSelected()) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A status of -1 returns before the dialog is dismissed and before the reply is read.
        if (statusCode == -1) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Only the medicine fetch is matched by request code. Any other code is handled as the
        // reply to a record or reason request.
        if (mRequestCode == HttpConstants.KEY_REQUEST_UPDATE_MEDICATION_MESSAGE) {
            setMedicineData(response);
        } else {
            feedbackofMedicationRecord(response);
        }
    }

    private void setMedicineData(JSONObject response) {
        try {
            // If parsing fails, the exception is logged and mSlotMedicines keeps its previous
            // contents, because it is only replaced after a successful parse.
            MedicineBean medicineBean = new Gson().fromJson(response.toString(), MedicineBean.class);
            mSlotMedicines = new ArrayList<MedicineBean.Medicine>();
            if (medicineBean.getData() != null) {
                for (int i = 0; i < medicineBean.getData().size(); i++) {
                    // Example: with mSlot 2, only entries whose slot is 2 are kept, whatever their
                    // taken status.
                    if (medicineBean.getData().get(i).getSlot() == mSlot) {
                        mSlotMedicines.add(medicineBean.getData().get(i));
                    }
                }
            }
            if (mSlotMedicines.size() == 0) {
                // With mNextScreen still at its initial medication-response value, an empty slot
                // goes straight on to the medication questions.
                onDismissFragment();
            } else {
                mMedicineGrid.setAdapter(new HealthAssessmentMedicationReportAdapter(getActivity(), mSlotMedicines));
            }
        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Reply to a recorded slot or a chosen reason: a stage other than 4 ends the check-in, the
     * pharmacy flag opens the pharmacy details, a reason question with its list is shown here,
     * and anything else goes on to the medication questions.
     */
    private void feedbackofMedicationRecord(JSONObject response) {
        try {
            HealthAssessmentMiscResponseModel miscResponseModel = new Gson().fromJson(response.toString(),
                    HealthAssessmentMiscResponseModel.class);
            // Stored before branching, so a reason sent later carries the step from this reply.
            mStepsValue = miscResponseModel.getStep();
            // The checks run in order. The stage ends the flow first, and the pharmacy flag comes
            // before any reason list.
            if (miscResponseModel.getStage() != 4) {
                mNextScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_ONBOR_DONE;
                onDismissFragment();
            } else if (miscResponseModel.getShow_pharmacy_list() == 1) {
                mNextScreen = Constants.HealthAssessmentScreen.SCREEN_PHARMACY_DETAILS;
                onDismissFragment();
            } else if (getMiscQuestion(miscResponseModel) != null && miscResponseModel.getMisc() != null
                    && miscResponseModel.getMisc().getAnswer() != null
                    && miscResponseModel.getMisc().getAnswer().size() > 0) {
                setMiscData(miscResponseModel);
            } else {
                mNextScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_ASS_MEDICATION_RESPONSE;
                onDismissFragment();
            }
        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }

    /**
     * The reason question when the server sends one, else its general question; null when
     * neither is there.
     */
    private String getMiscQuestion(HealthAssessmentMiscResponseModel miscResponseModel) {
        // Example: a reason question of "" with a general question "Why?" returns "Why?". If both
        // are null or empty, the result is null.
        if (miscResponseModel.getData() == null) {
            return null;
        }
        String question = miscResponseModel.getData().getMedication_reason_question();
        if (question == null || question.isEmpty()) {
            question = miscResponseModel.getData().getQuestion();
        }
        if (question == null || question.isEmpty()) {
            return null;
        }
        return question;
    }

    private void setMiscData(HealthAssessmentMiscResponseModel miscResponseModel) {
        // The title and grid are hidden for good. From here on, Next sends reasons only.
        mTitle.setVisibility(View.GONE);
        mMedicineGrid.setVisibility(View.GONE);
        mMiscContainer.setVisibility(View.VISIBLE);
        // When there is no message, the feedback view keeps whatever text it had.
        if (miscResponseModel.getMessage() != null) {
            mFeedback.setText(miscResponseModel.getMessage());
        }
        mMiscQuestion.setText(getMiscQuestion(miscResponseModel));
        // Replaced on each reason reply, so a follow-up reason question starts with no answer
        // selected.
        mMiscItems = miscResponseModel.getMisc().getAnswer();
        mMiscAdapter = new HealthAssessmentMiscMedicationAnsAdapter(getActivity(), mMiscItems);
        mMiscAnsList.setAdapter(mMiscAdapter);
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        // A failure only closes the dialog. The screen stays as it was, and Next can be pressed
        // again.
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

    @Override
    public void onDismissFragment() {
        // screenType runs first so that Constants.healthAssessmentScreen already holds the next
        // screen when the listener reacts.
        screenType();
        dismissListener.onDismissFragment();
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }

    private void screenType() {
        QCUtility.hideKeyboard(getActivity());
        Constants.healthAssessmentScreen = mNextScreen;
    }
}
