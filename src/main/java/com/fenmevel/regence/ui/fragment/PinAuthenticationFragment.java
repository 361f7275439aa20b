/*
 * Collects a four-digit PIN during onboarding through one hidden EditText and shows how many
 * digits are typed by colouring four asterisk TextViews. Once a fourth digit arrives, it waits 500
 * ms and then sends the user's email and access key through QuantifiedAPI. A successful reply
 * stores the returned key and replaces this screen with PinConfirmationFragment, passing the typed
 * PIN. mRequestType is set just before each request, and the RequestCallback methods read it to
 * decide how to handle the reply. Back navigation from the toolbar, the hardware key or
 * onBackPressHere opens the patient-account screen instead.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.model.PinAutheticationModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback, click listener for the activity's back container and key
 * listener for the root view.
 */
public class PinAuthenticationFragment extends Fragment implements RequestCallback, View.OnClickListener, View.OnKeyListener {
    public static final String STATUS = "status";
    private View mView;
    private TextView mPassFiled1, mPassFiled2, mPassFiled3, mPassFiled4;
    private EditText mPasswordField;
    private String mPin;
    private RelativeLayout mRelativeLayout;
    /**
     * Records which request is in flight; onSuccess and onFailure switch on it, so it must be
     * assigned before the API call is made.
     */
    private RequestType mRequestType;
    /**
     * Created in pingServer and dismissed by whichever of onSuccess, onFailure or onFinish runs.
     */
    private ProgressDialog mProgressDialog;
    private String pin = null;
    private AppPrefs prefs;

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TAG", "Resume PinAuthenticationFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.f_pin_authentication, null);
        prefs = AppPrefs.getAppPrefs(getActivity());
        init(mView);
        // The keyboard is shown 100 ms later by a posted runnable, after init has found
        // mPasswordField.
        showSoftKeyBoard(getActivity(), mPasswordField);
        // The unguarded casts further down assume the host is OnBoardingActivity, so this fragment
        // must only be shown there.
        if (getActivity() instanceof OnBoardingActivity) {
            ((OnBoardingActivity) getActivity()).mBackContainer.setVisibility(View.VISIBLE);
            ((OnBoardingActivity) getActivity()).mBackContainer.setOnClickListener(this);
            ((OnBoardingActivity) getActivity()).mToolbarRestBtn.setVisibility(View.GONE);
        }
        setAllUnselected();
        //below methods are used for capture the hard key event
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(this);
        LogQ.d("Status", "" + prefs.isOnBorFinish());

        // After onboarding is finished the back container is hidden; INVISIBLE keeps its layout
        // space, and its click listener stays attached.
        if (prefs.isOnBorFinish()) {
            ((OnBoardingActivity) getActivity()).mBackContainer.setVisibility(View.INVISIBLE);
        } else {
            ((OnBoardingActivity) getActivity()).mBackContainer.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.back_container_ll) {
            Utils.hideSoftKeyboard(getActivity());
            launchNextScreen();
        }
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean handled = true;
        // Acting only on ACTION_UP runs the navigation once per press; returning true consumes the
        // event, while other keys return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Utils.hideSoftKeyboard(getActivity());
            launchNextScreen();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Public entry for a host activity to route its own back press through the same navigation as
     * the toolbar and the back key.
     */
    public void onBackPressHere() {
        Utils.hideSoftKeyboard(getActivity());
        launchNextScreen();
    }

    private void showSoftKeyBoard(final Context activity, final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The delay lets the view settle before focus is requested; without focus showSoftInput
        // would not open the keyboard.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The watcher is attached here because mPasswordField is only assigned by init during
        // onCreateView, which runs first.
        mPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // mPin always mirrors the full field text, so launchConfirmPinFragment later sends
                // whatever the field held at that moment.
                mPin = s.toString();
                setOstricColor(s.length());
                // Reaching three characters, either by typing or by deleting back from four, hides
                // the error shown after a failed login.
                if (s.length() == 3) {
                    showErrorMsg(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    /**
     * Looks up the hidden field and the four asterisk views inside the edit layout; QCActivity
     * hosts also get setupUI applied to the whole view.
     */
    private void init(View mView) {

        mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.pin_authentication_edit_layout);
        mPasswordField = (EditText) mRelativeLayout.findViewById(R.id.pin_authentication_edit_field);
        mPassFiled1 = (TextView) mRelativeLayout.findViewById(R.id.ob_pin_authentication_ostric_tv1);
        mPassFiled2 = (TextView) mRelativeLayout.findViewById(R.id.ob_pin_authentication_ostric_tv2);
        mPassFiled3 = (TextView) mRelativeLayout.findViewById(R.id.ob_pin_authentication_ostric_tv3);
        mPassFiled4 = (TextView) mRelativeLayout.findViewById(R.id.ob_pin_authentication_ostric_tv4);
        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(mView);
        }
    }

    /**
     * Sends member id and date of birth from prefs with the given status, and only when a network
     * connection exists; otherwise nothing is sent and mRequestType is left unchanged.
     */
    private void updateStatus(int status, RequestType requestType) {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
            authUserInfoBean.setMember_id(prefs.getMemberId());
            authUserInfoBean.setDob(prefs.getDob());
            authUserInfoBean.setStatus(status);
            mRequestType = requestType;
            QuantifiedAPI.onBordingStatusUpdateonServer(authUserInfoBean, this);
        }
    }

    /**
     * Despite its name, the argument is the current PIN length. For example, 2 colours the first
     * two asterisks and greys the others, and 4 colours all four and schedules openNextFragment
     * 500 ms later.
     */
    public void setOstricColor(final int keycode) {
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
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        openNextFragment();
                    }
                };
                handler.postDelayed(runnable, 500);
                break;
            default:
                break;
        }
    }

    private void setAllUnselected() {
        // Grey hint colour marks a digit slot that has not been filled.
        mPassFiled1.setTextColor(getResources().getColor(R.color.color_hint));
        mPassFiled2.setTextColor(getResources().getColor(R.color.color_hint));
        mPassFiled3.setTextColor(getResources().getColor(R.color.color_hint));
        mPassFiled4.setTextColor(getResources().getColor(R.color.color_hint));
    }

    private void setOnestarDark() {
        // Color.parseColor throws IllegalArgumentException unless the stored button colour is a
        // parseable colour string such as "#RRGGBB".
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

    private void openNextFragment() {
        pingServer();
    }

    private void showErrorMsg(boolean doShow) {
        // INVISIBLE rather than GONE keeps the layout from shifting when the message toggles.
        mView.findViewById(R.id.error_pswd_msg).setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void launchConfirmPinFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // PinConfirmationFragment receives the typed PIN under the "pin" argument key.
        bundle.putString("pin", mPin);
        final PinConfirmationFragment frag = new PinConfirmationFragment();
        frag.setArguments(bundle);
        // Adding to the back stack lets the back button return from confirmation to this entry
        // screen.
        ft.replace(R.id.fragment, frag, "pinconfirmation");
        ft.addToBackStack(frag.getClass().getName());
        ft.commit();
    }

    private void pingServer() {
        // Without a network connection no dialog appears and no request is made, so the four
        // filled asterisks simply stay as they are.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            PinAutheticationModel pinAutheticationModel = new PinAutheticationModel();
            pinAutheticationModel.setEmail(QCStore.getStore().getUserEmail());
            String key = QCStore.getStore().getAccessKey();
            // Falls back to the key saved in prefs only when the in-memory store has none and the
            // saved key is non-empty.
            if (key == null && prefs.getKey() != null && !prefs.getKey().isEmpty()) {
                key = prefs.getKey();
            }
            pinAutheticationModel.setWatchword(key);
            // Marks this request so onSuccess stores the returned key and continues to
            // confirmation.
            mRequestType = RequestType.PIN_ONBORDINGSTATUS_AUTHENTICATION;
            QuantifiedAPI.requestForPinValue(pinAutheticationModel, this);
        }
    }

    /**
     * Member id and date of birth come from QCStore, not from prefs as in updateStatus.
     */
    private void launchNextScreen() {
        String memberId = QCStore.getStore().getMemberId();
        String dob = QCStore.getStore().getDOB();
        ((OnBoardingActivity) getActivity()).openFragment(OnBoardingCreatePatientAccFragment.getInstance(memberId, dob));
    }

    @Override
    public void onSuccess(final int mRequestCode, final int statusCode, final JSONObject response) throws JSONException {
        // A status code of -1 skips all handling here, leaving the progress dialog to onFinish.
        if (statusCode != -1) {
            switch (mRequestType) {
                //Store the returned key and continue to PIN confirmation
                case PIN_ONBORDINGSTATUS_AUTHENTICATION:
                    // getString throws JSONException if "key" is absent, and that exception
                    // propagates to the caller through the throws clause.
                    String key = response.getString("key");
                    if (!key.isEmpty()) {
                        QCStore.getStore().setKey(key);
                    }
                    launchConfirmPinFragment();
                    break;
                case PIN_LOGIN_AUTHTENTICATION:
                    // Saves the token to both prefs and QCStore; Long.parseLong throws
                    // NumberFormatException on a non-numeric user id.
                    String AccessToken = response.getString("access_token");
                    String userId = response.getString("user_id");
                    prefs.saveAccessToken(AccessToken);
                    if (userId != null && !userId.equals("")) {
                        prefs.saveUserID(Long.parseLong(userId));
                    }
                    QCStore.getStore().saveAccessToken(AccessToken);
                    // Reads the id back from prefs, so an empty user_id keeps the previously
                    // stored id.
                    QCStore.getStore().saveUserId(prefs.getUserID());
                    break;
            }
            removeProgressBar();
        }
    }

    private void removeProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(final int mRequestCode, final int statusCode, final JSONObject response, final Throwable throwable) {
        // Only a failed login shows the error message; failures of other request types just
        // dismiss the dialog.
        switch (mRequestType) {
            //Show the error message when PIN login fails
            case PIN_LOGIN_AUTHTENTICATION:
                switch (mRequestType) {
                    case PIN_LOGIN_AUTHTENTICATION:
                        showErrorMsg(true);
                        break;
                }
                showErrorMsg(true);
                break;
        }
        removeProgressBar();
    }

    @Override
    public void onFinish(final int mRequestCode) {
        // Called after either outcome, so dismiss may run more than once; the null check only
        // covers the case where no dialog was ever created.
        removeProgressBar();
    }

    /**
     * Tags the request last sent, and the callbacks switch on it; UPDATE_STATUS is one of the
     * values updateStatus can record.
     */
    private enum RequestType {PIN_LOGIN_AUTHTENTICATION, PIN_ONBORDINGSTATUS_AUTHENTICATION, UPDATE_STATUS}

}
