/*
 * Shows a sign-in form, validates its two fields, and sends a login request through QuantifiedAPI
 * with this activity as the callback. On success it copies user data from the JSON reply into
 * QCStore, the inherited mStore and AppPrefs, then either finishes back to its caller or opens
 * NewHomeScreenActivity, depending on intent extras. On failure it maps the status code in the
 * reply to a message in an inline error label, which any edit to either field hides again. A
 * progress dialog covers the request, and whether it is showing is saved across recreation so it
 * can be shown again.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends QCActivity implements View.OnClickListener, RequestCallback, TextWatcher {

    /**
     * The key to intent extra data.
     */
    public static final String CAME_FROM_BG = "cameFromBg";

    public static final String CAME_FROM_FORGOT_PIN = "CAME_FROM_FORGOT_PIN";

    /**
     * Boolean intent extra; when true, a successful login only finishes this activity instead of
     * opening the home screen.
     */
    public static final String CAME_FROM_OB = "cameFromOB";

    // UI references.
    private EditText mEdtUserName, mEdtAccessKey;

    private View mLoginBtn;

    /**
     * The forget password button.
     */
    private TextView mForgetPasswordBtn;

    /**
     * The progress dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * True from the moment a login request is sent until onFinish; saved in onSaveInstanceState
     * and read back in onCreate so a recreated activity shows the dialog again.
     */
    private boolean isProgressBarDisplay;

    private AppPrefs prefs;

    /**
     * Inline label that showToast fills and makes visible; onTextChanged hides it again.
     */
    private TextView errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_login);
        setLogo((ImageView) findViewById(R.id.logo_img));

        prefs = AppPrefs.getAppPrefs(this);

        ScrollView scrollView = (ScrollView) findViewById(R.id.sl_root_view);
        // Tints the scroll bar with the white-label button color from prefs, so prefs must be
        // loaded before this line.
        QCUtility.ChangeColorScrollBar(scrollView, prefs.getWLButtonColor(), LoginActivity.this);

        mLoginBtn = findViewById(R.id.login_tv_loginbtn);
        WhiteLabelUtility.changeButtonTheame(LoginActivity.this, prefs, mLoginBtn);
        mForgetPasswordBtn = (TextView) findViewById(R.id.login_forgot_tv_password);
        mEdtUserName = (EditText) findViewById(R.id.login_et_username);
        mEdtAccessKey = (EditText) findViewById(R.id.login_et_passwrord);
        errorMsg = (TextView) findViewById(R.id.login_msg);

        // Both fields share this activity as watcher, so typing in either one clears the error
        // label.
        mEdtAccessKey.addTextChangedListener(this);
        mEdtUserName.addTextChangedListener(this);

        Typeface typeface = Utils.getTypeface(this, getString(R.string.font_expo_regular));
        setTypeface(mEdtAccessKey, typeface);
        setTypeface(mEdtUserName, typeface);

        mLoginBtn.setOnClickListener(this);
        mForgetPasswordBtn.setOnClickListener(this);
        // Only a recreated activity carries the saved flag; a fresh start leaves it false.
        if (savedInstanceState != null) {
            isProgressBarDisplay = savedInstanceState.getBoolean("extraProgressbarDisplayStatus", false);
        }
        if (isProgressBarDisplay) {
            mProgressDialog = customDialog(this);
        }

        mEdtAccessKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false leaves the keyboard action to the default handling.
                return false;
            }
        });


    }

    /**
     * Checks the user name first, then the access key, so only the first empty field is outlined
     * in red; both cases show the same empty-fields message.
     */
    private void login() {
        if (TextUtils.isEmpty(mEdtUserName.getText().toString())) {
            highLightEditText(mEdtUserName);
            showToast(getString(R.string.error_msg_login_empty_fields));
        } else if (TextUtils.isEmpty(mEdtAccessKey.getText().toString())) {
            highLightEditText(mEdtAccessKey);
            showToast(getString(R.string.error_msg_login_empty_fields));
        } else if ((mEdtUserName.getText().toString() != null) && (mEdtAccessKey.getText().toString() != null)) {
            // Without a network the request is never sent; passing null to highLightEditText only
            // resets both outlines.
            if (QCUtility.haveNetworkConnection(this)) {
                // The dialog is shown and the flag set before the request starts, so a rotation
                // during the call keeps the dialog; onFinish clears both.
                mProgressDialog = customDialog(this);
                isProgressBarDisplay = true;
                QuantifiedAPI.requestForLogin(mEdtUserName.getText().toString(),
                        mEdtAccessKey.getText().toString(), QCStore.getStore(), this);

            } else {
                highLightEditText(null);
                showToast(getResources().getString(R.string.error_msg_no_internet));
            }
        }
    }

    private void setTypeface(EditText textView, Typeface typeface) {
        textView.setTypeface(typeface);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("extraProgressbarDisplayStatus", isProgressBarDisplay);
        super.onSaveInstanceState(outState);
    }


    /**
     * Handles the login and forgot-password buttons.
     *
     * @param v the clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv_loginbtn:
                login();
                break;
            case R.id.login_forgot_tv_password:
                // A showing dialog is dismissed; otherwise a new one is created and shown, and
                // onDestroy dismisses it once finish takes effect.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                } else {
                    mProgressDialog = customDialog(this);
                }
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Resets both fields to the grey outline first, so at most one field is red at a time; a null
     * argument only resets.
     */
    private void highLightEditText(EditText editText) {
        NormalizeFields(mEdtAccessKey);
        NormalizeFields(mEdtUserName);
        if (editText != null) {
            GradientDrawable gd = (GradientDrawable) editText.getBackground().getCurrent();
            // mutate gives this view its own drawable state, so the stroke change does not spread
            // to other views sharing the same background; the cast above needs the current
            // background to be a GradientDrawable or it throws ClassCastException.
            gd.mutate();
            gd.setStroke(2, Color.parseColor("#f68d9e"));
        }
    }

    private void NormalizeFields(EditText editText) {
        if (editText != null) {
            GradientDrawable gd = (GradientDrawable) editText.getBackground().getCurrent();
            gd.mutate();
            gd.setStroke(2, Color.parseColor("#45a1a1a1"));
        }
    }

    /**
     * Shows msg in the inline error label and makes it visible; it stays until the next edit in
     * either field.
     */
    private void showToast(String msg) {
        errorMsg.setVisibility(View.VISIBLE);
        errorMsg.setText(msg);
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {

        // The body below runs only when this app's process is in the foreground; otherwise the
        // reply is dropped and nothing is stored or navigated.
        boolean isAppIsInBackground = isAppOnForeground(LoginActivity.this);


        try {
            if (isAppIsInBackground) {

                // Caregiver fields are optional; when a key is absent, null is passed to the
                // store.
                String caregiver_email = null;
                String caregiver_name = null;

                if (response.has("caregiver_email")) {
                    caregiver_email = response.getString("caregiver_email");

                }
                if (response.has("caregiver_name")) {
                    caregiver_name = response.getString("caregiver_name");

                }

                QCStore.getStore().saveCaregiverEmail(caregiver_email);
                QCStore.getStore().saveCaregiverName(caregiver_name);

                // getJSONObject throws JSONException when "user" is missing; the catch below logs
                // it, so nothing after this line runs.
                JSONObject userObject = response.getJSONObject("user");
                if (userObject != null) {
                    String UserId = userObject.getString("user_id");

                    // A user_id such as "42" is parsed to the long 42 and saved to both QCStore
                    // and prefs.
                    if (UserId != null && !UserId.isEmpty()) {
                        long userId = Long.parseLong(UserId);
                        QCStore.getStore().saveUserId(userId);
                        prefs.saveUserID(userId);
                    }
                    String onBordingStatus = userObject.getString("onboard_status");

                    LogQ.d("OnBordingstatus", onBordingStatus);

                    // Onboarding counts as finished only for the exact string "9"; any other
                    // value, including "09", clears the flag.
                    if (onBordingStatus.equals("9")) {
                        prefs.setOnBorFinishStatus(true);
                    } else {
                        prefs.setOnBorFinishStatus(false);
                    }

                    LogQ.d("OnBordingstatusflag", "" + prefs.isOnBorFinish());

                    String userEmail = userObject.getString("email");
                    QCStore.getStore().saveUserEmail(userEmail);
                    if (userObject.has("dob")) {
                        String dob = userObject.getString("dob");
                        mStore.setDOB(dob);
                    }
                    if (userObject.has("member_id")) {
                        mStore.saveMemberId(userObject.getString("member_id"));
                    }

                    if (userObject.has("height")) {
                        String userHight = userObject.getString("height");
                        // Skips empty values and the literal text "null", so those two never reach
                        // parseInt.
                        if (userHight != null && !userHight.equals("") && !userHight.equalsIgnoreCase("null")) {
                            QCStore.getStore().setPatientHeight(Integer.parseInt(userHight));
                        }
                    }
                    if (userObject.has("profile_image")) {
                        String picURL = userObject.getString("profile_image");
                        if (picURL != null && picURL.length() > 0) {
                            prefs.saveUserImage(picURL);
                        }
                    }


                    if (userObject.has("patient_type")) {
                        String pTypeString = userObject.getString("patient_type");

                        // Case-insensitive, so "chf" also marks the patient as CHF; any other
                        // present value clears it, and an absent key leaves the stored flag
                        // unchanged.
                        if (pTypeString.equalsIgnoreCase("CHF")) {
                            prefs.updateCHFPatient(true);
                        } else {
                            prefs.updateCHFPatient(false);
                        }
                    }

                    String firstName = userObject.getString("first_name");
                    String lastName = userObject.getString("last_name");

                    // Names are stored only when both are non-empty; for example "jOHN" and "doe"
                    // give the display name "John  Doe ", because toCamelCase adds a trailing
                    // space to each part.
                    if (!userObject.getString("first_name").equals("") && !userObject.getString("last_name").equals("")) {
                        mStore.setFirstName(firstName);
                        mStore.setLastName(lastName);
                        mStore.saveUserName(toCamelCase(userObject.getString("first_name")) + " " + toCamelCase(userObject.getString("last_name")));
                    }

                    mStore.saveUserId(UserId);
                    // The email and access key saved here come from what the user typed, not from
                    // the reply.
                    mStore.saveUserEmail(mEdtUserName.getText().toString());
                    mStore.setAccessKey(mEdtAccessKey.getText().toString());
                    // The token must be saved before updatePrefs, which copies it into prefs only
                    // when the store has one.
                    mStore.saveAccessToken(response.getString("access_token"));
                    updatePrefs();


                    // Login opened from onboarding or from the background just finishes so the
                    // caller resumes; any other entry opens the home screen.
                    if ((getIntent() != null) && getIntent().getBooleanExtra(CAME_FROM_OB, false)) {
                        finish();
                    } else if ((getIntent() != null) && getIntent().getBooleanExtra(CAME_FROM_BG, false)) {
                        finish();
                    } else {
                        Intent intent = new Intent(this, NewHomeScreenActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (JSONException e) {
            LogQ.logException(e);
        }


    }

    /**
     * Runs only when the store holds a token. It keeps the pin only if a pin is set and the user
     * either logged out or came from a foreground activity, then clears those two flags, stamps
     * the login time, and copies the token and user id from the store into prefs.
     */
    private void updatePrefs() {
        if (mStore.getAccessToken() != null) {
            String dob = prefs.getDob();
            String memberId = prefs.getMemberId();
            String key = prefs.getKey();
            String deviceToken = prefs.getdeviceId();
            boolean isPinSet = (prefs.isPinSet() && (prefs.isLogOut() || prefs.isComeFromForgroundActivity()));
            prefs.updateComeFromForgroundActivity(false);
            prefs.updateLogout(false);
            prefs.saveLoginTime(System.currentTimeMillis());
            prefs.saveDob(dob);
            prefs.saveMemberId(memberId);
            prefs.updatePinStatus(isPinSet);
            prefs.savedeiceId(deviceToken);
            prefs.saveAccessToken(mStore.getAccessToken());
            prefs.saveUserID(mStore.getUserId());
        }
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {

        // statusCode is read from the reply body, not from the statusCode parameter.
        String errorMsg;
        int code = 0;
        try {
            code = response.getInt("statusCode");

            switch (code) {
                // 404 maps to invalid credentials and 400 to the account-exists text; any other
                // code shows the reply's own message.
                case 404:
                    errorMsg = getString(R.string.error_msg_invalid_credentials);
                    break;

                case 400:
                    errorMsg = getString(R.string.error_msg_account_already_exists);
                    break;

                default:
                    errorMsg = response.getString("message");
                    break;
            }

        } catch (JsonParseException | JSONException | NullPointerException e) {
            // A null reply raises NullPointerException on getInt and, like a missing or malformed
            // field, falls back to the fixed retry text.
            LogQ.logException(e);
            errorMsg = "Unable to login.\nPlease try again!";

        }

        // The access key field is outlined for every failure, whatever the code.
        highLightEditText(mEdtAccessKey);
        showToast(errorMsg);
    }

    @Override
    public void onFinish(int mRequestCode) {
        // Clears the flag first, so a state save after this point does not recreate the dialog.
        this.isProgressBarDisplay = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onFinish(mRequestCode);
    }

    /**
     * Splits on single spaces and title-cases each word through toProperCase, which appends a
     * space after each; empty tokens from repeated spaces become a single space. Example: "mary
     * ANN" gives "Mary " + " " + "Ann ", that is "Mary  Ann ".
     */
    public String toCamelCase(String init) {

        String[] tokens = init.split(" ");
        StringBuilder camelCasedString = new StringBuilder();
        for (String token : tokens) {
            if (token != null && token.trim().length() > 0) {
                camelCasedString.append(toProperCase(token));
            } else {
                camelCasedString.append(token).append(" ");
            }
        }
        return camelCasedString.toString();
    }

    /**
     * Upper-cases the first character, lower-cases the rest and adds one trailing space. Leading
     * whitespace is moved after the first letter, so " ab" gives "A b ". An empty or all-blank
     * string throws StringIndexOutOfBoundsException on substring(0, 1).
     */
    static String toProperCase(String s) {
        String temp = s.trim();
        String initialSpaces = "";
        if (temp.length() != s.length()) {
            int startCharInt = s.indexOf(temp);
            initialSpaces = s.substring(0, startCharInt);
        }
        return temp.substring(0, 1).toUpperCase() +
                initialSpaces +
                temp.substring(1).toLowerCase() + " ";
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it is not left attached to a destroyed
        // window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Creates, shows and returns a dialog that outside touches cannot cancel; callers keep the
     * returned reference so onFinish and onDestroy can dismiss it.
     */
    public ProgressDialog customDialog(Activity activity) {
        ProgressDialog mDialog = new ProgressDialog(activity);
        mDialog.setMessage(activity.getResources().getString(
                R.string.please_wait));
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
    public void onBackPressed() {
        // Sends the task to the back and then ends the whole process, so back from this screen
        // never returns to an earlier activity.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in either field hides a visible error label.
        if (errorMsg.getVisibility() == View.VISIBLE) {
            errorMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    // Returns true if this app's process is currently in the foreground.
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Needs a process whose name equals the package name, which is the app's default
            // process, at IMPORTANCE_FOREGROUND.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
