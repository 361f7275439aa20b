/*
 * Shows a health summary screen with four cards, for symptoms, weight with BMI, blood pressure and
 * medication tracking, each holding a value, a unit, a relative time and a coloured status button.
 * onCreateView inflates one of two layouts and init binds the views, wires the clicks and calls
 * checkForServer. checkForServer either redraws a cached JSON response or asks for the feed, first
 * resyncing reminders when the device time zone has changed. The feed response comes back through
 * onSuccess into resetData, which parses it with Gson into FeedDetails and runs the set*Image
 * methods. mStrResponse and isSave carry the last response across saved state, and footer taps
 * swap fragments in HomeActivity's content frame or start activities.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.HttpConstants;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.FeedDetails;
import com.fenmevel.regence.model.FeedMultidata;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.QuestionReplyData;
import com.fenmevel.regence.model.ReminderData;
import com.fenmevel.regence.pojo.HealthAssmReminder;
import com.fenmevel.regence.pojo.MedAfternoonReminder;
import com.fenmevel.regence.pojo.MedEveningReminder;
import com.fenmevel.regence.pojo.MedMorningReminder;
import com.fenmevel.regence.pojo.MedNightReminder;
import com.fenmevel.regence.pojo.ReminderPojoBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.MedicationActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.TimeZoneUtils;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.widget.BadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own RequestCallback, so both the feed request and the symptom answer request
 * report back to onSuccess, onFailure and onFinish here. It is also the single click listener for
 * the cards, the footer items, the retry image and the host's back button.
 */
