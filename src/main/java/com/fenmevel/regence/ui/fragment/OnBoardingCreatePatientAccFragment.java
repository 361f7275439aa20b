/*
 * Drives the onboarding step where a patient enters an email and a password twice, checks them
 * locally, and registers with the server. When online, onCreate reports status 1, the password
 * watcher updates four rule indicators as the user types, and the next button sends a registration
 * request through pingServer. Replies come back through onSuccess, which reads the shared
 * mRequestType to tell a registration reply from a status reply. A registration reply saves the
 * profile into QCStore and AppPrefs and then reports status 3; that status reply opens the PIN
 * screen. Back keys and the toolbar back control open the authentication fragment.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Onboarding screen where the patient creates an account.
 */
public class OnBoardingCreatePatientAccFragment extends Fragment implements View.OnClickListener, RequestCallback, View.OnKeyListener {
	/**
	 * Filled from the arguments in onActivityCreated and trimmed there, so the fragment must be
	 * built with getInstance; a missing argument makes that trim throw.
	 */
	private String mMemberId, mDob;
	private Typeface typeface;
	/**
	 * isSwitchedDisplay is set while the show-password checkbox changes, so onTextChanged skips
	 * the indicator update; afterTextChanged clears it. isDisplay records which indicator style
	 * was applied last: true after setAPIValiadtion, false after setValiadtion.
	 */
	private boolean isSwitchedDisplay = false, isDisplay = false;
	private CheckBox mShowPassword;
	private AppPrefs prefs;
	private String TAG = OnBoardingCreatePatientAccFragment.class.getSimpleName();
	private EditText emailEditText, accessKeyEditText, reAccessKeyEditText;
	private TextView mUpperCaseTV, mLowerCaseTV, mNumberTV, mNumberLimitTV;
	private TextView btnNext, errorPswdTextView;
    private ProgressDialog mProgressDialog;
    /**
     * Only one request type is held at a time: each request sets it just before sending, and
     * onSuccess switches on it to decide what the reply means.
     */
    private RequestType mRequestType;
    private View mView;
    private RelativeLayout mInternetConnectionLayout;
	/**
	 * Set just before the registration request and cleared in onSuccess, onFailure and onFinish,
	 * so a second tap on next sends nothing while a request is pending.
	 */
	private boolean alreadyProcessing;
	/**
	 * Password length saved before a layout rebuild. When the restored text arrives in
	 * onTextChanged with the same count, the last indicator style is reapplied; for example, 8
	 * restored characters with isDisplay true keep the red-cross marks.
	 */
	private int mCount = 0;
	private static enum RequestType {
		UPDATESTATUS,UPDATE_BACK_STATUS,
		ONBORPATIENTPROFILE
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back and soft-left keys are consumed by returning true, so the system takes no further
		// action on them.
		if ((keyCode == KeyEvent.KEYCODE_BACK)|| (keyCode == KeyEvent.KEYCODE_SOFT_LEFT)) {

            /**
             * First hide softkeyboard then change UI data
             */
            Utils.hideSoftKeyboard(getActivity());
			toolBarBackPress();
			return true;
		}else{
			// Other keys return false so normal handling continues.
			return false;
		}
	}

	/**
	 * Same effect as the key handler, for callers that route the back press here instead of
	 * through the view.
	 */
	public void onBackPressHere(){
        /**
         * First hide softkeyboard then change UI data
         */
        Utils.hideSoftKeyboard(getActivity());
        toolBarBackPress();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        prefs = AppPrefs.getAppPrefs(getActivity());
        // prefs must be assigned first because updateStatus reads the member id and DOB from it.
        // The reply to this UPDATE_BACK_STATUS request reaches the default case in onSuccess, so
        // nothing follows it.
        updateStatus(1, RequestType.UPDATE_BACK_STATUS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.f_onboarding_create_your_account, null);
		init(mView);
		((OnBoardingActivity) getActivity()).mBackContainer.setOnClickListener(this);
		((OnBoardingActivity)getActivity()).mBackContainer.setVisibility(View.VISIBLE);
		((OnBoardingActivity)getActivity()).mToolbarRestBtn.setVisibility(View.GONE);
		return mView;
	}

