/*
 * Lets the user record a body weight, either typed in or pulled from a linked scale, and posts it
 * to the server as a health-assessment answer. Tapping the device image makes fetchData choose a
 * path by the stored device type. It opens an authentication activity when no keys are stored, or
 * else runs a background task whose result fills the weight field, and the field's text watcher
 * then recomputes the BMI. Tapping Next validates the field and sends the weight request, with
 * mRequestType set first so onSuccess knows how to handle the reply. If the reply sets
 * emergency_call_button to true, a full-screen care-team dialog opens and fires its own request;
 * otherwise the screen goes back.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.NetworkOnMainThreadException;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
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
import com.fenmevel.regence.healthdevice.fitbit.FitbitAuthenticationActivity;
import com.fenmevel.regence.healthdevice.fitbit.FitbitUtility;
import com.fenmevel.regence.healthdevice.fitbit.FitbitWeightBean;
import com.fenmevel.regence.healthdevice.ihealth.IHealthAuthenticationActivity;
import com.fenmevel.regence.healthdevice.ihealth.IHealthUtility;
import com.fenmevel.regence.httpUtils.HttpConstants;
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
 * Serves as its own click listener, ripple-animation listener and HTTP callback, so taps, ripple
 * start and end, and every network reply from both requests come back to methods of this class.
 */
