/*
 * Lets a patient type a body weight by hand as one step of a health assessment, shows a BMI
 * computed from it, and sends it to the server. On creation the fragment asks the server for a
 * weight already on record. If one comes back, the field is filled and locked, and Next then sends
 * a skip instead of a new value. Every request goes through QuantifiedAPI with this fragment as
 * callback, and the single mRequestType field set just before each call decides how onSuccess
 * reads the reply. A submit reply may open a tip dialog or a care-team dialog. The screen closes
 * through onDismissFragment, either at once or from that dialog's buttons.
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

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.HealthAssessmentSymptomsResponseModel;
import com.fenmevel.regence.model.QuestionReplyData;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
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

/**
 * Acts as its own click listener and network callback. It also implements the dismiss interface so
 * it can forward its own dismissal to the listener given in setDismissListener.
 */
public class HealthAssessmentWeightMessurementManuallyScreen extends Fragment implements FragmentDissmissListener, View.OnClickListener, RequestCallback {

	private View mView;
	private EditText mWeight;
	/**
	 * Step number sent with a normal weight answer; the prefill request uses step 1 and the skip
	 * request uses step 3, all within stage 3.
	 */
	private int mStepsValue = 2;
	/**
	 * Last slot computed by getCurrentTimeSlot; it stays -1 until that method first runs.
	 */
	private int currentSlotValueData = -1;
	private ProgressDialog mProgressDialog;
	private TimePickerModel timePickerModel;
	/**
	 * Pattern used to parse the string from QCUtility.getMedicationCurrentTime into a Calendar for
	 * slot lookup.
	 */
	private SimpleDateFormat format    = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	/**
	 * Tags which request is outstanding so onSuccess can route the reply to the matching handler.
	 */
	private enum RequestType {GETTING_SCHEDULE_WEIGHT_API, GEETING_PREFILED_VALUE, GETTING_SKIP_WEIGHT_API, TIPRECORD, RISK_FACTOR_DATA };
	/**
	 * One shared field for all requests, so whichever request was started last decides how the
	 * next success reply is handled.
	 */
	private RequestType mRequestType;
	private FragmentDissmissListener dismissListener;
	private String mWeight_value;
	/**
	 * Set when the server already holds a weight; the next Next click then sends a skip request
	 * instead of the typed value and clears this flag.
	 */
	private Boolean isWeightSKip = false;
	private boolean isTipDisplay=false;
	/**
	 * True once a tip or care-team dialog has been opened for a reply; relodlist then leaves
	 * dismissal to that dialog's buttons.
	 */
	private boolean isIntractionDisplay=false;
	/**
	 * Kept as a field so the TIPRECORD success branch in onSuccess can close the dialog that
	 * started the request.
	 */
	private Dialog mTipDialog;

