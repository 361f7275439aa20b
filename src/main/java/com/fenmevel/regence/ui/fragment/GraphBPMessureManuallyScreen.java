/*
 * Collects one or two manual blood-pressure readings from two text fields and posts them to the
 * server, then opens the average screen, shows a care-team dialog, or goes back. On create it
 * reads the step and BP session value from the shared TimePickerModel; if the session value is
 * empty it asks the server for it, and relodlist stores the answer in bpSessionCount. Each tap on
 * the next button validates both fields: in a "twice" session the first tap stores a reading and
 * clears the fields and the second tap sends both, while any other session sends one reading.
 * Every request sets mRequestType before it is sent, and onSuccess switches on that field, so a
 * response is handled as the type of the most recently sent request. A risky result opens a dialog
 * that sends its own care-team request and fills in the doctor's name, address and phone.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.BPVAlues;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.HealthAssessmentSymptomsResponseModel;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In onboarding flow Manually blood pressure readings screen
 *
 */
public class GraphBPMessureManuallyScreen extends Fragment implements View.OnClickListener, RequestCallback {

	/**
	 * Holds the dialog from the latest request; each request replaces it, and removeProgressBar
	 * dismisses only the one held here.
	 */
	private ProgressDialog mProgressDialog;

	private EditText mSystolicEt;
	private EditText mDystolicEt;
	private TextView mTittle;
	private TextView mGrphTittle;
	private TextView mNextTv;
	/**
	 * Step number sent by pingServer, copied from TimePickerModel in onCreateView.
	 */
	private int mStepsValue = 1;
	/**
	 * 1 until the first reading of a "twice" session is taken, then 2; onSuccess also reads it to
	 * choose the average screen.
	 */
	private int mMessurementCount = 1;
	/**
	 * "twice" selects the two-reading flow; null is turned into "once" on the first tap.
	 */
	private String bpSessionCount = null;
	/**
	 * Type of the last request sent; onSuccess uses it to route every response.
	 */
	private RequestType mRequestType;

