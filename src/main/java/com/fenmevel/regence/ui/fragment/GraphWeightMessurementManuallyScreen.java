/*
 * Lets the user type a weight by hand and shows a BMI that updates as they type. On Record it
 * checks the value and posts it to the weight endpoint with the current day and time slot. Replies
 * come back through the RequestCallback methods, which dispatch on mRequestType, a field that each
 * request method sets just before sending. If the weight reply flags an emergency call button, a
 * full-screen dialog opens; it requests the care team, fills in the first doctor's name, address
 * and phone, and lets the user place a call. Otherwise the fragment pops itself. init must run
 * before anything that uses mPref or the bound views, and it reruns on a configuration change to
 * rebind them to a fresh layout.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.HealthAssessmentSymptomsResponseModel;
import com.fenmevel.regence.model.QuestionReplyData;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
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
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphWeightMessurementManuallyScreen extends Fragment implements View.OnClickListener,RequestCallback {

	private TextView mSubtittle,mBmi,mNextTv,mTittle;
	/**
	 * Sent as the request's step value in pingAnsServer; no shown code changes it.
	 */
	private int mStepsValue=2;
	private EditText mWeight;
	private TimePickerModel timePickerModel;
	private String mWeight_value;
	private FenmeVelImageLoader mImageLoader;
	private TextView mRiskFactorNameTv,mRiskFactorAddressTv,mRiskFactorPhTv,mRiskFactorFeed;

	private ProgressDialog mProgressDialog;
	private enum RequestType{GETTING_SCHEDULE_WEIGHT_API,GEETING_PREFILED_VALUE,RISK_FACTOR_DATA}
	/**
	 * Set by each request method just before it calls the API, so onSuccess can tell which reply
	 * it holds; only the most recent request is remembered.
	 */
	private RequestType mRequestType;	
	private String mFeedbackMessage;
	private View dialogProgressBar;
	private TextView mDrDummy;
	private View mView;
	private AppPrefs mPref;
	/**
	 * Holds the last slot computed by getCurrentTimeSlot, and stays -1 until that runs.
	 */
	private int currentSlotValueData=-1;
	/**
	 * Pattern that getCurrentTimeSlot uses to parse the string from
	 * QCUtility.getMedicationCurrentTime.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.f_health_assessment_weight_bmi_manually, container,false);
		// init assigns mPref, so it must run before setTitleVisibilty and setScreenType, which
		// both read it.
		init(mView);
		GoogleAyaltics.screenEventTracker(getActivity(), "VITALS_RECORD_PATIENT_COUNT");
		setTitleVisibilty();
		setScreenType();
		return mView;
	}

	/**
	 * Records this screen as the current health-assessment step in the shared Constants field and
	 * stores 0 as the selected vital-recording device.
	 */
	private void setScreenType() {
		Constants.healthAssessmentScreen=Constants.HealthAssessmentScreen.SCREEN_WEIGHT_MESSUREMENT_MANUALLY;
		mPref.updateVitalRecordingDeviceSelected(0);
	}
	private void init(View mView) {
		this.mView=mView;
		mTittle=(TextView)mView.findViewById(R.id.health_assess_weigth_text_a);
		mTittle.setVisibility(View.GONE);
		mSubtittle=(TextView)mView.findViewById(R.id.health_assess_weigth_text_b);
		mNextTv=(TextView)mView.findViewById(R.id.h_ass_next_tv);
		mWeight=(EditText)mView.findViewById(R.id.h_ass_weight_et);
		mBmi=(TextView)mView.findViewById(R.id.h_ass_bmi_tv);
		// Reads prefs directly because mPref is only assigned on the next line.
		mBmi.setTextColor(Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor()));
		mPref=AppPrefs.getAppPrefs(getActivity());
		mPref.updateManuallyRecording(true);
		// The date and time labels start at the moment the view is built; relodPharmacyListlist
		// may later overwrite them with the server's timestamp.
		final Calendar calendar = Calendar.getInstance();
		((TextView) mView.findViewById(R.id.health_assess_weight_date))
		.setText(FormatterUtility.formatDate(Constants.dateFormat,
				calendar.getTime()));

		((TextView) mView.findViewById(R.id.health_assess_weight_time))
		.setText(FormatterUtility.formatDate(Constants.timeFormat,
				calendar.getTime()));
		mNextTv.setOnClickListener(this);
		// Inside GraphAcitvity this button reads Record and the activity's own record button is
		// hidden, so this button is the one the user taps.
		if(getActivity() instanceof GraphAcitvity){
			mNextTv.setText("Record");
			((GraphAcitvity) getActivity()).mRecordBtn
			.setVisibility(View.GONE);
		}
		WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mNextTv);
		mWeight.addTextChangedListener(new TextWatcher() { 
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			// Recomputes BMI on every edit: empty text shows 0, and text that is not a whole long
			// is logged and leaves the previous BMI showing. Setting the text from code, as
			// relodPharmacyListlist does, also fires this.
			public void afterTextChanged(Editable s){
				String strValue = s.toString();
				if ((strValue != null) && (!strValue.equals(""))){
					try{
						long weightIntValue=Long.parseLong(strValue);
						String bmIvVale=Utils.getBmi((long) Utils.notConvert(weightIntValue));
						mBmi.setText(bmIvVale);
					}catch (NumberFormatException e) {
						LogQ.logException(e);
					}
				}
				else{
					mBmi.setText("0");
				}
				
			};
		});
		// setupUI gets the freshly inflated root, so it runs again whenever init rebinds after a
		// rotation.
		if(getActivity() instanceof QCActivity)
			((QCActivity)getActivity()).setupUI(mView);
	}
	
	/**
	 * The subtitle shows only once the first assessment is complete; before that both titles are
	 * hidden and an alert appears instead. The title stays hidden in both branches.
	 */
	private void setTitleVisibilty(){
		if(mPref.isFirstHealthAssessmentComplete()){
			mTittle.setVisibility(View.GONE);
			mSubtittle.setVisibility(View.VISIBLE);
		}
		else{
			mTittle.setVisibility(View.GONE);
			mSubtittle.setVisibility(View.GONE);
			QCUtility.alertDialog(getActivity(),getResources().getString(R.string.health_ass_tittle_visibilty),getResources().getString(R.string.alert_tag));
		}
	}
	/**
	 * Returns 1 for Sunday through 7 for Saturday; for example, Wednesday gives 4. These equal
	 * Calendar's own DAY_OF_WEEK values, and -1 remains only if none of the seven branches match.
	 */
	public int getCurrentDay(){
		int currentDay=-1;
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		if (java.util.Calendar.SUNDAY == dayOfWeek)
			currentDay=1;
		else if (java.util.Calendar.MONDAY == dayOfWeek)
			currentDay=2;
		else if (java.util.Calendar.TUESDAY == dayOfWeek)
			currentDay=3;
		else if (java.util.Calendar.WEDNESDAY == dayOfWeek)
			currentDay=4;
		else if (java.util.Calendar.THURSDAY == dayOfWeek)
			currentDay=5;
		else if (java.util.Calendar.FRIDAY == dayOfWeek)
			currentDay=6;
		else if (java.util.Calendar.SATURDAY == dayOfWeek) 
			currentDay=7;
		return currentDay;

	}


	private void pingAnsServer() {
		LogQ.e("", "");
		// Without a connection nothing is sent and no progress dialog appears, so the Record tap
		// has no visible effect.
		if(QCUtility.haveNetworkConnection(getActivity())){
			mProgressDialog=QCUtility.customDialog(getActivity());
			HealthAssessmentRequestModel hAssSymptomsRequestModel=new HealthAssessmentRequestModel();
			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			hAssSymptomsRequestModel.setStage(3L);
			hAssSymptomsRequestModel.setStep(mStepsValue);
			hAssSymptomsRequestModel.setAllow_recording(1);
			QuestionReplyData questionReplyData=new QuestionReplyData();
			questionReplyData.setCurrentState("initial");
			// Slot and day describe when the request is sent, not the date and time labels on
			// screen.
			questionReplyData.setSlot(getCurrentTimeSlot());
			questionReplyData.setDay(getCurrentDay());
			String weightValue=mWeight.getText().toString();
			// isValid already rejects an empty field and text that is not a whole number before this
			// is reached, so the 0 fallback only applies if the method is called some other way.
			if(!weightValue.isEmpty()){

				questionReplyData.setPatient_weight(Integer.parseInt(weightValue));
			}
			else{
				questionReplyData.setPatient_weight(0);
			}
			

			hAssSymptomsRequestModel.setData(questionReplyData);
			// Set before the call so that onSuccess routes the reply to relodlist.
			mRequestType=RequestType.GETTING_SCHEDULE_WEIGHT_API;
			QuantifiedAPI.requestForWeight(hAssSymptomsRequestModel,this);
		}
	}
	/**
	 * Rejects an empty field, the exact strings 0 and 00, and anything Integer.parseInt cannot
	 * read, such as 72.5 or a number beyond int range. Each case shows the same alert and returns
	 * false.
	 */
	private boolean isValid(){
		boolean Ischeck=true;
		String WeightValue=mWeight.getText().toString();
		if (WeightValue.equals("")){
			Ischeck=false;
			QCUtility.alertDialog(getActivity(), getString(R.string.weight_value_blank_alert), getString(R.string.error));
		}
		else if(WeightValue.equals("0")||WeightValue.equals("00")){
			Ischeck=false;
			QCUtility.alertDialog(getActivity(), getString(R.string.weight_value_blank_alert), getString(R.string.error));
		}
		else{
			try{
				Integer.parseInt(WeightValue);
			}catch (NumberFormatException e) {
				Ischeck=false;
				QCUtility.alertDialog(getActivity(), getString(R.string.weight_value_blank_alert), getString(R.string.error));
			}
		}
		return Ischeck;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reinflates into the fragment's existing root instead of recreating the fragment.
		LayoutInflater inflator = LayoutInflater.from(getActivity());
		populateViewForOrientation(inflator, (ViewGroup) getView());
	}

	private void populateViewForOrientation(LayoutInflater inflator,
			ViewGroup viewGroup) {
		// The old views are dropped, so a typed weight and any server-filled values do not carry
		// over to the new layout.
		viewGroup.removeAllViewsInLayout();
		// With attachToRoot true, inflate returns viewGroup itself, so init looks up views under
		// the fragment root and stores that root in the mView field.
		View mView = inflator.inflate(
				R.layout.f_health_assessment_weight_bmi_manually, viewGroup,
				true);
		init(mView);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.h_ass_next_tv:
			// Only a valid weight triggers the analytics event and the upload.
			if(isValid()){
				GoogleAyaltics.intractionEventTrackUtility(getActivity(), "Weight & BMI","VITALS_RECORD_PATIENT_COUNT","Record");
				pingAnsServer();
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
			throws JSONException {
		// A status of -1 skips both the dismiss and the dispatch here; onFinish and onFailure also
		// close the dialog when it is showing.
		if (statusCode != -1) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			// Dispatch depends on mRequestType, so each reply is handled as whichever request was
			// sent last.
			switch (mRequestType) {
			case GETTING_SCHEDULE_WEIGHT_API:
				relodlist(response);
				break;
			case GEETING_PREFILED_VALUE:
				relodPharmacyListlist(response.toString());
					break;
			case RISK_FACTOR_DATA:
				setRiskData(response);
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Expects data.weight_value and data.weight_date, the latter a numeric timestamp. A non-empty
	 * weight fills and locks the field and replaces the date and time labels. A
	 * NumberFormatException from either number stops the remaining steps and is only logged.
	 */
	private void relodPharmacyListlist(String response) {
		try {
			Gson obGson = new Gson();
			HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson
					.fromJson(response.toString(),
							HealthAssessmentSymptomsResponseModel.class);
			TimePickerModel timePickerModel = TimePickerModel.getInstance();
			timePickerModel.clear();
			mWeight_value=healthAssessmentSymptomsResponseModel.getData().getWeight_value();
			if (mWeight_value!=null&&!mWeight_value.equals("")){
				// setText fires the TextWatcher, which already sets BMI; the explicit BMI update
				// below repeats it from the same value.
				mWeight.setText(mWeight_value);
				try{  
					mWeight.setEnabled(false);				
					mTittle.setText(getActivity().getResources().getString(R.string.title_weight_prefiled_value));
					mSubtittle.setVisibility(View.GONE);				
					String weight_TimeStamp=healthAssessmentSymptomsResponseModel.getData().getWeight_date();
					long time=Long.parseLong(weight_TimeStamp);
					String timeStr=QCUtility.getTimeFromTimeStamp(time);
					String date=QCUtility.getDateFromTimeStamp(time);

					((TextView) mView.findViewById(R.id.health_assess_weight_date))
					.setText(date);

					((TextView) mView.findViewById(R.id.health_assess_weight_time))
					.setText(timeStr);
					long weightIntValue=Long.parseLong(mWeight_value);
					String bmIvVale=Utils.getBmi((long) Utils.notConvert(weightIntValue));
					mBmi.setText(bmIvVale);
				}catch (NumberFormatException e) {
					LogQ.logException(e);
				}
			}
			else{
				mBmi.setText("0");
			}
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}
	private void setRiskData(JSONObject response) {
		try {
			Gson obGson = new Gson();
			CareTeamResponseModel careTeamResponseModel = obGson
					.fromJson(response.toString(),
							CareTeamResponseModel.class);
			setRiskValueData(careTeamResponseModel);
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
		
	}
	/**
	 * mDrDummy and dialogProgressBar are assigned in riskFactorDialog, so this must run after it.
	 * Only the first doctor is shown: first name A and last name B give Dr. A B, and a null first
	 * name gives Dr. B. With no doctors the progress bar still hides, but the name, address and
	 * phone views keep their layout text.
	 */
	private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {
		mDrDummy.setVisibility(View.VISIBLE);
		dialogProgressBar.setVisibility(View.GONE);
		String resultname = "Dr. ";
		if (careTeamResponseModel.getDoctors() != null&& careTeamResponseModel.getDoctors().size() > 0) {
			if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
				String firstName = careTeamResponseModel.getDoctors().get(0)
						.getFirst_name()
						+ " ";
				resultname = resultname + firstName;
			}
			if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {
				String lastName = careTeamResponseModel.getDoctors().get(0)
						.getLast_name();
				resultname = resultname + lastName;
			}
			mRiskFactorNameTv.setText(resultname);
			String address = careTeamResponseModel.getDoctors().get(0)
					.getAddress();
			String city = careTeamResponseModel.getDoctors().get(0).getCity();
			String state = careTeamResponseModel.getDoctors().get(0).getState();
			String zipcode = careTeamResponseModel.getDoctors().get(0)
					.getZip_code()
					+ "";
			address = Utils.getFormattedAddress(address, city, state, zipcode);
			// The address goes through Html.fromHtml, so any markup in it is interpreted rather
			// than shown as text.
			mRiskFactorAddressTv.setText(Html.fromHtml(address));
			mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0)
					.getMobile_number());	
		}
		
	}
	/**
	 * Handles the weight upload reply. The message is kept in mFeedbackMessage for the dialog and
	 * in the TimePickerModel singleton, and the field is re-enabled. Then either the risk-factor
	 * dialog opens or the fragment is popped.
	 */
	private void relodlist(JSONObject response) {
		try {

			Gson obGson = new Gson();

			HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson
					.fromJson(response.toString(),
							HealthAssessmentSymptomsResponseModel.class);
			timePickerModel = TimePickerModel.getInstance();
			timePickerModel.clear();
			mFeedbackMessage=healthAssessmentSymptomsResponseModel.getMessage();
			timePickerModel.setFeedmessage(mFeedbackMessage);
			mWeight.setEnabled(true);
			boolean isRiskFactor=healthAssessmentSymptomsResponseModel.isEmergency_call_button();
			if(isRiskFactor)
				launchRiskFactorDialog();
			else	
			{
				Utils.onFragmentBackPress(getActivity());					
			}
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
		
	}
	/**
	 * Parses the current time string with format and asks Utils.getSlot for its slot. If parsing
	 * fails, cal keeps the device's current time, so a slot is still returned.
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
	 * Only the progress dialog is closed; no message is shown and the entered weight stays for
	 * another try.
	 */
	@Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	@Override
	public void onFinish(int mRequestCode) {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
/**
 * Anchors the dialog to the bottom and stretches it to full screen width and height before showing
 * it.
 */
private void launchRiskFactorDialog() {
		
		Dialog dlg = riskFactorDialog();
		Window window = dlg.getWindow();
		android.view.WindowManager.LayoutParams wlp = window
				.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		// The &= keeps only the dim-behind bit of the existing flags and clears every other flag.
		wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);

		dlg.show();

	}

	/**
	 * The care-team request is sent before the dialog's views are looked up; setRiskValueData
	 * fills those views when the reply arrives.
	 */
	private Dialog riskFactorDialog() {
		final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
		final ImageView ImageBackBack;
		d.setContentView(R.layout.f_health_assessment_caregive_details);
		ScrollView scrollView=(ScrollView)d.findViewById(R.id.sl_root_view);
		QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
		mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
		ImageView toolbarCompanylogo=(ImageView)d.findViewById(R.id.risk_factor_company_logo);
		mImageLoader.displayImage(mPref.getWLOrganisationLogoURL(), toolbarCompanylogo, R.mipmap.company_logo);
		pingcareGiverApi();
		mDrDummy=(TextView)d.findViewById(R.id.dr_profile_dummy);
		TextView mLater, mCall;
		mLater = (TextView) d
				.findViewById(R.id.h_ass_caregiver_profile_later);
		mCall = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_call);
		mRiskFactorNameTv = (TextView) d.findViewById(R.id.getprofile_tv_name);
		mRiskFactorAddressTv = (TextView) d
				.findViewById(R.id.h_ass_care_giver_address_tv);
		mRiskFactorPhTv = (TextView) d
				.findViewById(R.id.h_ass_care_giver_phone_tv);
		mRiskFactorFeed=(TextView)d.findViewById(R.id.h_ass_care_giver_feed);
		dialogProgressBar=d.findViewById(R.id.progressbar);
		// relodlist set mFeedbackMessage just before it launched this dialog.
		mRiskFactorFeed.setText(mFeedbackMessage);
		ImageBackBack = (ImageView) d.findViewById(R.id.tool_bar_back);
		// Back and Later both close the dialog and leave the screen in the same way.
		ImageBackBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				Utils.onFragmentBackPress(getActivity());
			}
		});
		mLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				Utils.onFragmentBackPress(getActivity());
			}
		});
		mCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials whatever the phone view shows at tap time, which is the layout's text
				// until the care-team reply fills it.
				callToDocotor(mRiskFactorPhTv.getText().toString());
			}
		});
		return d;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 305 matches the request code used in callToDocotor; returning from the call clears the
		// flag set there.
		if(requestCode==305){
			AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
		}
	}
	private void callToDocotor(String phno) {
		// The flag is set before the call starts and cleared either in onActivityResult or below
		// if the call cannot be launched.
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
	private void pingcareGiverApi() {
		// Without a connection no request is made, and the dialog's progress bar stays visible
		// because only setRiskValueData hides it.
		if (QCUtility.haveNetworkConnection(getActivity())) {
			mRequestType = RequestType.RISK_FACTOR_DATA;
			mProgressDialog = QCUtility.customDialog(getActivity());
			QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(),QCStore.getStore().getUserId(), this);
		}
	}
}
