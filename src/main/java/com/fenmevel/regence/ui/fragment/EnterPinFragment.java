/*
 * Takes a four-digit PIN, first checks it on the device against the stored wrapped key, then asks
 * the server to exchange the PIN and the unwrapped key for a new access token. Each change to the
 * hidden field recolours four dot views, and the fourth digit schedules matchPin after a short
 * delay. A server success stores the token and the user id in both AppPrefs and QCStore, records
 * the unlock time, and either opens the next screen (when started from the splash) or just closes
 * ForegroundActivity. Any failure clears the field and shows the error message.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.PinAutheticationModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.ForegroundActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.utility.AESUtils;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PIN unlock shown by ForegroundActivity. The typed PIN unwraps the server key kept in prefs and
 * both go to the PIN login; its control "Forgot PIN" starts login and a new PIN instead.
 */
public class EnterPinFragment extends Fragment implements RequestCallback, View.OnClickListener {
    private View mView;
    /**
     * Four dots mirror how many digits are typed; setDots colours the filled ones.
     */
    private TextView[] mDots;
    /**
     * Holds the typed digits; the dots are their only visible form.
     */
    private EditText mPasswordField;
    private ProgressDialog mProgressDialog;
    private AppPrefs prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.f_pin_authentication, container, false);
        prefs = AppPrefs.getAppPrefs(getActivity());
        ((TextView) mView.findViewById(R.id.pin_authentication_heading)).setText(R.string.enter_pin);
        View layout = mView.findViewById(R.id.pin_authentication_edit_layout);
        mPasswordField = (EditText) layout.findViewById(R.id.pin_authentication_edit_field);
        mDots = new TextView[]{(TextView) layout.findViewById(R.id.ob_pin_authentication_ostric_tv1),
                (TextView) layout.findViewById(R.id.ob_pin_authentication_ostric_tv2),
                (TextView) layout.findViewById(R.id.ob_pin_authentication_ostric_tv3),
                (TextView) layout.findViewById(R.id.ob_pin_authentication_ostric_tv4)};
        setDots(0);
        // The Forgot PIN control belongs to ForegroundActivity, so this cast requires that host.
        TextView forgotPin = ((ForegroundActivity) getActivity()).mForgotPin;
        forgotPin.setVisibility(View.VISIBLE);
        forgotPin.setText(R.string.forgot_pin);
        forgotPin.setOnClickListener(this);
        mPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDots(s.length());
                // After a refused PIN the error stays visible while the field is refilled, and it
                // is hidden once three digits are in.
                if (s.length() == 3) {
                    showErrorMsg(false);
                } else if (s.length() == 4) {
                    // The PIN is copied now because the field can change during the delay.
                    final String pin = s.toString();
                    // The fourth dot shows as filled before the PIN is checked.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            matchPin(pin);
                        }
                    }, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return mView;
    }

    /**
     * Example: setDots(2) gives dots 0 and 1 the white-label button colour and dots 2 and 3 the
     * hint colour.
     */
    private void setDots(int filled) {
        for (int i = 0; i < mDots.length; i++) {
            mDots[i].setTextColor(i < filled ? Color.parseColor(prefs.getWLButtonColor())
                    : getResources().getColor(R.color.color_hint));
        }
    }

    private void showErrorMsg(boolean doShow) {
        mView.findViewById(R.id.error_pswd_msg).setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A PIN that does not unwrap the stored key is wrong without asking the server.
     */
    private void matchPin(String pin) {
        // The value unwrapped here becomes the key of the login request.
        String key = AESUtils.decryptPin(prefs.getKey(), pin);
        if (key == null) {
            refusePin();
        } else if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            PinAutheticationModel model = new PinAutheticationModel();
            model.setPin(pin);
            model.setKey(key);
            model.setUser_id(prefs.getUserID());
            model.setDevice_type("ANDROID");
            model.setDevice_id(prefs.getdeviceId());
            QuantifiedAPI.requestForMatchPin(model, this);
        } else {
            // Offline, the four digits stay in the field and nothing is retried. The field must
            // reach four digits again to run matchPin.
            Utils.showToast(getActivity(), getString(R.string.error_msg_no_internet));
        }
    }

    private void refusePin() {
        showErrorMsg(true);
        // Clearing the field also sets every dot back to the hint colour through the watcher.
        mPasswordField.setText("");
    }

    @Override
    public void onClick(View v) {
        // Forgot PIN: log in again, then set a new PIN through onboarding.
        QCStore.getStore().setForgotPinCall(true);
        prefs.updateComeFromForgroundActivity(true);
        prefs.updateForgotPinStatus(true);
        Intent intent = new Intent(getActivity(), OnBoardingActivity.class);
        startActivity(intent);
        // Finishing the host removes the PIN screen, so going back does not return to it.
        getActivity().finish();
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        removeProgressBar();
        // access_token and user_id are both required; getString throws JSONException, which this
        // method passes on, when either is missing.
        String accessToken = response.getString("access_token");
        String userId = response.getString("user_id");
        prefs.saveAccessToken(accessToken);
        // An empty user_id keeps the id already saved, and QCStore then receives whatever prefs
        // holds.
        if (userId != null && !userId.equals("")) {
            prefs.saveUserID(Long.parseLong(userId));
        }
        QCStore.getStore().saveAccessToken(accessToken);
        QCStore.getStore().saveUserId(prefs.getUserID());
        prefs.savePinTime(System.currentTimeMillis());
        ForegroundActivity activity = (ForegroundActivity) getActivity();
        // Only a start from the splash opens a new screen: home once onboarding is complete,
        // onboarding otherwise. In every case the PIN screen then closes.
        if (activity.cameFromSplash) {
            Intent intent = new Intent(activity, prefs.isOnBordingCompleted()
                    ? NewHomeScreenActivity.class : OnBoardingActivity.class);
            startActivity(intent);
        }
        activity.finish();
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        removeProgressBar();
        // Every failed server check is handled like a wrong PIN.
        refusePin();
    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    private void removeProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