@SuppressWarnings("deprecation")
public class FeedDetailsFragment extends Fragment implements RequestCallback,
		View.OnClickListener {

	private RelativeLayout mSimptonRelativeLayout, mWeightRelativeLayout,
			mMedtrackingRelativeLayout, mBloodPressureRelativeLayout;
private View mView = null;
	private TextView mSymptonTime, mWeightTime, mMidtrackingTime,
			mBloodpressureTime;
	private TextView mSymptonValue, mWeightValue, mMidtrackingValue,
			mMidtrackingUnit, mBloodpressureValue;
	private TextView mSymptonTitle, mWeightTitle, mMidtrackingTitle,
			mBloodpressureTitle;
	private TextView mBmiValue, mBmiUnit;
	private TextView mWeightUnit, mBloodpressureUnit, mHealthAssessment;
	/**
	 * Bundle key for the cached feed JSON, used by onSaveInstanceState, init and getData.
	 */
	private static final String KEY_JSON_RESPONSE = "json_response";
	/**
	 * Raw JSON of the last response that parsed in resetData; null until one arrives.
	 */
	private String mStrResponse;
	private View rootLayout;
	private ImageView mSymptonImg, mMidtrackingImg, mWeightImg, mBloodpressureImg;
	private TextView mMessage, mHome, mGraph, mBackContainer;
	/**
	 * Unread message badge on the message footer item, passed back into Utils.getUnreadMsgCount on
	 * each feed request so the same instance is reused.
	 */
	private BadgeView badge = null;
	/**
	 * At most one dialog is tracked: pingServer dismisses the old one before creating a new one,
	 * and every callback and onDestroy dismiss it.
	 */
	private ProgressDialog mProgressDialog;
	private boolean isSaveInstanceCall = false;
	/**
	 * True only between restoring saved state in init and the next checkForServer, which clears it
	 * so the cached response is redrawn once at most.
	 */
	private boolean isSave = false;
	private ImageView mInternerConnectionErrorImg;
	private RelativeLayout mInternetConnectionLayout;
	private LinearLayout mFooterLayout;
	private AppPrefs appPrefs;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The layout depends on AppPrefs.isCHFPatient(). The two layouts differ in which cards
		// they contain, which is why the weight and blood pressure views may be null.
		mView = inflater.inflate(AppPrefs.getAppPrefs(getActivity()).isCHFPatient() ? R.layout.f_feeddeatils_chf : R.layout.f_feeddeatils_htn, container,false);
		// Must be assigned before init runs, because init reads the button colour from appPrefs.
		appPrefs = AppPrefs.getAppPrefs(getActivity());
		init(mView, savedInstanceState);
		// Records the screen-open event through GoogleAyaltics each time a view is created.
		GoogleAyaltics.screenEventTracker(getActivity(), "OPEN_MYHEALTH");
		return mView;
		
			
}

	@Override
	public void onResume() {
		super.onResume();

		// This runs after the call in init as well. Init has already cleared isSave, so this call
		// goes to the network path: a restored response is drawn first and then refreshed.
		checkForServer();
		
	    // Only a HomeActivity host gets its current fragment index and position reset to 0.
	    if(getActivity() instanceof HomeActivity){
	    	HomeActivity activity = (HomeActivity) getActivity();
            activity.KEY_CURRENT_FRAGMENT = 0;
            activity.updateCurrentPosition(0);
	    }

	}
	
	/**
	 * Binds every view field against the given root, so it can run again on a freshly inflated
	 * layout, as onConfigurationChanged does. The host must be a HomeActivity and a QCActivity,
	 * because of the casts below.
	 */
	private void init(View view, Bundle savedInstanceState) {

		mSimptonRelativeLayout = (RelativeLayout) view.findViewById(R.id.feeddetails_layout_symptom);
		mWeightRelativeLayout = (RelativeLayout) view.findViewById(R.id.feeddetails_layout_weight);
		mMedtrackingRelativeLayout = (RelativeLayout) view.findViewById(R.id.feeddeatils_layout_medtraking);
		mBloodPressureRelativeLayout = (RelativeLayout) view.findViewById(R.id.feeddetails_layout_bloodpressure);
		rootLayout = view.findViewById(R.id.feeddetails_root_layout);
		mFooterLayout = (LinearLayout) view.findViewById(R.id.feeddetails_footer);
        mHome = (TextView)mFooterLayout.findViewById(R.id.feeddetails_img_home);
        // Overwritten a few lines below by the tinted copy of the same icon.
        mHome.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_my_health_selected, 0, 0);
        mMessage = (TextView)mFooterLayout.findViewById(R.id.feeddetails_img_message);
		mMessage.setOnClickListener(this);
		Drawable subscribedDrawable = getResources().getDrawable(R.mipmap.ic_my_health_selected);
        int colorEnabled = Color.parseColor(appPrefs.getWLButtonColor());
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // users of the same icon resource. Color.parseColor throws IllegalArgumentException if the
        // stored colour string is not a valid colour.
        subscribedDrawable.mutate().setColorFilter(new PorterDuffColorFilter(colorEnabled,PorterDuff.Mode.SRC_ATOP));
        mHome.setCompoundDrawablesWithIntrinsicBounds(null, subscribedDrawable, null, null);
        mHome.setTextColor(colorEnabled);
        ((HomeActivity)getActivity()).mBackButton.setText(getString(R.string.home));
        ((HomeActivity)getActivity()).mBackButton.setVisibility(View.VISIBLE);
        ((HomeActivity)getActivity()).mBackButton.setOnClickListener(this);
		mGraph = (TextView)mFooterLayout.findViewById(R.id.feeddetails_img_graph);
		mGraph.setOnClickListener(this);
		mHealthAssessment = (TextView)mFooterLayout.findViewById(R.id.feeddetails_img_heart);
		mHealthAssessment.setOnClickListener(this);
		((HomeActivity)getActivity()).mEditImageView.setVisibility(View.GONE);
		((HomeActivity)getActivity()).mActionBarFolderImg.setVisibility(View.GONE);
		// All cards use the same child ids, so each lookup is scoped to its own card layout.
		mSymptonImg = (ImageView) mSimptonRelativeLayout.findViewById(R.id.feed_img_capsule);
		mMidtrackingImg = (ImageView) mMedtrackingRelativeLayout.findViewById(R.id.feed_img_capsule);
		mSymptonValue = (TextView) mSimptonRelativeLayout.findViewById(R.id.navigation_tittle_value);
		mMidtrackingValue = (TextView) mMedtrackingRelativeLayout.findViewById(R.id.navigation_tittle_value);
		mSymptonTitle = (TextView) mSimptonRelativeLayout.findViewById(R.id.feed_sympton_tv_title);
		mMidtrackingTitle = (TextView) mMedtrackingRelativeLayout.findViewById(R.id.feed_sympton_tv_title);
		mSymptonTime = (TextView) mSimptonRelativeLayout.findViewById(R.id.feed_deatils_tv_time);
		mMidtrackingTime = (TextView) mMedtrackingRelativeLayout.findViewById(R.id.feed_deatils_tv_time);
		mMidtrackingUnit = (TextView) mMedtrackingRelativeLayout.findViewById(R.id.feed_details_unit_tv);

		// Weight fields stay null when the inflated layout has no weight card. setWeightImage and
		// setBmiImage check the card for null before touching them.
		if (mWeightRelativeLayout != null) {
			mWeightTitle = (TextView) mWeightRelativeLayout.findViewById(R.id.feed_sympton_tv_title);
			mWeightTime = (TextView) mWeightRelativeLayout.findViewById(R.id.feed_deatils_tv_time);
			mWeightValue = (TextView) mWeightRelativeLayout.findViewById(R.id.navigation_tittle_value);
			mWeightUnit = (TextView) mWeightRelativeLayout.findViewById(R.id.feed_details_unit_tv);
			mBmiValue = (TextView) mWeightRelativeLayout.findViewById(R.id.navigation_sec_tittle_value);
			mWeightImg = (ImageView) mWeightRelativeLayout.findViewById(R.id.feed_img_capsule);
			mBmiUnit = (TextView) mWeightRelativeLayout.findViewById(R.id.feed_details_sec_unit_tv);
			mWeightRelativeLayout.setOnClickListener(this);
		}

		if (mBloodPressureRelativeLayout != null) {
			mBloodpressureValue = (TextView) mBloodPressureRelativeLayout.findViewById(R.id.navigation_tittle_value);
			mBloodpressureTitle = (TextView) mBloodPressureRelativeLayout.findViewById(R.id.feed_sympton_tv_title);
			mBloodpressureTime = (TextView) mBloodPressureRelativeLayout.findViewById(R.id.feed_deatils_tv_time);
			mBloodpressureUnit = (TextView) mBloodPressureRelativeLayout.findViewById(R.id.feed_details_unit_tv);
			mBloodpressureImg = (ImageView) mBloodPressureRelativeLayout.findViewById(R.id.feed_img_capsule);
			mBloodPressureRelativeLayout.setOnClickListener(this);
		}
		mInternerConnectionErrorImg = (ImageView)view.findViewById(R.id.internetloader_error);
		mInternetConnectionLayout = (RelativeLayout)view.findViewById(R.id.internet_connection_error);
		// Set ClickListener on sections
		mMedtrackingRelativeLayout.setOnClickListener(this);
		mSimptonRelativeLayout.setOnClickListener(this);

		// The heading and content stay hidden until resetData has drawn a response, or until
		// pingServer makes the content visible while the request is in flight.
		view.findViewById(R.id.feeddetails_heath_tv).setVisibility(View.INVISIBLE);
		rootLayout.setVisibility(View.INVISIBLE);
		mInternerConnectionErrorImg.setOnClickListener(this);
		// The saved response is restored only while online. Offline, checkForServer falls through
		// to pingServer, which shows the connection-error layout.
		if (savedInstanceState != null) {
			if (QCUtility.haveNetworkConnection(getActivity())) {
				mStrResponse = savedInstanceState.getString(KEY_JSON_RESPONSE);
				isSave = savedInstanceState.getBoolean("is_save_instance_call");
			}
		}
		checkForServer();
		((QCActivity) getActivity()).setupUI(view);

		if (rootLayout != null) {
			// The root layout id must be a ScrollView, or this cast fails.
			QCUtility.ChangeColorScrollBar((ScrollView)rootLayout, appPrefs.getWLButtonColor(), getActivity());
		}

	}

	/**
	 * Chooses between redrawing the cached response and going to the network. When the time zone
	 * has changed, isTimeZoneChanged starts the reminder resync, and that resync requests the feed
	 * itself.
	 */
	private void checkForServer() {
		if (isSave && mStrResponse != null) {
			isSave = false;
			resetData(mStrResponse);
		} else {
			isSave = false;
			// After a time zone change the feed request is not sent here. It is sent from
			// updateReminderWithCurrentTimeZone(): from the reminder callback when the device has
			// a network connection, and directly otherwise, which shows the offline layout.
			if(!isTimeZoneChanged()) {
				pingServer();
			}
		}
	}

	/**
	 * Returns true only when a stored time zone exists and its ID differs from the device's
	 * current ID, ignoring case. A null stored zone counts as unchanged. On true, it starts the
	 * reminder resync as a side effect before returning.
	 */
	private boolean isTimeZoneChanged() {
		AppPrefs appPrefs = AppPrefs.getAppPrefs(getActivity());
		String previousTimeZone = appPrefs.getTimeZone();
		String currentTimeZone = Calendar.getInstance().getTimeZone().getID();;
		if(previousTimeZone != null && !previousTimeZone.equalsIgnoreCase(currentTimeZone)) {
			updateReminderWithCurrentTimeZone();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the user's reminder settings, converts each time with the device's current zone, and
	 * posts them back. The feed is requested on every path, whether online, offline, or after a
	 * failed fetch.
	 */
	private void updateReminderWithCurrentTimeZone() {
		if (QCUtility.haveNetworkConnection(getActivity())) {
			final QCStore store = QCStore.getStore();
			QuantifiedAPI.requestForSettingReminderAPI(
					store.getAccessToken(), store.getUserId(), new RequestCallback() {
						@Override
						public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
							// Called before any parsing, so the feed loads even if the reminder
							// data is empty or unusable.
							pingServer();
							if (response != null) {

								Gson gson = new Gson();
								// The whole response is parsed as a single ReminderPojoBean and
								// wrapped in a one-element list. Only element 0 is read below.
								List<ReminderPojoBean> reminderList = Arrays.asList(gson.fromJson(response.toString(), ReminderPojoBean.class));
								// The slots are fixed: 0 morning, 1 afternoon, 2 evening, 3 night.
								// A missing slot keeps a null time and an enable flag of 0.
								String[] reminderArray = new String[4];
								int[] isChecked = new int[4];
								String healthAssessReminder = null;
								int enableHealthAssessReminder = 0;
								if (reminderList != null && reminderList.size() > 0) {

									MedMorningReminder morningReminder = reminderList.get(0).getMedMorningReminder();
									if (morningReminder != null) {
										// Converts the stored time from the 24-hour "HH:mm"
										// pattern into the 12-hour "hh:mm a" pattern through
										// TimeZoneUtils.
										reminderArray[0] = TimeZoneUtils.convertTimeZone(getActivity(), morningReminder.getTime(), reminderUtcFormat, reminderLocalFormat);
										isChecked[0] = morningReminder.getEnable();
									}

									MedAfternoonReminder afternoonReminder = reminderList.get(0).getMedAfternoonReminder();
									if (afternoonReminder != null) {
										reminderArray[1] = TimeZoneUtils.convertTimeZone(getActivity(), afternoonReminder.getTime(), reminderUtcFormat, reminderLocalFormat);
										isChecked[1] = afternoonReminder.getEnable();
									}

									MedEveningReminder eveningReminder = reminderList.get(0).getMedEveningReminder();
									if (eveningReminder != null) {
										reminderArray[2] = TimeZoneUtils.convertTimeZone(getActivity(), eveningReminder.getTime(), reminderUtcFormat, reminderLocalFormat);
										isChecked[2] = eveningReminder.getEnable();
									}

									MedNightReminder nightReminder = reminderList.get(0).getMedNightReminder();
									if (nightReminder != null) {
										reminderArray[3] = TimeZoneUtils.convertTimeZone(getActivity(), nightReminder.getTime(), reminderUtcFormat, reminderLocalFormat);
										isChecked[3] = nightReminder.getEnable();
									}

									// Only the first health assessment reminder in the array is
									// resynced.
									HealthAssmReminder[] healthAssmReminders = reminderList.get(0).getHealthAssmReminder();
									if(healthAssmReminders != null && healthAssmReminders.length > 0) {
										HealthAssmReminder healthAssmReminder = healthAssmReminders[0];
										if (healthAssmReminder != null) {
											healthAssessReminder = TimeZoneUtils.convertTimeZone(getActivity(), healthAssmReminder.getReminder(), reminderUtcFormat, reminderLocalFormat);
											enableHealthAssessReminder = healthAssmReminder.getEnable();
										}
									}
								}

								// Only slots that had a time are sent, and each entry keeps its
								// slot index. For example, if only the afternoon and night
								// reminders exist, two entries go out, with indexes 1 and 3.
								final ArrayList<ReminderData> reminderTimes = new ArrayList<>();
								for (int i = 0; i < reminderArray.length; i++) {
									if (reminderArray[i] != null) {
										String newReminderTime = reminderArray[i];
										reminderTimes.add(new ReminderData(newReminderTime, isChecked[i], i));
									}
								}

								if(healthAssessReminder != null) {
									// The health reminder time is converted with
									// Utils.getReminderTime and the Constants formats before
									// sending.
									QuantifiedAPI.requestForAddHealthReminder(QCStore.getStore(), Utils.getReminderTime(Constants.reminderLocalFormat, healthAssessReminder, Constants.reminderUtcFormat), enableHealthAssessReminder, this);
								}

								QuantifiedAPI.requestForAddReminder(QCStore.getStore(), reminderTimes, new RequestCallback() {
									@Override
									public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
										AppPrefs appPrefs = AppPrefs.getAppPrefs(getActivity());
										// Stores the current zone only after the reminders were
										// saved. If any step before this fails, the old zone
										// remains, and the next checkForServer repeats the resync.
										appPrefs.updateCurrentTimeZone(Calendar.getInstance().getTimeZone());
									}

									@Override
									public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
									}

									@Override public void onFinish(int mRequestCode) {
									}
								});
							}
						}

						// A failed reminder fetch still loads the feed. The time zone is not
						// updated, so the resync is tried again later.
						@Override public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
							pingServer();
						}

						@Override public void onFinish(int mRequestCode) {

						}
					});
		} else {
			// Offline, pingServer shows the connection-error layout, and the time zone stays
			// unchanged for a later retry.
			pingServer();
		}
	}

	/**
	 * These are instance fields, so they are initialised at construction even though they are
	 * declared after the method that uses them. "HH:mm" is a 24-hour pattern, and "hh:mm a" is a
	 * 12-hour pattern with an AM/PM marker.
	 */
	private SimpleDateFormat reminderUtcFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat reminderLocalFormat = new SimpleDateFormat("hh:mm a");

	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {
		// Any other request code, such as the symptom answer sent by pingForNoSymptoms, only
		// dismisses the dialog.
		removeProgressBar();
		switch (mRequestCode) {

		case HttpConstants.KEY_REQUEST_GET_MY_HEALTH:
			resetData(response.toString());
			break;

		}
	}

	public void removeProgressBar() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};

	/**
	 * If the string is not valid JSON, the constructor throws before mStrResponse is replaced, so
	 * the previous cache is kept. A missing "data" key aborts the update before any view changes.
	 * A missing "added_date" key is hit only after the cards have been drawn and shown.
	 */
	private void resetData(String strResponse) {
		try {
			JSONObject response = new JSONObject(strResponse);
			mStrResponse = strResponse;
			JSONObject jsonObject = new JSONObject();
			if (response.has("user")) {
				jsonObject = (JSONObject) response.get("user");
				// The profile image is saved only when "user.profile_image" is present and not
				// empty.
				if (jsonObject.has("profile_image")) {
					String picURL = jsonObject.getString("profile_image");
					if (picURL != null && picURL.length() > 0) {
						appPrefs.saveUserImage(picURL);
					}

				}
			}
			Gson obGson = new Gson();
			FeedDetails profileBean = obGson.fromJson(
					response.getString("data"), FeedDetails.class);
			// Views are updated only while the fragment is attached. Fragment.getResources()
			// throws IllegalStateException when it is detached, and that exception is logged
			// rather than allowed to crash.
			if (getActivity() != null) {
				try {
					setSymptonImage(profileBean);
					setWeightImage(profileBean);
					setBmiImage(profileBean);
					setBloodpressureImage(profileBean);
					setMidtrackingImage(profileBean);
				} catch (IllegalStateException e) {
					LogQ.logException(e);
				}
				mView.findViewById(R.id.feeddetails_heath_tv).setVisibility(
						View.VISIBLE);
				rootLayout.setVisibility(View.VISIBLE);
				QCStore.getStore().saveAccountCreationDate(response.getString("added_date"));
			}
		} catch (JSONException e) {
			LogQ.logException(e);
		}

	}

	/**
	 * The cached response and flag are read back from the saved state in init(), which lets
	 * checkForServer() skip the network call once.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Holds null if no response has parsed yet. init then reads back null, and the network
		// path is taken.
		outState.putString(KEY_JSON_RESPONSE, mStrResponse);
		isSaveInstanceCall = true;
		// init reads this back under the same literal key, so the two strings must stay identical.
		// isSaveInstanceCall is never set back to false, so the flag written here is always true.
		outState.putBoolean("is_save_instance_call", isSaveInstanceCall);
		super.onSaveInstanceState(outState);
	};

	@Override
	public void onFailure(int requestCode,int statusCode, JSONObject response, Throwable error) {
		removeProgressBar();
		Utils.showToast(getActivity(), "Some Technical Error occurred.");
	}

	@Override
	public void onFinish(int requestCode) {
		removeProgressBar();
	}

	@Override
	public void onDestroy() {
		removeProgressBar();
		super.onDestroy();
	}

	/**
	 * Formats an epoch-millisecond value in the device's default zone using the given
	 * SimpleDateFormat pattern.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		String time = FormatterUtility.formatDate(formatter, calendar.getTime());
		return time;
	}

	/**
	 * Status codes map to button colours: 6 is green, 7 yellow, 8 and 9 red, and 2 or anything
	 * else grey. Status 0 applies when there is no symptom data.
	 */
	public void setSymptonImage(FeedDetails profileBean) {

		int status = 0;
		boolean divider = false;
		mSymptonTitle.setText(getResources().getString(R.string.symption));
		mSymptonTitle.setAlpha(0.6f);
		if (profileBean != null) {
			FeedMultidata symptons = profileBean.getSymptoms();
			if (symptons != null) {
				status = symptons.getStatus();
				// The "d_" button variants are used only when the yes/no layout is shown. For
				// example, status 7 with a status value gives d_yellow_button, and status 7 with
				// no value gives "No Recent Value" and btn_yellow.
				if (status != 2 && symptons.getStatus_value() != null) {
					setYesNo();
					divider = true;

				} else {
					mSymptonValue.setText("No Recent Value");
				}

				long timstamp = symptons.getTimestamp();
				// A timestamp of zero or below leaves the time text as it was.
				if (timstamp > 0) {

					long time = System.currentTimeMillis() - timstamp;
					String resultTime = getTimeDifference(time);
					mSymptonTime.setText(resultTime);

				}

			}

		}

		switch (status) {
		case 2:
			mSymptonImg.setImageResource(divider ? R.mipmap.d_grey_button
					: R.mipmap.grey_button);
			break;

		case 8:
		case 9:
			mSymptonImg.setImageResource(divider ? R.mipmap.d_red_button
					: R.mipmap.btn_red);
			break;
		case 7:
			mSymptonImg.setImageResource(divider ? R.mipmap.d_yellow_button
					: R.mipmap.btn_yellow);
			break;
		case 6:
			mSymptonImg.setImageResource(divider ? R.mipmap.d_green_button
					: R.mipmap.btn_green);
			break;

		default:
			mSymptonImg.setImageResource(divider ? R.mipmap.d_grey_button
					: R.mipmap.grey_button);

		}

	}

	/**
	 * Swaps the value and unit area for yes and no buttons. It also removes the card's own click
	 * listener, so only the two buttons respond after this.
	 */
	private void setYesNo() {
		mSimptonRelativeLayout.findViewById(R.id.capsule_yes_no_layout)
				.setVisibility(View.VISIBLE);
		mSimptonRelativeLayout.findViewById(R.id.capsule_value_unit_layout)
				.setVisibility(View.GONE);
		mSimptonRelativeLayout.setOnClickListener(null);
		mSimptonRelativeLayout.findViewById(R.id.navigation_tittle_value_no)
				.setOnClickListener(this);
		mSimptonRelativeLayout.findViewById(R.id.navigation_tittle_value_yes)
				.setOnClickListener(this);

	}

	/**
	 * Takes an age in milliseconds, splits it into whole hours and leftover minutes, and builds a
	 * label. For example, 11100 s gives hour 3 and minute 5, so "3 hour 05 minutes ago"; 10800 s
	 * gives "3 hour ago"; 90 s gives "Just now"; 300 s gives "5 minutes ago"; 30 h gives
	 * "Yesterday"; 50 h gives "2 days ago". A negative age, from a future timestamp, always gives
	 * "Just now", because integer division truncates toward zero.
	 */
	private String getTimeDifference(long diff) {
		String resultTime = null;
		int hourToSeconds = 3600;
		long timeDifference = diff / 1000;
		int hour = (int) timeDifference / hourToSeconds;
		int minute = (int) ((timeDifference - (hour * hourToSeconds)) / 60);

		if (hour > 0) {
			if (hour >= 24) {
				int daysAgo = hour / 24;
				resultTime = daysAgo == 1 ?"Yesterday": daysAgo + " days ago";
			} else {
				resultTime = minute > 0 ? hour + " hour "
						+ (minute > 9 ? minute : "0" + minute) + " minutes "
						+ "ago" : hour + " hour " + "ago";
			}
		} else {
			resultTime = minute < 2 ?"Just now": minute + " minutes ago";
		}
		return resultTime;
	}

	/**
	 * profileBean must not be null here, unlike in setSymptonImage. If the weight has no unit,
	 * status stays 0 and the button is green. Otherwise status 2 is grey, 9 is red and any other
	 * value green.
	 */
	public void setWeightImage(FeedDetails profileBean) {
		if (mWeightRelativeLayout != null) {
			int status = 0;
			if (profileBean.getWeight() != null) {
				if (profileBean.getWeight().getUnit() != null) {
					status = profileBean.getWeight().getStatus();
					mWeightValue.setText(profileBean.getWeight().getValue());
					mWeightUnit.setText(profileBean.getWeight().getUnit());
				} else {
					mWeightValue.setText(profileBean.getWeight().getValue());
				}
				mWeightTitle.setText(getResources().getString(R.string.weight));
				mWeightTitle.setAlpha(0.6f);
				long timstamp = profileBean.getWeight().getTimestamp();
				if (timstamp > 0) {
					long timeDiff = System.currentTimeMillis() - timstamp;
					String resultTime = getTimeDifference(timeDiff);
					mWeightTime.setText(resultTime);
				}

				switch (status) {
				case 2:
					mWeightImg.setImageResource(R.mipmap.grey_button);
					break;
				case 9:
					mWeightImg.setImageResource(R.mipmap.btn_red);
					break;
				default:
					mWeightImg.setImageResource(R.mipmap.btn_green);

				}
			}
		}

	}

	/**
	 * No blood pressure data gives a green button. A null unit leaves the previous unit text.
	 * Status 2 is grey, 10 to 12 green, 13 yellow, 14 and 15 red, and any other value green.
	 */
	public void setBloodpressureImage(FeedDetails profileBean) {
		if (mBloodPressureRelativeLayout != null) {
			int status = 0;
			mBloodpressureTitle.setText(getResources().getString(
					R.string.BloodPressure));
			mBloodpressureTitle.setAlpha(0.6f);
			if (profileBean.getBlood_pressure() == null) {
				mBloodpressureImg.setImageResource(R.mipmap.btn_green);

			} else {

				if (profileBean.getBlood_pressure().getStatus() != 0) {
					status = profileBean.getBlood_pressure().getStatus();

				}

				if (profileBean.getBlood_pressure().getUnit() != null) {
					mBloodpressureUnit.setText(profileBean.getBlood_pressure()
							.getUnit());

				}
				if (profileBean.getBlood_pressure().getValue() != null) {
					mBloodpressureValue.setText(profileBean.getBlood_pressure()
							.getValue());

				} else {
					mBloodpressureValue.setText("");
				}
				long timstamp = profileBean.getBlood_pressure().getTimestamp();
				if (timstamp > 0) {
					long timeDiff = System.currentTimeMillis() - timstamp;
					String resultTime = getTimeDifference(timeDiff);
					mBloodpressureTime.setText(resultTime);
				}
				switch (status) {

				case 2:
					mBloodpressureImg.setImageResource(R.mipmap.grey_button);
					break;
				case 10:
				case 11:
				case 12:
					mBloodpressureImg.setImageResource(R.mipmap.btn_green);
					break;
				case 13:
					mBloodpressureImg.setImageResource(R.mipmap.btn_yellow);
					break;
				case 14:
				case 15:
					mBloodpressureImg.setImageResource(R.mipmap.btn_red);
					break;
				default:
					mBloodpressureImg.setImageResource(R.mipmap.btn_green);

				}

			}

		}

	}

	/**
	 * The BMI shares the weight card, so it needs the weight layout. The value is truncated, not
	 * rounded: "23.8" is shown as "  /  23".
	 */
	public void setBmiImage(FeedDetails profileBean) {
		if (mWeightRelativeLayout != null) {
			if (profileBean.getBmi() != null) {

				if (profileBean.getBmi().getUnit() != null) {
					String bmiValue = 	profileBean.getBmi().getValue();
					if(bmiValue!=null && !bmiValue.equals("")){
						double doubleBmiValue = Double.parseDouble(bmiValue);
						int bmi = (int) doubleBmiValue;
					mBmiValue.setText("  /  " + bmi);
				}
					// Concatenating the Spanned returned by Html.fromHtml keeps its text and drops
					// any styling spans.
					mBmiUnit.setText("("
							+ Html.fromHtml(profileBean.getBmi().getUnit()) + ")");
				} else {
					mBmiValue.setText("");
				}
			} else {
				mBmiValue.setText("");
			}
		}
	}

	/**
	 * A null medication value clears the texts and shows grey. Otherwise status 2 is grey, 3
	 * green, 4 yellow, 5 red, and 0 or any other value green. The title is dimmed only in the
	 * second case.
	 */
	public void setMidtrackingImage(FeedDetails profileBean) {
		mMidtrackingTitle.setText(getResources().getString(
				R.string.maptracking));
		if (profileBean.getMed_tracking().getValue() == null) {
			mMidtrackingValue.setText("");
			mMidtrackingUnit.setText("");
			mMidtrackingImg.setImageResource(R.mipmap.grey_button);
		} else {
			int status = 0;
			if (profileBean.getMed_tracking().getStatus() != 0) {
				status = profileBean.getMed_tracking().getStatus();
			}
			mMidtrackingTitle.setAlpha(0.6f);
			long timstamp = profileBean.getMed_tracking().getTimestamp();
			if (timstamp > 0) {
				long timeDiff = System.currentTimeMillis() - timstamp;
				String resultTime = getTimeDifference(timeDiff);
				mMidtrackingTime.setText(resultTime);
			}
			String value = profileBean.getMed_tracking().getValue();
			if (value != null) {
				mMidtrackingValue.setText(value);

				if (profileBean.getMed_tracking().getUnit() != null) {
					mMidtrackingUnit.setText(profileBean.getMed_tracking()
							.getUnit());
				} else {
					mMidtrackingUnit.setText("");
				}
			}
			switch (status) {
			case 2:
				mMidtrackingImg.setImageResource(R.mipmap.grey_button);
				break;
			case 3:
				mMidtrackingImg.setImageResource(R.mipmap.btn_green);
				break;
			case 4:
				mMidtrackingImg.setImageResource(R.mipmap.btn_yellow);
				break;
			case 5:
				mMidtrackingImg.setImageResource(R.mipmap.btn_red);
				break;
			default:
				mMidtrackingImg.setImageResource(R.mipmap.btn_green);
			}

		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (view.getId()) {

		
		case R.id.back_dashboad_tv:
			openNewHomeScreen();

			break;
		case R.id.navigation_tittle_value_yes:
			Intent intent = new Intent(getActivity(), GraphAcitvity.class);
			intent.putExtra("graphType", view.getId());
			startActivity(intent);
			break;

		// There is deliberately no break here. After sending the answer, id is changed to the
		// symptom card's id and control falls into the graph case, so the graph opens with the
		// symptom card's type rather than this button's id. The yes button passes its own id
		// instead.
		case R.id.navigation_tittle_value_no:
			pingForNoSymptoms();
			id = R.id.feeddetails_layout_symptom;

		case R.id.feeddetails_layout_symptom:
		case R.id.feeddetails_layout_weight:

		case R.id.feeddetails_layout_bloodpressure:
			Intent graphIntent = new Intent(getActivity(), GraphAcitvity.class);
			graphIntent.putExtra("graphType", id);
			startActivity(graphIntent);

			break;

		// Replaces the content with the health assessment welcome screen and adds the step to the
		// back stack, so Back returns here.
		case R.id.feeddetails_img_heart:
			QCStore.getStore().setComeFromNewHomeScreeen(false);
			 ((HomeActivity)getActivity()).KEY_CURRENT_FRAGMENT = 1;
			 FragmentTransaction  ft = getActivity().getFragmentManager().beginTransaction();
			 HealthAssessmentWelcomeScreen healthAssessmentWelcomeScreen = new HealthAssessmentWelcomeScreen();
			 ft.replace(R.id.home_content_frame, healthAssessmentWelcomeScreen,"getHealthAssessmnet");
			 ft.addToBackStack(HealthAssessmentWelcomeScreen.class.getName());
			 ft.commit();
			break;
		// Replaces the content with the graph screen without adding a back stack entry.
		case R.id.feeddetails_img_graph:
			QCStore.getStore().setComeFromNewHomeScreeen(false);
 			((HomeActivity)getActivity()).KEY_CURRENT_FRAGMENT = -1;
			FragmentTransaction  fts = getActivity().getFragmentManager().beginTransaction();
			 GraphDetailFragment graphDetailFragment = new GraphDetailFragment();
			fts.replace(R.id.home_content_frame, graphDetailFragment,"graph");
			fts.commit();
			break;
		// Adds the message screen on top of this fragment instead of replacing it, so this
		// fragment stays in the container.
		case R.id.feeddetails_img_message:
			QCStore.getStore().setComeFromNewHomeScreeen(false);
 			((HomeActivity)getActivity()).KEY_CURRENT_FRAGMENT = -1;
			 FragmentTransaction ft1 = getActivity().getFragmentManager().beginTransaction();
			 MessageScreenFragment inboxDetailsFragment = new MessageScreenFragment();
			 ft1.add(R.id.home_content_frame,inboxDetailsFragment,"getmessage");
			 ft1.commit();

			break;
		// The retry image on the connection-error layout requests the feed again.
		case R.id.internetloader_error :
			pingServer();
			break;
			
		case R.id.feeddeatils_layout_medtraking:
			GoogleAyaltics.intractionEventTrackUtility(getActivity(), "MYHealth", "MYHEALTH_MEDICINE", "MYHEALTH_MEDICINE");
			
			Intent medicationIntent = new Intent(getActivity(), MedicationActivity.class);
			startActivity(medicationIntent);
			
			break;
		default:
		}
	}
	/**
	 * Finishes the hosting activity after starting the new home screen, so Back does not return
	 * here. It does nothing once the fragment is detached.
	 */
	private void openNewHomeScreen() {
		if(getActivity() != null){
		Intent intent = new Intent(getActivity(),NewHomeScreenActivity.class);
		startActivity(intent);
		getActivity().finish();
		}
	}


	/**
	 * Turns the symptom button green before the request is sent. The answer goes to onSuccess,
	 * which only dismisses the dialog for this request code. Offline, it shows a toast and sends
	 * nothing.
	 */
	private void pingForNoSymptoms() {
		if (QCUtility.haveNetworkConnection(getActivity())) {
			mSymptonImg.setImageResource(R.mipmap.d_green_button);
			// PingServer
			HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
			hAssSymptomsRequestModel.setAccess_token(QCStore.getStore()
					.getAccessToken());
			hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
			// Stage 6, step 2, recording allowed and an empty reply are the fixed values sent for
			// a "no" symptom answer.
			hAssSymptomsRequestModel.setStage(6L);
			hAssSymptomsRequestModel
					.setStep(2L);
			hAssSymptomsRequestModel.setAllow_recording(1);

			QuestionReplyData questionReplyData = new QuestionReplyData();

			hAssSymptomsRequestModel.setData(questionReplyData);

			QuantifiedAPI.requestForSymptomAnswerResponseGraph(
					hAssSymptomsRequestModel, FeedDetailsFragment.this);

		} else {
			Utils.showToast(
					getActivity(),
					getResources()
							.getString(R.string.internet_connection_error));
		}

	}
	// Ping for feed
	private void pingServer() {
		// Online, it refreshes the unread badge, shows the content area and swaps in a new
		// progress dialog. The feed response then arrives in onSuccess. Offline, only the
		// connection-error layout is shown.
		if (QCUtility.haveNetworkConnection(getActivity())) {
			badge=Utils.getUnreadMsgCount(mMessage, getActivity(), badge);
			showComponent(true);
			removeProgressBar();
			mProgressDialog = QCUtility.customDialog(getActivity());
			String startDate = QCUtility.getFeedCurrentDate();
			// Requesting for feed data
			
			QuantifiedAPI.requestForFeed(
					QCStore.getStore().getAccessToken(), appPrefs.getUserID(),
					startDate, FeedDetailsFragment.this);
		} else {
			
			showComponent(false);
		}
	}
	/**
	 * The error layout and the content are always toggled in opposite directions.
	 */
	private void showComponent(boolean isInternetConnected) {
		mInternetConnectionLayout.setVisibility(isInternetConnected ? View.GONE
				: View.VISIBLE);
		rootLayout.setVisibility(!isInternetConnected ? View.GONE: View.VISIBLE);

	}
	/**
	 * Runs only when the host handles the configuration change itself. Otherwise the activity is
	 * recreated and the saved-state path in init applies.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    LayoutInflater inflater = LayoutInflater.from(getActivity());
		populateViewForOrientation(inflater, (ViewGroup) getView());
	}

	/**
	 * Empties the fragment's existing root and inflates the layout again into it, so mView and
	 * getView() stay valid. init rebinds every field with null state. Because isSave is already
	 * false, it requests the feed again unless the time zone changed.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		 viewGroup.removeAllViewsInLayout();
	     View subview = inflater.inflate( AppPrefs.getAppPrefs(getActivity()).isCHFPatient() ? R.layout.f_feeddeatils_chf : R.layout.f_feeddeatils_htn,viewGroup,true);
	     init(subview, null);			
	}

	/**
	 * Packs the cached JSON under the same key used for saved state. The value is null until a
	 * response has been drawn.
	 */
	public Bundle getData() {
		Bundle data = new Bundle();
		data.putString(KEY_JSON_RESPONSE, mStrResponse);
		return data;
	}
	/**
	 * The bundle becomes the fragment's arguments; a saved response is read from the saved state.
	 */
	public static Fragment getInstance(Bundle bundle) {
		FeedDetailsFragment feedDetailsFragment = new  FeedDetailsFragment();
		feedDetailsFragment.setArguments(bundle);
		return feedDetailsFragment;

	}

}
