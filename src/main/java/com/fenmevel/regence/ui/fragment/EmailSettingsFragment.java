/*
 * Lets the user change the account email. The save button runs local checks on the old and new
 * fields, then sends a profile edit request whose result comes back through the request callbacks.
 * pingServer runs isToChangeEmail first, then the format regex, and only then pingUpdateEmailId,
 * which shows a progress dialog and sends the new email along with the stored first name, last
 * name and date of birth. One error label is shared: the checks show it and editing the new email
 * hides it. onCreateView must run before any click, since init assigns the views the other methods
 * use.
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
import com.fenmevel.regence.model.GetProfileBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSettingsFragment extends Fragment implements RequestCallback, View.OnClickListener {

    private AppPrefs mPrefs;
    private TextView mSaveBtn;
    private EditText mOldEmailId;
    private EditText mNewEmailId;
    private ProgressDialog mProgressDialog;
    /**
     * Shared by every validation message; hiding uses INVISIBLE, so the label keeps its layout
     * space and the form does not shift.
     */
    private TextView errorPswdTextView;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_settings_tv_savebtn:
                pingServer();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_email_account_settings, container, false);
        mPrefs = new AppPrefs(getActivity());
        init(view);
        // Reads the date of birth from the prefs and saves the same value back; the request later
        // sends this value.
        mPrefs.saveDob(mPrefs.getDob());

        mSaveBtn.setOnClickListener(this);
        return view;
    }

    private void init(View view) {
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, mPrefs.getWLButtonColor(), getActivity());
        mSaveBtn = (TextView) view.findViewById(R.id.account_settings_tv_savebtn);
        mOldEmailId = (EditText) view.findViewById(R.id.account_settings_et_username);
        mNewEmailId = (EditText) view.findViewById(R.id.account_settings_et_new_username);
        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mSaveBtn);

        errorPswdTextView = (TextView) view.findViewById(R.id.error_pswd_msg);

        Typeface typeface = Utils.getTypeface(getActivity(),
                getString(R.string.font_expo_regular));

        // The listener's onTextChange hides the error label, so a shown message clears once the
        // new email is edited.
        Utils.setTypefaceEmailFiled(R.id.account_settings_et_new_username,
                typeface, view, new OnTextChangeListener(mNewEmailId));
        ((QCActivity) getActivity()).setupUI(view);
    }

    private void remove(TextView errorTextView){
        if(errorTextView!=null)
            errorTextView.setVisibility(View.INVISIBLE);
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }


    /** Hides the error message when the new email text changes. */
    public class OnTextChangeListener {

        private final EditText editText;

        OnTextChangeListener(final EditText editText) {
            this.editText = editText;
        }

        public void onTextChange() {
            remove(errorPswdTextView);

        }
    }


    private void showError(String errorMsg) {
        errorPswdTextView.setVisibility(View.VISIBLE);
        errorPswdTextView.setText(errorMsg);
    }

    private void pingServer() {
        // A false result means isToChangeEmail has already shown its own error, so nothing else
        // happens here.
        if (isToChangeEmail()) {
            String emailId = mNewEmailId.getText().toString();
            if (!isValidEmailAddress(emailId)) {
                showError("Please enter the valid email address.");
            } else {
                pingUpdateEmailId();
            }

        }
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // With status -1 nothing is done here: the dialog stays up and the screen stays open.
        if (statusCode != -1) {
            removeProgressBar();
            Toast.makeText(getActivity(), "A verification email has been sent to your new email address.", Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();

        }
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        removeProgressBar();
        try {

            // If the error body or its "message" is absent, the exception is only logged and no
            // toast is shown.
            String message = response.getString("message");
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

        } catch (JSONException | NullPointerException e) {
            LogQ.logException(e);
        }

    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();

    }

    private void removeProgressBar() {
        // The null check covers callbacks that arrive before any dialog was created. isShowing
        // avoids a second dismiss, since the success or failure callback and onFinish both call
        // this method.
        if ( mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    private boolean isToChangeEmail() {
        String newEmailId = mNewEmailId.getText().toString();
        String OldEmailId = mOldEmailId.getText().toString();
        boolean isEmailValid = true;
        if (mOldEmailId.getText().toString().isEmpty()) {
            isEmailValid = false;
            showError("Please enter a valid email address.");

        } else if (mNewEmailId.getText().toString().isEmpty()) {
            isEmailValid = false;
            showError("Please enter a valid email address.");
        } else if (OldEmailId.equalsIgnoreCase(newEmailId)) {
            isEmailValid = false;
            showError("Old email and New email can't be same.");
        }
        return isEmailValid;
    }


    private void pingUpdateEmailId() {
        // Without a connection, only a toast is shown; no dialog is created and no request is
        // sent.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            // The dialog is stored before the request, so removeProgressBar in the callbacks can
            // find it and dismiss it.
            mProgressDialog = QCUtility.customDialog(getActivity());
            GetProfileBean getProfileBean = new GetProfileBean();
            getProfileBean.setFirst_name(QCStore.getStore().getFirstName());
            getProfileBean.setLast_name(QCStore.getStore().getLastName());
            getProfileBean.setOld_email(mOldEmailId.getText().toString());
            getProfileBean.setEmail(mNewEmailId.getText().toString());
            getProfileBean.setDob(mPrefs.getDob());
              // Passes this fragment as the callback, so the response reaches onSuccess, onFailure
              // and onFinish.
              QuantifiedAPI.requestForEditProfile(QCStore.getStore().getAccessToken(), mPrefs.getUserID(), getProfileBean, this);
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }


}