	/**
	 * Last slot computed by getCurrentTimeSlot, -1 until it first runs.
	 */
	private int currentSlotValueData = -1;
	/**
	 * Parses the time string from QCUtility.getMedicationCurrentTime, with a 24-hour hour field.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Server message from the latest response; shown in a toast on failure and in the risk dialog.
	 */
	private String mFeedbackMessage;
	/**
	 * Readings sent by pingBPMessurement: one in the single flow, first and second in the "twice"
	 * flow.
	 */
	private ArrayList<BPVAlues> mBPList;
	private TimePickerModel timePickerModel;
	private AppPrefs mPrefs;
	private View mView;
	private FenmeVelImageLoader mImageLoader;
	/**
	 * These views live in the risk dialog: assigned in riskFactorDialog, written by
	 * setRiskValueData, and null until the dialog is built.
	 */
	private TextView mRiskFactorNameTv;
	private TextView mRiskFactorAddressTv;
	private TextView mRiskFactorPhTv;
	private TextView mRiskFactorFeed;
	private TextView mDrDummy;
	private View dialogProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_health_assessment_bp_messurement_manually,null);
		// mPrefs must exist before init, because init and setScreenType write to it.
		mPrefs = new AppPrefs(getActivity());
		init(view);

		timePickerModel = TimePickerModel.getInstance();
		
		// Read before pingServer, which sends mStepsValue as the step.
		mStepsValue = timePickerModel.getStep();
		bpSessionCount = timePickerModel.getBpSession();
		// The server is asked only when the model has no session value; otherwise the stored value
		// is used as is.
		if (bpSessionCount == null
				|| bpSessionCount.equals("")) {
			pingServer();
		}		
		
		return view;

	}

	/**
	 * Marks this screen as current in the shared Constants field and stores 0 as the selected
	 * recording device.
	 */
	private void setScreenType() {

		Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY;
		mPrefs.updateVitalRecordingDeviceSelected(0);
	}

	/**
	 * Runs from onCreateView and again after every orientation change, so it rebinds each view
	 * field and the click listener to the newly inflated views.
	 */
	private void init(View view) {
		mView = view;

		mNextTv = (TextView) mView.findViewById(R.id.h_ass_next_tv);
		mTittle = (TextView) mView.findViewById(R.id.health_assess_bp_tittle);
		// The title is hidden, although its text is still set below.
		mTittle.setVisibility(View.GONE);
		mGrphTittle = (TextView) mView.findViewById(R.id.health_assess_weigth_text_b);
		mSystolicEt = (EditText) mView.findViewById(R.id.h_ass_bp_systolic_bp_et);
		mDystolicEt = (EditText) mView.findViewById(R.id.h_ass_bp_dystolic_bp_et);
		mTittle.setText(getActivity().getResources().getString(R.string.health_ass_bp_reading_tittle));
		mNextTv.setOnClickListener(this);
		mPrefs.updateManuallyRecording(true);

		WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mNextTv);
		setScreenType();
		setCurrentDate(view);
		// mBPList is created on the first init and kept across a configuration change.
		if (mBPList == null) {
			mBPList = new ArrayList<BPVAlues>();
		}
		((QCActivity) getActivity()).setupUI(view);
		// Inside GraphAcitvity the activity's record button is hidden while this screen shows.
		if (getActivity() instanceof GraphAcitvity){
			((GraphAcitvity) getActivity()).mRecordBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Set Current date to Date and Time Fileds
	 * 
	 * @param view
	 */

	private void setCurrentDate(View view) {

		// Get current Time and show in respective fileds in manually
		// recording screen
		Calendar calendar = Calendar.getInstance();
		((TextView) view.findViewById(R.id.health_assess_weight_date)).setText(FormatterUtility.formatDate(Constants.dateFormat,calendar.getTime()));
		((TextView) view.findViewById(R.id.health_assess_weight_time)).setText(FormatterUtility.formatDate(Constants.timeFormat,calendar.getTime()));
	}

	/**
	 * 
	 * Ping server to get number of bp messurements used for current day
	 * 
	 */
	private void pingServer() {
		 LogQ.e("", "");
		// Without a network nothing is sent; bpSessionCount stays null or empty, and onClick then
		// takes the single-reading path.
		if (QCUtility.haveNetworkConnection(getActivity())) {

			mProgressDialog = QCUtility.customDialog(getActivity());

			HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();

			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			hAssSymptomsRequestModel.setStage(3L);
			hAssSymptomsRequestModel.setStep(mStepsValue);
			// Set before the call so that onSuccess passes the response to relodlist.
			mRequestType = RequestType.GETTING_SCHEDULE_BP_API;
			QuantifiedAPI.requestForBP(hAssSymptomsRequestModel, this);
		}
	}

	/**
	 * 
	 * Get Slot value for the current time
	 * 
	 * @return int
	 * 
	 */
	private int getCurrentTimeSlot() {

		Calendar cal = Calendar.getInstance();
		String currentTime = QCUtility.getMedicationCurrentTime();
		try {
			// If parsing fails, cal keeps the device's current time, so the slot is still taken
			// from now.
			cal.setTime(FormatterUtility.parseDate(format, currentTime));
		} catch (ParseException e) {
			LogQ.logException(e);
		}
		currentSlotValueData = Utils.getSlot(cal);
		return currentSlotValueData;
	}

	/**
	 * Get systolic value from edit text field; if
	 * vlaue is empty we are returning 0 value
	 * 
	 */

	private int getsysystolicValue() {
		String systolicVlaue = mSystolicEt.getText().toString();
		int systolicIntVal = 0;
		if (systolicVlaue != null && !systolicVlaue.equals("")) {
			// Integer.parseInt throws NumberFormatException for text that is not a whole number or
			// is beyond int range, e.g. "2147483648".
			systolicIntVal = Integer.parseInt(systolicVlaue);
		} else {
			systolicIntVal = 0;
		}
		return systolicIntVal;
	}

	/**
	 * Get DystolicValue from edit text field; if
	 * vlaue is empty we are returning 0 value
	 * 
	 */
	private int getDystolicValue() {
		String dystolicValue = mDystolicEt.getText().toString();
		int dySystolicIntVal = 0;
		if (dystolicValue != null && !dystolicValue.equals("")) {
			dySystolicIntVal = Integer.parseInt(dystolicValue);
		} else {
			dySystolicIntVal = 0;
		}
		return dySystolicIntVal;
	}

	/**
	 * get BP messurements values from edit text fields and add them
	 * to the BP list
	 */
	public ArrayList<BPVAlues> getBPMessurementList() {

		// Builds one reading from the fields, using 0 for an empty field.
		BPVAlues bpvAlues = new BPVAlues();
		String systolicVlaue = mSystolicEt.getText().toString();
		if (systolicVlaue != null && !systolicVlaue.equals("")) {
			bpvAlues.setSystolic_bp(Integer.parseInt(systolicVlaue));
		} else {
			bpvAlues.setSystolic_bp(0);
		}
		String dystolicValue = mDystolicEt.getText().toString();
		if (dystolicValue != null && !dystolicValue.equals("")) {
			bpvAlues.setDiastolic_bp(Integer.parseInt(dystolicValue));
		} else {
			bpvAlues.setDiastolic_bp(0);
		}
		// Appends without clearing; the single-reading path in onClick creates a new list first,
		// so that list ends up with exactly one entry.
		mBPList.add(bpvAlues);
		return mBPList;
	}

	/**
	 * 
	 * Ping server
	 * 
	 */
	private void pingBPMessurement() {

		 LogQ.e("", "");
		if (QCUtility.haveNetworkConnection(getActivity())) {
			mProgressDialog = QCUtility.customDialog(getActivity());
			HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();

			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			hAssSymptomsRequestModel.setStage(3L);
			// The step is fixed at 2 here, unlike pingServer, which sends mStepsValue.
			hAssSymptomsRequestModel.setStep(2L);
			hAssSymptomsRequestModel.setAllow_recording(1);
			// Slot and day are worked out at send time, not when the readings were typed.
			hAssSymptomsRequestModel.setSlot(getCurrentTimeSlot());
			hAssSymptomsRequestModel.setDay(getCurrentDay());
			mRequestType = RequestType.BP_MESURMENT_API;
			// Sends the whole mBPList: one or two readings, depending on the flow.
			QuantifiedAPI.requestForBPMessurment(hAssSymptomsRequestModel,mBPList, this);

		} else {
			// Without a network the user is told, and the readings stay in mBPList. In the "twice"
			// flow another tap replaces the second reading in that list.
			Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
		}
	}


	/**
	 * 
	 * Getting Current day in the week
	 * 
	 * @return intger
	 * 
	 *
	 */
	public int getCurrentDay() {
		// Each DAY_OF_WEEK constant maps to itself, so the result runs from 1 (Sunday) to 7
		// (Saturday); e.g. a Wednesday gives 4. -1 is returned only if no branch matches.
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

		return currentDay;
	}

	/**
	 * One value per request this screen sends; mRequestType holds which one is pending.
	 */
	private enum RequestType {

		BP_MESURMENT_API, GETTING_SCHEDULE_BP_API, RISK_DATA
	}

	@Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
		try {
			// When the failure has no JSON body or no message key, the message from any earlier
			// response is shown again, since mFeedbackMessage is not reset.
			mFeedbackMessage = response.getString("message");
		} catch (JSONException | NullPointerException e) {
			LogQ.logException(e);
		}
		// A toast appears only if some message has been stored.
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
	 * Dismisses only the dialog currently held, and only if it is showing.
	 */
	private void removeProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only when the host activity handles the configuration change itself;
		// otherwise the fragment is recreated and onCreateView runs again.
		super.onConfigurationChanged(newConfig);
		// Re-inflate the layout for the new orientation
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		populateViewForOrientation(inflater, (ViewGroup) getView());

	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Clears the old children from the fragment's root view so the new layout can be inflated
		// into it.
		viewGroup.removeAllViewsInLayout();
		// With attachToRoot true, inflate returns viewGroup itself, so init finds the new views
		// under the same root.
		View subview = inflater.inflate(R.layout.f_health_assessment_bp_messurement_manually, viewGroup, true);
		// init keeps the existing mBPList, so a rotation between the first and second reading of a
		// "twice" session keeps the first reading. mMessurementCount is not reset, so the next tap
		// is still treated as the second reading.
		init(subview);

	}

	@Override
	public void onClick(View v) {
		// Only the next button is handled; other ids fall through.
		switch (v.getId()) {
		case R.id.h_ass_next_tv:
			
			// The && stops after the first failure, so at most one validation alert is shown per
			// tap.
			if(isSystolicValid() && isDistolicValue()){

			final BPVAlues bpValues = new BPVAlues();
			// Only null becomes "once"; an empty string is kept but also fails the "twice" test
			// below.
			if (bpSessionCount == null) {
				bpSessionCount = "once";
			}

			if (bpSessionCount.equalsIgnoreCase("twice")) {
				// First tap of a "twice" session: the reading is stored, the fields are cleared,
				// and the count moves to 2.
				if (mMessurementCount == 1) {

					int systolicIntVal = getsysystolicValue();
					bpValues.setSystolic_bp(systolicIntVal);
					int dySystolicIntVal = getDystolicValue();
					bpValues.setDiastolic_bp(dySystolicIntVal);
					mBPList.add(bpValues);
					mGrphTittle.setText("Please record your second blood pressure reading.");
					QCUtility.alertDialog(getActivity(),"Please record your second blood pressure reading.");

					// Copies the first reading into the shared TimePickerModel.
					if (mSystolicEt.getText().toString() != null && mDystolicEt.getText().toString() != null 
							&& !mSystolicEt.getText().toString().equalsIgnoreCase("0") && !mDystolicEt.getText().toString().equalsIgnoreCase("0")) {
						timePickerModel.setBpFirstSysReading(Integer
								.parseInt(mSystolicEt.getText().toString()));
						timePickerModel.setBpFirstDysReading(Integer
								.parseInt(mDystolicEt.getText().toString()));
					}

					mDystolicEt.setText("");
					mSystolicEt.setText("");
					// Makes the next tap take the second-reading branch.
					mMessurementCount++;
				} else if (mMessurementCount == 2) {
					int systolicIntVal = getsysystolicValue();
					bpValues.setSystolic_bp(systolicIntVal);
					int dySystolicIntVal = getDystolicValue();
					bpValues.setDiastolic_bp(dySystolicIntVal);
					// Trims the list back to the first reading, so a repeated tap after a failed
					// or offline send replaces the second reading instead of appending: [A, B]
					// plus a new C gives [A, C].
					while (mBPList.size() > 1) {
						mBPList.remove(mBPList.size() - 1);
					}
					mBPList.add(bpValues);

					if (mSystolicEt.getText().toString() != null && mDystolicEt.getText().toString() != null && 
							!mSystolicEt.getText().toString().equalsIgnoreCase("0") && !mDystolicEt.getText().toString().equalsIgnoreCase("0")) {
						timePickerModel
								.setBpSecondSysReading(Integer
										.parseInt(mSystolicEt
												.getText().toString()));
						timePickerModel
								.setBpSecondDysReading(Integer
										.parseInt(mDystolicEt
												.getText().toString()));
					}

					// mMessurementCount stays 2, so a successful reply opens the average screen.
					pingBPMessurement();
				}
			} else {
				// A new list each time, so the single flow always sends exactly one reading,
				// whatever earlier taps left behind.
				mBPList = new ArrayList<BPVAlues>();
				getBPMessurementList();
				pingBPMessurement();
			}
		}
			
		}
	}
	
	/**
	 * Rejects only an empty field or exactly "0", and shows the shared validation alert; text such
	 * as "00" passes.
	 */
	private boolean isDistolicValue() {

		boolean Ischeck = true;
		String DystolicVal = mDystolicEt.getText().toString();
		if (DystolicVal.equals("0") || DystolicVal.equals("")) {
			Ischeck = false;
			QCUtility.alertDialog(getActivity(),getResources().getString(R.string.sys_dys_validation));
		}
		return Ischeck;
		

	}
	
	/**
	 * Same rule as isDistolicValue, applied to the systolic field.
	 */
	private boolean isSystolicValid() {

		boolean Ischeck = true;
		String SystolicVal = mSystolicEt.getText().toString();
		if (SystolicVal.equals("0") || SystolicVal.equals("")) {
			Ischeck = false;
			QCUtility.alertDialog(getActivity(),getResources().getString(R.string.sys_dys_validation));
		}
		return Ischeck;
		

	}

	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
			throws JSONException {
		// Responses with status code -1 are ignored here.
		if (statusCode != -1) {
			removeProgressBar();
			TimePickerModel timePickerModel = TimePickerModel.getInstance();
			switch (mRequestType) {

			case GETTING_SCHEDULE_BP_API:
				relodlist(response.toString());
				
				break;

			case BP_MESURMENT_API:
				 // A reply without "message" or "emergency_call_button" throws JSONException out
				 // of onSuccess.
				 mFeedbackMessage = response.getString("message");
				// clear runs before the feedback and the emergency flag are stored, so those two
				// values are kept.
				timePickerModel.clear();
				timePickerModel.setFeedmessage(mFeedbackMessage);
				boolean isRiskFactor = response.getBoolean("emergency_call_button");
				timePickerModel.setIsEmergencyScreenVisible(isRiskFactor);
				

				// Only a "twice" session reaches count 2, so it opens the average screen; a single
				// reading shows the risk dialog or goes back.
				if (mMessurementCount == 2) {
					mPrefs.updateEmergencyScreenDisplay(isRiskFactor);
					openAvgFragment();
				} else {
					if (isRiskFactor) {	
						launchRiskFactorDialog();
					} else {
						Utils.onFragmentBackPress(getActivity());
					}
				}
				break;
				
			// Reply to pingcareGiverApi, which is sent while the risk dialog is being built.
			case RISK_DATA:
				
				setRiskData(response);
				break;

			default:

			}

		}
	}
	
	/**
	 * Replaces the R.id.fragment container and adds the change to the back stack, so Back returns
	 * to this screen.
	 */
	private void openAvgFragment() {
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		GraphAVGBPMessurmentScreen frag = new GraphAVGBPMessurmentScreen();
		ft.replace(R.id.fragment, frag, GraphAVGBPMessurmentScreen.class.getName());
		ft.addToBackStack(null);
		ft.commit();
		
		
	}
	
	/**
	 * A JsonParseException is logged, and the dialog views keep their current content.
	 */
	private void setRiskData(JSONObject response){
		try {
			Gson obGson = new Gson();
			CareTeamResponseModel careTeamResponseModel = obGson.fromJson(response.toString(),
					CareTeamResponseModel.class);
			setRiskValueData(careTeamResponseModel);
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}
	
	/**
	 * Shows the placeholder view and hides the dialog's progress bar, then fills the fields from
	 * the first doctor only. First name X and last name Y give "Dr. X Y"; only a last name gives
	 * "Dr. Y"; with no doctors, name, address and phone stay unchanged.
	 */
	private void setRiskValueData(CareTeamResponseModel careTeamResponseModel){
		mDrDummy.setVisibility(View.VISIBLE);
		dialogProgressBar.setVisibility(View.GONE);
		String resultname = "Dr. ";
		String firstName = "";
		String lastName = "";
		if (careTeamResponseModel.getDoctors() != null
				&& careTeamResponseModel.getDoctors().size() > 0) {

			if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
				firstName = careTeamResponseModel.getDoctors().get(0)
						.getFirst_name()
						+ " ";
				resultname = resultname + firstName;
			}
			if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {
				lastName = careTeamResponseModel.getDoctors().get(0)
						.getLast_name();
				resultname = resultname + lastName;
			}
			mRiskFactorNameTv.setText(resultname);
			String address = careTeamResponseModel.getDoctors().get(0)
					.getAddress();
			String city = careTeamResponseModel.getDoctors().get(0).getCity();
			String state = careTeamResponseModel.getDoctors().get(0).getState();
			// Concatenating with "" turns the zip code into text; if getZip_code returns null,
			// this gives the text "null".
			String zipcode = ""
					+ careTeamResponseModel.getDoctors().get(0).getZip_code();
			address = Utils.getFormattedAddress(address, city, state, zipcode);

			// Set addres TextView
			mRiskFactorAddressTv.setText(Html.fromHtml(address));

			// Set phone number
			mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0)
					.getMobile_number());

		}
	}
	
	/**
	 * Read the BP session count from the schedule response
	 * 
	 * @param response
	 */
	private void relodlist(String response) {

		try {
			Gson obGson = new Gson();
			HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson
					.fromJson(response.toString(),
							HealthAssessmentSymptomsResponseModel.class);
			// Takes the value of the first answer. Only JsonParseException is caught, so a
			// response without data or answers throws out of this method.
			bpSessionCount = healthAssessmentSymptomsResponseModel.getData()
					.getAnswer().get(0).getValue();
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}

	
	/** This method will show the risk factor dialog to the caregiver 
	 *	 
	 * 
	 * */
	private void launchRiskFactorDialog(){
		Dialog dlg = riskFactorDialog();
		Window window = dlg.getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();
	    wlp.gravity = Gravity.BOTTOM;
	    // ANDing with FLAG_DIM_BEHIND clears every other window flag and keeps dimming only if it
	    // was already set.
	    wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    // The dialog fills the window and is anchored to the bottom.
	    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    window.setAttributes(wlp);
	    
	    dlg.show();
		
	}
	   
	   /** This method will launch the risk factor dialog and display it on the screen
	    *  dialog layout :R.layout.f_health_assessment_caregive_details
	 * 
	 * */
	private Dialog riskFactorDialog() {
			// Builds the dialog, binds its views to the fragment's risk fields, and starts the
			// care-team request before the dialog is shown.
			final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
			d.setContentView(R.layout.f_health_assessment_caregive_details);
			ScrollView scrollView=(ScrollView) d.findViewById(R.id.sl_root_view);
			QCUtility.ChangeColorScrollBar(scrollView,AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
			mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
			ImageView toolbarCompanylogo = (ImageView) d.findViewById(R.id.risk_factor_company_logo);
			mImageLoader.displayImage(mPrefs.getWLOrganisationLogoURL(), toolbarCompanylogo, R.mipmap.company_logo);
			final TextView mLater = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_later);
			final TextView mCall = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_call);
			
			mRiskFactorNameTv= (TextView) d.findViewById(R.id.getprofile_tv_name);
			
			mRiskFactorAddressTv= (TextView) d.findViewById(R.id.h_ass_care_giver_address_tv);
			mRiskFactorPhTv= (TextView) d.findViewById(R.id.h_ass_care_giver_phone_tv);
			mRiskFactorFeed= (TextView) d.findViewById(R.id.h_ass_care_giver_feed);
			
			ImageView ImageBackBack= (ImageView) d.findViewById(R.id.tool_bar_back);
			mDrDummy= (TextView) d.findViewById(R.id.dr_profile_dummy);
			dialogProgressBar=d.findViewById(R.id.progressbar);
			// Sets mRequestType to RISK_DATA; the reply fills the views through setRiskData.
			pingcareGiverApi();
			
			// The toolbar back button closes the dialog and leaves this screen.
			ImageBackBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					d.dismiss();
					Utils.onFragmentBackPress(getActivity());
				}
			});
			
			// Shows the message stored from the BP measurement reply.
			mRiskFactorFeed.setText(mFeedbackMessage);
			mLater.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// "Later" clears the feedback in the shared model before leaving.
					timePickerModel.feedClear();
					d.dismiss();
					Utils.onFragmentBackPress(getActivity());
				}
			});
			
			mCall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			
			// This listener replaces the one set just above, so the call button starts a call
			// instead of dismissing the dialog.
			mCall.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {				
					// Uses whatever the phone view shows; before the care-team reply arrives it is
					// empty, giving "tel:".
					callToDocotor(mRiskFactorPhTv.getText().toString());
				}
			});

			return d;
		}
	
	 /**
		 * Call Docotor
		 * */
		private void callToDocotor(String phno) {
			// The image upload flag is set to true while the call activity runs, and reset in
			// onActivityResult or when starting the call fails.
			AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(true);
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phno));
			// ACTION_CALL needs the CALL_PHONE permission. Without it, starting the activity
			// throws a SecurityException, and with no app that can place calls it throws an
			// ActivityNotFoundException. Both are caught and logged, so the tap does nothing.
			try {
				// Request code 305 is matched in onActivityResult to reset the flag.
				startActivityForResult(callIntent, 305);
			} catch (ActivityNotFoundException | SecurityException e) {
				AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
				LogQ.logException(e);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 305) {
				AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
			}
		}
		
		
		private void pingcareGiverApi() {

			// Without a network nothing is sent, and the dialog fields stay as inflated.
			if (QCUtility.haveNetworkConnection(getActivity())) {

				mProgressDialog = QCUtility.customDialog(getActivity());
				
				mRequestType = RequestType.RISK_DATA;
				QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(), QCStore.getStore().getUserId(), this);
			}
		}
}
