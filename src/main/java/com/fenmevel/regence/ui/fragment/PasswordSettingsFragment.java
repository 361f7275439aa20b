/*
 * Lets the user change their password. The save button checks the current, new and confirmation
 * fields locally. When they pass and a network is available, it sends the old and new keys with
 * the stored access token and user id to the server. Validation stops at the first failed rule and
 * shows that rule's message in one shared error label; an OnTextChangeListener hides the label
 * when called. As request callback, a success shows the server's message and then goes back, and a
 * failure shows the server's message in a toast.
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
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordSettingsFragment extends Fragment implements RequestCallback, View.OnClickListener {

    private EditText mOldAccessKey;
    private EditText mNewAccessKey;
    private EditText mConfirmAccessKey;
    private ProgressDialog mProgressDialog;
    private AppPrefs mPrefs;
    private TextView mSaveBtn;
    /**
     * One label serves every validation error and also the server's success message.
     */
    private TextView errorPswdTextView;



    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Saving runs local validation first; nothing is sent unless every rule passes.
            case R.id.account_settings_tv_savebtn:
            {
                pingServer();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.f_password_account_settings, container, false);
        // Must be set before init, which reads the white-label colour from these prefs.
        mPrefs = new AppPrefs(getActivity());
        init(view);
        // The listener is attached after init, because mSaveBtn is only bound inside init.
        mSaveBtn.setOnClickListener(this);

        return view;
    }

    private void init(View view)
    {
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, mPrefs.getWLButtonColor(), getActivity());

        mOldAccessKey = (EditText)view. findViewById(R.id.account_settings_et_current_passwrord);
        mNewAccessKey = (EditText)view. findViewById(R.id.account_settings_et_new_password);
        mConfirmAccessKey = (EditText)view. findViewById(R.id.account_settings_et_re_enter_new_password);
        mSaveBtn = (TextView)view. findViewById(R.id.account_settings_tv_savebtn);
        errorPswdTextView = (TextView) view.findViewById(R.id.error_pswd_msg);

        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mSaveBtn);

        // All three password fields share this typeface, and each field gets its own
        // OnTextChangeListener instance.
        android.graphics.Typeface typeface = Utils.getTypeface(getActivity(), getString(R.string.font_expo_regular));

        Utils.setTypefacePasswordFiled(R.id.account_settings_et_re_enter_new_password, typeface, view, new OnTextChangeListener());
        Utils.setTypefacePasswordFiled(R.id.account_settings_et_current_passwrord, typeface, view, new OnTextChangeListener());
        // The unconditional cast that follows requires the host activity to be a QCActivity; any
        // other host throws ClassCastException.
        Utils.setTypefacePasswordFiled(R.id.account_settings_et_new_password, typeface, view, new OnTextChangeListener());


        ((QCActivity) getActivity()).setupUI(view);

    }

    /**
     * Handed to Utils for each password field; calling onTextChange hides the error label.
     */
    public class OnTextChangeListener{
        public void onTextChange() {
            remove(errorPswdTextView);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the label's space, so the layout does not shift when errors
     * come and go.
     */
    private void remove(TextView errorTextView){
        if (errorTextView != null){
            errorTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void pingServer(){
        if (isValidData()){
            pingChangePassword();
        }
    }

    private void showError(String errorMsg) {
        errorPswdTextView.setVisibility(View.VISIBLE);
        errorPswdTextView.setText(errorMsg);
    }

    /**
     * Rules run in a fixed order: all fields filled, new entries match, at least 8 characters, not
     * purely numeric, not all lowercase, not all uppercase, and containing a digit. Each failing
     * check shows its own message before returning. Example: "abcdefgh" fails the lowercase rule,
     * "Abcdefgh" fails the digit rule, and "Abcdefg1" passes every rule.
     */
    private boolean isValidData(){

        String oldPassword = mOldAccessKey.getText().toString();
        String newPassword = mNewAccessKey.getText().toString();
        String confirmPassrod = mConfirmAccessKey.getText().toString();

        if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassrod.isEmpty()){
            showError("Please enter your current password and your new password twice.");
            return false;
        }

        // Checking the match before the strength rules means mismatched entries always report the
        // mismatch message, whatever their strength.
        if (!(passwordMatch(newPassword, confirmPassrod))){
            return false;
        }
        if (!(isOfMinLength(newPassword))){
            return false;
        }
        if (isNumber(newPassword)){
            return false;
        }
        if (hasOnlyLowercase(newPassword)){
            return false;
        }
        if (hasOnlyUppercase(newPassword)){
            return false;
        }

        if (!doContainNumber(newPassword)){
            return false;
        }

        return true;

    }

    /**
     * Validate password for uppercase characters
     * @param pswd password which user enters
     * @return  true if password contains only uppercase letters, else false
     */
    private boolean hasOnlyUppercase(String pswd) {
        // matches() must cover the whole string. "ABCDEFGH" is rejected here, but "ABCDEFG1" is
        // not, because of the digit.
        if (pswd.matches("[A-Z]+")){
            showError(getString(R.string.ob_create_acc_pswd_label));
            return true;
        }
        return false;
    }

    /**
     * Validate password for lowercase characters
     * @param pswd password which user enters
     * @return true if password contains only lowercase letters, else false
     */
    private boolean hasOnlyLowercase(String pswd) {
        // Example: "abcdefg1" is not flagged, because the digit stops [a-z]+ from matching the
        // whole string.
        if (pswd.matches("[a-z]+")){
            showError(getString(R.string.ob_create_acc_pswd_label));
            return true;
        }
        return false;
    }

    /**
     * Validate password for a minimum length
     * @param pswd password which user enters
     * @return true if user password respects the min conditions, else false.
     */
    private boolean isOfMinLength(String pswd){
        // Example: "Abc1234" has 7 characters and is rejected, while "Abc12345" with 8 passes this
        // rule.
        if (pswd.length() < 8){
            showError(getString(R.string.ob_create_acc_pswd_label));
            return false;
        }
        return true;
    }

    /**
     * Check if password and confirm password matches.
     * @param pswd password
     * @param rePswd confirm password
     * @return true if match else false.
     */
    private boolean passwordMatch(String pswd, String rePswd){

        // equals is case-sensitive, so "Abc12345" and "abc12345" count as different.
        if (!(pswd.equals(rePswd))){
            showError("The two new passwords you entered do not match. Please try again.");
            return false;
        }
        return true;
    }

    /**
     * Check if password contains number only
     * @param pswd password
     * @return true if it is a number else false.
     */
    private boolean isNumber(String pswd){
        try {
            // parseInt also accepts a leading sign. Both "12345678" and "-1234567" parse and are
            // rejected as numbers only.
            Integer.parseInt(pswd);
            showError(getString(R.string.ob_create_acc_pswd_label));
            return true;
        } catch (NumberFormatException ex){
            LogQ.d("Value is not numeric");
        }
        return false;
    }

    /**
     * Check if password contain any number
     * @param pswd password
     * @return true if matches else false
     */
    private boolean doContainNumber(String pswd){

        // Returns as soon as the first digit is found. The error is shown only when the whole
        // string has no digit.
        for (int i = 0; i < pswd.length(); i++)
            if (Character.isDigit(pswd.charAt(i))){
                return true;
            }

        showError(getString(R.string.ob_create_acc_pswd_label));
        return false;
    }



    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {

        // A status code of -1 is not handled here, so the dialog stays and the screen does not
        // change.
        if(statusCode!=-1) {
            String message;
            removeProgressBar();
            try {
                // The server's message goes into the error label. If the key is missing, the
                // JSONException is logged and no message is shown.
                message = response.getString("message");
                showError(message);
            } catch (JSONException e) {
                LogQ.logException(e);
            }
            // The screen is left even when no message could be read.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
         removeProgressBar();
        try {
            // The failure body is expected to carry a "message" field; when it or the body is
            // missing, the exception is logged and no toast appears.
            String message  = response.getString("message");
            Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
        } catch (JSONException | NullPointerException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Does nothing; the dialog is dismissed only in onSuccess and onFailure.
     */
    @Override
    public void onFinish(int mRequestCode) {

    }

    /**
     * The null and isShowing checks let this run before any request, or after the dialog is
     * already gone.
     */
    private void removeProgressBar()
    {
        if(mProgressDialog!=null)
        {
            if(mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }

    private void pingChangePassword(){
        // When offline, a toast appears and no dialog or request is created.
        if(QCUtility.haveNetworkConnection(getActivity())) {
            ChangeAccessKeyModel changePasswordModel=new ChangeAccessKeyModel();
            // The access token comes from the in-memory QCStore, while the user id comes from the
            // stored prefs.
            changePasswordModel.setAccess_token(QCStore.getStore().getAccessToken());
            changePasswordModel.setUser_id(mPrefs.getUserID());
            changePasswordModel.setNew_access_key(mNewAccessKey.getText().toString());
            changePasswordModel.setOld_access_key(mOldAccessKey.getText().toString());

            // The dialog is kept in mProgressDialog so the callbacks can dismiss it later.
            mProgressDialog=QCUtility.customDialog(getActivity());
            QuantifiedAPI.requestChangePassword(changePasswordModel,this);
        }
        else
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.error_msg_no_internet), Toast.LENGTH_LONG).show();
    }
}
