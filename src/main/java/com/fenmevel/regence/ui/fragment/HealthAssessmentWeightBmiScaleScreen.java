/*
 * Runs the weight step of a health assessment. On creation it asks the server for a weight already
 * recorded (stage 3, step 1). The user can then type a weight or pull one from the linked scale
 * service, chosen by the stored device type (1 for Fitbit, 2 for iHealth), and the BMI text is
 * recomputed on each edit. Next validates the entry and sends either the weight or, when a
 * prefilled value locked the field, a skip flag. Every reply comes back through onSuccess, which
 * picks its handler from the mRequestType set by the most recent request, so requests are meant to
 * run one at a time. A reply can open a tip dialog or a care-team risk dialog, and the screen is
 * closed through the dismiss listener either at once or from those dialogs.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.healthdevice.fitbit.FitbitAuthenticationActivity;
import com.fenmevel.regence.healthdevice.fitbit.FitbitUtility;
import com.fenmevel.regence.healthdevice.fitbit.FitbitWeightBean;
import com.fenmevel.regence.healthdevice.ihealth.IHealthAuthenticationActivity;
import com.fenmevel.regence.healthdevice.ihealth.IHealthUtility;
import com.fenmevel.regence.httpUtils.HttpConstants;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.CareTeamModel;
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
import com.fenmevel.regence.widget.CustomFitbitImageView;
import com.fenmevel.regence.widget.CustomRippleEffectViewGroup;
import com.fenmevel.regence.widget.LockableScrollView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Response;

/**
 * The fragment is its own click listener, ripple-animation listener, dismiss listener and HTTP
 * callback, so every request below passes `this` and every reply lands in onSuccess, onFailure or
 * onFinish.
 */