public class GraphWeightSyncDeviceFragment extends Fragment
		implements
			View.OnClickListener,
			CustomRippleEffectViewGroup.RippleAnimationListener, RequestCallback {
	private CustomRippleEffectViewGroup rippleEffectView;
	private CustomFitbitImageView fitbitImage;
	private TextView deviceName;
	/**
	 * Set true in onAnimationStart and false in onAnimationEnd; onConfigurationChanged reads it to
	 * decide whether to restart the ripple.
	 */
	private boolean isAnimating;
	private TextView errorMsg;
	private LockableScrollView scrollView;
	private FitbitUtility fitbitUtility;
	private View mView;
	/**
	 * Shared by the care-team and weight requests; whichever dialog was created last is the one
	 * the callbacks dismiss.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Assigned just before requestForWeight; onSuccess switches on it for every reply whose
	 * request code is not the care-team code.
	 */
	private RequestType mRequestType;
	/**
	 * Parses the string returned by QCUtility.getMedicationCurrentTime in getCurrentTimeSlot; HH
	 * is the 24-hour field.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private TextView mNextTv;
	/**
	 * Sent unchanged as the step of each weight request.
	 */
	private int mStepsValue = 2;
	private EditText mWeight;
	private AppPrefs mPref;
	private TextView mRiskFactorNameTv;
	private TextView mRiskFactorAddressTv;
	private TextView mRiskFactorPhTv;
	private View dialogProgressBar;
	/**
	 * Holds -1 until getCurrentTimeSlot first runs, then the last slot it computed.
	 */
	private int currentSlotValueData = -1;
	/**
	 * onAnimationEnd plays the device connection animation only while this is false.
	 */
	private boolean IsErrorDisplay = false;
	private String mWeight_value;
	private TextView mBmi;
	private FenmeVelImageLoader mImageLoader;
	private IHealthUtility ihealthUtility;
	/**
	 * Cleared by stopAnimation; onClick acts on the device image only while this is false.
	 */
	private boolean showingAnimation;
	private boolean weightFetched;
	private boolean heightFetched;
	private float weightValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.f_weight_graph_health_assessment,
				container, false);

		// Both helpers are created before any tap can start a fetch, because the background
		// fetchers read these fields.
		fitbitUtility = new FitbitUtility();
		ihealthUtility = new IHealthUtility(getActivity());
		init(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onClick, fetchData, the fetchers and riskFactorDialog all read mPref, so they depend on
		// this running first; init calls AppPrefs.getAppPrefs directly because it runs earlier.
		mPref = AppPrefs.getAppPrefs(getActivity());
	}

	private void init(View view) {

		mView = view;
		fitbitImage = (CustomFitbitImageView) view
				.findViewById(R.id.fit_bit_image);
		mWeight = (EditText) view.findViewById(R.id.h_ass_weight_et);
		deviceName = (TextView) view
				.findViewById(R.id.health_assess_weigth_fitbit_description);
		mBmi = (TextView) view.findViewById(R.id.h_ass_bmi);
		// Color.parseColor throws IllegalArgumentException if the stored white-label color is not
		// a color string it recognises.
		mBmi.setTextColor(Color.parseColor(AppPrefs.getAppPrefs(getActivity())
				.getWLButtonColor()));
		scrollView = (LockableScrollView) view
				.findViewById(R.id.health_assess_weight_scroll_view);
		rippleEffectView = (CustomRippleEffectViewGroup) view
				.findViewById(R.id.container_ripple_effect);
		mNextTv = (TextView) view
				.findViewById(R.id.health_assess_weigth_btn_next_container);
		errorMsg = (TextView) view.findViewById(R.id.error_msg);
		mNextTv.setOnClickListener(this);
		// Hides the host activity's record button while this screen is shown.
		if (getActivity() instanceof GraphAcitvity) {
			((GraphAcitvity) getActivity()).mRecordBtn
					.setVisibility(View.GONE);

		}

		WhiteLabelUtility.changeButtonTheame(getActivity(),
				AppPrefs.getAppPrefs(getActivity()),
				mNextTv);

		fitbitImage.setOnClickListener(this);
		rippleEffectView.setAnimationListener(this);
		setCurrentDate(view);

		// Recomputes the BMI after every edit, including edits made by setText when a device sync
		// fills the field.
		mWeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String strValue = s.toString();

				{
					if (strValue != null && !strValue.equals("")) {

						try {
							// Only whole numbers parse here: "150" gives getBmi(150), while
							// "150.5" throws, the exception is logged and the BMI keeps its
							// previous text.
							long weightIntValue = Long.parseLong(strValue);
							mBmi.setText(Utils.getBmi((weightIntValue)));
						} catch (NumberFormatException e) {
							LogQ.logException(e);
						}

					} else {

						// Clearing the field resets the BMI to "0".
						mBmi.setText("0");
					}

				}

			}
		});

		// The stored type selects the device label and image: 1 and 2 have their own, and any
		// other value shows the generic prompt.
		int healthDeviceType = AppPrefs.getAppPrefs(getActivity())
				.getHealthDeviceType();
		setChfDevices(healthDeviceType);
		if (getActivity() instanceof QCActivity)
			((QCActivity) getActivity()).setupUI(mView);

	}

	/**
	 * Only types 1 and 2 get a device-specific label and image; every other value, 3 included,
	 * falls to the default.
	 */
	private void setChfDevices(int healthDeviceType) {

		switch (healthDeviceType) {

			case 1 :
				deviceName.setText(getResources().getString(
						R.string.fitbit_smart_body_analyzer));
				fitbitImage.setImageResource(R.mipmap.fitbit_weight);
				break;

			case 2 :
				deviceName.setText(getResources().getString(
						R.string.ihealth_smart_body_analyzer));
				fitbitImage.setImageResource(R.mipmap.ihealth_weight);
				break;

			default :
				deviceName.setText("Sync a Device");

		}

	}

	/**
	 * Clearing showingAnimation lets the device image accept taps again after a sync finishes or
	 * fails.
	 */
	private void stopAnimation() {

		showingAnimation = false;
		rippleEffectView.stopAnimation();
	}

	/**
	 * The dialog is built first, which also starts the care-team request, and then its window is
	 * anchored to the bottom and stretched to fill the screen before it is shown.
	 */
	private void launchRiskFactorDialog() {

		Dialog dlg = riskFactorDialog();

		// Set up and show the dialog.
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		// Keeps only the dim-behind flag of the current window flags
		wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(wlp);

		dlg.show();

	}

	/**
	 * Maps Calendar.DAY_OF_WEEK to 1 for Sunday through 7 for Saturday, so Wednesday gives 4.
	 * DAY_OF_WEEK is always one of those seven constants, so the -1 start value is never returned.
	 * The result is sent as the request's day.
	 */
	public int getCurrentDay() {

		int currentDay = -1;

		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		if (Calendar.SUNDAY == dayOfWeek) {

			currentDay = 1;

		} else if (Calendar.MONDAY == dayOfWeek) {

			currentDay = 2;

		} else if (Calendar.TUESDAY == dayOfWeek) {

			currentDay = 3;

		} else if (Calendar.WEDNESDAY == dayOfWeek) {
			currentDay = 4;

		} else if (Calendar.THURSDAY == dayOfWeek) {

			currentDay = 5;

		} else if (Calendar.FRIDAY == dayOfWeek) {

			currentDay = 6;

		} else if (Calendar.SATURDAY == dayOfWeek) {

			currentDay = 7;

		}

		return currentDay;
	}

	/**
	 * pingcareGiverApi runs before the name, address, phone and progress-bar fields are looked up.
	 * setRiskValueData writes to those fields, so they must be assigned before the care-team reply
	 * is handled.
	 */
	private Dialog riskFactorDialog() {

		final Dialog d = new Dialog(getActivity(), R.style.style_dialog);

		d.setContentView(R.layout.f_health_assessment_caregive_details);
		ScrollView scrollView = (ScrollView) d.findViewById(R.id.sl_root_view);
		QCUtility.ChangeColorScrollBar(scrollView,
				AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),
				getActivity());
		mImageLoader = FenmeVelImageLoader
				.getInstance(getActivity());
		ImageView ImageBackBack = (ImageView) d.findViewById(R.id.tool_bar_back);

		ImageView toolbarCompanylogo = (ImageView) d
				.findViewById(R.id.risk_factor_company_logo);
		// R.mipmap.company_logo is the fallback image passed to the loader for when the
		// organisation logo URL cannot be shown.
		mImageLoader.displayImage(
				mPref.getWLOrganisationLogoURL(),
				toolbarCompanylogo, R.mipmap.company_logo);
		pingcareGiverApi();

		TextView mLater = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_later);
		TextView mCall = (TextView) d.findViewById(R.id.h_ass_caregiver_profile_call);
		mRiskFactorNameTv = (TextView) d.findViewById(R.id.getprofile_tv_name);
		mRiskFactorAddressTv = (TextView) d.findViewById(R.id.h_ass_care_giver_address_tv);
		dialogProgressBar = d.findViewById(R.id.progressbar);
		mRiskFactorPhTv = (TextView) d.findViewById(R.id.h_ass_care_giver_phone_tv);

		ImageBackBack.setOnClickListener(this);

		ImageBackBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closing the dialog also leaves the weight screen through the activity's back
				// handling.
				d.dismiss();
				getActivity().onBackPressed();

			}
		});

		mLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				d.dismiss();
				getActivity().onBackPressed();

			}
		});

		mCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				d.dismiss();

			}
		});
		mCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dials whatever number setRiskValueData put in the phone view, then closes the
				// dialog and goes back.
				callToDocotor(mRiskFactorPhTv.getText().toString());
				d.dismiss();
				getActivity().onBackPressed();

			}
		});

		return d;

	}

	/**
	 * Marks the upload status true before the call starts. It is reset to false here if
	 * ACTION_CALL has no handler or the call permission is missing (SecurityException), and in
	 * onActivityResult when request 305 returns.
	 */
	private void callToDocotor(String phno) {
		AppPrefs.getAppPrefs(getActivity())
				.updateImageUploadStatus(true);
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
	 * Runs only when a network connection exists. Without one, no request is made and the dialog's
	 * progress bar stays visible. onSuccess sends the care-team reply to setRiskData.
	 */
	private void pingcareGiverApi() {

		if (QCUtility.haveNetworkConnection(getActivity())) {

			mProgressDialog = QCUtility.customDialog(getActivity());
			QuantifiedAPI.requestForCareTeam(QCStore.getStore()
					.getAccessToken(), QCStore.getStore().getUserId(), this);

		}

	}

	/**
	 * Scrolls the device image into view; the scroll timer's onFinish calls showAnimation, so the
	 * ripple restarts after the scroll, while resetAnimation stops the current ripple at once.
	 */
	private void restartAnimation() {

		scrollTo(fitbitImage);
		resetAnimation();

	}

	private void resetAnimation() {

		rippleEffectView.stopAnimation();
	}

	/**
	 * Aims at the view's screen Y minus half its height and animates over that many milliseconds
	 * in 10 ms ticks. Each tick scrolls to the target plus the time remaining. Example: a view at
	 * Y 900 with height 200 gives target 800, so the scroll runs from about 1600 down to 800, and
	 * the ripple then starts.
	 */
	private void scrollTo(View view) {

		final int viewlocation[] = new int[2];
		view.getLocationOnScreen(viewlocation);
		viewlocation[1] = viewlocation[1] - view.getHeight() / 2;
		int toY = viewlocation[1];
		if (toY < 0) {

			toY = toY * -1;
		}

		new CountDownTimer(toY, 10) {

			@Override
			public void onTick(long millisUntilFinished) {
				scrollView.scrollTo(0,
						(int) (viewlocation[1] + millisUntilFinished));

			}

			@Override
			public void onFinish() {
				showAnimation();

			}
		}.start();

	}

	/**
	 * Both labels come from one Calendar instance, so the date and time shown describe the same
	 * moment.
	 */
	private void setCurrentDate(View view) {
		Calendar calendar = Calendar.getInstance();

		((TextView) view.findViewById(R.id.health_assess_weight_date))
				.setText(FormatterUtility.formatDate(Constants.dateFormat,
						calendar.getTime()));
		((TextView) view.findViewById(R.id.health_assess_weight_time))
				.setText(FormatterUtility.formatDate(Constants.timeFormat,
						calendar.getTime()));

	}

	/**
	 * A configuration change can leave the ripple in a stale place, so while it runs it is
	 * restarted around the device image.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (isAnimating) {

			restartAnimation();

		}

	}

	/**
	 * Replaces the R.id.fragment container with the device registration screen and adds the change
	 * to the back stack, so Back returns here.
	 */
	private void launchdeviceFragment() {

		FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		HealthAssDigtalDeviceRegistration changeDeviceSettingFragement = new HealthAssDigtalDeviceRegistration();
		ft.replace(R.id.fragment, changeDeviceSettingFragement,
				HealthAssDigtalDeviceRegistration.class.getName());
		ft.addToBackStack(null);
		ft.commit();

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.fit_bit_image :

				if (!showingAnimation) {
					// Device type 0 means no device is linked, so registration opens. Otherwise
					// the fetch starts and the ripple runs at the same time; the fetch results
					// stop it.
					if (mPref.getHealthDeviceType() == 0) {

						launchdeviceFragment();

					} else {
						fetchData();
						showAnimation();

					}

				}

				break;

			case R.id.health_assess_weigth_btn_next_container :

				// The request is sent only after isValid passes, so pingAnsServer never gets
				// empty, "0" or unparseable text.
				if (isValid()) {

					pingAnsServer();
				}

				break;

		}

	}

	/**
	 * Builds the weight answer from the token, user id, stage 3, step mStepsValue, current time
	 * slot, weekday and the field value. The weight is truncated to an int, so "72.9" is sent as
	 * 72. Without a network connection nothing is sent and no message is shown.
	 */
	private void pingAnsServer() {

		LogQ.e("", "");
		if (QCUtility.haveNetworkConnection(getActivity())) {
			mProgressDialog = QCUtility.customDialog(getActivity());
			HealthAssessmentRequestModel assessmentRequestModel = new HealthAssessmentRequestModel();
			assessmentRequestModel.setAccess_token(QCStore.getStore()
					.getAccessToken());
			assessmentRequestModel.setUser_id(QCStore.getStore().getUserId());
			assessmentRequestModel.setStage(3L);
			assessmentRequestModel.setStep(mStepsValue);
			assessmentRequestModel.setAllow_recording(1);
			QuestionReplyData questionReplyData = new QuestionReplyData();
			questionReplyData
					.setCurrentState("initial");
			questionReplyData.setSlot(getCurrentTimeSlot());

			String weightValue = mWeight.getText().toString();
			if (!weightValue.isEmpty())
				questionReplyData.setPatient_weight((int) Float
						.parseFloat(weightValue));

			else
				questionReplyData.setPatient_weight(0);

			assessmentRequestModel.setData(questionReplyData);
			assessmentRequestModel.setDay(getCurrentDay());
			// Must be set before the request so onSuccess sends the reply to relodlist.
			mRequestType = RequestType.GETTING_SCHEDULE_WEIGHT_API;
			QuantifiedAPI.requestForWeight(assessmentRequestModel, this);

		}

	}

	/**
	 * Calendar.getInstance already holds the device's current time. If parsing the QCUtility time
	 * string fails, the exception is logged and the slot comes from that device time instead.
	 */
	private int getCurrentTimeSlot() {

		Calendar cal = Calendar.getInstance();

		String currentTime = QCUtility.getMedicationCurrentTime();

		try {
			cal.setTime(FormatterUtility.parseDate(format, currentTime));
		} catch (ParseException e) {
			LogQ.logException(e);
		}

		currentSlotValueData = Utils.getSlot(cal);

		return currentSlotValueData;

	}

	/**
	 * Rejects an empty field, the exact strings "0" and "00", and text that does not parse as a
	 * number, showing the same blank-value alert for all.
	 */
	private boolean isValid() {

		boolean Ischeck = true;

		String WeightValue = mWeight.getText().toString();
		if (WeightValue.equals("")) {

			Ischeck = false;
			QCUtility.alertDialog(getActivity(),
					getString(R.string.weight_value_blank_alert),
					getString(R.string.error));

		} else if (WeightValue.equals("0") || WeightValue.equals("00")) {

			Ischeck = false;
			QCUtility.alertDialog(getActivity(),
					getString(R.string.weight_value_blank_alert),
					getString(R.string.error));
		} else if (!isParsableWeight(WeightValue)) {

			Ischeck = false;
			QCUtility.alertDialog(getActivity(),
					getString(R.string.weight_value_blank_alert),
					getString(R.string.error));
		}

		return Ischeck;

	}

	/**
	 * Returns true exactly when Float.parseFloat accepts the text, so the later parse of the same
	 * text in pingAnsServer cannot throw.
	 */
	private boolean isParsableWeight(String value) {
		try {
			Float.parseFloat(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The ripple view reports its start and end through onAnimationStart and onAnimationEnd, which
	 * lock and unlock the screen.
	 */
	private void showAnimation() {
		errorMsg.setVisibility(View.INVISIBLE);
		rippleEffectView.startAnimation(fitbitImage);

	}

	/**
	 * While the ripple runs, the device image cannot be clicked, the other views fade to 0.2 alpha
	 * and scrolling is locked; onAnimationEnd undoes each of these.
	 */
	@Override
	public void onAnimationStart() {

		fitbitImage.setClickable(false);
		isAnimating = true;
		setScreenAlpha(0.2f);

		scrollView.setScrollingEnabled(false);

	}

	/**
	 * mView is null until init runs, so calls made before then change nothing. The device image
	 * itself is not faded, because it is the ripple's anchor.
	 */
	private void setScreenAlpha(float alpha) {

		if (mView != null) {

			mView.findViewById(R.id.health_assess_weigth_text_a).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_text_b).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_label_a).setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_date_container)
					.setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_value_container)
					.setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_unit_container)
					.setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_text_or)
					.setAlpha(alpha);
			mView.findViewById(R.id.health_assess_weigth_fitbit_description)
					.setAlpha(alpha);
			mView.findViewById(
					R.id.health_assess_weigth_btn_next_container).setAlpha(alpha);

		}

	}

	/**
	 * Restores clickability, full opacity and scrolling in the reverse of onAnimationStart.
	 */
	@Override
	public void onAnimationEnd() {

		fitbitImage.setClickable(true);
		isAnimating = false;
		setScreenAlpha(1.0f);

		scrollView.setScrollingEnabled(true);

		if (!IsErrorDisplay) {

			fitbitImage.showDeviceConnectionAnimation(true);
		} else {

			IsErrorDisplay = true;
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the error text's space, so the layout does not shift when
	 * it appears.
	 */
	private void showError(boolean doShow) {
		if (doShow)
			IsErrorDisplay = false;
		errorMsg.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Replies with statusCode -1 are ignored completely, and their progress dialog is left to
	 * onFinish. Other replies dismiss it. Care-team replies go to setRiskData; every other reply
	 * is routed by mRequestType.
	 */
	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
			throws JSONException {

		if (statusCode != -1) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (mRequestCode != HttpConstants.KEY_REQUEST_CARE_TEAM)
			switch (mRequestType) {

				case GETTING_SCHEDULE_WEIGHT_API :

					relodlist(response);
					break;
				case WEIGHT_FIELED_MESURMENT_API :
					relodPharmacyListlist(response.toString());
					break;
				default :
					break;
			}

			// Care team list response
			if (mRequestCode == HttpConstants.KEY_REQUEST_CARE_TEAM) {
				setRiskData(response);
			}
		}

	}

	/**
	 * Gson maps the whole reply onto CareTeamResponseModel. A parse error is logged, and the
	 * dialog keeps its progress bar and empty fields.
	 */
	private void setRiskData(JSONObject response) {

		try {

			Gson obGson = new Gson();
			CareTeamResponseModel careTeamResponseModel = obGson.fromJson(
					response.toString(), CareTeamResponseModel.class);
			setRiskValueData(careTeamResponseModel);

		} catch (JsonParseException e) {
			LogQ.logException(e);
		}

	}

	/**
	 * Uses only the first doctor in the list. The name is "Dr. " plus the first name and a space,
	 * then the last name, with null parts skipped: first "A" and last "B" give "Dr. A B". An empty
	 * or missing list leaves the dialog's progress bar visible.
	 */
	private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {

		String resultname = "Dr. ";
		if (careTeamResponseModel.getDoctors() != null
				&& careTeamResponseModel.getDoctors().size() > 0) {
			if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
				String firstName = careTeamResponseModel.getDoctors().get(0)
						.getFirst_name() + " ";
				resultname += firstName;
			}
			if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {
				String lastName = careTeamResponseModel.getDoctors().get(0)
						.getLast_name();
				resultname += lastName;
			}

			mRiskFactorNameTv.setText(resultname);
			dialogProgressBar.setVisibility(View.GONE);
			String address = careTeamResponseModel.getDoctors().get(0)
					.getAddress();
			String city = careTeamResponseModel.getDoctors().get(0).getCity();
			String state = careTeamResponseModel.getDoctors().get(0).getState();
			String zipcode = "" + careTeamResponseModel.getDoctors().get(0)
					.getZip_code();
			address = Utils.getFormattedAddress(address, city, state, zipcode);

			// The formatted address is rendered through Html.fromHtml, so any markup it contains
			// is displayed as formatting rather than as text.
			mRiskFactorAddressTv.setText(Html.fromHtml(address));

			mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0)
					.getMobile_number());

		}

	}

	/**
	 * Stores the reply's message in the cleared TimePickerModel singleton, or null when the reply
	 * has none. emergency_call_button set to true opens the care-team dialog; false or missing
	 * goes back. A JSONException, such as a non-boolean flag, is logged and the screen stays.
	 */
	private void relodlist(JSONObject response) {

		String message = null;

		try {

			if (response.has("message")) {
				message = response.getString("message");

			}

			TimePickerModel timePickerModel = TimePickerModel.getInstance();
			timePickerModel.clear();
			timePickerModel.setFeedmessage(message);

			if (response.has("emergency_call_button")) {
				boolean isRiskFactor = response
						.getBoolean("emergency_call_button");

				if (isRiskFactor == true) {
					launchRiskFactorDialog();

				} else {

					Utils.onFragmentBackPress(getActivity());

				}

			} else {

				Utils.onFragmentBackPress(getActivity());

			}

		} catch (org.json.JSONException e) {
			LogQ.logException(e);
		}

	}

	/**
	 * Fills the weight field from the reply's weight_value. That setText runs the text watcher
	 * first, then this method overwrites the BMI with getBmi of the notConvert value, so the final
	 * BMI text is the one computed here.
	 */
	private void relodPharmacyListlist(String response) {
		try {

			Gson obGson = new Gson();
			HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel = obGson
					.fromJson(response.toString(),
							HealthAssessmentSymptomsResponseModel.class);

			TimePickerModel timePickerModel = TimePickerModel.getInstance();
			timePickerModel.clear();
			mWeight_value = healthAssessmentSymptomsResponseModel.getData()
					.getWeight_value();

			if (mWeight_value == null || mWeight_value.equals("")) {

				mBmi.setText("0");
			} else {
				mWeight.setText(mWeight_value);

				try {
					long weightIntValue = Long.parseLong(mWeight_value);
					String bmIvVale = Utils
							.getBmi((long) Utils.notConvert((weightIntValue)));
					mBmi.setText(bmIvVale);
				} catch (NumberFormatException e) {
					LogQ.logException(e);
				} catch (JsonParseException e) {
					LogQ.logException(e);
				}
			}

		} catch (JsonParseException e) {
			LogQ.logException(e);
		}

	}

	/**
	 * A failed request only closes the progress dialog; no message is shown.
	 */
	@Override
	public void onFailure(int mRequestCode, int statusCode,
			JSONObject response, Throwable throwable) {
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
	 * Types 1 and 2 start their device fetch; type 3 starts nothing here; any other type stops the
	 * ripple that onClick started.
	 */
	private void fetchData() {

		switch (mPref.getHealthDeviceType()) {

			case 1 :

				fetchFibitData();
				break;

			case 2 :

				fetchIHealthData();
				break;

			case 3 :
				break;

			default :

				stopAnimation();
				break;

		}

	}

	/**
	 * Without a stored key, the authentication activity opens with request code 201. On RESULT_OK,
	 * onActivityResult reads the key back from prefs rather than from the result intent.
	 */
	private void fetchIHealthData() {

		String accesskey = mPref.getIHealthAccessKey();

		if (accesskey == null || accesskey.equals("")) {

			Intent intent = new Intent(getActivity(),
					IHealthAuthenticationActivity.class);
			startActivityForResult(intent, 201);

		} else {

			requestForIHealthWeightData();
		}

	}

	/**
	 * Both the access key and the secret must be non-empty. Otherwise the authentication activity
	 * opens with request code 101, and its result extras fitbit_token and fitbit_secret are saved
	 * in onActivityResult.
	 */
	private void fetchFibitData() {

		String accesskey = mPref.getFitbitAccessKey();
		String secretkey = mPref.getFitbitSecretKey();

		if (accesskey == null || secretkey == null || accesskey.equals("")
				|| secretkey.equals("")) {

			Intent intent = new Intent(getActivity(),
					FitbitAuthenticationActivity.class);
			startActivityForResult(intent, 101);

		} else {

			requestForFitbitWeightData(accesskey, secretkey);
		}

	}

	private void requestForIHealthWeightData() {
		new IHealthDataFetcher().execute();
	}

	private void requestForFitbitWeightData(String accessToken, String secretKey) {
		new FitbitDataFetcher(accessToken, secretKey).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the returned token and secret are saved before fetching, so the next tap
		// skips authentication. A null extras bundle leaves everything unchanged.
		if (requestCode == 101
				&& resultCode == Activity.RESULT_OK) {

			Bundle extras = data.getExtras();
			if (extras != null) {
				String token = extras.getString("fitbit_token");
				String secret = extras.getString("fitbit_secret");

				mPref.saveFitbitAccesskey(token);
				mPref.saveFitbitSecretkey(secret);

				requestForFitbitWeightData(token, secret);
			}

		} else if (requestCode == 201
				&& resultCode == Activity.RESULT_OK) {
			if (mPref.getIHealthAccessKey() != null
					&& !mPref.getIHealthAccessKey().equals("")) {
				requestForIHealthWeightData();
			}

		}

		// Request 305 is the phone call started by callToDocotor; the upload status is reset
		// whatever the result code.
		if (requestCode == 305) {

			AppPrefs.getAppPrefs(getActivity())
					.updateImageUploadStatus(false);
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Runs the weight fetch off the main thread and hands the response body back to onPostExecute
	 * on the UI thread.
	 */
	private class FitbitDataFetcher extends AsyncTask<Void, String, String> {

		private String accessToken;
		private String secretKey;

		public FitbitDataFetcher(String accessToken, String secretKey) {
			this.accessToken = accessToken;
			this.secretKey = secretKey;
		}

		@Override
		protected String doInBackground(Void... params) {
			Response response = fitbitUtility.fetchWeightData(accessToken,
					secretKey);
			return response.getBody();
		}

		@Override
		protected void onPostExecute(String strResponse) {
			// Nothing is shown once the user has left the screen.
			if (!isAdded()) {
				return;
			}
			String respJSONObj;

			try {

				// A null body clears both stored keys and re-runs authentication, so a successful
				// login comes back through request 101 and fetches again.
				if (strResponse == null) {
					mPref.saveFitbitAccesskey("");
					mPref.saveFitbitSecretkey("");

					Intent intent = new Intent(getActivity(),
							FitbitAuthenticationActivity.class);
					startActivityForResult(intent, 101);

				} else {
					respJSONObj = strResponse;
					stopAnimation();
					showError(false);
					final com.google.gson.Gson gson = new Gson();
					final FitbitWeightBean beanObj = gson.fromJson(respJSONObj,
							FitbitWeightBean.class);
					String time = beanObj.getWeightDate();
					if (time == null || time.isEmpty()
							|| Utils.checkFitBitTime(time)) {
						float weight = beanObj.getRecentWeight();
						if (weight > 0.0f) {
							double lbsValueDouble = Utils
									.convertiHealthKGToLBS(weight);
							// Math.round gives the nearest whole number of pounds, so 154.3
							// becomes "154". Removing the click listener stops further syncs from
							// this screen.
							String lbsValue = "" + Math.round(lbsValueDouble);
							mWeight.setText(lbsValue);
							fitbitImage.setOnClickListener(null);
						}
					} else {
						fitbitImage.showDeviceConnectionAnimation(false);
						Utils.showDialog(getActivity(),
								getString(R.string.weight_sync_upadate_error),
								getString(R.string.error));
					}

				}

			} catch (NetworkOnMainThreadException e) {
				LogQ.logException(e);
				stopAnimation();
				fitbitImage.showDeviceConnectionAnimation(false);
				Utils.showDialog(getActivity(),
						getString(R.string.fitbit_device_sync_error_message),
						getString(R.string.error));

			}

		}
	}

	/**
	 * IO and JSON errors are logged and return null, which publishIHealthData shows as the inline
	 * error.
	 */
	private class IHealthDataFetcher extends AsyncTask<Void, String, JSONObject> {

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
		protected void onPostExecute(JSONObject jsonObject) {
			// Nothing is shown once the user has left the screen.
			if (!isAdded()) {
				return;
			}
			publishIHealthData(jsonObject);

		}
	}

	/**
	 * Null input shows the inline error. A reply with an "Error" key shows that text in a toast.
	 * Otherwise the last entry of WeightDataList is used: with three entries, index 2.
	 */
	private void publishIHealthData(JSONObject jsonObject) {

		if (jsonObject == null) {
			stopAnimation();
			showError(true);

		} else {
			stopAnimation();
			showError(false);

			if (jsonObject == null) {
				Toast.makeText(getActivity(), "Sync fail. Please try again",
						Toast.LENGTH_SHORT).show();
			} else if (jsonObject.has("Error")) {
				String error = "";
				try {
					error = jsonObject.getString("Error");
				} catch (JSONException e) {
					LogQ.logException(e);
				}
				Toast.makeText(getActivity(), error + " Please try again",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					showError(false);
					Log.d("jsonObject  -  ", "--  " + jsonObject.toString());
					JSONArray jArrayObj;
					jArrayObj = jsonObject.getJSONArray("WeightDataList");
					if (jArrayObj.length() > 0) {
						JSONObject obj = jArrayObj
								.getJSONObject(jArrayObj.length() - 1);
						double weight = obj.getDouble("WeightValue");

						if (obj.has("LastChangeTime")) {
							String time = obj.getString("LastChangeTime");
							long l;
							// An empty LastChangeTime counts as 0, which skips the freshness check
							// below.
							if (time == null | time.isEmpty())
								l = 0l;
							else
								l = Long.parseLong(time);

							// A non-zero time that fails Utils.checkTime shows the update-error
							// dialog and returns before the field is filled.
							if (l != 0l && !Utils.checkTime(l)) {
								fitbitImage.showDeviceConnectionAnimation(false);
								Utils.showDialog(
										getActivity(),
										getString(R.string.weight_sync_upadate_error),
										getString(R.string.error));
								return;
							}
						}

						mWeight.setText(""
								+ Math.round(Utils
										.convertiHealthKGToLBS(weight)));
						fitbitImage.setOnClickListener(null);

					} else {
						// An empty WeightDataList shows the inline error instead of a weight.
						showError(true);
					}
				} catch (JSONException e) {
					LogQ.logException(e);

				}
			}

		}
	}

	/**
	 * Returns 10 raised to unitValue, so 3 gives 1000. Zero or a negative value gives 1, and int
	 * overflow begins above 9.
	 */
	private int getValue(int unitValue) {
		int value = 1;
		for (int i = 1; i <= unitValue; i++) {
			value = value * 10;

		}

		return value;
	}

	/**
	 * Tells onSuccess which handler gets a reply that does not carry the care-team request code.
	 */
	private enum RequestType {

		WEIGHT_FIELED_MESURMENT_API, GETTING_SCHEDULE_WEIGHT_API

	}

}
