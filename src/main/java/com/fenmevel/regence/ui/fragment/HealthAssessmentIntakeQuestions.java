/*
 * Runs a server-driven intake questionnaire inside a fragment. It asks the server for the current
 * stage-2 question and shows it either as a selectable answer list or, for the ids Q0067, Q0110
 * and Q0127, as a date/time picker form, then posts the chosen answer back. Each answer reply
 * carries the next step and stage. While the stage stays 2, the fragment queues any tip, OK or
 * helpful-feedback dialog and requests the next question; once the stage changes, it stores the
 * final message and notifies its dismiss listener. A single mRequestType field tells the shared
 * onSuccess callback which request just finished, so requests are issued one at a time. Some
 * replies open a full-screen care-team dialog that loads the first doctor's contact details and
 * can place a phone call.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.ANSWER;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.HealthAssessmentSymptomsResponseModel;
import com.fenmevel.regence.model.QuestionReplyData;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.ui.adapter.HealthAssessmentIntakeAnsAdapter;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, request callback and dismiss relay; onDismissFragment forwards
 * to the listener given through setDismissListener, so that listener must be set before the flow
 * can end.
 */
public class HealthAssessmentIntakeQuestions extends Fragment implements FragmentDissmissListener, OnClickListener, RequestCallback{
	private TextView mQuestion;
	private ListView mAnsList;
	private ArrayList<ANSWER> mAnswerList;
	private TextView mNextTv;
	private ScrollView scrollView;
	private ScrollView tipDialogScrollView;
	private ScrollView riskFactorDialogScrollView;
	/**
	 * Target pattern for reminder times sent to the server: 24-hour clock with seconds.
	 */
	private SimpleDateFormat timerPickerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Reads picker text made of a yyyy-MM-dd date followed by the "hh:mm AM" string built by
	 * updateHourTitleValue.
	 */
	private SimpleDateFormat LocalFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
	/**
	 * Step number sent with every question and answer request; it starts at 1 and is replaced by
	 * the "step" value of each answer reply.
	 */
	private int mStepsValue = 1;
	/**
	 * Set by displayIntrectionMessage for interaction ids N0019 and N0030; DisplayData or
	 * feedBackDisplay shows the tip dialog and then clears the flag.
	 */
	private boolean isTipDIsplay;
	/**
	 * Answer id posted with the next answer. It comes from the selected list row, or from the
	 * first or second answer of a picker question.
	 */
	private int mAnsId = 0;
	private enum RequestType{
		SYMPTOMQUESTION,SYMPTOMANSWER,RISKFACTOR,TIPRECORD
	};
	/**
	 * Kind of the request in flight. onSuccess switches on this value rather than on the request
	 * code, so it must be assigned before each QuantifiedAPI call that reports back to this
	 * fragment.
	 */
	private RequestType mRequestType;
	private FragmentDissmissListener dismissListener;
	/**
	 * Shared by every request that shows a progress dialog; removeProgressBar closes whichever
	 * dialog was created last.
	 */
	private ProgressDialog mProgressDialog;
	private TextView mFeedbackTextView;
	/**
	 * Feedback text from the last answer reply, rendered as HTML above the next question. It is
	 * set to "" whenever a dialog carries the message instead.
	 */
	private String mFeedbackMessage;
	private TextView mIntakeCheckTv;
	private TextView mPickermQuestion;
	private TextView mDate;
	private TextView mTime;
	private TextView mPickerNextTv;
	private View mTittleBlankView;
	private RelativeLayout mInternetConnectionLayout;
	private ImageView mInternerConnectionErrorImg;
	private Dialog mDriskFactorDialog;
	private TextView mRiskFactorNameTv;
	private TextView mRiskFactorAddressTv;
	private TextView mRiskFactorPhTv;
	private View dialogProgressBar;
	private RelativeLayout mDataArrivalContainer;
	private TextView mDateArrival;
	private TextView mDateLeft;
	private LinearLayout mDateTimeContainer;
	private LinearLayout mInatakeContainer;
	/**
	 * Stage reported by the last answer reply; DisplayData keeps requesting questions only while
	 * it equals 2.
	 */
	private int mStageValue=0;
	/**
	 * Id of the question on screen, compared case-insensitively with Q0067, Q0110 and Q0127 to
	 * choose the picker layout and the shape of the answer payload.
	 */
	private String mQuestionId=null;
	/**
	 * Condition string from the server. A value of CHF or HTN sets the matching patient-type flag
	 * in AppPrefs.
	 */
	private String mCondition=null;
	private RelativeLayout mPickerContainer;
	private boolean isDateQuestionVisible = false;
	/**
	 * When true, the next time picker lists 12 hour entries instead of 24; showTimePickerDialog
	 * clears the flag after reading it.
	 */
	private boolean isTwentyFourOurTime = false;
	private LinearLayout mNoUpCommingApp;  
	private Dialog dialog;
	private Dialog mTipDialog;
	private AppPrefs mAppPrefs;
	private TextView mDrDummy;
	private LinearLayout mCallLaterConatiner;
	/**
	 * Model from the last stage-2 answer reply, kept so that feedBackDisplay can show its dialog
	 * once the following question has loaded.
	 */
	private HealthAssessmentSymptomsResponseModel mFeedBackMessageHealthAssessmentModel;
	private boolean isEmergencyFeedbackDisplay=false;
	private TextView mDateArrivalTV;
	private TextView mDateLeftTV;
	private boolean isOptionQuestionDisplay = false;
	private boolean isNormalMessageDisplay = false;
	/**
	 * Set when the flow reaches a stage other than 2, so that a later tip-vote reply also
	 * dismisses the fragment.
	 */
	private boolean isLastMessage = false;
	private boolean isOkmessageDisplay=false;
	private boolean isHelpFulMessageDisplay=false;
	private TextView mPickerFeed;
	private TextView mRiskFactorFeed;
	private String mInteractionId;
	/**
	 * Checkbox that, when checked, skips the date/time entry and makes the picker Next send the
	 * second answer instead of the first.
	 */
	private CheckBox mUpcomingAppointments;
	private HealthAssessmentIntakeAnsAdapter mHealthAssessmentIntakeAnsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// The header and footer are inflated separately because init adds them to the answer list.
    	View mView = inflater.inflate(R.layout.f_health_assessment_intake_question, null);
    	setScreenTypeInit();
    	// mAppPrefs must be assigned before init, which reads the first-assessment flag from it.
    	mAppPrefs = AppPrefs.getAppPrefs(getActivity());
    	View mHeader = inflater.inflate(R.layout.e_h_ass_question_header, null);
    	View mFooter = inflater.inflate(R.layout.e_h_ass_question_footer, null);
    	initHeader(mHeader);
    	initFooter(mFooter);
    	init(mView,mHeader,mFooter);
    	mNextTv.setOnClickListener(this);
    	WhiteLabelUtility.changeButtonTheame(HealthAssessmentIntakeQuestions.this.getActivity(), AppPrefs.getAppPrefs(getActivity()), mNextTv);
    	// Row taps change selection through the adapter only when the first health assessment is
    	// already complete; otherwise no item listener is attached here.
    	if(mAppPrefs.isFirstHealthAssessmentComplete()){
    		mAnsList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogQ.d("ItemClick", "itemclick");
                    if(position>=0){
                        mHealthAssessmentIntakeAnsAdapter.setItemCheckedValue(position);
                        mHealthAssessmentIntakeAnsAdapter.notifyDataSetChanged();
                    }
                }
            });
    	}
    	
    	// Checking the box greys out all date and time fields and resets their text to the
    	// placeholders that isValid and isDateValid compare against. Unchecking restores the
    	// normal color but keeps the current text. While the box is checked, the field tap
    	// handlers ignore taps.
    	mUpcomingAppointments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUpcomingAppointments.isChecked()){
					mDateArrivalTV.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.login_edittext_color));
					mDateLeftTV.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.login_edittext_color));
					mDateArrival.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.login_edittext_color));
					mDateArrival.setText("Date you arrived");
					mDateLeft.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.login_edittext_color));
					mDateLeft.setText("Date you left");
					
					mDateArrivalTV.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.login_edittext_color));
					mDateLeftTV.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.login_edittext_color));
					
					mDate.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.login_edittext_color));
					mDate.setText("Date");
					mTime.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.login_edittext_color));
					mTime.setText("Time");
						
				}else{
					mDateArrivalTV.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.app_text_color));
					mDateLeftTV.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.app_text_color));
					mDateArrival.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.app_text_color));
					mDateLeft.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.app_text_color));
					
					mDate.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.app_text_color));
					mTime.setTextColor(HealthAssessmentIntakeQuestions.this.getResources().getColor(R.color.app_text_color));
				}
			}
		});
    	
    	// The first question is requested only after every view is bound, because the reply
    	// handlers write straight into those views.
    	pingServer();
    	return mView;
    }
    
   

	/**
	 * Marks the shared screen state as the intake-question screen; screenType later moves it to
	 * the congrats screen.
	 */
	private void setScreenTypeInit() {
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_INTAKE_QUESTION;
    }

    private void initFooter(View mFooter) {
        mNextTv = (TextView) mFooter.findViewById(R.id.h_ass_next_tv);
    }

    private void initHeader(View mHeader) {
        mFeedbackTextView = (TextView) mHeader.findViewById(R.id.h_ass_question_tittle);
        mTittleBlankView = mHeader.findViewById(R.id.h_ass_question_blank_line_tittle);
        // On first creation mFeedbackMessage is still null, so nothing is shown until a reply
        // supplies a message.
        if(mFeedbackMessage!=null){
            mFeedbackTextView.setText(Html.fromHtml(mFeedbackMessage));
        }
        mQuestion = (TextView) mHeader.findViewById(R.id.h_ass_intake_question);
    }

    private void init(View mView,View mHeader,View mFooter) {
    	mInternetConnectionLayout = (RelativeLayout)mView.findViewById(R.id.internet_connection_error);
    	mInternerConnectionErrorImg = (ImageView)mView.findViewById(R.id.internetloader_error);
    	mInternerConnectionErrorImg.setOnClickListener(this);
    	mAnsList = (ListView) mView.findViewById(R.id.h_ass_intake_ans_list);
    	// The header and footer are added as non-selectable rows, so the question text and the
    	// Next button scroll together with the answers.
    	mAnsList.addHeaderView(mHeader,null,false);
    	mAnsList.addFooterView(mFooter,null,false);
    	
    	mInatakeContainer = (LinearLayout)mView.findViewById(R.id.intake_container);
    	if(mAppPrefs.isFirstHealthAssessmentComplete()){
    		mInatakeContainer.setVisibility(View.VISIBLE);
	    	mInatakeContainer.setVisibility(View.GONE);
    	}
    	mPickerContainer = (RelativeLayout)mView.findViewById(R.id.picker_container);
    	scrollView = (ScrollView) mView.findViewById(R.id.sl_root_view);
    	QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
    	mPickermQuestion = (TextView) mView.findViewById(R.id.picker_questionid);
    	mDate = (TextView) mView.findViewById(R.id.h_ass_picker_ed_dob);
    	mTime = (TextView) mView.findViewById(R.id.h_ass_picker_ed_time);
    	mPickerNextTv = (TextView) mView.findViewById(R.id.h_ass_picker_next_tv);
    	mIntakeCheckTv = (TextView) mView.findViewById(R.id.h_ass_picker_chk_tv);
    	mPickerFeed = (TextView) mView.findViewById(R.id.picker_tittle);
    	mPickerFeed.setVisibility(View.GONE);
    	mNoUpCommingApp = (LinearLayout)mView.findViewById(R.id.no_upcomming_appointment_container);
    	mUpcomingAppointments = (CheckBox) mView.findViewById(R.id.h_ass_intake_picker_chk_upcoming_appointments);
    	mDataArrivalContainer = (RelativeLayout)mView.findViewById(R.id.date_arrival_container);
    	mDateTimeContainer = (LinearLayout)mView.findViewById(R.id.time_date_picker_container);
    	mDateArrivalTV = (TextView)mView.findViewById(R.id.h_ass_datearrived);
    	mDateLeftTV = (TextView)mView.findViewById(R.id.h_ass_dateleft);
    	mDateArrival= (TextView)mView.findViewById(R.id.h_ass_last_appointment_date_arrived);
    	mDateLeft = (TextView)mView.findViewById(R.id.h_ass_last_appointment_date_left);
    	
    	mDateArrival.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mUpcomingAppointments.isChecked()){
					launchDateArrivalSplQuestionPickerDialog();
				}
			}
		});
    	
    	mDateLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mUpcomingAppointments.isChecked()){
					launchDateLeftSplQuestionPickerDialog();
				}
			}
		});
    	
    	WhiteLabelUtility.changeCheckboxButtonTheame(getActivity(), mAppPrefs, mUpcomingAppointments);
    	WhiteLabelUtility.changeButtonTheame(getActivity(), mAppPrefs, mPickerNextTv);
    	mDate.setOnClickListener(this);
    	// The date, time and picker Next views share the fragment's onClick, which routes taps by
    	// view id.
    	mTime.setOnClickListener(this);
    	mPickerNextTv.setOnClickListener(this);
        // Lets the hosting activity apply its own UI setup to this view tree when it is a
        // QCActivity.
        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(mView);
        }
        
        QCUtility.ChangeColorScrollBar(mAnsList, null, getActivity());
        // The intake title alert appears only while the first health assessment is not yet
        // complete.
        if(!mAppPrefs.isFirstHealthAssessmentComplete()){
        	QCUtility.alertDialogWithoutTittle(getActivity(), getString(R.string.health_ass_intake_tittle));
        }
    }

    /**
     * Requests the current question for stage 2 at mStepsValue. The SYMPTOMQUESTION reply reaches
     * onSuccess, which first shows any pending feedback dialog and then loads the question.
     * Without a connection, only a toast is shown and no request is made.
     */
    private void pingServer() {
    	LogQ.e("","");
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mInternetConnectionLayout.setVisibility(View.GONE);
        	displayProgress();
        	HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
        	hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
        	hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
        	hAssSymptomsRequestModel.setStage(2L);
        	hAssSymptomsRequestModel.setStep(mStepsValue);
        	mRequestType = RequestType.SYMPTOMQUESTION;
        	QuantifiedAPI.requestForSymptom(hAssSymptomsRequestModel,this);
        }else {
            Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
        }
    }

    /**
     * Creates a progress dialog only when none is showing, so repeated calls do not stack dialogs.
     */
    private void displayProgress() {
    	if(mProgressDialog==null || !mProgressDialog.isShowing()){
    		removeProgressBar();
    		mProgressDialog = QCUtility.customDialog(getActivity());
    	}
    }

    /**
     * Posts the answer to the current question. The payload depends on three things: whether the
     * picker form is visible, whether the no-appointment box is checked, and which picker question
     * is shown. The SYMPTOMANSWER reply carries the next step and stage.
     */
    private void pingAnsServer() {
    	LogQ.e("","");
    	if (QCUtility.haveNetworkConnection(getActivity())) {
    		mInternetConnectionLayout.setVisibility(View.GONE);
    		removeProgressBar();
    		mProgressDialog = QCUtility.customDialog(getActivity());
    		HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
    		hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
    		hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
    		hAssSymptomsRequestModel.setStage(2L);
    		hAssSymptomsRequestModel.setStep(mStepsValue);
    		
    		QuestionReplyData questionReplyData = new QuestionReplyData();
    		questionReplyData.setQuestionid(mQuestionId);
    		questionReplyData.setAnswerid(mAnsId);
    		String medicineDate ;
    		// List questions and a checked box both send an empty reminder time, with only the
    		// question and answer ids set.
    		if(mPickerContainer.getVisibility()==View.VISIBLE){
    			if(!mUpcomingAppointments.isChecked()){
    				// For Q0127 only a time is picked. The date comes from QCUtility.medicineDate,
    				// and the combined text is passed to Utils.getReminderTime along with
    				// LocalFormat and the timerPickerTime pattern.
    				if(mQuestionId.equalsIgnoreCase("Q0127")){
    					// CHF patients must choose a morning time. For example, "07:30 AM" passes,
    					// while "03:00 AM" and "07:30 PM" fail; on failure the progress dialog is
    					// closed, an alert is shown and nothing is sent.
    					if(mAppPrefs.isCHFPatient() && !checkValidation(mTime.getText().toString())){
    						removeProgressBar();
    						QCUtility.alertDialog(getActivity(), getResources().getString(R.string.mor_ha_msg), getResources().getString(R.string.alert_tag));
    						return;
    					}
    					medicineDate = QCUtility.medicineDate();
    					String result = medicineDate  + " " +mTime.getText().toString();
    					String formatedTime  = Utils.getReminderTime(LocalFormat,result,timerPickerTime);
        				questionReplyData.setReminder_time(formatedTime);
    				}else if(mQuestionId.equalsIgnoreCase("Q0110")){
    					String formatedTime  = Utils.getChangeFormater(mDate.getText().toString().trim()  + " " +mTime.getText().toString());
    					String result = mDate.getText().toString().trim()  + " " +mTime.getText().toString();
    					String reminderTime  = Utils.getHealthAssessmentDrReminder(Constants.LocalDisplayTime,result,timerPickerTime);
    					questionReplyData.setReminder_time(reminderTime);
    					medicineDate = QCUtility.getMedicationCurrentTime();
    					questionReplyData.setDevice_time(formatedTime);
    				}
    			}else{
    				questionReplyData.setAnswerid(mAnsId);
    				questionReplyData.setReminder_time("");
    			}
    		}else{
    			questionReplyData.setReminder_time("");
    		}
    		// The reply data is attached last, after every branch has filled in its reminder
    		// fields.
    		hAssSymptomsRequestModel.setData(questionReplyData);
    		mRequestType = RequestType.SYMPTOMANSWER;
    		QuantifiedAPI.requestForSymptom(hAssSymptomsRequestModel,this);
    	}else {
    		Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
    	}
    }

    // True only for an AM time with the hour from 4 to 11
    private boolean checkValidation(String time) {
    	// Expects text shaped like "hh:mm AM" from updateHourTitleValue, and the part before the
    	// first colon must parse as an integer. For example, "08:15 AM" gives 8 and returns true,
    	// and "12:10 AM" gives 12 and returns false. Any text containing PM returns false without
    	// parsing.
    	boolean flag = false;
    	if(!time.contains("PM")){
    		String[] separated = time.split(":");
    		String hrs = separated[0];
    		int hrsIntVal = Integer.parseInt(hrs);
    		if(hrsIntVal>=4 && hrsIntVal<12){
    			flag = true;
    		}
    	}
		return flag;
	}



	/**
	 * Posts the answer to the two-date question Q0067 through a separate endpoint. It sends the
	 * arrival and departure dates reformatted by Utils.getChangeFormatermmddyy, or null for both
	 * when the box is checked. The reply goes through the same SYMPTOMANSWER handling.
	 */
	private void pingAnsDateArrivalServer() {
		LogQ.e("","");
    	if (QCUtility.haveNetworkConnection(getActivity())) {
    		mInternetConnectionLayout.setVisibility(View.GONE);
    		mProgressDialog = QCUtility.customDialog(getActivity());
    		HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
    		hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
    		hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
    		hAssSymptomsRequestModel.setStage(2L);
    		hAssSymptomsRequestModel.setStep(mStepsValue);
    		
    		QuestionReplyData questionReplyData = new QuestionReplyData();
    		questionReplyData.setQuestionid(mQuestionId);
    		questionReplyData.setAnswerid(mAnsId);
    		if(mPickerContainer.getVisibility()==View.VISIBLE){
    			if(!mUpcomingAppointments.isChecked()){
    				// Both fields are trimmed first because the date listeners append a space
    				// after the year.
    				String mDateArrivalTime = Utils.getChangeFormatermmddyy(mDateArrival.getText().toString().trim());
					String mDateDepartureTime  = Utils.getChangeFormatermmddyy(mDateLeft.getText().toString().trim());
					questionReplyData.setArrived_time(mDateArrivalTime);
					questionReplyData.setLeft_time(mDateDepartureTime);
    			}else{
    				questionReplyData.setAnswerid(mAnsId);
    				questionReplyData.setArrived_time(null);
    				questionReplyData.setLeft_time(null);
    			}
    		}else{
    			questionReplyData.setArrived_time(null);
    			questionReplyData.setLeft_time(null);
    		}
    		
    		this.isDateQuestionVisible = false;
    		hAssSymptomsRequestModel.setData(questionReplyData);
    		mRequestType = RequestType.SYMPTOMANSWER;
    		QuantifiedAPI.requestForSymptomDoubledateTypeQuestion(hAssSymptomsRequestModel,this);
    	}else {
    		Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
    	}
	}



	/**
	 * Opens a date picker starting at today; the chosen date fills mDate through
	 * datePickerListener.
	 */
	private void launchDatePickerDialog() {
        final java.util.Calendar c = java.util.Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),R.style.style_date_picker, datePickerListener, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
    	dialog.show();
    }

	/**
	 * The arrival and departure pickers differ only in their listener, which decides which field
	 * receives the chosen date.
	 */
	private void launchDateArrivalSplQuestionPickerDialog() {
		final java.util.Calendar c = java.util.Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(),R.style.style_date_picker, datePickerListenerArrival, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void launchDateLeftSplQuestionPickerDialog() {
		final java.util.Calendar c = java.util.Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(),R.style.style_date_picker, datePickerListenerLeft, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Writes the date as month-day-year joined by hyphens, with a trailing space. DatePicker
	 * months are zero-based, so June arrives as 5 and is written as 6. Callers trim the text
	 * before parsing it.
	 */
	private OnDateSetListener datePickerListener = new OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
            mDate.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
            mDate.setText(new StringBuilder().append(FormatterUtility.formateUptoOneDigit(selectedMonth + 1))
                .append("-").append(FormatterUtility.formateUptoOneDigit(selectedDay)).append("-").append(FormatterUtility.formateUptoOneDigit(selectedYear)).append(" "));
        }
    };
    
    /**
     * Same text layout as datePickerListener, for the arrival field that isDateValid and
     * pingAnsDateArrivalServer read.
     */
    private OnDateSetListener datePickerListenerArrival = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,int selectedDay) {
		
			mDateArrival.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
			mDateArrival.setText(new StringBuilder().append(FormatterUtility.formateUptoOneDigit(selectedMonth + 1))
			    .append("-").append(FormatterUtility.formateUptoOneDigit(selectedDay)).append("-").append(FormatterUtility.formateUptoOneDigit(selectedYear)).append(" "));
		}
    };
    
    /**
     * Same text layout again, for the departure field checked against the 30-day limit in
     * isDateValid.
     */
    private OnDateSetListener datePickerListenerLeft = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,int selectedDay) {
			mDateLeft.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
			mDateLeft.setText(new StringBuilder().append(FormatterUtility.formateUptoOneDigit(selectedMonth + 1))
			    .append("-").append(FormatterUtility.formateUptoOneDigit(selectedDay)).append("-").append(FormatterUtility.formateUptoOneDigit(selectedYear)).append(" "));
		}
    };
    
	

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
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_INTAKE_CONGRATS;
    }

    /**
     * Routes taps on the retry image, the list Next button, the time and date fields and the
     * picker Next button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.internetloader_error:
        	pingServer();
        	break;
        case R.id.h_ass_next_tv:
        	// The list Next posts only when some row is selected; getAnsId takes the id of the
        	// last selected row.
        	mAnsId = getAnsId();
        	if(IsAnyOneAnsSeledted()){
        		pingAnsServer();
        	}else{
        		QCUtility.alertDialog(getActivity(),"Please select one option");
        	}
        	break;
        // For Q0127, tapping the time fixes the answer to the first answer and opens the 24-entry
        // hour picker. For other questions it requests the 12-entry picker instead.
        case R.id.h_ass_picker_ed_time:
        	if(!mUpcomingAppointments.isChecked()){
        		if(mQuestionId.equalsIgnoreCase("Q0127")){
        			mTime.setTextColor(getResources().getColor(R.color.app_text_color));
        			mAnsId = mAnswerList.get(0).getId();
        			showTimePickerDialog();
        		}else{
        			isTwentyFourOurTime = true;
        		showTimePickerDialog();
        		}
        	}
        	break;
        case R.id.h_ass_picker_ed_dob:
        	if(!mUpcomingAppointments.isChecked()){
        		launchDatePickerDialog();
        	}
        	break;
        // Picker Next with the box unchecked sends the first answer after validation; Q0067 uses
        // the two-date checks and endpoint. With the box checked it sends the second answer
        // without validation, so picker questions need at least two answers for that path.
        case R.id.h_ass_picker_next_tv:
        	if(!mUpcomingAppointments.isChecked()){
	        	mAnsId = mAnswerList.get(0).getId();
	        	if(mQuestionId.equalsIgnoreCase("Q0067")){
	        		if(isDateValid()){
		        		pingAnsDateArrivalServer();
		        	}
	        	}else{
	        		if(isValid()){
	        			pingAnsServer();
	        		}
	        	}
        	}else{
        		mAnsId = mAnswerList.get(1).getId();
        		pingAnsServer();
        	}
        	break;
        }
    }

    /**
     * Checks in order: a time must be chosen; then, when the date field is visible, a date must be
     * chosen and the date plus time must pass QCUtility.getTimeDiffrenceFromString. The first
     * failure shows its alert and skips the rest. The "Time" and "Date" literals must match the
     * placeholders set on reset.
     */
    private boolean isValid() {
		boolean isValid = true;
		String appointmentDate = mDate.getText().toString();
		if(mTime.getText().toString().equals("Time")){
			isValid = false;
			QCUtility.alertDialog(getActivity(),"Please select a time.", "Error");
		}else if(mDate.getVisibility() == View.VISIBLE){
			if(mDate.getText().toString().equals("Date")){
				isValid = false;
				QCUtility.alertDialog(getActivity(),"Please select a date.", "Error");
			}else if(!QCUtility.getTimeDiffrenceFromString(appointmentDate.trim() + " " + mTime.getText().toString())){
				isValid = false;
				QCUtility.alertDialog(getActivity(),"Time of appointment can't be in the past.", "Error");
			}
		}
		return isValid;
	}
    
    /**
     * Runs its checks in a fixed order and stops at the first failure with that check's alert. Per
     * the alert texts, the order is: both dates chosen, neither date in the future, the departure
     * date within the last 30 days, and arrival before departure. The comparisons are made by
     * QCUtility helpers using Constants.LocalFormatForDisplay.
     */
    private boolean isDateValid() {
		boolean isValid = true;
		String appointmentDate = mDateArrival.getText().toString();
		String leftDate = mDateLeft.getText().toString();
		
		if(mDateArrival.getText().toString().equals("Date you arrived")){
			isValid = false;
			QCUtility.alertDialog(getActivity(),"Date you arrived can't be blank");
		}else if(mDateLeft.getText().toString().equals("Date you left")){
			isValid = false;
			QCUtility.alertDialog(getActivity(),"Date you left can't be blank");
		}else if(!QCUtility.getDateFromString(appointmentDate, QCUtility.getTodayDate(),Constants.LocalFormatForDisplay)){
			isValid = false;
			QCUtility.alertDialog(getActivity(),"Date you arrived can't be future date.");
		}else if(!QCUtility.getDateFromString(leftDate, QCUtility.getTodayDate(),Constants.LocalFormatForDisplay)){
			isValid = false;
			QCUtility.alertDialog(getActivity(),"Date you left can't be future date.");
		}else if(QCUtility.getCalculatedThirtyDayBeforeDate(Constants.LocalFormatForDisplay,leftDate,-30)){
			isValid = false;
			QCUtility.alertDialog(getActivity(),"The date you left must be within the last 30 days.");
		}else if(QCUtility.getDateComparator(appointmentDate, leftDate,Constants.LocalFormatForDisplay)){
			isValid = false;
			QCUtility.alertDialog(getActivity(),"The date you arrived must be before the date your left the hospital.");
		}
		return isValid;
	}


	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	public void removeProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * Dispatches on mRequestType, not on mRequestCode; replies whose statusCode is -1 are ignored.
	 */
	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
		if (statusCode != -1) {
			switch (mRequestType) {
				case TIPRECORD:
					removeProgressBar();
					if (isLastMessage) {
						onDismissFragment();
					}
					break;
				case SYMPTOMQUESTION:
					removeProgressBar();
					// Order matters: dialogs left pending by the previous answer are shown before
					// the new question replaces the screen content.
					feedBackDisplay(mFeedBackMessageHealthAssessmentModel);
					relodlist(response);
					break;
				case SYMPTOMANSWER:
					removeProgressBar();
					// Closes a care-team dialog left from the previous answer. It then resets the
					// picker fields to their placeholders and colors and unchecks the box, so the
					// next picker question starts empty.
					dismissDialog();
					mDate.setText("Date");
					mTime.setText("Time");
					
					mDate.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
					mTime.setTextColor(getActivity().getResources().getColor(R.color.app_text_color));
					
					mDateArrivalTV.setTextColor(getResources().getColor(R.color.app_text_color));
					mDateLeftTV.setTextColor(getResources().getColor(R.color.app_text_color));
					mDateArrival.setTextColor(getResources().getColor(R.color.app_text_color));
					mDateLeft.setTextColor(getResources().getColor(R.color.app_text_color));
					
					mUpcomingAppointments.setChecked(false);
					
					feedbackofPriviousQuestion(response);
					break;
				case RISKFACTOR:
					removeProgressBar();
					setRiskData(response);
					QCUtility.ChangeColorScrollBar(riskFactorDialogScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
					break;
			}
		}
	}
    
    /**
     * When a tip or emergency message is pending, the header feedback is cleared and hidden
     * because a dialog carries the message. Otherwise, a non-empty message is shown as HTML in
     * both the header and the picker feedback view.
     */
    private void setfeedbackVisibility() {
    	if(isEmergencyFeedbackDisplay||isTipDIsplay){
    		isEmergencyFeedbackDisplay = false;
    		mFeedbackMessage = "";
    		mFeedbackTextView.setText("");
    		setTittleheaderDividerLine(false);
    		mFeedbackTextView.setVisibility(View.GONE);
    	}else{
    		if(mFeedbackMessage!=null){
    			if(!mFeedbackMessage.isEmpty()){
    				mFeedbackTextView.setVisibility(View.VISIBLE);
    			}else{
    				mFeedbackTextView.setVisibility(View.GONE);
    			}
    			mFeedbackTextView.setText(Html.fromHtml(mFeedbackMessage));
    			if(!mFeedbackMessage.equals("")||mFeedbackMessage!=null){
    				mPickerFeed.setText(Html.fromHtml(mFeedbackMessage));
    			}
    		}
    	}
	}


	private void setTittleheaderDividerLine(boolean isVissible) {
    	mTittleBlankView.setVisibility(isVissible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Parses the care-team reply with Gson; a parse failure is logged and leaves the dialog as it
	 * was.
	 */
	private void setRiskData(JSONObject response) {
        try{
            Gson obGson = new Gson();
        	CareTeamResponseModel careTeamResponseModel = obGson.fromJson(response.toString(),CareTeamResponseModel.class);
        	setRiskValueData(careTeamResponseModel);
        }catch(JsonParseException e){
            LogQ.logException(e);
        }
		
	}

	/**
	 * Fills the dialog from the first doctor only. The name is "Dr. " plus the first and last
	 * names when present, so first A and last B gives "Dr. A B". The formatted address is hidden
	 * when empty, and the mobile number fills the phone view. With no doctors, only the
	 * placeholder view is made visible.
	 */
	private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {
		mDrDummy.setVisibility(View.VISIBLE);
		String result = "Dr. ";
		if(careTeamResponseModel.getDoctors()!=null && careTeamResponseModel.getDoctors().size()>0){
			if(careTeamResponseModel.getDoctors().get(0).getFirst_name()!=null){
				String firstName = careTeamResponseModel.getDoctors().get(0).getFirst_name()+" ";
				 result = result + firstName ;
			}
			if(careTeamResponseModel.getDoctors().get(0).getLast_name()!=null){
				String lastName = careTeamResponseModel.getDoctors().get(0).getLast_name();
				 result = result + lastName;
			}
			mRiskFactorNameTv.setText(result);
			dialogProgressBar.setVisibility(View.GONE);
			String address = careTeamResponseModel.getDoctors().get(0).getAddress();
			String city = careTeamResponseModel.getDoctors().get(0).getCity();
			String state = careTeamResponseModel.getDoctors().get(0).getState();
			String zipcode = careTeamResponseModel.getDoctors().get(0).getZip_code()+"";
			address = Utils.getFormattedAddress(address, city, state, zipcode);
			mRiskFactorAddressTv.setText(Html.fromHtml(address));
			if(address!=null?address.isEmpty():false){
				mRiskFactorAddressTv.setVisibility(View.GONE);
			}else{
				mRiskFactorAddressTv.setVisibility(View.VISIBLE);
			}
			mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());
		}
	
	}


	/**
	 * Returns the two-digit 24-hour hour of an epoch-millisecond time; a time at 14:05 gives "14".
	 */
	public String getCurrentTimeSlot(long time) {
    	DateFormat dateFormat = new SimpleDateFormat("HH");
        String currentTime = FormatterUtility.formatDate(dateFormat,time);
		return currentTime;
    }
    
	/**
	 * Same two-digit hour, taken from the current time.
	 */
	public String getMedicationCurrentTime() {
		 DateFormat dateFormat = new SimpleDateFormat("HH");
        java.util.Calendar cal = java.util.Calendar.getInstance();
        String currentTime = FormatterUtility.formatDate(dateFormat,cal.getTimeInMillis());
		return currentTime;
	}

    /**
     * Reads step, stage and condition, which are required: a missing key throws JSONException,
     * which is logged and skips the remaining steps. The message is optional. It then sets the
     * dialog flags, stores the first-assessment flag and patient type, and lets DisplayData choose
     * between the next question and the end.
     */
    private void feedbackofPriviousQuestion(JSONObject response) {
        try {
        	mStepsValue = response.getInt("step");
        	mStageValue = response.getInt("stage");
        	mFeedbackTextView.setVisibility(View.VISIBLE);
        	if (response.has("message")) {
				mFeedbackMessage = response.getString("message");
			}
        	mCondition = response.getString("condition");
        	Gson obGson = new Gson();
        	HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(),HealthAssessmentSymptomsResponseModel.class);
        	// Must run before DisplayData, which reads the flags set here to decide which dialog
        	// to open.
        	displayIntrectionMessage(response, healthAssessmentSymptomsResponseModel);
        	boolean mfirstHealthAssessmentCom = response.getBoolean("first_health_assessment");
    		mAppPrefs.updateFHA(mfirstHealthAssessmentCom);
        	setPatientTypeInPrefrences();
        	DisplayData(response, healthAssessmentSymptomsResponseModel);
        } catch (JSONException e) {
            LogQ.logException(e);
        }
    }



	/**
	 * Maps the interaction id to the dialog to show later: N0019 or N0030 give a tip, N0031 a
	 * helpful prompt and N0032 an OK message. N0018, N0012 or the emergency-call flag open the
	 * care-team dialog at once. Any other id is treated as a normal header message. Without an
	 * interactionId, nothing changes.
	 */
	public void displayIntrectionMessage(JSONObject response, HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
		boolean isRiskFactor = healthAssessmentSymptomsResponseModel
				.isEmergency_call_button();
		try {
			if (response.has("interaction")) {
				if(response.getJSONObject("interaction").has("interactionId")){
					String mInteractionId = healthAssessmentSymptomsResponseModel
							.getInteraction().getInteractionId();
					if (mInteractionId
							.equalsIgnoreCase("N0019")
							|| mInteractionId
									.equalsIgnoreCase("N0030")) {
						isTipDIsplay = true;
						isOkmessageDisplay = false;
						isNormalMessageDisplay = false;
						mFeedbackMessage = "";
						
						
					} else if (mInteractionId
							.equalsIgnoreCase("N0031")) {
						isHelpFulMessageDisplay = true;
						isTipDIsplay = false;
						isOkmessageDisplay = false;
						isNormalMessageDisplay = false;
						mFeedbackMessage = "";
						
					}  else if (mInteractionId
							.equalsIgnoreCase("N0032")) {
						isOkmessageDisplay = true;
						isTipDIsplay = false;
						isNormalMessageDisplay = false;
						mFeedbackMessage = "";
					} else if (mInteractionId
							.equalsIgnoreCase("N0018")
							|| mInteractionId
									.equalsIgnoreCase("N0012")
							|| isRiskFactor) {
							mFeedbackTextView.setVisibility(View.GONE);
							launchRiskFactorDialog(healthAssessmentSymptomsResponseModel.getMessage());
							mFeedbackMessage = "";
					} else {
						isNormalMessageDisplay = true;
						isOkmessageDisplay = false;
						isTipDIsplay = false;
					}
				}
			}
		} catch (JSONException e) {
			LogQ.logException(e);
			// On a JSON error, the model's message is kept as header feedback.
			mFeedbackMessage = healthAssessmentSymptomsResponseModel.getMessage();
		}
	}
    
    /**
     * The title picks the buttons. The message string shows only OK. "N0031" is displayed with the
     * message title and helpful/not-helpful buttons. Any other title keeps the helpful buttons
     * under that title. The thumb buttons send status 1 or 0 through pingHelpFullAPI. Back and
     * outside touches cannot cancel the dialog.
     */
    private void tipDialog(final HealthAssessmentSymptomsResponseModel response,String tittle) {
    	final Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
    	dialog.setContentView(R.layout.d_intake_tip);
    	mPickerFeed.setVisibility(View.GONE);
    	tipDialogScrollView = (ScrollView) dialog.findViewById(R.id.sl_root_view);
    	QCUtility.ChangeColorScrollBar(tipDialogScrollView, mAppPrefs.getWLButtonColor(),getActivity());
    	ImageView imageView = (ImageView)dialog.findViewById(R.id.helpful_img);
    	ImageView notHelpFullImageView  = (ImageView)dialog.findViewById(R.id.not_helpful_img);
    	final TextView mTipMessage  = (TextView)dialog.findViewById(R.id.h_ass_tip);
    	TextView mTipMessageTittle  = (TextView)dialog.findViewById(R.id.tv_screen_tag);
    	LinearLayout mOkContainer  = (LinearLayout)dialog.findViewById(R.id.ok_container);
    	View dividerLine = dialog.findViewById(R.id.divider_line_intake);
    	View okText = dialog.findViewById(R.id.ok_tv);
    	WhiteLabelUtility.changeButtonTheame(getActivity(), mAppPrefs, okText);
    	LinearLayout mHelpFullContainer  = (LinearLayout)dialog.findViewById(R.id.helpfull_container);
    	if(tittle.equalsIgnoreCase(getString(R.string.message))){
    		mOkContainer.setVisibility(View.VISIBLE);
    		mHelpFullContainer.setVisibility(View.GONE);
    		dividerLine.setVisibility(View.INVISIBLE);
    	}else if(tittle.equalsIgnoreCase("N0031")){
    		tittle = getString(R.string.message);
    		mOkContainer.setVisibility(View.GONE);
    		mHelpFullContainer.setVisibility(View.VISIBLE);
    		dividerLine.setVisibility(View.VISIBLE);
    	}else{
    		mOkContainer.setVisibility(View.GONE);
    		mHelpFullContainer.setVisibility(View.VISIBLE);
    		dividerLine.setVisibility(View.VISIBLE);
    	}
    	mTipMessageTittle.setText(tittle);
		String message = response.getMessage();
		LogQ.d("Message", message);
		if(response!=null && response.getMessage()!=null && !response.getMessage().isEmpty()){
	    	mTipMessage.setText(message);
	    }else{
	    	dialog.dismiss();
	    }
    	dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
    	mOkContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	imageView.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View v) {
    			dialog.dismiss();
    			pingHelpFullAPI(response,1);
			}
		});
    	notHelpFullImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
    			pingHelpFullAPI(response,0);
			}
		});
    	dialog.show();
    }

    private void customDialog()
    {
    	final Dialog dialog = new Dialog(getActivity());
    	dialog.setContentView(R.layout.d_intake_tip);
    	ScrollView mRootScrollView = (ScrollView) dialog.findViewById(R.id.sl_root_view);
    	QCUtility.ChangeColorScrollBar(mRootScrollView, mAppPrefs.getWLButtonColor(),getActivity());
    	dialog.setTitle("Custom Dialog");

    	ImageView view = (ImageView) dialog.findViewById(R.id.helpful_img);
    	ImageView view1 = (ImageView) dialog.findViewById(R.id.not_helpful_img);
    	TextView view2 = (TextView) dialog.findViewById(R.id.h_ass_tip);
    
    	dialog.show();
    }

	/**
	 * Records whether the tip helped (1 helpful, 0 not), along with the message id and the current
	 * question and answer ids. The TIPRECORD reply closes the progress dialog, and also dismisses
	 * the fragment once the final stage has been reached.
	 */
	private void pingHelpFullAPI(HealthAssessmentSymptomsResponseModel response,int status) {
		if (QCUtility.haveNetworkConnection(getActivity())) {
    		mInternetConnectionLayout.setVisibility(View.GONE);
    		mProgressDialog = QCUtility.customDialog(getActivity());
    		mRequestType = RequestType.TIPRECORD;
    		HealthAssessmentRequestModel model = new HealthAssessmentRequestModel();
    		model.setAccess_token(QCStore.getStore().getAccessToken());
    		model.setUser_id(QCStore.getStore().getUserId());
    		model.setMessageid(response.getMessage_id());
    		model.setHa_helpful_tip_status(status);
    		QuestionReplyData questionReplyData = new QuestionReplyData();
    		questionReplyData.setQuestionid(mQuestionId);
    		questionReplyData.setAnswerid(mAnsId);
    		model.setData(questionReplyData);
    		QuantifiedAPI.requestTipHelpFullApi(model,this);
    	}else {
    		Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
    	}
	}
    
	/**
	 * A stage other than 2 ends the flow: a pending dialog is shown when the message is non-empty,
	 * the remaining message goes to the TimePickerModel singleton, and the fragment dismisses.
	 * Stage 2 keeps the model for feedBackDisplay and requests the next question, so the dialog
	 * appears after that question loads.
	 */
	private void DisplayData(JSONObject response, HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
		if(mStageValue != 2){
    		TimePickerModel timePickerModel = TimePickerModel.getInstance();
			 if(healthAssessmentSymptomsResponseModel.getMessage()!=null?!healthAssessmentSymptomsResponseModel.getMessage().isEmpty():false){
				 if(isOkmessageDisplay){
		    			tipDialog(healthAssessmentSymptomsResponseModel,getString(R.string.message));
		    			mFeedbackMessage = "";
		    	}else if(isHelpFulMessageDisplay){
		    			tipDialog(healthAssessmentSymptomsResponseModel,"N0031");
		    			mFeedbackMessage = "";
		    			mFeedbackMessage = "";
		    	}else if(isTipDIsplay){
		    			tipDialog(healthAssessmentSymptomsResponseModel,getString(R.string.health_ass_tip));
		    			mFeedbackMessage = "";
		    	}
				isTipDIsplay = false;
    		}
			timePickerModel.setFeedmessage(mFeedbackMessage);
			setfeedbackVisibility();
			// Set so that a vote sent later from the open tip dialog also triggers dismissal.
			isLastMessage = true;
			onDismissFragment();
    	}else{
    		// The checkbox is cleared before the next question so its state does not carry over.
    		mUpcomingAppointments.setChecked(false);
        	mFeedBackMessageHealthAssessmentModel = healthAssessmentSymptomsResponseModel;
        	setfeedbackVisibility();
        	pingServer();
    	}
	}
	
	/**
	 * Runs when the next question arrives, using the model kept by DisplayData. It shows any
	 * pending dialog and then clears the tip, ok and helpful flags.
	 */
	private void feedBackDisplay(HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
    	if(isOkmessageDisplay){
			tipDialog(healthAssessmentSymptomsResponseModel,getString(R.string.message));
		}else if(isHelpFulMessageDisplay){
				tipDialog(healthAssessmentSymptomsResponseModel,"N0031");
		}else if(isTipDIsplay){
				tipDialog(healthAssessmentSymptomsResponseModel,getString(R.string.health_ass_tip));
		}
    	isTipDIsplay = false;
    	isOkmessageDisplay = false;
    	isHelpFulMessageDisplay = false;
    	// setdata may show the header again for a list question that has a message.
    	mFeedbackTextView.setVisibility(View.GONE);
	}

    /**
     * A reply whose data object has a "question" is shown through setdata. A reply without one
     * means no further questions, and the fragment dismisses. A missing data object is logged and
     * nothing is shown.
     */
    private void relodlist(JSONObject response) {
        try {
            Gson obGson = new Gson();
            try{
            	if(response.getJSONObject("data").has("question")){
            		HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(),HealthAssessmentSymptomsResponseModel.class);
        			setdata(healthAssessmentSymptomsResponseModel);
            	}else{
            		onDismissFragment();
            	}
            }catch(JsonParseException e){
                LogQ.logException(e);
            }
        }catch(JSONException e){
        	 LogQ.logException(e);
        }
        // Recolors the main scroll bar and those of any dialogs already built.
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
        QCUtility.ChangeColorScrollBar(tipDialogScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
        QCUtility.ChangeColorScrollBar(riskFactorDialogScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
    }
  
    @Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
    	if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onFinish(int mRequestCode) {
		
	}

	/**
	 * Q0067, Q0110 and Q0127 use the picker form and preselect the first answer's id, so they need
	 * a non-empty answer list. Other ids show the answer list with a fresh adapter. The condition
	 * is read here as well, so the patient type is set from the very first question.
	 */
	public void setdata(HealthAssessmentSymptomsResponseModel data) {
		if (data!= null && data.getData().getQuestion()!= null) {
			mQuestionId = data.getData().getQuestion().getId().toString();
			mQuestion.setText(data.getData().getQuestion().getValue().toString());
			mCondition = data.getCondition();
        	setPatientTypeInPrefrences();
			if (mQuestionId.equalsIgnoreCase("Q0067") || mQuestionId.equalsIgnoreCase("Q0110") || mQuestionId.equalsIgnoreCase("Q0127")) {
				isOptionQuestionDisplay = true;
				setQuestionByType();
				
				if(data.getData().getAnswer()!=null)
				mAnswerList= data.getData().getAnswer();
				
				mAnsId = data.getData().getAnswer().get(0).getId();
				
				mPickermQuestion.setText(data.getData().getQuestion().getValue().toString());
				mAnsList.setVisibility(View.GONE);
				mPickerContainer.setVisibility(View.VISIBLE);
				if (mFeedbackMessage != null ? !mFeedbackMessage.isEmpty(): false) {
					mPickerFeed.setText(mFeedbackMessage);
				}else{
					mFeedbackTextView.setVisibility(View.GONE);
				}
			}else{
				isOptionQuestionDisplay = false;
				if (mFeedbackMessage != null ? !mFeedbackMessage.isEmpty(): false) {
					mFeedbackTextView.setVisibility(View.VISIBLE);
				}else{
					mFeedbackTextView.setVisibility(View.GONE);
				}
				mAnsList.setVisibility(View.VISIBLE);
				mPickerContainer.setVisibility(View.GONE);
				mAnswerList = new ArrayList<ANSWER>();
				if(data.getData().getAnswer()!=null){
					mAnswerList= data.getData().getAnswer();
	                    mHealthAssessmentIntakeAnsAdapter = new HealthAssessmentIntakeAnsAdapter(getActivity(), data.getData().getAnswer());
	                    mAnsList.setAdapter(mHealthAssessmentIntakeAnsAdapter);
	                QCUtility.ChangeColorScrollBar(mAnsList, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
				}
			}
		}
	}
	
	/**
	 * Q0067 shows the arrival/departure pair and scrolls to the top. Q0127 shows only the time
	 * field. Any other picker question shows date and time together with the no-appointment area.
	 * Q0067 and Q0127 also send a Check-In analytics event.
	 */
	private void setQuestionByType(){
		mPickerFeed.setVisibility(View.GONE);
		if(mQuestionId.equalsIgnoreCase("Q0067")){
			GoogleAyaltics.intractionEventTrackUtility(getActivity(),"Check-In", "INPATIENTS_LAST_MONTH", "INPATIENTS_LAST_MONTH");
			scrollView.scrollTo(0, 0);
			mFeedbackTextView.setVisibility(View.VISIBLE);
			isDateQuestionVisible = true;
			mIntakeCheckTv.setText(getResources().getString(R.string.intake_question_chk_text));
			mDataArrivalContainer.setVisibility(View.VISIBLE);
			mDateTimeContainer.setVisibility(View.GONE);
		}else if(mQuestionId.equalsIgnoreCase("Q0127")){
			GoogleAyaltics.intractionEventTrackUtility(getActivity(),"Check-In", "PATIENTS_UPCOMING_VISIT", "PATIENTS_UPCOMING_VISIT");
			mIntakeCheckTv.setText(getResources().getString(R.string.health_ass_intake_unselected_checkbox));
			showFeedBackDummyDisplay(true);
			mDateTimeContainer.setVisibility(View.VISIBLE);
			mDataArrivalContainer.setVisibility(View.GONE);
			mDate.setVisibility(View.GONE);
			mNoUpCommingApp.setVisibility(View.GONE);
		}else{
			showFeedBackDummyDisplay(false);
			mIntakeCheckTv.setText(getResources().getString(R.string.health_ass_intake_unselected_checkbox));
			mDataArrivalContainer.setVisibility(View.GONE);
			mDateTimeContainer.setVisibility(View.VISIBLE);
			mDate.setVisibility(View.VISIBLE);
			mNoUpCommingApp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * CHF and HTN are exclusive. Any other condition leaves both flags unchanged, and mCondition
	 * must be non-null.
	 */
	private void setPatientTypeInPrefrences() {
		if(mCondition.equalsIgnoreCase("CHF")){
        	mAppPrefs.updateCHFPatient(true);
    		mAppPrefs.updateHTNPatient(false);
    	}else if(mCondition.equalsIgnoreCase("HTN")){
			mAppPrefs.updateHTNPatient(true);
    		mAppPrefs.updateCHFPatient(false);
    	}
	}

	/**
	 * Passing true hides the header feedback; false shows it.
	 */
	private void showFeedBackDummyDisplay(boolean isDisplay) {
		if(isDisplay){
			mFeedbackTextView.setVisibility(View.GONE);
		}else{
			mFeedbackTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the id of the last selected answer, or 0 when none is selected; for example, rows
	 * with ids 3 and 7 both selected give 7.
	 */
	public int getAnsId(){
        int ansId =0;
        for(int i=0;i<mAnswerList.size();i++){
        	if(mAnswerList.get(i).isSelected()){
        		ansId =mAnswerList.get(i).getId();
        	}
        }
        return ansId;
    }
	
	/**
	 * Returns at the first selected answer; an empty list gives false.
	 */
	public boolean IsAnyOneAnsSeledted(){
		boolean isAllUnSelected = false;
		for(int i=0;i<mAnswerList.size();i++){
			if(mAnswerList.get(i).isSelected()){
				return true ;
			}
		}
		return isAllUnSelected;
	}
	
	/**
	 * Only the most recent care-team dialog is tracked, through mDriskFactorDialog.
	 */
	private void dismissDialog() {
		if (mDriskFactorDialog != null)
			mDriskFactorDialog.dismiss();
	}
	
	/**
	 * Shows the care-team dialog anchored at the bottom and stretched to full width and height.
	 */
	private void launchRiskFactorDialog(String message) {
		Dialog riskFactorDialog = riskFactorDialog(message);
		Window window = riskFactorDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		riskFactorDialog.show();
	}

	/**
	 * Builds the care-team dialog and keeps it in mDriskFactorDialog so dismissDialog can close it
	 * after the next answer. Later closes it. Call dials the shown phone number and then closes
	 * it. The toolbar back button closes it and then calls the activity's onBackPressed.
	 */
	private Dialog riskFactorDialog(String msg) {
		mDriskFactorDialog = new Dialog(getActivity(), R.style.style_dialog);
		mDriskFactorDialog.setContentView(R.layout.f_health_assessment_caregive_details);
		riskFactorDialogScrollView = (ScrollView) mDriskFactorDialog.findViewById(R.id.sl_root_view);
		mCallLaterConatiner = (LinearLayout) mDriskFactorDialog.findViewById(R.id.call_later_container);
    	QCUtility.ChangeColorScrollBar(riskFactorDialogScrollView,AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
    	// The care-team request starts before the name, address, phone and placeholder views below
    	// are looked up. Its success handler writes into those fields, so they must be assigned
    	// before the reply is delivered.
    	pingcareGiverApi();
    	mDrDummy = (TextView) mDriskFactorDialog.findViewById(R.id.dr_profile_dummy);
    	TextView mLater = (TextView) mDriskFactorDialog.findViewById(R.id.h_ass_caregiver_profile_later);
    	TextView mCall = (TextView) mDriskFactorDialog.findViewById(R.id.h_ass_caregiver_profile_call);
        OnClickListener onClickListener = new OnClickListener() {
 
            @Override
            public void onClick(View v) {
             mDriskFactorDialog.dismiss(); 
             HealthAssessmentIntakeQuestions.this.getActivity().onBackPressed();
            }
          };
        mDriskFactorDialog.findViewById(R.id.tool_bar_back).setOnClickListener(onClickListener);
    	mRiskFactorNameTv = (TextView) mDriskFactorDialog.findViewById(R.id.getprofile_tv_name);
    	mRiskFactorAddressTv = (TextView) mDriskFactorDialog.findViewById(R.id.h_ass_care_giver_address_tv);
    	mRiskFactorPhTv = (TextView) mDriskFactorDialog.findViewById(R.id.h_ass_care_giver_phone_tv);
    	dialogProgressBar = mDriskFactorDialog.findViewById(R.id.progressbar);
    	mRiskFactorFeed = (TextView) mDriskFactorDialog.findViewById(R.id.h_ass_care_giver_feed);
    	mRiskFactorFeed.setText(msg);
    	mLater.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View v) {
    			mDriskFactorDialog.dismiss();
			}
		});
    	mCall.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View v) {
    			mDriskFactorDialog.dismiss();
			}
		});
    	mCall.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View v) {
				callToDocotor(mRiskFactorPhTv.getText().toString());
    			mDriskFactorDialog.dismiss();
			}
		});
		return mDriskFactorDialog;
	}
	
	/**
	 * Dials with ACTION_CALL. The image-upload flag is raised before launch and cleared either on
	 * a launch failure or when request code 305 returns in onActivityResult.
	 */
	private void callToDocotor(String phno){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(true);
        callIntent.setData(Uri.parse("tel:" + phno));
        try {
            startActivityForResult(callIntent,305);
        } catch (ActivityNotFoundException | SecurityException e) {
            AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
            LogQ.logException(e);
        }
	}
	
	/**
	 * Uses its own callback instead of the fragment, so mRequestType is untouched and a pending
	 * question request keeps its handling. Success reveals the Later/Call row and fills in the
	 * doctor details.
	 */
	private void pingcareGiverApi() {
		if (QCUtility.haveNetworkConnection(getActivity())) {
			mProgressDialog = QCUtility.customDialog(getActivity());
			QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(),QCStore.getStore().getUserId(),new RequestCallback() {
						@Override
						public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
							removeProgressBar();
							mCallLaterConatiner.setVisibility(View.VISIBLE);
							setRiskData(response);
							QCUtility.ChangeColorScrollBar(riskFactorDialogScrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
						}
						@Override
						public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
							removeProgressBar();
						}
						@Override
						public void onFinish(int mRequestCode) {
						}
					});
		} else {
			Utils.showToast(getActivity(),getActivity().getResources().getString(R.string.internet_connection_error));
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the flag raised by callToDocotor whatever the result code.
		if (requestCode == 305) {
	        AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
		}
	}	

	/**
	 * Color.parseColor throws IllegalArgumentException for text it cannot parse, so the stored
	 * color must be in a form such as "#RRGGBB".
	 */
	private int getWhitelabelingColor() {
		return Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor());
	}

	/**
	 * Builds a three-column hour/minute/AM-PM picker whose title shows the chosen time live; Set
	 * copies the title into mTime. The hour column lists 01 to 12 twice (24 positions) unless
	 * isTwentyFourOurTime asked for a single run of 12.
	 */
	private void showTimePickerDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.style_dialog);
		dialog.setContentView(R.layout.d_health_assessment_number_picker);
		final NumberPicker hourPicker = (NumberPicker) dialog.findViewById(R.id.hour_picker);
		final NumberPicker minPicker = (NumberPicker) dialog.findViewById(R.id.min_picker);
		final NumberPicker amPmPicker = (NumberPicker) dialog.findViewById(R.id.am_pm_picker);
		final TextView titleText = (TextView) dialog.findViewById(R.id.tv_screen_tag);
		titleText.setBackgroundColor(getWhitelabelingColor());
		hourPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		minPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		amPmPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Positions 0-11 and 12-23 show the same hours, so index 1 and index 13 both display "02".
		String[] enteries = {"01","02","03","04","05","06","07","08","09","10","11","12",
				"01","02","03","04","05","06","07","08","09","10","11","12"};
		String[] amPmenteries = {"AM","PM"};
		if(isTwentyFourOurTime){
			isTwentyFourOurTime = false;
			enteries = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
			amPmenteries = new String[]{"AM","PM"};
		}
		hourPicker.setMaxValue(enteries.length - 1);
		hourPicker.setMinValue(0);
		hourPicker.setDisplayedValues(enteries);
		// Builds "00" to "59" so the minute column always shows two digits.
		String[] minutes = new String[60];
		for(int i=0;i<minutes.length;i++){
			if(i<=9){
				minutes[i] = "0" + i;
			}else{
				minutes[i] = "" + i;
			}
		}
		minPicker.setMinValue(0);
		minPicker.setDisplayedValues(minutes);
		minPicker.setMaxValue(minutes.length - 1);
		amPmPicker.setMaxValue(amPmenteries.length - 1);
		amPmPicker.setMinValue(0);
		amPmPicker.setDisplayedValues(amPmenteries);
		// Starts on the time already shown in mTime, and the AM/PM column starts at AM. For
		// example, mTime "02:05 PM" with the 24-entry list gives hour index 13 and minute 5, and
		// the title starts as "02:05 AM".
		int[] gotTime = getTime(enteries);
		hourPicker.setValue(gotTime[0]);
		minPicker.setValue(gotTime[1]);
		updateHourTitleValue(titleText, enteries[hourPicker.getValue()], minPicker.getValue(), amPmenteries[amPmPicker.getValue()]);
		// Copies the arrays into final locals so the change listeners can read them.
		final String[] finalEnteries = enteries;
		final String[] finalAmPmenteries = amPmenteries;
		amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateHourTitleValue(titleText, "" + finalEnteries[hourPicker.getValue()], minPicker.getValue(), "" + finalAmPmenteries[newVal]);
			}
		});
		hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
				updateHourTitleValue(titleText, "" + finalEnteries[newValue], minPicker.getValue(), finalAmPmenteries[amPmPicker.getValue()]);
			}
		});
		final String[] finalAmPmenteries1 = amPmenteries;
		minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
				updateHourTitleValue(titleText, "" + finalEnteries[hourPicker.getValue()], newValue, finalAmPmenteries1[amPmPicker.getValue()]);
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.set).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(!titleText.getText().toString().isEmpty()){
					mTime.setText(titleText.getText());
				}
			}
		});
		// Centers the picker dialog and sizes it to its content.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		dialog.show();
	}

	/**
	 * Formats "hour:mm AMPM" with a zero-padded minute; ("09", 7, "PM") gives "09:07 PM".
	 * checkValidation, getTime and LocalFormat all read this shape.
	 */
	private void updateHourTitleValue(TextView titleText, String hour, int min, String amPmValue) {
		titleText.setText(new StringBuilder().append(hour).append(":")
				.append(String.format("%02d", Integer.valueOf(min))).append(" " + amPmValue));
	}

	// Picker positions (hour index, minute) for the time currently shown
	private int[] getTime(String[] enteries) {
		int[] time = new int[2];
		String timeString = mTime.getText().toString();
		// The "Time" placeholder has no colon, so both positions stay 0, which selects 01 and 00.
		if(timeString != null && timeString.contains(":")){
			String[] hourSplit = timeString.split(":");
			if(hourSplit[0] != null){
				// Keeps the last matching index, so with the doubled hour list "05" maps to 16
				// rather than 4.
				for(int i=0;i<enteries.length;i++){
					if(enteries[i].equalsIgnoreCase(hourSplit[0])){
						time[0] = i;
					}
				}
			}
			// Takes the text after the colon up to the space; "07:45 PM" gives 45, and unparsable
			// minutes fall back to 0.
			String[] ss = hourSplit[1].split(" ");
			try{
				time[1] = Integer.parseInt(ss[0]);
			}catch(NumberFormatException ex){
				time[1] = 0;
				LogQ.logException(ex);
			}
		}
		return time;
	}
}
