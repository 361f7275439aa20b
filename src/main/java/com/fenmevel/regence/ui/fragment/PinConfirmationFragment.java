/*
 * Collects a second entry of a PIN during onboarding and compares it with the PIN passed in the
 * "pin" argument. A text watcher colours four indicator views as characters are typed and calls
 * pingServer once the field holds four characters. On a match it sends a PIN authentication
 * request; that success triggers an onboarding-status request, whose answer routes to an
 * onboarding step or the home screen. mRequestType records which request is outstanding so
 * onSuccess can branch on it. A status that arrives while the fragment is paused is parked in
 * mPendingStatus and replayed in onResume.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.model.PinAutheticationModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.AESUtils;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PinConfirmationFragment extends Fragment implements RequestCallback,
		View.OnClickListener, View.OnKeyListener {
	private TextView mConfirmSubTittle, mErrorMsg;
	private EditText mConfirmaccessKeyField;

	private TextView mPassFiled1, mPassFiled2, mPassFiled3, mPassFiled4;

	/**
	 * mPinValue is the PIN from the arguments; mPinConfirm mirrors the field's current text and is
	 * rewritten on every text change.
	 */
	private String mPinValue, mPinConfirm;

	private ProgressDialog mProgressDialog;

	/**
	 * Set just before each QuantifiedAPI call, because onSuccess switches on it rather than on the
	 * request code.
	 */
	private RequestType mRequestType;
	private AppPrefs prefs;
	/**
	 * Toggled by onPause and onResume so onSuccess can decide whether navigation may run now or
	 * must wait.
	 */
	private boolean isPause=false;
	/**
	 * Non-null only while an onboarding status received during a pause is waiting to be applied.
	 */
	private Integer mPendingStatus;
	
	private RelativeLayout mRelativeLayout;

	/**
	 * The pending value is cleared before redirecting, so a second onResume cannot navigate twice.
	 * The back container disabled in pingServer is re-enabled here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
		if (mPendingStatus != null) {
			int status = mPendingStatus;
			mPendingStatus = null;
			((OnBoardingActivity) getActivity()).mBackContainer
					.setEnabled(true);
			redirectToNextScreen(status);
		}
	}
	
	/**
	 * Returning true for back and soft-left consumes the key, so only this fragment's navigation
	 * to the PIN entry screen runs; other keys return false and pass through.
	 */
	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
		
		boolean isPressBack = false;
		if ((keyCode ==  KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SOFT_LEFT)) {
			onBackPressHere();
			isPressBack = true;
		} 
		return isPressBack;
	}
	
	public void onBackPressHere() {
		Utils.hideSoftKeyboard(getActivity());
		launchConfirmPinFragment("back");
	}

	
	
	/**
	 * PINCONFIRM success chains into ONBORDINGSTATUS; redirectToNextScreen can add UPDATESTATUS,
	 * whose success is ignored.
	 */
	private enum RequestType {
		PINCONFIRM, UPDATESTATUS, ONBORDINGSTATUS
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.f_pin_confirmation, container,
				false);
		init(mView);
		
		((OnBoardingActivity) getActivity()).mBackContainer
				.setVisibility(View.VISIBLE);

		((OnBoardingActivity) getActivity()).mBackContainer
				.setOnClickListener(this);
		((OnBoardingActivity) getActivity()).mToolbarRestBtn
				.setVisibility(View.VISIBLE);

		// The subtitle is hidden when the preferences say the screen was reached from the
		// foreground activity.
		prefs = AppPrefs.getAppPrefs(getActivity());

		if (prefs.isComeFromForgroundActivity()) {
			mConfirmSubTittle.setVisibility(View.GONE);

		} else {
			mConfirmSubTittle.setVisibility(View.VISIBLE);
		}
		
		// The root view must be focusable and focused to receive key events; otherwise onKey never
		// sees the back key.
		mView.setFocusableInTouchMode(true);  
		mView.requestFocus();
		mView.setOnKeyListener(this);

		return mView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// If "pin" is absent, mPinValue is null and String.equals returns false for every entry,
		// so each four-character entry shows the mismatch message.
		mPinValue = getArguments().getString("pin");

		((OnBoardingActivity) getActivity()).mBackContainer
				.setOnClickListener(this);

		((OnBoardingActivity) getActivity()).mToolbarRestBtn
				.setOnClickListener(this);
		addPinTextWatcher();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * For example, typing the third character gives length 3, which colours three indicators. The
	 * fourth character gives length 4, which colours all four and calls pingServer. Clearing the
	 * text in showMsg reports length 0, so every indicator returns to the hint colour while the
	 * error message stays visible.
	 */
	private void addPinTextWatcher() {
		mConfirmaccessKeyField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPinConfirm = s.toString();
				setOstricColor(s.length());
				if (!mConfirmaccessKeyField.getText().toString().isEmpty()) {
					mErrorMsg.setVisibility(View.INVISIBLE);
					Utils.highLightedFields(mConfirmaccessKeyField);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Re-inflates into the existing root instead of recreating the fragment, so mPinValue and the
	 * other fields survive the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		populateViewForOrientation(inflater, (ViewGroup) getView());
	}

	private void populateViewForOrientation(LayoutInflater inflater,
			ViewGroup viewGroup) {
		// Re-inflating after a rotation creates new views, so init must run again to rebind every
		// field and the text watcher is added again to the new EditText.
		viewGroup.removeAllViewsInLayout();
		View view = inflater.inflate(R.layout.f_pin_confirmation,
				viewGroup, true);
		init(view);
		addPinTextWatcher();
	}

	/**
	 * Maps the entered length to the number of filled indicators; lengths above four change
	 * nothing. Each time the length returns to four, for example after deleting and retyping a
	 * character, the PIN is checked again.
	 */
	public void setOstricColor(int keycode) {
		switch (keycode) {
		case 0:
			setAllUnselected();
			break;
		case 1:
			setOnestarDark();
			break;
		case 2:
			setsecondstarDark();
			break;
		case 3:
			setThirdstarDark();
			break;
		case 4:
			setFourthstarDark();
			pingServer();
			break;
		default:
			break;
		}
	}

	private void setAllUnselected() {
		mPassFiled1.setTextColor(getResources().getColor(R.color.color_hint));
		mPassFiled2.setTextColor(getResources().getColor(R.color.color_hint));
		mPassFiled3.setTextColor(getResources().getColor(R.color.color_hint));
		mPassFiled4.setTextColor(getResources().getColor(R.color.color_hint));
	}

	private void setOnestarDark() {
		// Filled indicators use the white-label button colour string from preferences;
		// Color.parseColor throws IllegalArgumentException if that string is not a valid colour.
		mPassFiled1.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
		mPassFiled1.setFocusable(true);
		mPassFiled2.setTextColor(getResources().getColor(R.color.color_hint));
		mPassFiled3.setTextColor(getResources().getColor(R.color.color_hint));
		mPassFiled4.setTextColor(getResources().getColor(R.color.color_hint));
	}

	private void setsecondstarDark() {
		mPassFiled1.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
		mPassFiled2.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
		mPassFiled2.setFocusable(true);
		mPassFiled3.setTextColor(getResources().getColor(R.color.color_hint));
		mPassFiled4.setTextColor(getResources().getColor(R.color.color_hint));
	}

	private void setThirdstarDark() {
		mPassFiled1.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
		mPassFiled2.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
		mPassFiled3.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
		mPassFiled4.setTextColor(getResources().getColor(R.color.color_hint));
	}

	private void setFourthstarDark() {
		mPassFiled1.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
		mPassFiled2.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
		mPassFiled3.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
		mPassFiled4.setTextColor(Color.parseColor(prefs.getWLButtonColor()));
	}

	/**
	 * The PIN field and the four indicators are looked up inside mRelativeLayout, while the
	 * subtitle and error message come from the root view.
	 */
	private void init(View mView) {
		mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.pin_confirmation_edit_layout);
		mConfirmaccessKeyField = (EditText) mRelativeLayout.findViewById(R.id.pin_authentication_edit_field);
		showSoftKeyBoard(getActivity(), mConfirmaccessKeyField);
		mPassFiled1 = (TextView) mRelativeLayout.findViewById(R.id.ob_pin_authentication_ostric_tv1);
		mPassFiled2 = (TextView) mRelativeLayout.findViewById(R.id.ob_pin_authentication_ostric_tv2);
		mPassFiled3 = (TextView) mRelativeLayout.findViewById(R.id.ob_pin_authentication_ostric_tv3);
		mPassFiled4 = (TextView) mRelativeLayout.findViewById(R.id.ob_pin_authentication_ostric_tv4);
		mConfirmSubTittle = (TextView) mView.findViewById(R.id.ob_pin_confirm_text_msg);
		mErrorMsg = (TextView) mView.findViewById(R.id.error_mismatch_pswd_msg);
		
		// setupUI is applied only when the host extends QCActivity; elsewhere in this class the
		// host is cast to OnBoardingActivity unconditionally.
		if(getActivity() instanceof QCActivity){
			((QCActivity)getActivity()).setupUI(mView);
		}
	}

	private void pingServer() {

		// On a mismatch the field is cleared and highlighted. On a match without a network
		// connection nothing is sent and no message is shown.
		if (mPinConfirm.equals(mPinValue)) {
			if (QCUtility.haveNetworkConnection(getActivity())) {

				((OnBoardingActivity) getActivity()).mBackContainer
						.setEnabled(false);

				mProgressDialog = QCUtility.customDialog(getActivity());
				PinAutheticationModel pinAutheticationModel = new PinAutheticationModel();
				pinAutheticationModel.setUser_id(QCStore.getStore().getUserId());
				pinAutheticationModel.setKey(QCStore.getStore().getKey());
				if (mPinConfirm != null && !mPinConfirm.equals("")) {
					pinAutheticationModel.setPin(mPinConfirm);
				}
				mRequestType = RequestType.PINCONFIRM;
				QuantifiedAPI.requestForPinAuthtetication(
						pinAutheticationModel, this);
			}
		} else {
			showMsg();

		}
	}

	/**
	 * Reports status 3 for the member and date of birth held in preferences; its success branch in
	 * onSuccess does nothing.
	 */
	private void updateStatus() {
		if (QCUtility.haveNetworkConnection(getActivity())) {

			AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
			authUserInfoBean.setMember_id(prefs.getMemberId());
			authUserInfoBean.setDob(prefs.getDob());
			authUserInfoBean.setStatus(3);
			mRequestType = RequestType.UPDATESTATUS;
			QuantifiedAPI.onBordingStatusUpdateonServer(authUserInfoBean, this);

		} else {
			Toast.makeText(getActivity(), "No network found", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Setting empty text fires the text watcher with length 0, which also resets the indicators;
	 * setAllUnselected repeats that reset directly.
	 */
	private void showMsg() {
		mErrorMsg.setVisibility(View.VISIBLE);
		highLightErrorFields(mConfirmaccessKeyField);
		mConfirmaccessKeyField.setText("");
		setAllUnselected();
	}

	private void showSoftKeyBoard(final Context activity, final EditText editText) {
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Posting on the EditText runs the focus and keyboard request 100 ms later on the view's
		// message queue rather than during init.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				imm.showSoftInput(editText, 0);
			}
		}, 100);
	}
	
	/**
	 * Assumes the field's current background drawable is a GradientDrawable; mutate gives this
	 * view its own drawable state, so the red one-pixel stroke does not spread to other views
	 * sharing that drawable.
	 */
	private void highLightErrorFields(View view) {
		if (view != null) {
			GradientDrawable gd = (GradientDrawable) view.getBackground()
					.getCurrent();
			gd.mutate();
			gd.setStroke(1, Color.parseColor("#ffff4444"));
		}

	}

	private void pingOnBordingStatusApi() {
		if (QCUtility.haveNetworkConnection(getActivity())) {
			// The type is set only when a network connection exists; without one no request is
			// sent and mRequestType stays PINCONFIRM.
			mRequestType = RequestType.ONBORDINGSTATUS;
			QuantifiedAPI.onBordingStatus(prefs.getMemberId(),
					prefs.getDob(), this);
		}
	}

	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
			throws JSONException {
		// Callbacks arriving after the fragment is detached, or with status code -1, are ignored.
		if (getActivity() != null) {
			Utils.hideSoftKeyboard(getActivity());
			if (statusCode != -1)
				switch (mRequestType) {

				case PINCONFIRM:

					QCStore.getStore().setIsForgotPinStatus(false);
					prefs.setOnBorFinishStatus(false);
					// This local prefs shadows the field for the rest of the case and reads the
					// same preferences store.
					AppPrefs prefs = AppPrefs
							.getAppPrefs(getActivity());

					String keyValue = QCStore.getStore().getKey();
					// The key from QCStore is saved encrypted under the confirmed PIN only when it
					// is non-empty.
					if(!keyValue.isEmpty()){
						prefs.saveKey(AESUtils.encryptPin(QCStore
							.getStore().getKey(), mPinConfirm));
					}

					prefs.updatePinStatus(true);
					pingOnBordingStatusApi();
					break;

				case UPDATESTATUS:
					break;

				case ONBORDINGSTATUS:
					/**
					 * If the on boarding status is 9 then we are taking the user to
					 * home screen. else user will be taken to on boarding
					 * process
					 */

					removeProgressBar();
					String onBordingStatus = response
							.getString("on_boarding_status");
					// Integer.parseInt requires the "on_boarding_status" string to be numeric.
					int onBordingIntValue = Integer.parseInt(onBordingStatus);
					QCStore.getStore().setOnBpoardingStatus(
							onBordingIntValue);
					// While paused, the status is stored and navigation waits for onResume, so no
					// fragment transaction or activity start runs after onPause.
					if (!isPause) {
						((OnBoardingActivity) getActivity()).mBackContainer
								.setEnabled(true);
						redirectToNextScreen(onBordingIntValue);
					} else {
						mPendingStatus = onBordingIntValue;
					}
					break;

				default:
					break;

				}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	/**
	 * Statuses 1 and 3 open user-information step 0 and also report status 3 to the server.
	 * Statuses 4 to 7 open steps 1 to 4; for example, status 5 opens getInstance(2). Status 8
	 * opens the first assessment. Status 9 marks onboarding complete, starts the home screen and
	 * finishes this activity. Any other value leaves the screen as it is.
	 */
	private void redirectToNextScreen(int status) {
		switch (status) {

		case 1:
		case 3:
			((OnBoardingActivity) getActivity())
					.openFragment(OnBoardingUserInformation.getInstance(0));
			updateStatus();
			break;

		case 4:

			((OnBoardingActivity) getActivity())
					.openFragment(OnBoardingUserInformation.getInstance(1));
			break;

		case 5:
			((OnBoardingActivity) getActivity())
					.openFragment(OnBoardingUserInformation.getInstance(2));
			break;

		case 6:
			((OnBoardingActivity) getActivity())
					.openFragment(OnBoardingUserInformation.getInstance(3));
			break;

		case 7:
			((OnBoardingActivity) getActivity())
					.openFragment(OnBoardingUserInformation.getInstance(4));
			break;

		case 8:

			((OnBoardingActivity) getActivity())
					.openFragment(new OnBoardingFirstAssessment());
			break;

		case 9:
			AppPrefs.getAppPrefs(getActivity()).updateOnBordingCompleted(true);
			Intent intent = new Intent(getActivity(),
					NewHomeScreenActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;

		default:
			break;

		}

	}

	private void removeProgressBar() {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * The progress dialog is dismissed after the toast attempt, even when that attempt fails.
	 */
	@Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject errorResponse, Throwable e) {
		// A null errorResponse or a missing message shows no toast.
		try {
			String errorMessage = errorResponse.getString("message");
			Utils.showToast(getActivity(), errorMessage);
		} catch (JSONException | NullPointerException e1) {
			LogQ.logException(e1);
		}
		
		removeProgressBar();
	}

	@Override
	public void onFinish(int mRequestCode) {
		// Dismisses the dialog only if it is still showing, since removeProgressBar may already
		// have closed it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * populate alert box for warning dialog
	 * 
	 * @param activity
	 *            Activity context
	 */
	public void alertDialog(Activity activity, String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		// Confirming clears the PIN field and resets the indicators, so the user starts the entry
		// again.
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				mConfirmaccessKeyField.setText("");

				setAllUnselected();
			}
		});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		// Both the toolbar back container and the reset button lead to the PIN entry screen; only
		// the status string differs.
		switch (v.getId()) {
		case R.id.back_container_ll:
			launchConfirmPinFragment("back");
			break;
		case R.id.onboarding_btn_reset:
			launchConfirmPinFragment("Reset");
			break;
		default:
			break;
		}

	}

	/**
	 * Replaces the R.id.fragment container with a new PinAuthenticationFragment carrying the
	 * status. The transaction is added to the back stack under the new fragment's class name, so a
	 * system back returns to this screen.
	 */
	private void launchConfirmPinFragment(String status) {
		Bundle bundle = new Bundle();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		PinAuthenticationFragment frag = new PinAuthenticationFragment();

		bundle.putString("status", status);
		frag.setArguments(bundle);

		ft.replace(R.id.fragment, frag, "pinconfirmation");
		ft.addToBackStack(frag.getClass().getName());
		ft.commit();

	}

}
