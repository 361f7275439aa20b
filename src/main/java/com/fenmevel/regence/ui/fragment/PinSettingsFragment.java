/*
 * Lets a signed-in user change the PIN using three fields: current PIN, new PIN and confirmation.
 * Save runs isToChangePIN, then validatePIN, then pingChangePin. pingChangePin decrypts the stored
 * key with the current PIN and, only if that yields a non-empty key, sends the change request. On
 * success the key is re-encrypted under the new PIN and the screen is popped. Editing any field
 * hides the error text through OnTextChangeListener.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.ChangeAccessKeyModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.AESUtils;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class PinSettingsFragment extends Fragment implements RequestCallback,
		View.OnClickListener {

	private EditText mCurrentPin;
	private EditText mNewPin;
	private EditText mConfirmPin;
	private TextView mSaveBtn;
	private TextView errorPswdTextView;

	private AppPrefs mPrefs;

	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.f_pin_settings, container, false);
		mPrefs = new AppPrefs(getActivity());
		init(view);

		// Writes the stored date of birth back with its own current value.
		mPrefs.saveDob(mPrefs.getDob());
		mSaveBtn.setOnClickListener(this);

		return view;
	}

	private void init(View view) {
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.sl_root_view);
		// The scroll bar is tinted with the white-label button colour from preferences.
		QCUtility.ChangeColorScrollBar(scrollView, (mPrefs.getWLButtonColor()),getActivity() );

		mCurrentPin = (EditText) view.findViewById(R.id.account_settings_et_current_pin);
		mNewPin = (EditText) view.findViewById(R.id.account_settings_et_new_pin);
		mConfirmPin = (EditText) view.findViewById(R.id.account_settings_et_re_enter_new_pin);
		mSaveBtn = (TextView) view.findViewById(R.id.account_settings_tv_savebtn);
		errorPswdTextView = (TextView) view.findViewById(R.id.error_pswd_msg);
		
		Typeface typeface = Utils.getTypeface(getActivity(), getString(R.string.font_expo_regular));
		// Each PIN field gets the same typeface and its own OnTextChangeListener through
		// Utils.setTypefacePinFiled.
		Utils.setTypefacePinFiled(R.id.account_settings_et_current_pin, typeface, view, new OnTextChangeListener());
		Utils.setTypefacePinFiled(R.id.account_settings_et_new_pin, typeface, view, new OnTextChangeListener());
		Utils.setTypefacePinFiled(R.id.account_settings_et_re_enter_new_pin, typeface, view, new OnTextChangeListener());
		
		WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mSaveBtn);
		((QCActivity)getActivity()).setupUI(view);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.account_settings_tv_savebtn) {
			pingServer();
		}

	}
	
	/**
	 * Not a TextWatcher but a plain callback handed to Utils; its onTextChange hides the error
	 * text.
	 */
	public class OnTextChangeListener {
		public void onTextChange() {
			remove(errorPswdTextView);
		}
	}
	
	/**
	 * Empties all three fields and puts the cursor back in the current-PIN field with the keyboard
	 * shown.
	 */
	private void clear() {
		mCurrentPin.setText("");
		mNewPin.setText("");
		mConfirmPin.setText("");
		Utils.showSoftKeyBoard(getActivity());
		mCurrentPin.requestFocus();
	}

	private void showError(String errorMsg) {
		
		errorPswdTextView.setVisibility(View.VISIBLE);
		errorPswdTextView.setText(errorMsg);
	}

	/**
	 * An all-empty form shows the prompt directly. Any partly filled form goes through
	 * validatePIN, which shows the same prompt if any field is still empty.
	 */
	private void pingServer() {
		
		if (isToChangePIN()) {
			if (validatePIN()) {
				pingChangePin();
			}
		} else {
			showError("Please enter your current PIN and your new PIN twice.");
		}

	}

	/**
	 * Checks run in order: any empty field, then new versus confirmation, then old versus new. For
	 * example, old 1234, new 5678 and confirmation 5679 fails the second check, clearing all three
	 * fields. The error text is set after clear runs.
	 */
	private boolean validatePIN() {

		String oldPIN = mCurrentPin.getText().toString();
		String newPIN = mNewPin.getText().toString();
		String confirmPIN = mConfirmPin.getText().toString();

		boolean isPINValid = false;

		if (newPIN.isEmpty() || oldPIN.isEmpty() || confirmPIN.isEmpty()) {
			showError("Please enter your current PIN and your new PIN twice.");
			return isPINValid;
		}

		if (!newPIN.equals(confirmPIN)) {
			clear();
			// new pin and confirm pin mismatched.
			showError("The two new PINs you entered do not match. Please try again.");
			return isPINValid;
		}

		if (oldPIN.equals(newPIN)) {
			clear();
			// old pin and new pin same.
			showError("Old pin and New pin can't be same.");
			return isPINValid;
		}

		isPINValid = true;

		return isPINValid;
	}

	@Override
	public void onSuccess(int mRequestCode, int statusCode, JSONObject response)
			throws JSONException {

		// A status code of -1 leaves the screen open and the key unchanged.
		if (statusCode != -1) {
			removeProgressBar();
			try {
				
				String key = mPrefs.getKey();

				// Decryption uses the current-PIN text still in the field. The confirmation PIN
				// used for re-encryption equals the new PIN because validatePIN checked that.
				String acctualPin = AESUtils.decryptPin(key, mCurrentPin.getText().toString());

				if(!acctualPin.isEmpty()){
					mPrefs.saveKey(AESUtils.encryptPin(acctualPin, mConfirmPin.getText().toString()));
				}
				
				// Read after the key is saved again, so a reply without a message keeps the new PIN.
				String message = response.getString("message");
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				LogQ.logException(e);
			}

			// The screen is popped even when the reply has no message.
			getActivity().onBackPressed();
		}

	}

	@Override
	public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable e) {
		removeProgressBar();
		try {
			// Fields are cleared before parsing, so they end up empty even if the response is null
			// or lacks "message", in which case a generic toast appears.
			clear();
			
			String message = response.getString("message");
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		} catch (JSONException | NullPointerException e1) {
			LogQ.logException(e1);
			Toast.makeText(getActivity(), "Failed to change the PIN", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFinish(int mRequestCode) {

	}

	private void removeProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

	}

	/**
	 * True when at least one of the three fields is non-empty.
	 */
	private boolean isToChangePIN() {
		String newPin = mNewPin.getText().toString();
		String confirmPin = mConfirmPin.getText().toString();
		String oldPin = mCurrentPin.getText().toString();

		boolean isValid = false;

		if ((!newPin.isEmpty()) || (!confirmPin.isEmpty())
				|| (!oldPin.isEmpty())) {
			isValid = true;
		}

		return isValid;
	}

	private void remove(TextView errorTextView) {
		if (errorTextView != null)
			errorTextView.setVisibility(View.INVISIBLE);
	}

	private void pingChangePin() {

		if (QCUtility.haveNetworkConnection(getActivity())) {
			String oldPin = mCurrentPin.getText().toString();
			String currentPin = mCurrentPin.getText().toString();
			String newPin = mNewPin.getText().toString();
			String confirmPin = mConfirmPin.getText().toString();

			ChangeAccessKeyModel changeAccessKeyModel = new ChangeAccessKeyModel();

			changeAccessKeyModel.setAccess_token(QCStore.getStore()
					.getAccessToken());
			changeAccessKeyModel.setUser_id(mPrefs.getUserID());

			// Empty values are left unset in the request model.
			if (!currentPin.equals("")) {
				changeAccessKeyModel.setOld_pin(currentPin);
			}

			if (!newPin.equals("")) {
				changeAccessKeyModel.setNew_pin(newPin);
			}

			if (!confirmPin.equals("")) {
				changeAccessKeyModel.setConfirm_pin(confirmPin);
			}

			String encryptionKey = mPrefs.getKey();
			
			// the stored key only decrypts with the correct current PIN
			String decryptPin = AESUtils.decryptPin(encryptionKey, oldPin);

			if (decryptPin != null && !decryptPin.isEmpty()) {
				changeAccessKeyModel.setKey(decryptPin);

				// The dialog is assigned before the request is sent, so removeProgressBar in
				// either callback can dismiss it.
				mProgressDialog = QCUtility.customDialog(getActivity());

				QuantifiedAPI.requestChangePin(changeAccessKeyModel, this);

			} else {
				// An empty or null decryption result is treated as a wrong current PIN, and no
				// request is sent.
				Toast.makeText(getActivity(),
						getResources().getString(R.string.wrong_old_pin),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.error_msg_no_internet),
					Toast.LENGTH_SHORT).show();
		}
	}

}
