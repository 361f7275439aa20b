/*
 * Lets a user request a password-reset email. The send button checks that the address is not empty
 * and that a network is available, shows a progress dialog and calls
 * QuantifiedAPI.reqeustForResetPassword with this activity as callback. onSuccess with status 200
 * swaps the field for a read-only label and relabels the button "Resend", onFailure shows an
 * inline error, and onFinish dismisses the dialog. Message text, its visibility, the sent flag and
 * the progress flag are written in onSaveInstanceState and read back by resetValues when the
 * activity is recreated.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends QCActivity implements View.OnClickListener,RequestCallback,TextWatcher
{
	// reset values..
	public static final String EXTRA_FORGETMSG_DISPLAY_STATUS = "extraForgetDisplayStatus";
	public static final String EXTRA_SUCCESSFULLY_SEND_MAIL = "extraSuccessfullySendMail";
	public static final String FORGET_TEXT="forgettext";
	/**
	 * isProgressBarDisplay is true from sending the request until onFinish; isSuccessfullySend
	 * becomes true after a 200 response.
	 */
	private boolean isProgressBarDisplay,isSuccessfullySend;

	private static final String KEY_JSON_RESPONSE = "json_response";
	private TextView mForgotpasswordMsg, mBackLoginBtn, mResendPasswordTv;
	private TextView mEmailIdTV;
	private EditText mEmailid;
	private ProgressDialog mProgressDialog;
	/**
	 * True while mForgotpasswordMsg shows a message that should come back after recreation.
	 * Editing the email field clears it.
	 */
	private boolean isForgetPasswordMsgDisplay = false;

	// used for keeping the response when process is going on an screen orientation occur.
	private String mStrResponse;

	private AppPrefs mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_forgetpassword);
		setLogo((ImageView) findViewById(R.id.forgot_logo_img));

		mPrefs = new AppPrefs(ForgetPasswordActivity.this);
		ScrollView scrollView = (ScrollView) findViewById(R.id.sl_root_view);
		QCUtility.ChangeColorScrollBar(scrollView, mPrefs.getWLButtonColor(), this);
		mEmailid = (EditText) findViewById(R.id.forgot_et_username);
		mForgotpasswordMsg = (TextView) findViewById(R.id.forgot_alert_tv_msg);
		mBackLoginBtn = (TextView) findViewById(R.id.forgot_password_tv_backtosign);
		mEmailIdTV = (TextView) findViewById(R.id.forgot_tv_username);
		
		mResendPasswordTv = (TextView) findViewById(R.id.forgot_etv_forgotbtn);
		WhiteLabelUtility.changeButtonTheame(this, mPrefs, mResendPasswordTv);
		mResendPasswordTv.setOnClickListener(this);
		mBackLoginBtn.setOnClickListener(this);
		resetValues(savedInstanceState);

		// The watcher is attached a second later, so text restored into the field during
		// recreation does not fire onTextChanged and hide the restored message.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mEmailid.addTextChangedListener(ForgetPasswordActivity.this);
				
			}
		},1000);
		mEmailid.setTypeface(Utils.getTypeface(this,getString(R.string.font_expo_regular)));
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Used for resetting values on screen orientation changes.......
	 * @param savedInstanceState
	 */
	private void resetValues(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			isProgressBarDisplay=savedInstanceState.getBoolean("extraProgressbarDisplayStatus",false);
			mStrResponse=savedInstanceState.getString(KEY_JSON_RESPONSE);
			isForgetPasswordMsgDisplay=savedInstanceState.getBoolean(EXTRA_FORGETMSG_DISPLAY_STATUS,false);
			isSuccessfullySend=savedInstanceState.getBoolean(EXTRA_SUCCESSFULLY_SEND_MAIL,false);
			// Restores the sent state: the field is hidden and its text copied to the label.
			if (isSuccessfullySend)
			{
				mEmailid.setVisibility(View.INVISIBLE);
				mEmailIdTV.setVisibility(View.VISIBLE);
				mEmailIdTV.setText(mEmailid.getText());
				mResendPasswordTv.setText("Resend");
				isSuccessfullySend=true;
			}
		
		// onSaveInstanceState always writes FORGET_TEXT, so msg is not null here. Red is used when
		// the text contains the forgot_password_msg string and green otherwise; with no message to
		// restore, the text is made transparent.
		String msg=savedInstanceState.getString(FORGET_TEXT);
		if (!msg.equals("")&&isForgetPasswordMsgDisplay)
		{
			mForgotpasswordMsg.setVisibility(View.VISIBLE);
			mForgotpasswordMsg.setText(msg);
			if (msg.contains(getResources().getString(R.string.forgot_password_msg)))
				{
					mForgotpasswordMsg.setTextColor(getResources().getColor(R.color.access_key_error_message_color));
				}
			else{
				mForgotpasswordMsg.setTextColor(getResources().getColor(R.color.forgot_green_text_color));
			}
		}
		else
			mForgotpasswordMsg.setTextColor(getResources().getColor(R.color.transparent));
		}
		// The previous instance dismissed its dialog in onDestroy, so a new one is shown while the
		// request is still marked as running.
		if (isProgressBarDisplay)
			mProgressDialog = customDialog(this);
	}

    private void highLightEditText() 
    {
    	GradientDrawable gd = (GradientDrawable) mEmailid.getBackground().getCurrent();
        // mutate keeps the stroke change on this field's drawable instead of on state shared with
        // other views that use the same background.
        gd.mutate();
        gd.setStroke(2,  Color.parseColor("#f68d9e"));
    }

	/**
	 * Shows msg inline in the alert text view, parsed as HTML, and outlines the field. It does not
	 * set isForgetPasswordMsgDisplay, so the message survives recreation only if the caller sets
	 * that flag.
	 */
	private void showToast(String msg) 
	{
		highLightEditText();
		TextView errorMsg = (TextView) findViewById(R.id.forgot_alert_tv_msg);
		errorMsg.setVisibility(View.VISIBLE);
		errorMsg.setText(Html.fromHtml(msg));
	}
	
	@Override
	public void onBackPressed() {
		// The activity finishes and the login screen is started.
		super.onBackPressed();
		Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.forgot_etv_forgotbtn) 
		{
			/* Forget Password button */
			if (mEmailid.getText().toString().equals("")) 
			{
				showToast(getString(R.string.error_empty_email));
			}
			else if (mEmailid.getText().toString() != null && !mEmailid.getText().toString().equals("")) {
				if (QCUtility.haveNetworkConnection(ForgetPasswordActivity.this)) {
					mProgressDialog = customDialog(this);
					isProgressBarDisplay=true;
					QuantifiedAPI.reqeustForResetPassword(mEmailid.getText().toString(), ForgetPasswordActivity.this);
				} else {
					showToast(getString(R.string.error_empty_email));
				}
				
			}
		} 
		else if (view.getId() == R.id.forgot_password_tv_backtosign)
		{
			/* Back to Sign in Button */
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("extraProgressbarDisplayStatus", isProgressBarDisplay);
		outState.putString(KEY_JSON_RESPONSE, mStrResponse);
		outState.putBoolean(EXTRA_FORGETMSG_DISPLAY_STATUS, isForgetPasswordMsgDisplay);
		outState.putString(FORGET_TEXT,mForgotpasswordMsg.getText().toString());
		outState.putBoolean(EXTRA_SUCCESSFULLY_SEND_MAIL, isSuccessfullySend);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {
		// Only status 200 updates the screen; any other code, including -1, leaves it unchanged.
		if(statusCode != -1)
		{
			if(statusCode == 200)
			{
				resetData(response.toString());
			}
		}
	}

	/**
	 * Afterwards the hidden field still holds the address, so pressing Resend sends the same
	 * address again through onClick.
	 */
	private void resetData(String strresponse) 
	{
		mStrResponse=strresponse;
		mForgotpasswordMsg.setText(getResources().getString(R.string.forgot_password_msg_send_sucessfully));
		mForgotpasswordMsg.setTextColor(getResources().getColor(R.color.forgot_green_text_color));
		mForgotpasswordMsg.setVisibility(View.VISIBLE);
		isForgetPasswordMsgDisplay=true;
		mEmailid.setVisibility(View.INVISIBLE);
		mEmailIdTV.setVisibility(View.VISIBLE);
		mEmailIdTV.setText(mEmailid.getText());
		mResendPasswordTv.setText("Resend");
		isSuccessfullySend=true;
	}

	@Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
		// -1 and 400 get fixed messages. Any other code shows the body's "message" value, then
		// marks the message visible and red so it is restored after recreation.
		if(statusCode != -1)
		{
			if(statusCode == 400)
			{
				/* Email Id not found */
				showToast(getResources().getString(R.string.forgot_pswd_email_not_exist));
			}
			else
			{
				String errormsg;
				try {
					// Only makes sure "statusCode" exists; a missing key or body throws and ends in
					// the catch with nothing shown. The value is then replaced by "message".
					errormsg = response.getString("statusCode");
					errormsg = response.getString("message");
					if(errormsg == null)
						showToast("Some Technical Error occurred.\nPlease try again!");
					else
						showToast(errormsg);
					mForgotpasswordMsg.setVisibility(View.VISIBLE);
					isForgetPasswordMsgDisplay=true;
					mForgotpasswordMsg.setTextColor(getResources().getColor(R.color.access_key_error_message_color));
				} catch (JSONException | NullPointerException e) {
					LogQ.logException(e);
				}
			}
		}
		else
			showToast("Some Technical Error occurred.\nPlease try again!");
	}

	@Override
	public void onFinish(int mRequestCode) {
		// Clears the flag before dismissing, so a later save does not bring the dialog back.
		isProgressBarDisplay=false;
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onFinish(mRequestCode);
	}


	/** Custom ProgressDialog */
	public ProgressDialog customDialog(Activity activity) 
	{
		ProgressDialog mDialog = new ProgressDialog(activity);
		mDialog.setMessage(activity.getResources().getString(R.string.please_wait));
		// Only outside touches are blocked; cancelling with back is not turned off here. The
		// dialog is already showing when it is returned.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});

		return mDialog;
	}


	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// Any edit hides a visible message and clears its flag, so it is not restored.
		if (mForgotpasswordMsg.getVisibility()==View.VISIBLE)
		{
			isForgetPasswordMsgDisplay=false;
			mForgotpasswordMsg.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {


	}
}