	private void init(View view) {
		// The root view takes focus so onKey receives hardware key events.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(this);
		view.findViewById(R.id.ob_create_account_btn_agreement).setOnClickListener(this);
		view.findViewById(R.id.ob_create_account_btn_policy).setOnClickListener(this);
		btnNext = (TextView) view.findViewById(R.id.ob_create_account_btn_next);
		mUpperCaseTV = (TextView) view.findViewById(R.id.tv_uppercase);
		mLowerCaseTV = (TextView) view.findViewById(R.id.tv_lower_case);
		mNumberTV = (TextView) view.findViewById(R.id.tv_number_case);
		mNumberLimitTV = (TextView) view.findViewById(R.id.tv_number_limit_case);
		mShowPassword = (CheckBox)view.findViewById(R.id.checkbox);
		btnNext.setOnClickListener(this);
		typeface = Utils.getTypeface(getActivity(), getString(R.string.font_expo_light));
		// All four rule indicators start dimmed at 0.2 alpha and stay dimmed until the password
		// watcher first runs.
		mLowerCaseTV.setAlpha((float) 0.2);
		mUpperCaseTV.setAlpha((float) 0.2);
		mNumberTV.setAlpha((float) 0.2);
		mNumberLimitTV.setAlpha((float) 0.2);
        view.findViewById(R.id.internetloader_error).setOnClickListener(this);
        mInternetConnectionLayout = ((RelativeLayout) view.findViewById(R.id.internet_connection_error));

		emailEditText = (EditText) view.findViewById(R.id.ob_create_account_et_email);
		accessKeyEditText = (EditText) view.findViewById(R.id.ob_create_account_et_pswd);
		reAccessKeyEditText = (EditText) view.findViewById(R.id.ob_create_account_et_re_pswd);
		errorPswdTextView = (TextView) view.findViewById(R.id.error_pswd_msg);
        errorPswdTextView.setText(getString(R.string.error_msg_create_acc_empty_pswd));

        emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        emailEditText.setTypeface(typeface);
		// A stored email is prefilled with the cursor at its end, and the keyboard is raised for
		// that field.
		String email = QCStore.getStore().getUserEmail();
		if(email != null && !email.isEmpty()) {
            emailEditText.setText(email);
            emailEditText.setSelection(email.length());
            showSoftKeyBoard(getActivity(), emailEditText);
        }
        // The checkbox listener is attached after this call, so enable is called directly;
        // setChecked here does not reach the listener or set isSwitchedDisplay.
        defaultSwitchOn();
		mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Marks this text change as coming from the checkbox so the watcher does not
				// recompute the indicators.
				isSwitchedDisplay = true;
				if(isChecked){
                    enable();
				}else{
                    disable();
                }
			}
		});

		accessKeyEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogQ.d(TAG,"   addTextChangedListener  beforeTextChanged");
				LogQ.d(TAG,"   start"+start);
				LogQ.d(TAG,"   count"+count);
				LogQ.d(TAG,"   after"+after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				LogQ.d(TAG,"   addTextChangedListener  onTextChanged");
				LogQ.d(TAG,"   start"+start);
				LogQ.d(TAG,"   count"+count);
				LogQ.d(TAG,"   before"+before);
				// Skipped during a checkbox switch. Otherwise the red-cross style is kept only
				// when the change inserted exactly mCount characters and that style is current;
				// every other edit uses the dimmed style.
				if(!isSwitchedDisplay){
					if(mCount==count && isDisplay){
						setAPIValiadtion(str);
					}else{
						setValiadtion(str);
					}
				}
			}
            @Override
            public void afterTextChanged(Editable s) {
                isSwitchedDisplay = false;
            }
		});

		// Returning false leaves the editor action to the default handling.
		reAccessKeyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});

		WhiteLabelUtility.changeButtonTheame(getActivity(), prefs, btnNext);
		if (getActivity() instanceof QCActivity) {
			((QCActivity) getActivity()).setupUIBackGround(mView);
		}
		// Scroll bar tinted with the button color from AppPrefs.
		QCUtility.ChangeColorScrollBar((ScrollView)mView.findViewById(R.id.onbording_create_account_scroll_view),AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(),getActivity());
	}


    private void defaultSwitchOn(){
        mShowPassword.setChecked(true);
        enable();
    }

    private void enable() {
        // Used when the checkbox is checked. Typeface and cursor position are set again after each
        // input-type change so both fields keep the same font and the cursor stays at the end.
        accessKeyEditText.setInputType(144);
        accessKeyEditText.setTypeface(typeface);
        accessKeyEditText.setSelection(accessKeyEditText.getText().length());
        reAccessKeyEditText.setInputType(144);
        reAccessKeyEditText.setTypeface(typeface);
        reAccessKeyEditText.setSelection(reAccessKeyEditText.getText().length());
    }

    private void showSoftKeyBoard(Context activity,final EditText editText){
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and keyboard are requested 100 ms later rather than immediately.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    private void disable() {
        // Used when the checkbox is unchecked; same steps as enable with a different input type.
        accessKeyEditText.setInputType(129);
        accessKeyEditText.setSelection(accessKeyEditText.getText().length());
        accessKeyEditText.setTypeface(typeface);
        reAccessKeyEditText.setInputType(129);
        reAccessKeyEditText.setSelection(reAccessKeyEditText.getText().length());
        reAccessKeyEditText.setTypeface(typeface);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/* Get Values From Bundle */
		mMemberId = getArguments().getString("memberID").trim();
		mDob = getArguments().getString("DOB").trim();

		// Adds the no-suggestions flag to the email input type that init set.
		emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response)throws JSONException {
		// A status code of -1 is ignored without clearing the progress dialog or the guard.
		if (statusCode != -1) {
			switch (mRequestType) {
			case ONBORPATIENTPROFILE:
				removeProgressBar();
				// "key" is read before any presence check, so a reply without it throws the
				// declared JSONException.
				String key = response.getString("key");
				// Token and key are saved only when present and not the literal text "null".
				if(response.has("access_token") && !"null".equals(response.getString("access_token"))){
					QCStore.getStore().saveAccessToken(response.getString("access_token"));
				}
				if(response.has("key") && !"null".equals(response.getString("key"))){
					QCStore.getStore().setKey(key);
				}

				/* Get "user" Object */
				JSONObject jsonObject = response.getJSONObject("user");
				if(jsonObject.has("dob")){
					String dob = jsonObject.getString("dob");
					QCStore.getStore().setDOB(dob);
				}
				if (jsonObject.has("patient_type")) {
					// Case-insensitive, so "chf" also counts as a CHF patient; any other present
					// value clears the flag.
					if (jsonObject.getString("patient_type").equalsIgnoreCase("CHF")) {
						prefs.updateCHFPatient(true);
					} else {
						prefs.updateCHFPatient(false);
					}
				}
				if(jsonObject.has("height")){
					String height = jsonObject.getString("height");
					// Height is stored as an integer, for example "170" gives 170; empty and
					// "null" are skipped.
					if(height != null && !height.equals("") && !height.equalsIgnoreCase("null")){
					QCStore.getStore().setPatientHeight(Integer.parseInt(height));
					}
				}
				/* Save Patient image*/
				if(jsonObject.has("profile_image")){
					String picURL = jsonObject.getString("profile_image");
					if(picURL != null && picURL.length() > 0){
						prefs.saveUserImage(picURL);
					}
				}

				/* Save Email */
				QCStore.getStore().saveUserEmail(jsonObject.getString("email"));

				// The password is taken from the field as it reads when the reply arrives.
				QCStore.getStore().setAccessKey(accessKeyEditText.getText().toString());
				String UserId = jsonObject.getString("user_id");
				if (UserId != null && !UserId.isEmpty()) {
					// A non-empty id is parsed to long and saved in both QCStore and AppPrefs.
					long userId = Long.parseLong(UserId);
					QCStore.getStore().saveUserId(userId);
					prefs.saveUserID(userId);
				}
				/* Save Name */
				if (!jsonObject.getString("first_name").equals("") && !jsonObject.getString("last_name").equals("")) {
					String firstName = jsonObject.getString("first_name");
					String lastName = jsonObject.getString("last_name");
					QCStore.getStore().setFirstName(firstName);
					QCStore.getStore().setLastName(lastName);
					QCStore.getStore().saveUserName(toCamelCase(jsonObject.getString("first_name")) +" "+toCamelCase(jsonObject.getString("last_name")));
				}
				// Guard cleared, then status 3 is reported; that reply goes to the UPDATESTATUS
				// case and opens the next fragment.
				alreadyProcessing = false;
				updateStatus(3, RequestType.UPDATESTATUS);
				break;
				
			case  UPDATESTATUS:
				launchNextFragment();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Splits on single spaces and title-cases each word; every part adds a trailing space.
	 * Example: "jOHN smith" gives "John Smith ", and "a  b" gives parts "a", "", "b" and so "A  B
	 * ".
	 */
	public String toCamelCase(String s) {
		String[] parts = s.split(" ");
		String camelCaseString = "";
		for (String part : parts) {
			if (part != null && part.trim().length() > 0) {
				camelCaseString = camelCaseString + toProperCase(part);
			} else {
				camelCaseString = camelCaseString + part + " ";
			}
		}
		return camelCaseString;
	}

	/**
	 * Only called with parts whose trimmed text is non-empty, so charAt(0) and substring(0, 1)
	 * have a character. Example: "mARY" gives "Mary ". Leading whitespace is moved after the first
	 * letter, so tab plus "ann" gives "A", tab, "nn ".
	 */
	static String toProperCase(String s) {
		String temp = s.trim();
		String spaces = "";
		int startCharIndex = 0;
		if (temp.length() != s.length()) {
			startCharIndex = s.indexOf(temp.charAt(0));
			spaces = s.substring(0, startCharIndex);
		}
		return temp.substring(0, 1).toUpperCase() + spaces + temp.substring(1).toLowerCase() + " ";
	}

    private void launchNextFragment(){
		((OnBoardingActivity) getActivity()).openFragment(new PinAuthenticationFragment());
	}
	
	/**
	 * Safe to call when no dialog was created or it is already closed.
	 */
	public void removeProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
		// The server message is shown when present. A null response raises the caught
		// NullPointerException and, like a JSON error, shows the generic text; the screen then
		// scrolls to the email field.
		removeProgressBar();
		alreadyProcessing = false;
		try {
			if (response.has("message")) {
				Utils.showToast(getActivity(), response.getString("message"));
			} else {
				Utils.showToast(getActivity(), "Some Technical Error occured.Please try again.");
			}
		} catch (JSONException | NullPointerException e) {
			LogQ.logException(e);
			Utils.showToast(getActivity(), "Some Technical Error occured.Please try again.");
		}
		scrollScreen(emailEditText);
	}

	@Override
	public void onFinish(int mRequestCode) {
		alreadyProcessing = false;
		removeProgressBar();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		populateViewForOrientation(inflater, (ViewGroup) getView());
	}
	
	/**
	 * Field text and checkbox state are read before the rebuild, because init rebinds every field
	 * to the new views.
	 */
	private void populateViewForOrientation(LayoutInflater inflater,ViewGroup viewGroup) {
		String email = emailEditText.getText().toString();
		String pswd = accessKeyEditText.getText().toString();
		String rePswd = reAccessKeyEditText.getText().toString();
		boolean isShowPasswordEnable = mShowPassword.isChecked();
		// mCount is set before setText so the restored password hits the mCount comparison in
		// onTextChanged.
		if(pswd != null) {
			mCount = pswd.length();
		}else{
			mCount = 0;
		}
		// Old children are removed so the new inflation does not stack on top of them.
		viewGroup.removeAllViewsInLayout();
		View view = inflater.inflate(R.layout.f_onboarding_create_your_account, viewGroup, true);
		init(view);
		setText(emailEditText, email);
		setText(accessKeyEditText, pswd);
		setText(reAccessKeyEditText, rePswd);
		// init has already checked the box; setting false fires the listener, switching both
		// fields back to the other input type.
		if(isShowPasswordEnable){
			mShowPassword.setChecked(true);
		}else{
			mShowPassword.setChecked(false);
		}
	}

	private void setText(EditText editText, String data) {
		editText.setText(data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.internetloader_error:
				// Retry button: the form returns only when a connection is available, otherwise
				// the error layout stays.
				if(QCUtility.haveNetworkConnection(getActivity())) {
					showComponent(true);
				}else{
					showComponent(false);
				}
				break;

            case R.id.back_container_ll:
				/**
				 * First hide softkeyboard then change UI data
				 */
                Utils.hideSoftKeyboard(getActivity());
                // Same back path as the key handler.
                toolBarBackPress();
                break;

			case R.id.ob_create_account_btn_agreement:
                Utils.openFileInBrowser(getActivity(), "https://docs.google.com/viewer?url=http://terms-host.example/qc_tnc.pdf");
                break;

			case R.id.ob_create_account_btn_policy:
                Utils.openFileInBrowser(getActivity(),"https://docs.google.com/viewer?url=http://terms-host.example/qc_tnc.pdf");
				break;

			case R.id.ob_create_account_btn_next:
				// GoogleAyaltics.intractionEventTrackUtility records the event before validation,
				// so it is sent even when validation fails.
				GoogleAyaltics.intractionEventTrackUtility(getActivity(), getString(R.string.on_bor_create_acc_tittle),"ACCOUNT_CREATED", "ACCOUNT_CREATED");
				pingServer();
				break;

			default:
				break;
		}
	}

	private void toolBarBackPress(){
		((OnBoardingActivity) getActivity()).openFragment(new OnBoardingAuthenticationFragment());
	}

	/**
	 * Builds the registration bean from the arguments and trimmed field text; the device id falls
	 * back to the stored device token when AppPrefs has none.
	 */
	private void pingServer() {
		AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
		authUserInfoBean.setMember_id(mMemberId);
		authUserInfoBean.setDob(mDob);
		authUserInfoBean.setEmail(emailEditText.getText().toString().trim());
		authUserInfoBean.setWatchword(accessKeyEditText.getText().toString().trim());
		authUserInfoBean.setDevice_type("ANDROID");
		String deviceID = prefs.getdeviceId();
		if(deviceID == null){
			deviceID = QCStore.getStore().getDeviceToken();
		}
		authUserInfoBean.setDevice_id(deviceID);
		if (!alreadyProcessing) {
				// Forces the red-cross marks so each unmet password rule is shown; isValidData
				// shows dialogs only for empty fields, a bad email and a mismatch, and the other
				// rule failures rely on these marks.
				setAPIValiadtion(accessKeyEditText.getText().toString());
				if (isValidData()) {
					if(QCUtility.haveNetworkConnection(getActivity())) {
						showComponent(true);
						/* Add Progress Animation on Loading Screen */
						mProgressDialog = QCUtility.customDialog(getActivity());
						mRequestType = RequestType.ONBORPATIENTPROFILE;
						// Guard set and DOB, member id and email stored before sending; onSuccess
						// saves the email again from the reply.
						alreadyProcessing = true;
						QCStore.getStore().setDOB(mDob);
						QCStore.getStore().saveMemberId(mMemberId);
						QCStore.getStore().saveUserEmail(emailEditText.getText().toString().trim());
						QuantifiedAPI.requestPatientRegistration(authUserInfoBean, this);
					}else{
						showComponent(false);
					}
				}
		}
	}

	/**
	 * Toggles between the form (scroll view, next button, screen tag) and the connection error
	 * layout; exactly one side is visible.
	 */
	private void showComponent(boolean doShow) {
		mView.findViewById(R.id.onbording_create_account_scroll_view).setVisibility(doShow ? View.VISIBLE : View.GONE);
		mView.findViewById(R.id.ob_create_account_btn_next).setVisibility(doShow ? View.VISIBLE : View.GONE);
		mView.findViewById(R.id.tv_screen_tag).setVisibility(doShow ? View.VISIBLE : View.GONE);
		mInternetConnectionLayout.setVisibility(doShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * Scrolls with a CountDownTimer whose length in ms equals the target y, ticking every 10 ms
	 * and scrolling to y minus the remaining time. Example: y = 300 runs about 300 ms through
	 * roughly 10, 20 up toward 300. A negative y only makes the duration positive; the scroll
	 * targets still use the raw y.
	 */
	private void scrollScreen(final View view) {
		final ScrollView scrolView = (ScrollView) mView.findViewById(R.id.onbording_create_account_scroll_view);
		final int[] viewlocation = new int[2];
		view.getLocationOnScreen(viewlocation);
		int toY = viewlocation[1];
		if(toY < 0)
			toY = toY * -1;
		(new CountDownTimer(toY, 10) {
			public void onTick(long millisUntilFinished) {
				scrolView.scrollTo(0, (int) (viewlocation[1] - millisUntilFinished));
			}
			public void onFinish() {
			}
		}).start();
	}


	/**
	 * The first failing check wins, in this order: empty fields, email format, mismatch, length
	 * under 8, digits-only int, no lowercase, no uppercase, no digit. Example: "abcdefg1" with a
	 * matching retype fails at the missing-uppercase check.
	 */
	private boolean isValidData() {
		boolean result = false;
		String email = emailEditText.getText().toString().trim();
		String pswd = accessKeyEditText.getText().toString().trim();
		String rePswd = reAccessKeyEditText.getText().toString().trim();

		if(email.isEmpty() && pswd.isEmpty() && rePswd.isEmpty()){
			QCUtility.alertDialog(getActivity(),getString(R.string.error_msg_create_acc_empty_pswd),getString(R.string.error));
		}else if(email.isEmpty()){
			QCUtility.alertDialog(getActivity(),getString(R.string.error_msg_create_acc_empty_pswd),getString(R.string.error));
			scrollScreen(emailEditText);
		}else if (pswd.isEmpty()) {
			QCUtility.alertDialog(getActivity(),getString(R.string.error_msg_create_acc_empty_pswd),getString(R.string.error));
		}else if (rePswd.isEmpty()) {
			QCUtility.alertDialog(getActivity(),getString(R.string.error_msg_create_acc_empty_pswd),getString(R.string.error));
		}else if(!isValidEmailAddress(email)) {
			QCUtility.alertDialog(getActivity(),getString(R.string.error_msg_enter_valid_email),getString(R.string.error));
		}else if (!passwordMatch(pswd, rePswd)) {
		} else if (!isOfMinLength(pswd)) {
		} else if (isNumber(pswd)) {
		} else if (hasOnlyLowercase(pswd)) {
		} else if (hasOnlyUppercase(pswd)) {
		}else if (!doContainNumber(pswd)) {
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Met rules get full alpha and a green check; unmet rules are dimmed to 0.2 with the disabled
	 * icon.
	 */
	public void setValiadtion(String pswd){
		isDisplay = false;
		if (!doContainNumber(pswd)) {
			mNumberTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_disable_check, 0, 0, 0);
			mNumberTV.setAlpha((float) 0.2);
		} else {
			mNumberTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_green_check_validation, 0, 0, 0);
			mNumberTV.setAlpha((float) 1.0);
		}
		if (hasOnlyLowercase(pswd)) {
			mLowerCaseTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_disable_check, 0, 0, 0);
			mLowerCaseTV.setAlpha((float) 0.2);
		}else {
			mLowerCaseTV.setAlpha((float) 1.0);
			mLowerCaseTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_green_check_validation, 0, 0, 0);
		}
		if (hasOnlyUppercase(pswd)) {
			mUpperCaseTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_disable_check, 0, 0, 0);
			mUpperCaseTV.setAlpha((float) 0.2);
		}else{
			mUpperCaseTV.setAlpha((float) 1.0);
			mUpperCaseTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_green_check_validation, 0, 0, 0);
		}

		if (!isOfMinLength(pswd)) {
			mNumberLimitTV.setAlpha((float) 0.2);
			mNumberLimitTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_disable_check, 0, 0, 0);
		} else {
			mNumberLimitTV.setAlpha((float) 1.0);
			mNumberLimitTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_green_check_validation, 0, 0, 0);
		}
	}

	/**
	 * All indicators at full alpha, with a red cross for unmet rules instead of dimming.
	 */
	public void setAPIValiadtion(String pswd){
		isDisplay = true;
		if (!doContainNumber(pswd)) {
			mNumberTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_red_cross_btn, 0, 0, 0);
		} else {
			mNumberTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_green_check_validation, 0, 0, 0);
		}
		if (hasOnlyLowercase(pswd)) {
			mLowerCaseTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_red_cross_btn, 0, 0, 0);
		}else {
			mLowerCaseTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_green_check_validation, 0, 0, 0);
		}
		if (hasOnlyUppercase(pswd)) {
			mUpperCaseTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_red_cross_btn, 0, 0, 0);
		}else{
			mUpperCaseTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_green_check_validation, 0, 0, 0);
		}

		if (!isOfMinLength(pswd)) {
			mNumberLimitTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_red_cross_btn, 0, 0, 0);
		} else {
			mNumberLimitTV.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_green_check_validation, 0, 0, 0);
		}
		mNumberLimitTV.setAlpha((float) 1.0);
		mUpperCaseTV.setAlpha((float) 1.0);
		mLowerCaseTV.setAlpha((float) 1.0);
		mNumberTV.setAlpha((float) 1.0);
	}

	/**
	 * Despite the name, returns true when the text has no A to Z letter, for example "password1".
	 */
	private boolean hasOnlyUppercase(String pswd) {
		return !pswd.matches(".*[A-Z].*");
	}

	/**
	 * Despite the name, returns true when the text has no a to z letter.
	 */
	private boolean hasOnlyLowercase(String pswd) {
		return !pswd.matches(".*[a-z].*");
	}

	/**
	 * Counts UTF-16 chars, so 8 or more passes.
	 */
	private boolean isOfMinLength(String pswd) {
		return pswd.length() >= 8;
	}

	/**
	 * Exact, case-sensitive comparison; a mismatch also shows the error dialog as a side effect.
	 */
	private boolean passwordMatch(String pswd, String rePswd) {
		boolean result = true;
		if (pswd.equals(rePswd)) {
		} else {
            QCUtility.alertDialog(getActivity(),getString(R.string.error_msg_pswd_do_not_match),getString(R.string.error));
			result = false;
		}
		return result;
	}
	
	/**
	 * True only for text that parses as an int. "99999999999" overflows, throws and returns false,
	 * but it still fails the lowercase check later.
	 */
	private boolean isNumber(String pswd) {
		try {
			Integer.parseInt(pswd);
			return true;
		} catch (NumberFormatException ex) {
			LogQ.d(TAG, "Value is not numeric");
		}
		return false;
	}
	
	/**
	 * Character.isDigit also accepts non-ASCII digits.
	 */
	private boolean doContainNumber(String pswd) {
		for (int index = 0; index < pswd.length(); index++) {
			if (Character.isDigit(pswd.charAt(index))) {
				return true;
			}
		}
		return false;
	}

	public boolean isValidEmailAddress(String email) {
	   String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
	   Pattern p = Pattern.compile(ePattern);
	   Matcher m = p.matcher(email);
	   return m.matches();
	}
	
	/**
	 * Offline, no request is sent and mRequestType is left unchanged. Member id and DOB come from
	 * AppPrefs, not from this fragment's arguments.
	 */
	private void updateStatus(int status,RequestType requestType) {
		if (QCUtility.haveNetworkConnection(getActivity())) {
			AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
			authUserInfoBean.setMember_id(prefs.getMemberId());
			authUserInfoBean.setDob(prefs.getDob());
			authUserInfoBean.setStatus(status);
			mRequestType=requestType;
			QuantifiedAPI.onBordingStatusUpdateonServer(authUserInfoBean, this);
		}
	}

	/**
	 * The keys "memberID" and "DOB" must match the ones read in onActivityCreated.
	 */
	public static OnBoardingCreatePatientAccFragment getInstance(String memberId, String dob) {
		Bundle bundle = new Bundle();
		bundle.putString("memberID", memberId);
		bundle.putString("DOB", dob);
		OnBoardingCreatePatientAccFragment fragment = new OnBoardingCreatePatientAccFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
}