	private TextView mSubtittle;
	private TextView mTittle;
	private TextView mDrDummy;
	private TextView mRiskFactorNameTv;
	private TextView mRiskFactorAddressTv;
	private TextView mRiskFactorPhTv;
	private TextView mRiskFactorFeed;
	/**
	 * Server message from the last submit reply, copied into the care-team dialog's feedback text.
	 */
	private String mFeedbackMessage;
	private View dialogProgressBar;
	private TextView mBmi;
	private AppPrefs mPref;
	private TextView mNextTv;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_health_assessment_weight_bmi_manually, container, false);
		// init must run first. It sets mPref, which setScreenType and setTitleVisibilty read, and
		// it binds the views the prefill reply writes into.
		init(mView);
		GoogleAyaltics.screenEventTracker(getActivity(), getString(R.string.health_ass_bp));
		setScreenType();
		setTitleVisibilty();
		pingForWeightValue();

		return mView;
	}








	private void setTitleVisibilty() {
		// Both branches set the same visibility; the only difference is the alert shown while the
		// first assessment is not yet complete.
		if (mPref.isFirstHealthAssessmentComplete()) {
			mTittle.setVisibility(View.GONE);
			mSubtittle.setVisibility(View.VISIBLE);

		} else {
			mTittle.setVisibility(View.GONE);
			mSubtittle.setVisibility(View.VISIBLE);
			QCUtility.alertDialogWithoutTittle(getActivity(), getResources().getString(R.string.health_ass_tittle_visibilty));
		}
	}









	private void setScreenType() {
		// Writes a global static, so other code reading Constants.healthAssessmentScreen sees this
		// screen as current until onDismissFragment replaces it.
		Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_MESSUREMENT_MANUALLY;
		mPref.updateVitalRecordingDeviceSelected(0);
	}

	private void init(View mView) {
		this.mView =mView;
		mTittle = (TextView)mView.findViewById(R.id.health_assess_weigth_text_a);
		mSubtittle = (TextView)mView.findViewById(R.id.health_assess_weigth_text_b);

		mNextTv =(TextView)mView.findViewById(R.id.h_ass_next_tv);
		mWeight=(EditText)mView.findViewById(R.id.h_ass_weight_et);
		mBmi=(TextView)mView.findViewById(R.id.h_ass_bmi_tv);
		// mPref is assigned here, and every method that reads it relies on init having run.
		mPref = AppPrefs.getAppPrefs(getActivity());
		mPref.updateManuallyRecording(true);
		mBmi.setTextColor(Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor()));
		// The date and time labels start at the current moment; a prefilled reply later overwrites
		// them with the stored timestamp.
		final Calendar calendar = Calendar.getInstance();



		((TextView)mView.findViewById(R.id.health_assess_weight_date)).setText(FormatterUtility.formatDate(Constants.dateFormat, calendar.getTime()));
		((TextView)mView.findViewById(R.id.health_assess_weight_time)).setText(FormatterUtility.formatDate(Constants.timeFormat, calendar.getTime()));

		mNextTv.setOnClickListener(this);

		WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mNextTv);

		// Recalculate the BMI whenever the weight changes
		mWeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strValue = s.toString();
				// Empty text resets the BMI to "0". Text that Long.parseLong rejects, such as
				// "7a", is only logged, and the BMI keeps its previous value.
				if (strValue != null && !strValue.equals("")) {
					try {
						long weightIntValue = Long.parseLong(strValue);
						String bmIvVale = Utils.getBmi((long) Utils.notConvert(weightIntValue));
						mBmi.setText(bmIvVale);
					} catch (NumberFormatException e)
					{
						LogQ.logException(e);
					}
				}else{
					 mBmi.setText("0");
				}
			}
		});



		if (this.getActivity() instanceof QCActivity) {
			((QCActivity)this.getActivity()).setupUI(mView);
		}


	}


	/**
	 * Maps Calendar.DAY_OF_WEEK onto the same 1 to 7 numbering Calendar already uses, so Wednesday
	 * gives 4; -1 is returned only if no branch matches.
	 */
	public int getCurrentDay () {
		int currentDay = -1;
		// find current day
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		// 1. SUNDAY, 2. MONDAY, 3. TUESDAY, 4. WEDNESDAY
		// 5. THUSEDAY, 6. FRIDAY, 7. SATURDAY
		if (Calendar.SUNDAY == dayOfWeek)
			currentDay = 1;
		else if (Calendar.MONDAY == dayOfWeek)
			currentDay =2;
		else if (Calendar.TUESDAY == dayOfWeek)
			currentDay =3;
		else if (Calendar.WEDNESDAY == dayOfWeek)
			currentDay = 4;
		else if (Calendar.THURSDAY == dayOfWeek)
			currentDay = 5;
		else if (Calendar.FRIDAY == dayOfWeek)
			currentDay = 6;
		else if (Calendar.SATURDAY == dayOfWeek)
			currentDay = 7;
		return currentDay;
	}


	/**
	 * Builds a stage 3, step 3 request with weight_skip set to 1 and the current day and slot.
	 * When offline, nothing is sent and no message is shown.
	 */
	private void pingForSkipWeightValue() {
		LogQ.e("", "");
		if (QCUtility.haveNetworkConnection(getActivity())) {
			mProgressDialog = QCUtility.customDialog(getActivity());
			HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			hAssSymptomsRequestModel.setStage(3);
			hAssSymptomsRequestModel.setStep(3);
			QuestionReplyData questionReplyData = new QuestionReplyData();
			questionReplyData.setWeight_skip(1);
			questionReplyData.setDay(this.getCurrentDay());
			questionReplyData.setSlot(this.getCurrentTimeSlot());
			hAssSymptomsRequestModel.setData(questionReplyData);
			mRequestType = RequestType.GETTING_SKIP_WEIGHT_API;
			QuantifiedAPI.requestForWeightSkip(hAssSymptomsRequestModel, this);
		}
	}





	/**
	 * Asks the server for an already recorded weight; the reply is handled by
	 * relodPharmacyListlist through the GEETING_PREFILED_VALUE tag.
	 */
	private void pingForWeightValue() {
		LogQ.e("", "");
		if (QCUtility.haveNetworkConnection(getActivity())) {
			mProgressDialog = QCUtility.customDialog(getActivity());
			HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			hAssSymptomsRequestModel.setStage(3);
			hAssSymptomsRequestModel.setStep(1);
			QuestionReplyData questionReplyData = new QuestionReplyData();
			questionReplyData.setCurrentState("initial");
			// The prefill request always sends slot 0, while the submit and skip requests send the
			// slot computed from the current time.
			questionReplyData.setSlot(0);
			questionReplyData.setDay(this.getCurrentDay());
			hAssSymptomsRequestModel.setData(questionReplyData);
			mRequestType = RequestType.GEETING_PREFILED_VALUE;
			QuantifiedAPI.requestForWeight(hAssSymptomsRequestModel, this);
		} else {
			Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
		}
	}




	/**
	 * Sends the typed weight with the current day and time slot; the reply goes to relodlist
	 * through the GETTING_SCHEDULE_WEIGHT_API tag.
	 */
	private void pingAnsServer() {
		LogQ.e("", "");
		if (QCUtility.haveNetworkConnection(getActivity())) {
			mProgressDialog = QCUtility.customDialog(getActivity());
			HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			hAssSymptomsRequestModel.setStage(3);
			hAssSymptomsRequestModel.setStep(mStepsValue);
			QuestionReplyData questionReplyData = new QuestionReplyData();
			questionReplyData.setCurrentState("initial");
			questionReplyData.setSlot(this.getCurrentTimeSlot());
			questionReplyData.setDay(this.getCurrentDay());
			String weightValue = mWeight.getText().toString();
			// Integer.parseInt here has no catch of its own. It relies on isValid having accepted
			// the same text in onClick, which is this method's only caller.
			if (!weightValue.isEmpty()) {
				questionReplyData.setPatient_weight(Integer.parseInt(weightValue));
			}else{
				questionReplyData.setPatient_weight(0);
			}
			hAssSymptomsRequestModel.setData(questionReplyData);
			mRequestType = RequestType.GETTING_SCHEDULE_WEIGHT_API;
			QuantifiedAPI.requestForWeight(hAssSymptomsRequestModel, this);
		} else {
			Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
		}
	}


	/**
	 * Rejects an empty entry, the exact strings "0" and "00", and text that is not a whole number.
	 * Other zero-valued strings such as "000" pass this check.
	 */
	private boolean isValid(){
		boolean Ischeck = true;

		//To get weight Value
		String WeightValue = mWeight.getText().toString();


		if (WeightValue.equals("")) {
			Ischeck = false;
			QCUtility.alertDialog(getActivity(), getString(R.string.weight_value_blank_alert), getString(R.string.error));
		}else if (WeightValue.equals("0") || WeightValue.equals("00")){
			Ischeck = false;
			QCUtility.alertDialog(getActivity(), getString(R.string.weight_value_blank_alert), getString(R.string.error));

		}else{
			try{
				// The parsed value is discarded; the call only tests whether the text is a whole
				// number in int range.
				Integer.parseInt(WeightValue);
			}catch (NumberFormatException e) {
				Ischeck = false;
				QCUtility.alertDialog(getActivity(), getString(R.string.weight_value_blank_alert), getString(R.string.error));
			}
		}


		return Ischeck;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Rebuilds the layout for the new orientation. init does not copy the old weight text or
		// BMI into the fresh views, and it resets the date and time labels to now.
		populateViewForOrientation(inflater, (ViewGroup) getView());


	}


	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Clears the existing root before inflating into it with attachToRoot true, so the new
		// layout replaces the old one rather than stacking on it.
		viewGroup.removeAllViewsInLayout();
		View mView = inflater.inflate(R.layout.f_health_assessment_weight_bmi_manually, viewGroup, true);
		init(mView);
	}

	@Override
	public void onDismissFragment() {
		// setDismissListener must have been given a non-null listener before any path reaches
		// here, or the forwarding call throws.
		screenType();
		dismissListener.onDismissFragment();
	}

	@Override
	public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
		this.dismissListener = fragmentDissmissListener;

	}


	private void screenType() {
		QCUtility.hideKeyboard(getActivity());
		Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_COMPLETE;

	}

	//To handle button listener

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{

			case R.id.h_ass_next_tv:
				if (isValid()) {
					GoogleAyaltics.intractionEventTrackUtility(getActivity(),getString(R.string.health_ass_bp),"VITALS_RECORD_PATIENT_COUNT","VITALS_RECORD_PATIENT_COUNT");
					// The flag is cleared before the skip request, so a later click sends the
					// typed value as a normal answer.
					if (isWeightSKip) {
						isWeightSKip = false;
						pingForSkipWeightValue();
					}else{
						pingAnsServer();
					}
				}
				break;

		}
		
	}

	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
		// A status of -1 skips both the progress dismissal and the dispatch, so no handler runs
		// for that reply.
		if (statusCode != -1) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// The handler is chosen by the tag stored when the request was sent, not by the
			// request code passed in.
			switch (mRequestType) {
				case GEETING_PREFILED_VALUE:
					relodPharmacyListlist(response.toString());
					break;
				case GETTING_SCHEDULE_WEIGHT_API:
					relodlist(response);
					break;
				case GETTING_SKIP_WEIGHT_API:
					relodlist(response);
					break;

				case TIPRECORD:
					mTipDialog.dismiss();
					onDismissFragment();
					break;

				case RISK_FACTOR_DATA:
					setRiskData(response);
					break;
			}

		}

	}

	private void relodPharmacyListlist (String response) {
		try {
			// Create Gson object
			Gson obGson = new Gson();
			// Parse the JSON response

			HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
			// The whole parse sits inside a JsonParseException catch, so a malformed reply is
			// logged and leaves the form editable with no BMI change.
			mWeight_value = healthAssessmentSymptomsResponseModel.getData().getWeight_value();

			if (mWeight_value != null && !mWeight_value.equals("")){
				mWeight.setText(mWeight_value);
				try {
					// Locking the field and setting the skip flag come before the timestamp parse.
					// A weight_date that is not a number is logged after these steps have taken
					// effect, and the BMI is not updated.
					mWeight.setEnabled(false);
					isWeightSKip=true;
					mTittle.setText("A morning weight has already been recorded.");
					mSubtittle.setVisibility(View.GONE);
					String weight_TimeStamp=healthAssessmentSymptomsResponseModel.getData().getWeight_date();

					// weight_date is read as a numeric timestamp and turned into separate date and
					// time strings by QCUtility.
					long time = Long.parseLong(weight_TimeStamp);
					String timeStr = QCUtility.getTimeFromTimeStamp(time);
					String date = QCUtility.getDateFromTimeStamp(time);

					((TextView) mView.findViewById(R.id.health_assess_weight_date)).setText(date);
					((TextView) mView.findViewById(R.id.health_assess_weight_time)).setText(timeStr);

					long weightIntValue = Long.parseLong(mWeight_value);
					String bmIvVale =Utils.getBmi((long)Utils.notConvert(weightIntValue));;
					mBmi.setText(bmIvVale);
				}catch (NumberFormatException e){
					LogQ.logException(e);
				}catch (JsonParseException e){
					LogQ.logException(e);
				}
			}else{
				mBmi.setText("0");
			}
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}

	private void setRiskData(JSONObject response) {
		try {
			// Create Gson object
			Gson obGson = new Gson();
			// Parse the JSON response
			CareTeamResponseModel careTeamResponseModel = obGson.fromJson(response.toString(), CareTeamResponseModel.class);
			setRiskValueData(careTeamResponseModel);
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}

	private boolean isStringEmpty(String str) {
		if (str == null || str.equals(""))
			return true;

		return false;
	}

	/**
	 * Joins the address parts with a comma, a <BR/> break and a space. For example, ("A", "C",
	 * "S", "123") gives "A, C<BR/>S 123", ("", "", "S", "0") gives "S", and all-empty input gives
	 * "".
	 */
	public String getFormattedAddress(String address, String city, String state, String zipcode) {

		String formatterAddress = "";
		if (!isStringEmpty(address)) {
			formatterAddress = address;
		}
		if (!isStringEmpty(city)) {
			if (!isStringEmpty(formatterAddress))
				formatterAddress += ", ";
			formatterAddress += city;
		}

		if (!isStringEmpty(formatterAddress))
			formatterAddress += "<BR/>";

		if (!isStringEmpty(state)) {
			formatterAddress += state;
		}
		// A zip code of "0" is treated as absent, so it is never appended.
		if (!isStringEmpty(zipcode) && !zipcode.equals("0")) {
			if (!isStringEmpty(state))
				formatterAddress += " ";
			formatterAddress += zipcode;
		}
		return formatterAddress;
	}


	/**
	 * Fills the care-team dialog views bound in riskFactorDialog from the first doctor only. With
	 * no doctors, the name is not set and the dialog's progress bar stays visible.
	 */
	private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {
		mDrDummy.setVisibility(View.VISIBLE);
		String resultname = "Dr. ";

		if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
			if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
				// The name is built as "Dr. " plus the first name and a space plus the last name,
				// skipping either part that is null.
				String firstName = careTeamResponseModel.getDoctors().get(0).getFirst_name()+" ";
				resultname += firstName;
			}
			if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {
				String lastName = careTeamResponseModel.getDoctors().get(0).getLast_name();
				resultname += lastName;
			}

			mRiskFactorNameTv.setText(resultname);
			dialogProgressBar.setVisibility(View.GONE);
			String address =careTeamResponseModel.getDoctors().get(0).getAddress();
			String city = careTeamResponseModel.getDoctors().get(0).getCity();
			String state = careTeamResponseModel.getDoctors().get(0).getState();
			// Concatenating with an empty string turns whatever getZip_code returns into its
			// string form before formatting.
			String zipcode =careTeamResponseModel.getDoctors().get(0).getZip_code()+"";
			address = Utils.getFormattedAddress(address, city, state, zipcode);
			// The address is rendered through Html.fromHtml, so markup such as line breaks in it
			// takes effect.
			mRiskFactorAddressTv.setText(Html.fromHtml(address));
			mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());
		}
	}


	/**
	 * Runs after a weight or skip is submitted. It resets the shared TimePickerModel, stores the
	 * server message as feedback, shows any interaction dialog and dismisses this screen unless a
	 * dialog was opened, in which case the dialog dismisses it.
	 */
	private void relodlist (JSONObject response ) {
		try {
			// Create Gson object
			Gson obGson = new Gson();
			// Parse the JSON response
			HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
			// timePickerModel must be set before displayIntrectionMessage runs, because that
			// method clears its feedback message.
			timePickerModel = TimePickerModel.getInstance();
			timePickerModel.clear();
			timePickerModel.setFeedmessage(healthAssessmentSymptomsResponseModel.getMessage());
			// Reset before the dialog check, because only tipDialog and launchRiskFactorDialog set
			// it true; if neither opens, the screen is dismissed right away.
			isIntractionDisplay = false;
			displayIntrectionMessage(response,healthAssessmentSymptomsResponseModel);
			mWeight.setEnabled(true);
			if (!isIntractionDisplay) {
				onDismissFragment();
			}


		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}










	public void displayIntrectionMessage (JSONObject response,HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
		// mFeedbackMessage is stored even when no dialog follows, so a later care-team dialog
		// shows this reply's message.
		boolean isRiskFactor=healthAssessmentSymptomsResponseModel.isEmergency_call_button();
		mFeedbackMessage= healthAssessmentSymptomsResponseModel.getMessage();
		try {
			// Dialogs are considered only when the raw JSON holds an interaction object with an
			// interactionId. The emergency flag alone, without that object, opens nothing.
			if (response.has("interaction")) {
				JSONObject interaction = response.getJSONObject("interaction");
				if (interaction.has("interactionId")) {
					// Once an interaction id is present, the stored feedback message is cleared,
					// whether or not a dialog is then shown.
					timePickerModel.setFeedmessage("");
					String mInteractionId = healthAssessmentSymptomsResponseModel.getInteraction().getInteractionId();
					// "N0031" is passed as a marker that tipDialog replaces with the message title
					// while still showing the helpful buttons; "N0032" gets the message title and
					// an OK button.
					if (mInteractionId.equalsIgnoreCase("N0019") || mInteractionId.equalsIgnoreCase("N0030")){
						tipDialog(healthAssessmentSymptomsResponseModel,getString(R.string.health_ass_tip));
					}
					else if (mInteractionId.equalsIgnoreCase("N0031")){
						tipDialog(healthAssessmentSymptomsResponseModel,"N0031");
					}else if (mInteractionId.equalsIgnoreCase("N0032")){
						tipDialog(healthAssessmentSymptomsResponseModel,getString(R.string.message));
					}else if (mInteractionId.equalsIgnoreCase("N0018") || mInteractionId.equalsIgnoreCase("N0012") || isRiskFactor){
						launchRiskFactorDialog();
					}

				}
			}
		} catch (JSONException e) {
			LogQ.logException(e);
		}
	}

	/**
	 * The title decides the button set. A title equal to the message string shows only OK, and any
	 * other title, including the "N0031" marker, shows the helpful and not-helpful images.
	 */
	private void tipDialog(final HealthAssessmentSymptomsResponseModel response, String tittle) {
		mTipDialog = new Dialog(getActivity(), R.style.style_dialog);
		isIntractionDisplay = true;
		mTipDialog.setContentView(R.layout.d_intake_tip);
		ScrollView mRootScrollView = (ScrollView) mTipDialog.findViewById(R.id.sl_root_view);
		QCUtility.ChangeColorScrollBar(mRootScrollView, mPref.getWLButtonColor(), getActivity());
		ImageView imageView = (ImageView) mTipDialog.findViewById(R.id.helpful_img);
		ImageView notHelpFullImageView = (ImageView) mTipDialog.findViewById(R.id.not_helpful_img);
		TextView mTipMessage =(TextView)mTipDialog.findViewById(R.id.h_ass_tip);
		TextView mTipMessageTittle =(TextView)mTipDialog.findViewById(R.id.tv_screen_tag);
		View dividerLine =mTipDialog.findViewById(R.id.divider_line_intake);
		LinearLayout mOkContainer = (LinearLayout) mTipDialog.findViewById(R.id.ok_container);
		WhiteLabelUtility.changeButtonTheame(getActivity(), mPref, mTipDialog.findViewById(R.id.ok_tv));
		LinearLayout mHelpFullContainer = (LinearLayout)mTipDialog.findViewById(R.id.helpfull_container);
		if (response!=null && !response.getMessage().isEmpty()) {
			mTipDialog.dismiss();
		}
		if (tittle.equalsIgnoreCase(getString(R.string.message))){
			mOkContainer.setVisibility(View.VISIBLE);
			mHelpFullContainer.setVisibility(View.GONE);
			dividerLine.setVisibility(View.INVISIBLE);
		}
		else if (tittle.equalsIgnoreCase("N0031")){
			// The marker is swapped for the message title here, after the comparison has already
			// picked the helpful layout.
			tittle=getString(R.string.message);
			mOkContainer.setVisibility(View.GONE);
			mHelpFullContainer.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
		}else{
			dividerLine.setVisibility(View.VISIBLE);
			mOkContainer.setVisibility(View.GONE);
			mHelpFullContainer.setVisibility(View.VISIBLE);
		}
		mTipMessageTittle.setText(tittle);
		mTipMessage.setText(response.getMessage());
		// The dialog cannot be cancelled, so it closes only through OK or through a successful
		// helpful-tip request.
		mTipDialog.setCancelable(false);
		mTipDialog.setCanceledOnTouchOutside(false);
		//To press ok button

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
				// The image handlers send 1 for helpful and 0 for not helpful as the tip status.
				pingHelpFullAPI(response,1);
			}
		});
		notHelpFullImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pingHelpFullAPI(response,0);
			}
		});

		mTipDialog.show();
	}










	/**
	 * Tagging the request TIPRECORD makes a success reply close mTipDialog and then the screen.
	 * When offline, only a toast appears and the tip dialog stays open.
	 */
	private void pingHelpFullAPI(
			HealthAssessmentSymptomsResponseModel response, int status) {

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
	 * If the current time string fails to parse, the error is logged and the Calendar keeps the
	 * real current time, so a slot is still returned.
	 */
	private int getCurrentTimeSlot() {

		Calendar cal = Calendar.getInstance();
		String currentTime = QCUtility.getMedicationCurrentTime();
		try {
			cal.setTime(FormatterUtility.parseDate(format,currentTime));
		} catch (ParseException e) {
			LogQ.logException(e);
		}
		currentSlotValueData =Utils.getSlot(cal);
		return currentSlotValueData;

	}

	/**
	 * Failure only hides the progress dialog. Any open tip or care-team dialog stays, so the user
	 * can retry.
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
	 * Places the care-team dialog at the bottom and stretches it to fill the window.
	 */
	private void launchRiskFactorDialog() {
		Dialog dlg = riskFactorDialog();
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = android.view.Gravity.BOTTOM;
		// The AND keeps only the dim-behind bit, and only if it was already set; every other
		// window flag is cleared.
		wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		dlg.show();
		// Set synchronously, so relodlist sees it true on return and does not dismiss the screen
		// underneath the dialog.
		isIntractionDisplay = true;
	}



	private Dialog riskFactorDialog () {
		final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
		d.setContentView(R.layout.f_health_assessment_caregive_details);
		ScrollView scrollView=(ScrollView) d.findViewById(R.id.sl_root_view);
		QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
		FenmeVelImageLoader mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
		ImageView toolbarCompanylogo = (ImageView) d.findViewById(R.id.risk_factor_company_logo);
		mImageLoader.displayImage(mPref.getWLOrganisationLogoURL(), toolbarCompanylogo, R.mipmap.company_logo);
		// The care-team request is sent before the views below are bound, and its reply is written
		// into those fields by setRiskValueData.
		pingcareGiverApi();
		mDrDummy = (TextView) d.findViewById(R.id.dr_profile_dummy);
		TextView mLater = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_later);
 		TextView mCall = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_call);
		mRiskFactorNameTv = (TextView) d.findViewById(R.id.getprofile_tv_name);
		mRiskFactorAddressTv = (TextView) d.findViewById(R.id.h_ass_care_giver_address_tv);
		mRiskFactorPhTv =(TextView) d.findViewById(R.id.h_ass_care_giver_phone_tv);
		dialogProgressBar =d.findViewById(R.id.progressbar);
		mRiskFactorFeed =(TextView) d.findViewById(R.id.h_ass_care_giver_feed);
		// Shows the submit reply's message stored earlier by displayIntrectionMessage.
		mRiskFactorFeed.setText(mFeedbackMessage);
		ImageView  ImageBackBack=(ImageView)d.findViewById(R.id.tool_bar_back);
		ImageBackBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				onDismissFragment();
			}
		});
		mLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				onDismissFragment();
			}
		});
		mCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials whatever number is currently shown, which is empty text until the
				// care-team reply fills it.
				callToDocotor(mRiskFactorPhTv.getText().toString());
			}
		});
		return d;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 305 is the request code callToDocotor uses, so this resets the status that was set just
		// before the call was launched.
		if (requestCode == 305) {
			AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
		}
	}
	private void callToDocotor(String phno) {
		// The status is set to true before launching the call and set back to false either here on
		// launch failure or in onActivityResult.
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
	 * When offline, no request is made and the dialog's progress bar stays visible. When online,
	 * the RISK_FACTOR_DATA tag routes the reply to setRiskData.
	 */
	private void pingcareGiverApi() {
		if (QCUtility.haveNetworkConnection(getActivity())) {
			mRequestType = RequestType.RISK_FACTOR_DATA;
			mProgressDialog = QCUtility.customDialog(getActivity());
			QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(), QCStore.getStore().getUserId(), this);
		}
	}
}
