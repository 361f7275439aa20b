/*
 * Onboarding screen that shows the nurse's description and photo, and reports onboarding progress
 * to the server as the user arrives, confirms or goes back. On creation it sends a status update
 * and a nurse-info request together. Each request gets a callbackFor wrapper, which restores the
 * shared mRequestType before the fragment's own onSuccess routes the response. Confirming sends a
 * second status update, and its success dismisses the fragment toward the add-medicines footer
 * screen. Back, by key or by the host's back container, dismisses without a request and leaves the
 * footer on the create-profile screen. Without a network connection the content is swapped for a
 * full-screen error view that retries on tap.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.model.MeetTheNurseModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetTheNurses extends Fragment implements View.OnClickListener,
		RequestCallback, FragmentDissmissListener, View.OnKeyListener {

	private View mView;
	private View btnOk;
	/**
	 * Shared by both in-flight requests and overwritten by whichever started last, so the callback
	 * wrapper resets it before each success dispatch.
	 */
	private RequestType mRequestType;
	private FragmentDissmissListener dismissListener;
	private CircularImageView mNurseImageView;
	private TextView mNurseDes;

	private View rootScroll;

	private View internetConnectErrorLayout;
	private ImageView mInternerConnectionErrorImg;
	private RelativeLayout mInternetConnectionLayout;
	private TextView profileTitle;
	private ProgressDialog mProgressDialog;
	private String mMeettheNurses;
	private AppPrefs prefs;
	 /**
	  * Set only by the back paths and cleared in onDismissFragment, so that one dismissal skips
	  * screenType and keeps the create-profile footer value.
	  */
	 private boolean isBackPressCall = false;

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key release counts, so a single back press dismisses once; returning false for
		// every other key leaves it to normal handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			isBackPressCall = true;
            Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_CREATE_PROFILE;
			onDismissFragment();
			return true;
		} else
			return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_ob_meet_the_nurses, null);
		prefs = AppPrefs.getAppPrefs(getActivity());
		init(mView);
		Utils.hideSoftKeyboard(getActivity());
		Utils.hideSoftKeyBoard(getActivity(), mView);
		// Sent without a progress dialog, and immediately followed by pingServer, so two requests
		// can be in flight at once.
		updateStatus(4, RequestType.UPDATE_BACK_STATUS);
		// The root view must be focusable and focused, or the key listener registered next would
		// not receive the back key.
		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		mView.setOnKeyListener(this);
		pingServer();
		return mView;
	}

	private void init(View view) {
		internetConnectErrorLayout = view
				.findViewById(R.id.internet_connection_error);
		// Starts hidden; showNetworkError switches it and the content views in opposite
		// directions.
		internetConnectErrorLayout.setVisibility(View.GONE);
		rootScroll = view.findViewById(R.id.root_scroll);
		QCUtility.ChangeColorScrollBar((ScrollView)rootScroll, prefs.getWLButtonColor(), getActivity());
		profileTitle = (TextView) view.findViewById(R.id.tv_screen_tag);
		btnOk = view.findViewById(R.id.ob_meet_nurses_btn_ok);
		((OnBoardingActivity) getActivity()).mBackContainer
				.setOnClickListener(this);
		((OnBoardingActivity) getActivity()).mBackContainer
				.setVisibility(View.VISIBLE);
		btnOk.setOnClickListener(this);

		view.findViewById(R.id.internetloader_error).setOnClickListener(this);
		WhiteLabelUtility.changeButtonTheame(getActivity(),
				AppPrefs.getAppPrefs(getActivity()), btnOk);
		view.findViewById(R.id.ob_meet_nurses_btn_ok).setOnClickListener(this);

		mNurseDes = (TextView) view.findViewById(R.id.ob_authentication_about_nurse_lower_text);

		mNurseImageView = (CircularImageView) view
				.findViewById(R.id.onbor_meet_nurse_pic);
		mNurseImageView.setBackgroundTheme(prefs.getWLButtonColor());
		mInternerConnectionErrorImg = (ImageView) view
				.findViewById(R.id.internetloader_error);
		mInternetConnectionLayout = (RelativeLayout) view
				.findViewById(R.id.internet_connection_error);
		mInternerConnectionErrorImg.setOnClickListener(this);
		if (getActivity() instanceof QCActivity) {
			((QCActivity) getActivity()).setupUI(view);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.internetloader_error:
			pingServer();
			break;
		case R.id.back_container_ll:
			isBackPressCall = true;
            Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_CREATE_PROFILE;
			onDismissFragment();
			break;
		case R.id.ob_meet_nurses_btn_ok:
			// Only this path shows a progress dialog for a status update, and its success
			// dismisses the fragment.
			updateStatus(5, RequestType.UPDATESTATUS);
			break;

		default:
			break;
		}

	}

	/**
	 * Pings server to get the nurse details.
	 */
	private void pingServer() {
		if (QCUtility.haveNetworkConnection(getActivity())) {
			showNetworkError(false);
			// The dialog is removed by setdata, onFailure or onFinish, whichever runs first;
			// removeProgressBar tolerates the repeats.
			mProgressDialog = QCUtility.customDialog(getActivity());
			mRequestType = RequestType.MEETPROFILE;
			QuantifiedAPI.requestNurseInfo(QCStore.getStore().getAccessToken(),
					QCStore.getStore().getUserId(), callbackFor(RequestType.MEETPROFILE));
		} else {
			showNetworkError(true);
		}
	}

	/**
	 * To show full screen network error.
	 * 
	 * @param doShow
	 */
	private void showNetworkError(boolean doShow) {
		mView.findViewById(R.id.internet_connection_error).setVisibility(
				doShow ? View.VISIBLE : View.GONE);
		rootScroll.setVisibility(doShow ? View.GONE : View.VISIBLE);
		profileTitle.setVisibility(doShow ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onDismissFragment() {
		if (isBackPressCall) {
			isBackPressCall = false;
		} else {
			screenType();
		}
		dismissListener.onDismissFragment();
	}

	public void screenType() {
		Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ADD_MEDICINES;
	}

	private enum RequestType {

		MEETPROFILE, UPDATESTATUS, UPDATE_BACK_STATUS;
	}

	@Override
	public void setDismissListener(
			FragmentDissmissListener fragmentDissmissListener) {
		this.dismissListener = fragmentDissmissListener;
	}

	/**
	 * Sends the given status code for the stored member id and date of birth. With no connection
	 * nothing is sent and the error view is shown instead, and its retry tap calls pingServer, not
	 * this method.
	 */
	private void updateStatus(int i, RequestType status) {
		if (QCUtility.haveNetworkConnection(getActivity())) {
			showNetworkError(false);
			if(status == RequestType.UPDATESTATUS){
				mProgressDialog = QCUtility.customDialog(getActivity());
			}
			AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
			authUserInfoBean.setMember_id(prefs.getMemberId());
			authUserInfoBean.setDob(prefs.getDob());
			authUserInfoBean.setStatus(i);
			mRequestType = status;
			QuantifiedAPI.onBordingStatusUpdateonServer(authUserInfoBean, callbackFor(status));

		} else {
			showNetworkError(true);
		}
	}

	/**
	 * Ties each request to its own type, because mRequestType alone cannot tell apart responses
	 * from overlapping requests. Failure and finish calls do not depend on the type, so they are
	 * forwarded unchanged.
	 */
	private RequestCallback callbackFor(final RequestType type) {
		return new RequestCallback() {
			@Override
			public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
					throws JSONException {
				mRequestType = type;
				MeetTheNurses.this.onSuccess(mRequestCode, statusCode, response);
			}

			@Override
			public void onFailure(int mRequestCode, int statusCode, JSONObject response,
					Throwable throwable) {
				MeetTheNurses.this.onFailure(mRequestCode, statusCode, response, throwable);
			}

			@Override
			public void onFinish(int mRequestCode) {
				MeetTheNurses.this.onFinish(mRequestCode);
			}
		};
	}

	/**
	 * Does nothing when no dialog was created or it is already dismissed, so several completion
	 * paths can call it.
	 */
	public void removeProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
			throws JSONException {
		// mRequestType is set to the type of the request this response belongs to before
		// dispatch; UPDATE_BACK_STATUS has no case here, so its success is ignored.
		switch (mRequestType) {
		case MEETPROFILE:
			setData(response);
			QCUtility.ChangeColorScrollBar((ScrollView)rootScroll, prefs.getWLButtonColor(), getActivity());
			break;
		case UPDATESTATUS:
			removeProgressBar();
			onDismissFragment();
			break;
		}
	}


	/**
	 * A body that Gson cannot map is only logged; the progress dialog then stays until onFinish
	 * removes it.
	 */
	public void  setData(JSONObject response) {

		try {
			Gson obGson = new Gson();
			MeetTheNurseModel meetTheNurseModel= obGson
					.fromJson(response.toString(), MeetTheNurseModel.class);
			setdata(meetTheNurseModel);
		} catch (JsonParseException e) {
			LogQ.logException(e);
		}
	}


	public void setdata(MeetTheNurseModel data){


		// Without an org theme no text or image is set, but the progress dialog is still removed
		// below.
		if(data.getOrg_theme()!=null) {
			mMeettheNurses = data.getOrg_theme().getNurse_description();
			mNurseDes.setText(mMeettheNurses);

			String imageUrl = data.getOrg_theme().getNurse_logo();
			// Skips a null or empty URL and also the literal text "null"; the loader requires the
			// host to be a QCActivity.
			if(imageUrl!=null && !imageUrl.equals("") && !imageUrl.equals("null")) {
				((QCActivity) getActivity()).mImageLoader.displayImage(imageUrl, mNurseImageView);
			}
		}
		removeProgressBar();
	}
	@Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject response,
			Throwable throwable) {
		removeProgressBar();
		// A missing failure body or "message" field falls back to a generic toast.
		try {
			Utils.showToast(getActivity(),
					response.getString("message"));
		} catch (JSONException | NullPointerException e) {
			LogQ.logException(e);
			Utils.showToast(getActivity(),
					"Some Technical error occured.");
		}

	}

	@Override
	public void onFinish(int mRequestCode) {

		removeProgressBar();

	}

	public void keyBoardClose() {
		// Does nothing when no view has focus or no input method service is available.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			final InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				Handler handler = new Handler();
				final Runnable run = new Runnable() {

					@Override
					public void run() {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				};
				// The keyboard is hidden 100 ms later on the handler's thread, not immediately.
				handler.postDelayed(run, 100);
			}
		}

	}

}