public class HealthAssessmentWeightBmiScaleScreen extends Fragment implements
		View.OnClickListener, CustomRippleEffectViewGroup.RippleAnimationListener, FragmentDissmissListener,RequestCallback {

	/**
	 * Set by setDismissListener. onDismissFragment forwards to it, so it must be set before any
	 * path that closes the screen.
	 */
	private FragmentDissmissListener dismissListener;
	private FitbitUtility fitbitUtility;
	private IHealthUtility ihealthUtility;
	/**
	 * Created in onCreateView on the main thread, so Runnables posted to it run there. It defers
	 * stopAnimation after a failed Fitbit login.
	 */
	private Handler handler;
	private EditText mWeight;
	private TextView mBmi;
	private CustomFitbitImageView fitbitImage;
	/**
	 * onClick checks showingAnimation before starting a device sync. isAnimating is set by the
	 * ripple callbacks and read on configuration change.
	 */
	private boolean showingAnimation, isAnimating,heightFetched, weightFetched;
	private CustomRippleEffectViewGroup rippleEffectView;
	/**
	 * The most recent tip dialog. A TIPRECORD reply dismisses it before closing the screen.
	 */
	private Dialog mTipDialog;
	private AppPrefs mPref;
	private TextView mNextTv,mTittle,mSubtittle;
	private ProgressDialog mProgressDialog;
	/**
	 * Tag of the latest request. onSuccess switches on it, so it must be assigned before each
	 * request call.
	 */
	private RequestType mRequestType;
	private LockableScrollView scrollView;
	/**
	 * Used by getCurrentTimeSlot to parse the current-time string into a Calendar.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Message from the latest weight or skip reply, shown in the risk dialog's feedback text.
	 */
	private String mFeedbackMessage;
	/**
	 * The risk-dialog views (name, address, progress bar, phone, feedback) are looked up in
	 * riskFactorDialog and filled by setRiskValueData. They are null until that dialog has been
	 * built.
	 */
	private TextView mRiskFactorNameTv; 
	private TextView mRiskFactorAddressTv;
	private View dialogProgressBar; 
	private TextView mRiskFactorPhTv;
	private TextView mRiskFactorFeed;
	private TextView  errorMsg,deviceName;
	/**
	 * Sent as the step of a normal weight submission. The skip request uses step 3, and the
	 * prefill request uses step 1.
	 */
	private int mStepsValue=2;
	private int currentSlotValueData=-1;
	/**
	 * Set true when the server returns a prefilled weight. The next valid Next tap then sends a
	 * skip request and resets the flag.
	 */
	private Boolean isWeightSKip=false;
	/**
	 * onAnimationEnd shows the device connection animation only while this is false.
	 */
	private boolean IsErrorDisplay=false;
	private View mView;
	private float weightValue;
	/**
	 * Prefilled weight string from the server. When it is non-empty it is shown in the field and
	 * locks it.
	 */
	private String mWeight_value;
	private boolean isTipDisplay=false;
	/**
	 * Set when a tip or risk dialog opens. relodlist reads it to decide whether to close the
	 * screen now or leave that to the dialog.
	 */
	private boolean isIntractionDisplay=false;
	/**
	 * Shared singleton. Both response handlers clear it, and relodlist stores the feedback message
	 * in it.
	 */
	private TimePickerModel timePickerModel;
	/**
	 * One tag per request kind. Each is assigned just before its request so onSuccess can route
	 * the reply.
	 */
	private enum RequestType {
		GEETING_PREFILED_VALUE,GETTING_SCHEDULE_WEIGHT_API,
		TIPRECORD,GETTING_SKIP_WEIGHT_API;
	}
 

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public HealthAssessmentWeightBmiScaleScreen() {
	}

	/**
	 * Prefs are loaded here so they are available before onCreateView and init use them.
	 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mPref=AppPrefs.getAppPrefs(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the layout's root layout parameters are not resolved
		// against the container.
		View view=inflater.inflate(R.layout.f_health_assessment_weight_bmi_fitbit, null);
		
		// The handler and device helpers are created before init, because the click and fetch
		// paths reached from the UI use them.
		handler = new Handler();
		fitbitUtility = new FitbitUtility();
		ihealthUtility = new IHealthUtility(getActivity());
		
		// init must run first, because the title logic, the prefill request's reply and the text
		// listener all use the views it binds.
		init(view);
		
		//Settting weight tittle
		GoogleAyaltics.screenEventTracker(getActivity(), "VITALS_RECORD_PATIENT_COUNT");
		setTitleVisibilty();
		
		//HitAPI TO GET THE VALUE of Weight And BMI
		pingForWeightValue();
		
		//weight change listener
		mWeight.addTextChangedListener(new TextWatcher() {

			// Unused here. afterTextChanged below does the work.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Unused here. afterTextChanged below does the work.
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			// Recomputes BMI from the whole field after each edit. Empty text shows "0". Text that
			// does not parse, such as "." or "-", is logged and leaves the previous BMI showing.
			public void afterTextChanged(Editable s) {
			    String strValue = s.toString();
			    float weightIntValue;
			    if(strValue != null && !strValue.equals("")){
			    	try{
			    		weightIntValue = Float.parseFloat(strValue);
			    		// Utils.getBmi receives the parsed float, so "72.5" is passed as 72.5
			    		// here, while submission later truncates it.
			    		String bmIvVale=Utils.getBmi(weightIntValue);
				    	mBmi.setText(bmIvVale);
			    	}catch(NumberFormatException e){
			    		LogQ.logException(e);
			    	}
			    	
			    } else {
			    	mBmi.setText("0");
			    }
			}
		});
		
		return view;
	}

	/**
	 * Both branches hide the title and show the subtitle. When the first assessment is not yet
	 * complete, an alert is also shown. onActivityCreated runs after this and sets the title
	 * visibility again, so its choice is the one that remains.
	 */
	private void setTitleVisibilty() {
		if(mPref.isFirstHealthAssessmentComplete()){
			mTittle.setVisibility(View.GONE);
			mSubtittle.setVisibility(View.VISIBLE);
		}else{
			mTittle.setVisibility(View.GONE);
			mSubtittle.setVisibility(View.VISIBLE);
			QCUtility.alertDialogWithoutTittle(getActivity(), getResources().getString(R.string.health_ass_tittle_visibilty));
		}
		
	}

	/**
	 * Records the global screen state as the device-connect weight screen and stores device
	 * selection 1.
	 */
	private void setScreenType() {
		Constants.healthAssessmentScreen=Constants.HealthAssessmentScreen.SCREEN_WEIGHT_CONNECT_BY_FITBIT_DEVICE;
		mPref.updateVitalRecordingDeviceSelected(1);
	}

	/**
	 * Clears showingAnimation, which onClick checks before starting another sync, and stops the
	 * ripple.
	 */
	private void stopAnimation()
	{
		showingAnimation = false;
		rippleEffectView.stopAnimation();
	}
	/**
	 * Runs after onCreateView, so the title visibility set here replaces the one from
	 * setTitleVisibilty. The title is shown only while the first assessment is incomplete.
	 */
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPref=AppPrefs.getAppPrefs(getActivity());
		mPref.updateDeviceRecording(true);
		setScreenType();
		if(mPref.isFirstHealthAssessmentComplete()){
			mTittle.setVisibility(View.GONE);
		}else{
			mTittle.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Binds the views, hooks up listeners and theming, and fills the date and device label. The
	 * BMI colour comes from the stored button colour string, and Color.parseColor throws
	 * IllegalArgumentException if that string is not a valid colour.
	 */
	private void init(View view){
		mView=view;
		timePickerModel=TimePickerModel.getInstance();
		
		fitbitImage=(CustomFitbitImageView)view.findViewById(R.id.fit_bit_image);
		mWeight=(EditText)view.findViewById(R.id.h_ass_weight_et);
		deviceName=(TextView)view.findViewById(R.id.health_assess_weigth_fitbit_description);
		mBmi=(TextView)view.findViewById(R.id.h_ass_bmi_tv);
		mBmi.setTextColor(Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor()));
		mTittle=(TextView)view.findViewById(R.id.health_assess_weigth_text_a);
		mSubtittle=(TextView)view.findViewById(R.id.health_assess_weigth_text_b);
		scrollView = (LockableScrollView) view.findViewById(R.id.health_assess_weight_scroll_view);
		rippleEffectView = (CustomRippleEffectViewGroup) view.findViewById(R.id.container_ripple_effect);
		errorMsg=(TextView) view.findViewById(R.id.error_msg);
		mNextTv=(TextView)view.findViewById(R.id.health_assess_weigth_btn_next_container);
		mNextTv.setOnClickListener(this);
		WhiteLabelUtility.changeButtonTheame(getActivity(), AppPrefs.getAppPrefs(getActivity()), mNextTv);
		fitbitImage.setOnClickListener(this);
		rippleEffectView.setAnimationListener(this);
		// Shows the current date and time. relodPharmacyListlist replaces them with the stored
		// timestamp when a prefilled weight arrives.
		setCurrentDate(view);
		// When hosted by QCActivity, the root view is passed to its setupUI.
		if(getActivity() instanceof QCActivity){
 			((QCActivity)getActivity()).setupUI(mView); 
 		}
		
		// The stored device type picks the label and image here and the fetch path in fetchData.
		int healthDeviceType = AppPrefs.getAppPrefs(getActivity()).getHealthDeviceType();
		setChfDevices(healthDeviceType);
	}
	
	/**
	 * Scrolls back to the device image and stops the ripple. scrollTo's onFinish then starts the
	 * ripple again at the new position.
	 */
	private void restartAnimation(){
		scrollTo(fitbitImage);
		resetAnimation();
	}

	private void resetAnimation(){
		rippleEffectView.stopAnimation();
	}

	/**
	 * Target Y is the view's top on screen minus its own height. Its absolute value is used as the
	 * timer length in milliseconds, with a tick every 10 ms. For example, a top of 500 and height
	 * of 100 give 400, so the ticks scroll from about 800 down toward 400, and onFinish starts the
	 * ripple.
	 */
	private void scrollTo(View v){
		final int[] viewlocation = new int[2];
		v.getLocationOnScreen(viewlocation);
		viewlocation[1] -= v.getHeight();
		int toY = viewlocation[1];

		// A view above the screen gives a negative target, and its absolute value keeps the timer
		// length positive.
		if(toY < 0){
			toY = -1 * toY;
		}
		
		new CountDownTimer(toY, 10) {
			@Override
			public void onTick(long timeLeft) {
				scrollView.scrollTo(0, (int)(viewlocation[1] + timeLeft));
			}
			
			@Override
			public void onFinish() {
				showAnimation();
			}
		}.start();
	}

	/**
	 * Marks the global screen state as weight complete before forwarding, so the listener sees the
	 * updated state.
	 */
	@Override
	public void onDismissFragment() {

		screenType();
		dismissListener.onDismissFragment();
	}

	/**
	 * Sets the global screen state to weight complete and refreshes the prefs reference.
	 */
	private void screenType(){
		mPref = AppPrefs.getAppPrefs(getActivity());
		Constants.healthAssessmentScreen=Constants.HealthAssessmentScreen.SCREEN_WEIGHT_COMPLETE;
	}
	/**
	 * Registering the listener also marks the screen state complete right away.
	 */
	@Override
	public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
		screenType();
		dismissListener = fragmentDissmissListener;
	}

	/**
	 * Formats the current moment with the shared date and time formats into the two header text
	 * views.
	 */
	private void setCurrentDate(View view){
		Calendar c = Calendar.getInstance();
		((TextView)view.findViewById(R.id.health_assess_weight_date)).setText(FormatterUtility.formatDate(Constants.dateFormat, c.getTime()));
		((TextView)view.findViewById(R.id.health_assess_weight_time)).setText(FormatterUtility.formatDate(Constants.timeFormat, c.getTime()));
	}

	/**
	 * If the ripple is running when the configuration changes, it is re-aligned through
	 * restartAnimation after the layout changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(isAnimating)
			restartAnimation();
	}

	/**
	 * Handles the two clickable views: the device image starts a sync, and the Next button
	 * submits.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The fetch is started before the ripple is shown. Its results come back asynchronously
		// and stop the ripple through stopAnimation.
		case R.id.fit_bit_image:
			if(!showingAnimation){
				
				fetchData();
				showAnimation();
			}
			
			break;
		// Submission happens only when isValid passes. isValid shows its own alert on failure.
		case R.id.health_assess_weigth_btn_next_container:
			if(isValid()){
				GoogleAyaltics.intractionEventTrackUtility(getActivity(), "Weight & BMI", "VITALS_RECORD_PATIENT_COUNT", "Record");
				// The skip path is taken once per prefilled load, and the flag is cleared before
				// the request goes out.
				if(isWeightSKip){
					isWeightSKip=false;
					pingForSkipWeightValue();
				}else{
					pingAnsServer();
				}
			}
			break;
		}
	}
	
	/**
	 * Sends stage 3, step 3 with weight_skip set to 1 plus the current day and slot. Its reply
	 * goes to relodlist like a normal weight reply. Without a connection it returns without
	 * showing anything.
	 */
	private void pingForSkipWeightValue() {
		LogQ.e("", "");
		if(QCUtility.haveNetworkConnection(getActivity())){
			mProgressDialog =QCUtility.customDialog(getActivity());
			HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			hAssSymptomsRequestModel.setStage(3L);
			hAssSymptomsRequestModel.setStep(3L);
			QuestionReplyData questionReplyData = new QuestionReplyData();
			questionReplyData.setWeight_skip(1);
			questionReplyData.setDay(getCurrentDay());
			questionReplyData.setSlot(getCurrentTimeSlot());
			hAssSymptomsRequestModel.setData(questionReplyData);
			// The tag is set before the call so the reply is routed to relodlist.
			mRequestType = RequestType.GETTING_SKIP_WEIGHT_API;
			QuantifiedAPI.requestForWeightSkip(hAssSymptomsRequestModel, this);			
		}
	}

	/**
	 * Chooses the sync path by device type: 1 is Fitbit and 2 is iHealth. Type 3 starts no fetch.
	 * Any other value stops the ripple.
	 */
	private void fetchData() {
		switch (mPref.getHealthDeviceType()) {
		case 1: 
			fetchFibitData(); 
			break;
		case 2:
			fetchIHealthData();
			break;
		case 3:
			break;
		default:
			stopAnimation();
			break;
		}
	}
	
	/**
	 * With a stored iHealth key it fetches straight away. Otherwise it opens the login screen with
	 * request code 201, which onActivityResult handles.
	 */
	private void fetchIHealthData(){
		String accesskey = mPref.getIHealthAccessKey();
		if(accesskey != null && !accesskey.equals("")){
			
			requestForIHealthWeightData();
		} else {
			Intent intent = new Intent(getActivity(), IHealthAuthenticationActivity.class);
			startActivityForResult(intent, 201);
		}
	}

	/**
	 * Both the Fitbit token and the secret must be non-empty to fetch. Otherwise the login screen
	 * opens with request code 101.
	 */
	private void fetchFibitData(){
		String accesskey = mPref.getFitbitAccessKey();
		String secretkey = mPref.getFitbitSecretKey();
	
		 if(accesskey != null && secretkey != null && !accesskey.equals("") && !secretkey.equals("")){
				
				requestForFitbitWeightData(accesskey, secretkey);
			} else {
				Intent intent = new Intent(getActivity(), FitbitAuthenticationActivity.class);
				startActivityForResult(intent, 101);
			}
	}
	

	/**
	 * Sends stage 3, step mStepsValue with the day, slot and weight. The weight is truncated to an
	 * int, so "72.9" is sent as 72. Without a connection a toast is shown instead.
	 */
	private void pingAnsServer() {
		LogQ.e("", "");
		if(QCUtility.haveNetworkConnection(getActivity())){
			mProgressDialog =QCUtility.customDialog(getActivity());
			HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			hAssSymptomsRequestModel.setStage(3L);
			hAssSymptomsRequestModel.setStep(mStepsValue);
			QuestionReplyData questionReplyData = new QuestionReplyData();
			questionReplyData.setCurrentState("initial");
			questionReplyData.setSlot(getCurrentTimeSlot());
			questionReplyData.setDay(getCurrentDay());
			// The text is trimmed before parsing. isValid has already rejected empty text, but an
			// empty value would still be sent as 0.
			String weightValue = mWeight.getText().toString().trim();
			if(!weightValue.isEmpty()){
				questionReplyData.setPatient_weight((int)Float.parseFloat(weightValue));
			}else{
				questionReplyData.setPatient_weight(0);
			}
			hAssSymptomsRequestModel.setData(questionReplyData);
			// Tagging as GETTING_SCHEDULE_WEIGHT_API routes the reply to relodlist.
			mRequestType = RequestType.GETTING_SCHEDULE_WEIGHT_API;
			QuantifiedAPI.requestForWeight(hAssSymptomsRequestModel, this);			
		}else{
			Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
		}
	}
	
	/**
	 * Maps the weekday to 1 through 7 starting with Sunday, which is the same numbering Calendar
	 * uses. For example, Wednesday gives 4. The -1 start value is returned only if no branch
	 * matches.
	 */
	public int getCurrentDay() {
		int currentDay=-1;
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		if(Calendar.SUNDAY==dayOfWeek){
			currentDay=1;
		}else if(Calendar.MONDAY==dayOfWeek){
			currentDay=2;
		}else if(Calendar.TUESDAY==dayOfWeek){
			currentDay=3;
		}else if(Calendar.WEDNESDAY==dayOfWeek){
			currentDay=4;
		}else if(Calendar.THURSDAY==dayOfWeek){
			currentDay=5;
		}else if(Calendar.FRIDAY==dayOfWeek){
			currentDay=6;
		}else if(Calendar.SATURDAY==dayOfWeek){
			currentDay=7;
		}
		return currentDay;
	}
	
	/**
	 * Rejects the literal strings "", "0" and "00", and text that does not parse as a number.
	 * Values like "000" or "0.0" pass this check and are sent; pingAnsServer then truncates them
	 * to 0.
	 */
	private boolean isValid() {
		boolean Ischeck=true;
		String WeightValue=mWeight.getText().toString();
		if(WeightValue.equals("")){
			Ischeck=false;
			QCUtility.alertDialog(getActivity(), getString(R.string.weight_value_blank_alert), getString(R.string.error));
		}else if(WeightValue.equals("0") || WeightValue.equals("00")){
			Ischeck=false;
			QCUtility.alertDialog(getActivity(), getString(R.string.weight_value_blank_alert), getString(R.string.error));
		}else{
			try{
				// Parsing trims first, so " 70 " passes. The literal checks for "0" and "00" above
				// compare the untrimmed text.
				Float.parseFloat(WeightValue.trim());
			}catch(NumberFormatException e){
				Ischeck=false;
				QCUtility.alertDialog(getActivity(), getString(R.string.weight_value_blank_alert), getString(R.string.error));
			}
		}
		return Ischeck;
	}
	
	/**
	 * Hides the error line and starts the ripple around the device image. The ripple then calls
	 * onAnimationStart and onAnimationEnd.
	 */
	private void showAnimation(){
		errorMsg.setVisibility(View.INVISIBLE);
		rippleEffectView.startAnimation(fitbitImage);
	}

	
	/**
	 * Parses QCUtility's current-time string with the field's format. If parsing fails, the
	 * Calendar keeps the real current time, so a slot is still computed. The result is also kept
	 * in currentSlotValueData.
	 */
	private int getCurrentTimeSlot() {
		Calendar cal=Calendar.getInstance();
		String currentTime = QCUtility.getMedicationCurrentTime();
		try {
			cal.setTime(FormatterUtility.parseDate(format, currentTime));
			} catch (ParseException e) {
				LogQ.logException(e);
				}
		 	currentSlotValueData=Utils.getSlot(cal);
			return currentSlotValueData;
		}
	/**
	 * While the ripple runs, the device image cannot be tapped again, the rest of the screen is
	 * dimmed to 0.2 alpha and scrolling is locked.
	 */
	@Override
	public void onAnimationStart() {
		isAnimating = true;
		fitbitImage.setClickable(false);
		setScreenAlpha(0.2f);
		scrollView.setScrollingEnabled(false);
	}
	/**
	 * Applies one alpha value to the labels, containers and Next button. It does nothing before
	 * init has stored mView.
	 */
	private void setScreenAlpha(float alpha){
		if(mView!=null){
			mView.findViewById(R.id.health_assess_weigth_text_a).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_text_b).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_label_a).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_date_container).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_value_container).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_unit_container).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_text_or).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_fitbit_description).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_btn_next_container).setAlpha(alpha);	
		}
	}
	
	/**
	 * Undoes onAnimationStart by re-enabling the image, restoring full alpha and unlocking
	 * scrolling.
	 */
	@Override
	public void onAnimationEnd() {
		fitbitImage.setClickable(true);
		isAnimating = false;
		setScreenAlpha(1.0f);
		scrollView.setScrollingEnabled(true);
		if(!IsErrorDisplay){
			fitbitImage.showDeviceConnectionAnimation(true);
		}
		else{
			IsErrorDisplay=true;
		}
	}
	
	/**
	 * The no-argument overload hides the error line. The Fitbit path calls it before parsing a
	 * reply.
	 */
	private void showError(){
		errorMsg.setVisibility(View.INVISIBLE);
	}
	/**
	 * Replies with status -1 skip the progress dismissal and the type routing. The care-team check
	 * below runs for any status.
	 */
	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response)throws JSONException {
		if(statusCode != -1){
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
			// Routing uses the last stored mRequestType; the care-team reply (47) is routed below.
			if(mRequestCode!=HttpConstants.KEY_REQUEST_CARE_TEAM)
			switch (mRequestType) {
			case TIPRECORD:
				// The reply to a helpful or not-helpful vote closes the tip dialog and then the
				// screen.
				mTipDialog.dismiss();
				onDismissFragment();
			break;
			case GETTING_SCHEDULE_WEIGHT_API:
				relodlist(response);
			break;
			case GETTING_SKIP_WEIGHT_API:
				relodlist(response);
			break;
			case GEETING_PREFILED_VALUE:
				// The prefill reply fills the field from any weight the server already holds.
				relodPharmacyListlist(response.toString());
			break;
			default:
				break;
			} 
		}
		
		// Request code 47 is checked apart from mRequestType. The care-team response only fills
		// the risk dialog.
		if(mRequestCode==HttpConstants.KEY_REQUEST_CARE_TEAM){
			setRiskData(response);
		}
	}

	private int getValue(int unitValue){
		int power = 1;
		for(int i = 1; i <= unitValue; ++i){
			power = power * 10;
		}
		return power;
	}
	
	
	/**
	 * Parses the prefill reply. A non-empty weight is shown, locks the field, arms the skip path
	 * and replaces the title and date with the stored values. The field lock and skip flag are set
	 * before the timestamp is parsed, so they stay in effect even if that parse throws.
	 */
	private void relodPharmacyListlist(String response) {
		try {
			Gson obGson = new Gson();
			HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel=obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
			TimePickerModel timePickerModel=TimePickerModel.getInstance();
			// The shared model is cleared before this screen uses it.
			timePickerModel.clear();
			
			mWeight_value = healthAssessmentSymptomsResponseModel.getData().getWeight_value();
			if(mWeight_value!=null && !mWeight_value.equals("")){
				mWeight.setText(mWeight_value);
				
				try {
					mWeight.setEnabled(false);
					isWeightSKip=true;
					String weight_TimeStamp = healthAssessmentSymptomsResponseModel.getData().getWeight_date();
					// The stored date is read as a numeric timestamp. Non-numeric text throws
					// NumberFormatException, which is logged, and the time, date and BMI stay as
					// they were.
					long time = Long.parseLong(weight_TimeStamp);
					mTittle.setText(getActivity().getResources().getString(R.string.title_weight_prefiled_value));
					mSubtittle.setVisibility(View.GONE);
					String timeStr = QCUtility.getTimeFromTimeStamp(time);
					String date = QCUtility.getDateFromTimeStamp(time);
					((TextView)mView.findViewById(R.id.health_assess_weight_date)).setText(date);
					((TextView)mView.findViewById(R.id.health_assess_weight_time)).setText(timeStr);
					
					// The weight is parsed as a long here, so a decimal string such as "72.5"
					// throws and the BMI is not updated.
					long weightIntValue = Long.parseLong(mWeight_value);
					
					String bmIvVale=Utils.getBmi((long)Utils.notConvert(weightIntValue));
			    	mBmi.setText(bmIvVale);
			    	
				} catch (NumberFormatException e) {
					LogQ.logException(e);
				}
			
			}else{
				// With no prefilled weight, the BMI shows "0" and the field stays editable.
				mBmi.setText("0");
				
			}
			
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}

	
	/**
	 * Converts the care-team JSON into the model and fills the risk dialog. A Gson parse failure
	 * is only logged.
	 */
	private void setRiskData(final JSONObject response) {
		
		try {
			Gson obGson = new Gson();
			CareTeamResponseModel careTeamResponseModel=obGson.fromJson(response.toString(), CareTeamResponseModel.class);
			setRiskValueData(careTeamResponseModel);
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}
	
	/**
	 * Uses only the first doctor in the list. The name starts with "Dr. ", then the first name
	 * with a trailing space, then the last name, so first F and last L give "Dr. F L". The
	 * dialog's progress bar is hidden only when at least one doctor exists.
	 */
	private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {
		String resultname = "Dr. ";
		if(careTeamResponseModel.getDoctors()!=null){
			if(careTeamResponseModel.getDoctors()!=null && careTeamResponseModel.getDoctors().size()>0){
				if(careTeamResponseModel.getDoctors().get(0).getFirst_name()!=null){
					String firstName = careTeamResponseModel.getDoctors().get(0).getFirst_name()+" ";
					resultname+=firstName;
				}
				if(careTeamResponseModel.getDoctors().get(0).getLast_name()!=null){
					String lastName = careTeamResponseModel.getDoctors().get(0).getLast_name();
					resultname+=lastName;
				}
				
				
				// These views are assigned in riskFactorDialog after the care-team request starts,
				// so this fill depends on the reply arriving after that method returns.
				mRiskFactorNameTv.setText(resultname);
				dialogProgressBar.setVisibility(View.GONE);
				
				String address=careTeamResponseModel.getDoctors().get(0).getAddress();
				String city=careTeamResponseModel.getDoctors().get(0).getCity();
				String state=careTeamResponseModel.getDoctors().get(0).getState();
				String zipcode=""+careTeamResponseModel.getDoctors().get(0).getZip_code();
				// City, state and zip are combined by Utils.getFormattedAddress, and the result is
				// rendered as HTML.
				address = Utils.getFormattedAddress(address, city, state, zipcode);
				mRiskFactorAddressTv.setText(Html.fromHtml(address)); 
				mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());
				
			}
		}
	}
	
	/**
	 * tipDialog for respective messageid
	 *
	 */
	
	private void tipDialog(final HealthAssessmentSymptomsResponseModel response,String tittle){
		// Builds a new dialog on each call and sets isIntractionDisplay, so relodlist leaves
		// closing the screen to this dialog.
		mTipDialog = new Dialog(getActivity(), R.style.style_dialog);
		isIntractionDisplay = true;
		mTipDialog.setContentView(R.layout.d_intake_tip);
		ScrollView mRootScrollView=(ScrollView) mTipDialog.findViewById(R.id.sl_root_view); 
 		 QCUtility.ChangeColorScrollBar(mRootScrollView, mPref.getWLButtonColor(), getActivity());
 		ImageView imageView = (ImageView)mTipDialog.findViewById(R.id.helpful_img);
 		ImageView notHelpFullImageView = (ImageView)mTipDialog.findViewById(R.id.not_helpful_img);
		TextView mTipMessage = (TextView)mTipDialog.findViewById(R.id.h_ass_tip);
		TextView mTipMessageTittle = (TextView)mTipDialog.findViewById(R.id.tv_screen_tag);
		LinearLayout mOkContainer = (LinearLayout) mTipDialog.findViewById(R.id.ok_container);
		View dividerLine = mTipDialog.findViewById(R.id.divider_line_intake);
		WhiteLabelUtility.changeButtonTheame(getActivity(), mPref, mTipDialog.findViewById(R.id.ok_tv));
		LinearLayout mHelpFullContainer = (LinearLayout) mTipDialog.findViewById(R.id.helpfull_container);
		
		if(response!=null && !response.getMessage().isEmpty()){
			mTipDialog.dismiss();
		}
		
		// There are three layouts. A title equal to the message string shows only the OK button.
		// "N0031" shows the helpful buttons and swaps its title for the message string. Any other
		// title shows the helpful buttons under that title.
		if(tittle.equalsIgnoreCase(getString(R.string.message))){
			dividerLine.setVisibility(View.INVISIBLE);
			mOkContainer.setVisibility(View.VISIBLE);
			mHelpFullContainer.setVisibility(View.GONE);
		}else if(tittle.equalsIgnoreCase("N0031")){
			dividerLine.setVisibility(View.VISIBLE);
			tittle = getString(R.string.message);
			mOkContainer.setVisibility(View.GONE);
			mHelpFullContainer.setVisibility(View.VISIBLE);
		}else{
			dividerLine.setVisibility(View.VISIBLE);
			mOkContainer.setVisibility(View.GONE);
			mHelpFullContainer.setVisibility(View.VISIBLE);
		}
		mTipMessageTittle.setText(tittle);
		mTipMessage.setText(response.getMessage());
		
		// The dialog cannot be cancelled, so it closes only through OK or a helpful or not-helpful
		// vote.
		mTipDialog.setCancelable(false);
		mTipDialog.setCanceledOnTouchOutside(false);
	
		// OK closes the dialog and the screen without calling the server.
		mOkContainer.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {
				mTipDialog.dismiss();
				onDismissFragment();
				
			}
		});
		// The helpful image sends status 1 and the not-helpful image sends status 0. The TIPRECORD
		// reply then closes the dialog and the screen.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pingHelpFullAPI(response,1);
			}
		});
		
		notHelpFullImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pingHelpFullAPI(response,0);
			}
		});
		mTipDialog.show();
	}
	
	/**
	 * Ping Helpful/NotHelpFull API 
	 * @param response response holding the message id
	 * @param status 1 for helpful, 0 for not helpful
	 */
	
	private void pingHelpFullAPI(HealthAssessmentSymptomsResponseModel response, int status) {
		// Tags the request as TIPRECORD before sending it, so onSuccess dismisses mTipDialog. The
		// request carries the message id and the vote, and no data.
		if(QCUtility.haveNetworkConnection(getActivity())){
			mProgressDialog =QCUtility.customDialog(getActivity());
			mRequestType = RequestType.TIPRECORD;
			HealthAssessmentRequestModel model=new HealthAssessmentRequestModel();
			model.setAccess_token(QCStore.getStore().getAccessToken());
			model.setUser_id(QCStore.getStore().getUserId());
			model.setMessageid(response.getMessage_id());
			model.setHa_helpful_tip_status(status);
			model.setData(null);
			QuantifiedAPI.requestTipHelpFullApi(model, this);			
		}else{
			Utils.showToast(getActivity(), getActivity().getResources().getString(R.string.internet_connection_error));
		}
	}
	
	/**
	 * Used for both the weight and the skip response. It stores the feedback message, may open a
	 * tip or risk dialog, locks the field, and signals dismissal unless a dialog was opened, in
	 * which case the dialog dismisses it.
	 */
	private void relodlist(JSONObject response) {
		try {
			Gson obGson = new Gson();
			HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel=obGson.fromJson(response.toString(), HealthAssessmentSymptomsResponseModel.class);
			timePickerModel.clear();
			timePickerModel.setFeedmessage(healthAssessmentSymptomsResponseModel.getMessage());
			// Reset before the dispatch so that a value left over from an earlier dialog does not
			// stop this reply from closing the screen.
			isIntractionDisplay = false;
			displayIntrectionMessage(response, healthAssessmentSymptomsResponseModel); 
			mWeight.setEnabled(false);
			if (!isIntractionDisplay) {
				onDismissFragment();
			}
		}
		catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}

	/**
	 * Acts only when the JSON has interaction.interactionId, and in that case it clears the shared
	 * feed message. The ids are checked in order: N0019 or N0030 opens a tip, N0031 and N0032 open
	 * their own tip layouts, and N0018, N0012 or the emergency flag opens the risk dialog. The
	 * emergency flag counts only after an interaction id exists and none of the tip ids matched.
	 */
	public void displayIntrectionMessage(
			JSONObject response,
			HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
		
		final boolean isRiskFactor = healthAssessmentSymptomsResponseModel.isEmergency_call_button();
		mFeedbackMessage= healthAssessmentSymptomsResponseModel.getMessage();
		try {
			if(response.has("interaction")){
				 if(response.getJSONObject("interaction").has("interactionId")){
					 timePickerModel.setFeedmessage("");
					 String mInteractionId= healthAssessmentSymptomsResponseModel.getInteraction().getInteractionId();
					 if(mInteractionId.equalsIgnoreCase("N0019") || mInteractionId.equalsIgnoreCase("N0030")){
						 tipDialog(healthAssessmentSymptomsResponseModel,getString(R.string.health_ass_tip));
					 }else if(mInteractionId.equalsIgnoreCase("N0031")){
				    	 tipDialog(healthAssessmentSymptomsResponseModel,"N0031");
					 }else if(mInteractionId.equalsIgnoreCase("N0032")){
						 tipDialog(healthAssessmentSymptomsResponseModel,getString(R.string.message));
					 }else if (mInteractionId.equalsIgnoreCase("N0018")|| mInteractionId.equalsIgnoreCase("N0012") || isRiskFactor){
				    	 launchRiskFactorDialog();
				     }
				 }
			}
		} catch (JSONException e) {
			LogQ.logException(e);
		}
	}
	
	
	/**
	 * A failure only dismisses the progress dialog. mRequestType and the field are left unchanged.
	 */
	@Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject response,Throwable throwable) {
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}


	/**
	 * Dismisses the progress dialog when a request finishes.
	 */
	@Override
	public void onFinish(int mRequestCode) {
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	
	/**
	 * risk factor dialog
	 */
	
	private void launchRiskFactorDialog(){
		// Places the risk dialog at the bottom and makes it fill the window. isIntractionDisplay
		// is set so relodlist does not close the screen itself.
		Dialog dlg = riskFactorDialog();
		Window window = dlg.getWindow(); 
    	WindowManager.LayoutParams wlp = window.getAttributes(); 
    	wlp.gravity = Gravity.BOTTOM; 
    	wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND; 
    	wlp.width = WindowManager.LayoutParams.MATCH_PARENT; 
   	 	wlp.height = WindowManager.LayoutParams.MATCH_PARENT; 
    	window.setAttributes(wlp); 
    	dlg.show();
    	isIntractionDisplay = true;
	}


	/**
	 * Fitbit data is read on a background thread, and the result is handled in onPostExecute on
	 * the main thread.
	 */
	private void requestForFitbitWeightData(final String accessToken, final String secretKey) {

		new FitbitDataFetcher(accessToken, secretKey).execute();
	}
	
	/**
	 * iHealth data is read on a background thread, and the result goes to publishIHealthData on
	 * the main thread.
	 */
	private void requestForIHealthWeightData() {

		new IHealthDataFetcher().execute();
	}
	
	/**
	 * Handles the iHealth result. A null result shows a sync-failed toast. A result with "Error"
	 * shows that text. Otherwise the last entry of WeightDataList is used: a stale timestamp shows
	 * an error dialog, and an accepted value is converted with Utils.convertiHealthKGToLBS and
	 * rounded, so 154.3 shows as 154.
	 */
	private void publishIHealthData(JSONObject jsonObject){
		stopAnimation();
		if(jsonObject == null){
			Toast.makeText(getActivity(), "Sync fail. Please try again", Toast.LENGTH_SHORT).show();
		} else if(jsonObject.has("Error")){
			String error = "";
			try {
				error = jsonObject.getString("Error");
			} catch (JSONException e) {
				LogQ.logException(e);
			}
			Toast.makeText(getActivity(), error + " Please try again", Toast.LENGTH_SHORT).show();
		
		} else {
			try{
			JSONArray jArrayObj = jsonObject.getJSONArray("WeightDataList");
			if(jArrayObj.length() > 0){
				// The last element of the list is the one used.
				JSONObject obj = jArrayObj.getJSONObject(jArrayObj.length()-1);
				double weight = obj.getDouble("WeightValue");
				if(obj.has("LastChangeTime")){
					String time = obj.getString("LastChangeTime");
					long l;
					// An empty time counts as 0, and 0 skips the freshness check below.
					if(time == null | time.isEmpty()){
						l = 0;
					}else{
						l =Long.parseLong(time);
					}
					// Utils.checkTime decides whether the reading is recent enough. If not, the
					// method returns and the field is left unchanged.
					if((l != 0) && (!Utils.checkTime(l))){
						fitbitImage.showDeviceConnectionAnimation(false);
						Utils.showDialog(getActivity(), getActivity().getResources()
								.getString(R.string.weight_sync_upadate_error), 
								getActivity().getResources().getString(R.string.error));
						return;
					}
				}
				
				
				mWeight.setText(""+Math.round(Utils.convertiHealthKGToLBS(weight)));
				// After a successful fill the image's click listener is removed, so no further
				// sync can be started from it.
				fitbitImage.setOnClickListener(null);
			} else {
				// An empty weight list shows the error line.
				showError(true);
			}
			stopAnimation();
			} catch(JSONException e){
				LogQ.logException(e);
			}
		}
	}
	
	
	/**
	 * Shows or hides the error line. INVISIBLE is used rather than GONE, so the layout keeps its
	 * space.
	 */
	private void showError(boolean doShow){
		errorMsg.setVisibility(doShow?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * Request code 101 is Fitbit login: on success the returned token and secret are saved and
	 * used to fetch, otherwise a toast is shown and the ripple is stopped. Code 201 is iHealth
	 * login and re-reads the key from prefs rather than from the intent. Code 305 is the return
	 * from the phone call.
	 */
	@Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  if(requestCode==101){
			 if (resultCode == Activity.RESULT_OK) {
		            Bundle extras = data.getExtras();
		             if (extras != null) {
		            	 String token = extras.getString("fitbit_token");
		            	 String secret = extras.getString("fitbit_secret");
		            	 mPref.saveFitbitAccesskey(token);
		            	 mPref.saveFitbitSecretkey(secret);
		            	 
		            	 requestForFitbitWeightData(token, secret);
		            	
		             }
		        } else{
		        	Toast.makeText(getActivity(), "Unable to authenticate fitbit user", Toast.LENGTH_SHORT).show();
		        	// stopAnimation is posted rather than called, so it runs after this callback
		        	// returns.
		        	handler.post(new Runnable() {
						@Override
						public void run() {
							stopAnimation();
						}
					});
		        }
		  } else if(requestCode == 201){ // IHEALTH AUTENTICATIO RESULT
			  if(resultCode == Activity.RESULT_OK){
				
				  String accesskey = mPref.getIHealthAccessKey();
				  if(accesskey != null && !accesskey.equals(""))
					requestForIHealthWeightData();
				  
			  }
		  }
		  // Clears the upload flag that callToDocotor set before starting the call.
		  if(requestCode==305){
			  AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
		  }
		  super.onActivityResult(requestCode, resultCode, data);
		}

	
	/**
	 * Builds the care-team dialog, loads the organisation logo and starts the care-team request.
	 * It keeps the dialog's views in fields for setRiskValueData. Back and Later close the dialog
	 * and the screen.
	 */
	private Dialog riskFactorDialog(){
		final Dialog d = new Dialog(getActivity(), R.style.style_dialog);
		d.setContentView(R.layout.f_health_assessment_caregive_details);
		ScrollView scrollView=(ScrollView) d.findViewById(R.id.sl_root_view);
		QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
		 FenmeVelImageLoader mImageLoader;
	     mImageLoader = FenmeVelImageLoader.getInstance(getActivity()); 
	     ImageView toolbarCompanylogo=(ImageView)d.findViewById(R.id.risk_factor_company_logo); 
	     mImageLoader.displayImage(mPref.getWLOrganisationLogoURL(),toolbarCompanylogo,R.mipmap.company_logo);
	     pingcareGiverApi();
	     TextView mLater = (TextView)d.findViewById(R.id.h_ass_caregiver_profile_later);
	     TextView mCall = (TextView)d.findViewById(R.id.h_ass_caregiver_profile_call);
	     mRiskFactorNameTv = (TextView)d.findViewById(R.id.getprofile_tv_name);
	     mRiskFactorAddressTv = (TextView)d.findViewById(R.id.h_ass_care_giver_address_tv);
	     dialogProgressBar=d.findViewById(R.id.progressbar);
	     mRiskFactorPhTv = (TextView)d.findViewById(R.id.h_ass_care_giver_phone_tv); 
	     mRiskFactorFeed= (TextView)d.findViewById(R.id.h_ass_care_giver_feed); 
	     // Shows the message saved from the latest weight reply.
	     mRiskFactorFeed.setText(mFeedbackMessage);
	     ImageView ImageBackBack = (ImageView)d.findViewById(R.id.tool_bar_back);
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
				d.dismiss();
			}
		});
        
         // Only the last listener set on a view is kept, so tapping Call dials the number shown in
         // the phone field.
         mCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callToDocotor(mRiskFactorPhTv.getText().toString());
			}
		});
         return d;
		}

	
	/**
	 * Call doctor official number
	 */
	
	private void callToDocotor(String phno){
		// The upload flag is set before launching and cleared again on the 305 result or when the
		// launch throws. ACTION_CALL needs the call-phone permission, which is why
		// SecurityException is caught along with a missing dialer.
		AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(true);
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:"+phno));
		try {
			startActivityForResult(callIntent,305);
		} catch (ActivityNotFoundException | SecurityException e) {
			AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
			LogQ.logException(e);
		}
	}
		
	/**
	 * Call Caregiver List
	 */
	private void pingcareGiverApi() {
		if(QCUtility.haveNetworkConnection(getActivity())){
			mProgressDialog =QCUtility.customDialog(getActivity());
			QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(), QCStore.getStore().getUserId(), this);
		}
	}
		
	
	 /**
	  * Reads Fitbit weight off the main thread with the token and secret captured at creation,
	  * then updates the UI in onPostExecute.
	  */
	 private class FitbitDataFetcher extends AsyncTask<Void, String, String>{
			private String accessToken, secretKey;
			
			public FitbitDataFetcher(String accessToken, String secretKey) {
				this.accessToken = accessToken;
				this.secretKey = secretKey;
			}

			@Override
			protected String doInBackground(Void... params) {
				// Returns the raw body text. A null body is treated in onPostExecute as a login
				// that needs redoing.
				Response response = fitbitUtility.fetchWeightData(accessToken, secretKey);
				return response.getBody(); 
				
			}

			@Override
			protected void onPostExecute(String strresponse) {
				// Nothing is shown once the user has left the screen.
				if (!isAdded()) {
					return;
				}
				try {	
					// A null body clears both stored Fitbit keys and opens the login screen again
					// with request code 101.
					if(strresponse == null){
							
							mPref.saveFitbitAccesskey("");
			            	mPref.saveFitbitSecretkey("");
							Intent intent = new Intent(getActivity(), FitbitAuthenticationActivity.class);
							startActivityForResult(intent, 101);
					} else {
						stopAnimation();
						showError();
						Gson gson = new Gson();
						// The body is parsed into FitbitWeightBean. Its date must pass
						// Utils.checkFitBitTime, otherwise an error dialog is shown and the field
						// is left unchanged.
						FitbitWeightBean beanObj = gson.fromJson(strresponse, FitbitWeightBean.class);
						String time = beanObj.getWeightDate();
						
						if(time != null && !time.isEmpty() && !Utils.checkFitBitTime(time)){
							fitbitImage.showDeviceConnectionAnimation(false);
							Utils.showDialog(getActivity(), getActivity().getResources()
									.getString(R.string.weight_sync_upadate_error), 
									getActivity().getResources().getString(R.string.error));
							return;
						}
						float weight = beanObj.getRecentWeight();
						// Only a positive weight is converted to pounds, rounded and shown, after
						// which the image stops accepting clicks. A weight of 0 or less leaves the
						// field unchanged.
						if(weight>0){
							double lbsValueDouble=	Utils.convertiHealthKGToLBS(weight);
							String lbsValue = "" + Math.round(lbsValueDouble);
							mWeight.setText(lbsValue);
							fitbitImage.setOnClickListener(null);
						}
					}
				} catch (NetworkOnMainThreadException e) {
					LogQ.logException(e);
					stopAnimation();
					fitbitImage.showDeviceConnectionAnimation(false);
					Utils.showDialog(getActivity(), getActivity().getResources()
							.getString(R.string.fitbit_device_sync_error_message), 
							getActivity().getResources().getString(R.string.error));
				}
			}
		}
	
	 /**
	  * Calls ihealthUtility.fetchWeight in the background. An IO or JSON failure is logged and
	  * returns null, which publishIHealthData reports as a failed sync.
	  */
	 private class IHealthDataFetcher extends AsyncTask<Void, String, JSONObject>{
		 
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				return ihealthUtility.fetchWeight();
			} catch (IOException e) {
				LogQ.logException(e);
			} catch (JSONException e) {
				LogQ.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Nothing is shown once the user has left the screen.
			if (!isAdded()) {
				return;
			}
			publishIHealthData(result);
		}
		 
	 }
	
	
	/**
	 * Type 1 shows the Fitbit label and image, and type 2 shows the iHealth ones. Type 3 and any
	 * other value show "Sync a Device" with the image from the layout.
	 */
	private void setChfDevices(int healthDeviceType) {
		switch(healthDeviceType){
		case 1:
			deviceName.setText(getResources().getString(R.string.fitbit_smart_body_analyzer));
			fitbitImage.setImageResource(R.mipmap.fitbit_weight);
			break;
		case 2:
			deviceName.setText(getResources().getString(R.string.ihealth_smart_body_analyzer));
			fitbitImage.setImageResource(R.mipmap.ihealth_weight);
			break;
		case 3:
		default:
			deviceName.setText("Sync a Device");
			break;
		}
	}
	
	/**
	 * Method T0 Get Perfiled Value
	 * 
	 */
	
	private void pingForWeightValue() {
		// Asks for an already recorded weight with stage 3, step 1 and the current day. The reply,
		// tagged GEETING_PREFILED_VALUE, goes to relodPharmacyListlist.
		LogQ.e("", "");
		if(QCUtility.haveNetworkConnection(getActivity())){
			mProgressDialog =QCUtility.customDialog(getActivity());
			HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			hAssSymptomsRequestModel.setStage(3L);
			hAssSymptomsRequestModel.setStep(1L);
			QuestionReplyData questionReplyData = new QuestionReplyData();
			questionReplyData.setCurrentState("initial");
			// The prefill request sends slot 0, while the submit and skip requests send the
			// current time slot.
			questionReplyData.setSlot(0);
			questionReplyData.setDay(getCurrentDay());
			hAssSymptomsRequestModel.setData(questionReplyData);
			mRequestType = RequestType.GEETING_PREFILED_VALUE;
			QuantifiedAPI.requestForWeight(hAssSymptomsRequestModel, this);			
		}else{
			Utils.showToast(getActivity(), getString(R.string.internet_connection_error));
		}
	}
}
