/*
 * Shows the home screen's entry points (daily check, message the nurse with an unread badge, video
 * library, health assessment) and turns the daily-check button on or off from a JSON status
 * object. That JSON comes either from the "Json" argument string, which onCreate parses and
 * onCreateView applies once the views exist, or from a symptom request answered through onSuccess.
 * onResume asks the server for the unread message count each time the fragment is shown.
 * setResponse writes the patient's condition flags into AppPrefs and then reads them back, so a
 * CHF or HTN flag stored earlier still applies. It also sets isPopUpDisplay, which turns a
 * daily-check tap into an alert.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New Home screen fragment
 */
public class NewHomeScreenFragment extends Fragment implements RequestCallback, View.OnClickListener {

    /**
     * Parsed from the "Json" argument. It stays null when the argument is missing or cannot be
     * parsed, and then onCreateView skips setResponse.
     */
    private JSONObject jsonObject;

    private TextView mNurseTV;
    /**
     * Step number sent with the symptom request; no shown code changes it from 1.
     */
    private int mStepsValue = 1;
    private TextView mHealthAssessment;
    private ProgressDialog mProgressDialog;
    private AppPrefs prefs;
    /**
     * Last "today_ha_complete" value; nonzero means today's check is done. It keeps its previous
     * value when a response lacks the key.
     */
    private int healthassessmentCompleted = 0;
    private ImageView mVideoView;
    private ImageView mHomeScreen;
    private TextView mDashBoard;
    private TextView mMessageNurse;
    private String mCondition = null;
    private boolean firstHealthAssessment = false;
    private ImageView mDailyCheckImage;
    private FenmeVelImageLoader mImageLoader;
    /**
     * Set true by setResponse when a CHF patient is outside the allowed hours. While it is true,
     * tapping the daily check shows the validation alert instead of opening the check.
     */
    private boolean isPopUpDisplay = false;


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the badge is current after returning from the message screen.
        getUnreadMsgCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
        // getArguments returns null when the fragment was created without arguments, hence the
        // guard.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String JSONStr = null;
            if (bundle.containsKey("Json")) {
                JSONStr = bundle.getString("Json");
            }

            if (JSONStr != null) {
                // StringtoJson returns null on malformed input, leaving jsonObject null.
                jsonObject = StringtoJson(JSONStr);
            }
        }
    }

    /**
     * Catches any Throwable, logs the raw string and returns null instead of throwing. On success
     * it logs the parsed object.
     */
    public JSONObject StringtoJson(String jsonString) {
        JSONObject result = null;
        try {
            result = new JSONObject(jsonString);
            LogQ.d("My App", result.toString());
        } catch (Throwable e) {
            LogQ.e("My App", "Could not parse malformed JSON: \"" + jsonString + "\"");
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.a_newhomescreen, container, false);
        initView(mView);
        try {
            // setResponse touches views bound by initView, so the stored JSON can only be applied
            // here and not in onCreate.
            if (jsonObject != null) {
                setResponse(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * Binds the views, registers this fragment as their click listener, hides the check image
     * until setResponse decides, and applies the white-label theme to the two buttons.
     */
    private void initView(View view) {
        prefs = AppPrefs.getAppPrefs(getActivity());
        mVideoView = (ImageView) view.findViewById(R.id.video_img);
        mHomeScreen = (ImageView) view.findViewById(R.id.my_health_assessment_img);
        mMessageNurse = (TextView) view.findViewById(R.id.message_nurse_tv);
        mHealthAssessment = (TextView) view.findViewById(R.id.daily_check);
        mDailyCheckImage = (ImageView) view.findViewById(R.id.assessment_enable);
        mNurseTV = (TextView) view.findViewById(R.id.nurse_tv);
        mMessageNurse.setOnClickListener(this);
        mHomeScreen.setOnClickListener(this);
        mHealthAssessment.setOnClickListener(this);
        mDailyCheckImage.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mDailyCheckImage.setVisibility(View.GONE);
        WhiteLabelUtility.changeButtonTheame(getActivity(), prefs, mMessageNurse);
        WhiteLabelUtility.changeButtonTheame(getActivity(), prefs, mHealthAssessment);
    }

    /**
     * Opens HomeActivity with the "key_inbox_message" extra set to true.
     */
    public void openMessageScreen() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("key_inbox_message", true);
        startActivity(intent);
    }

    /**
     * Zero insets keep the logo flush with the toolbar edge. The organisation logo URL is loaded
     * into R.id.logo with company_logo as the placeholder. It needs mImageLoader, so it only works
     * after onCreate.
     */
    public void setToolBarLogo(Toolbar toolbar) {
        toolbar.setContentInsetsAbsolute(0, 0);
        ImageView logoImege = (ImageView) toolbar.findViewById(R.id.logo);
        if (logoImege != null) {
            mImageLoader.displayImage(AppPrefs.getAppPrefs(getActivity()).getWLOrganisationLogoURL(), logoImege, R.mipmap.company_logo);
        }
    }

    /**
     * type becomes "fragment_type": the daily check passes 1, the health assessment image passes
     * 0. If the host was started with "CameFromPIN", the new activity clears the task so back
     * cannot return to the PIN screens, and the flag is forwarded.
     */
    public void openHomeScreen(int type) {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        if (getActivity().getIntent().hasExtra("CameFromPIN")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("CameFromPIN", true);
        }
        intent.putExtra("came_from_new_homescreen", true);
        intent.putExtra("fragment_type", type);
        startActivity(intent);
    }

    /**
     * Does nothing when offline. The response comes back to this fragment's onSuccess.
     */
    private void pingServer() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            /**
             * Remove any existing dialog.
             */
            removeProgress();
            /**
             * Initialize new dailog.
             */
            mProgressDialog = QCUtility.customDialog(getActivity());
            /*
             * Initialize model object.
             */
            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            // Token and user id come from QCStore. Stage is fixed at 2 and step at mStepsValue.
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            hAssSymptomsRequestModel.setStage(2L);
            hAssSymptomsRequestModel.setStep(mStepsValue);
            /*
             * Request for symptoms.
             */
            QuantifiedAPI.requestForSymptom(hAssSymptomsRequestModel, this);
        }
    }

    /**
     * Requesting server to get unread message count.
     */
    public void getUnreadMsgCount() {
        /*
         * Check Internet connection.
         * If internet is available..
         */
        if (QCUtility.haveNetworkConnection(getActivity())) {
            /*
             * Call service and request for unread message count.
             */
            QuantifiedAPI.getUnreadMsgCount(new RequestCallback() {
                @Override
                public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
                    // Defaults to 0, so a null response or a missing "badge_count" hides the
                    // badge.
                    int badge_count = 0;
                    if (response != null) {
                        try {
                            if (response.has("badge_count")) {
                                badge_count = response.getInt("badge_count");
                            }
                        } catch (NumberFormatException ex) {
                            LogQ.logException(ex);
                            badge_count = 0;
                        }
                    }
                    // Zero hides the badge. For example, badge_count 3 shows the text "3".
                    if (badge_count == 0) {
                        mNurseTV.setVisibility(View.GONE);
                    } else {
                        mNurseTV.setVisibility(View.VISIBLE);
                        String unreadMsgCount = "" + badge_count;
                        mNurseTV.setText(unreadMsgCount);
                    }
                }

                @Override
                public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
                    mNurseTV.setVisibility(View.GONE);
                    // Dismisses the fragment-wide dialog that pingServer may have opened; this
                    // request opens none of its own.
                    removeProgress();
                }

                @Override
                public void onFinish(int mRequestCode) {
                    removeProgress();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daily_check:
                // A CHF patient outside the time window gets the validation alert instead of
                // navigating.
                if (isPopUpDisplay) {
                    QCUtility.alertDialog(getActivity(), getString(R.string.validation));
                } else {
                    //start Qustions....
                    QCStore.getStore().setComeFromNewHomeScreeen(true);
                    // The store flag is set before navigation so the opened screen can read it.
                    openHomeScreen(1);
                    isPopUpDisplay = false;
                }
                break;
            case R.id.message_nurse_tv:
                QCStore.getStore().setComeFromNewHomeScreeen(true);
                openMessageScreen();
                break;
            case R.id.video_img:
                Intent intent = new Intent(getActivity(), VideoLibraryViewActivity.class);
                startActivity(intent);
                break;
            case R.id.my_health_assessment_img:
                openHomeScreen(0);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the green check, makes the button unclickable and dims its background to an alpha of
     * 45 out of 255.
     */
    private void setBackgroundDisable() {
        mDailyCheckImage.setImageResource(R.mipmap.ic_green_check);
        mHealthAssessment.setClickable(false);
        mHealthAssessment.getBackground().setAlpha(45);

    }

    /**
     * Restores full view alpha, shows the info icon and makes the button clickable again.
     */
    private void setBackgroundEnable() {
        mHealthAssessment.setAlpha(1.0f);
        mDailyCheckImage.setImageResource(R.mipmap.ic_check_info);
        mHealthAssessment.setClickable(true);
    }

    /**
     * The dialog is dismissed in every case, but a statusCode of -1 leaves the screen state
     * untouched.
     */
    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        removeProgress();
        if (statusCode != -1) {
            setResponse(response);
        }
    }

    /**
     * Reads the completion and first-assessment flags, then either disables the daily check or
     * enables it subject to the patient's condition and time of day.
     */
    private void setResponse(JSONObject response) throws JSONException {
        LogQ.d("RESPONSE", response.toString());
        // If the key is absent, the value from an earlier response still counts.
        if (response.has("today_ha_complete")) {
            healthassessmentCompleted = response.getInt("today_ha_complete");
        }

        if (response.has("first_health_assessment")) {
            firstHealthAssessment = response.getBoolean("first_health_assessment");

        } else {
            firstHealthAssessment = false;
        }

        // Disabled only when today's check is done and this is not the first assessment. For
        // example, today_ha_complete 1 with first_health_assessment false disables the button. The
        // same values with first true re-enable it.
        if (healthassessmentCompleted != 0 && !firstHealthAssessment) {
            mDailyCheckImage.setVisibility(View.VISIBLE);
            setBackgroundDisable();
        } else {
            setBackgroundEnable();
            // Both keys are required in this branch, and getString or getBoolean throws
            // JSONException if either is missing.
            mCondition = response.getString("condition");
            boolean firstHealthAssessmentStatus = response.getBoolean("first_health_assessment");
            setFirstHealthAsssessmentFlag(firstHealthAssessmentStatus);
            // CHF and HTN are stored as mutually exclusive. Any other condition leaves both prefs
            // unchanged, so earlier stored values decide the branches below.
            if (mCondition.equalsIgnoreCase("CHF")) {
                prefs.updateCHFPatient(true);
                prefs.updateHTNPatient(false);
            } else if (mCondition.equalsIgnoreCase("HTN")) {
                prefs.updateHTNPatient(true);
                prefs.updateCHFPatient(false);
            }
            if (prefs.isCHFPatient()) {
                String currentHous = getMedicationCurrentTime();
                // The hour string runs from "00" to "23" and is parsed to a number.
                long hour = Long.parseLong(currentHous);
                // CHF patients can take the daily check only between 4 and 12 o'clock
                if (!firstHealthAssessmentStatus) {
                    // For example, at hour 09 the check image is shown. At hour 14 it is hidden
                    // and isPopUpDisplay becomes true. The button stays clickable because of the
                    // earlier setBackgroundEnable, so a tap shows the alert.
                    if (hour >= 4L && hour < 12L) {
                        setBackgroundEnable();
                        mDailyCheckImage.setVisibility(View.VISIBLE);
                    } else {
                        mDailyCheckImage.setVisibility(View.GONE);
                        isPopUpDisplay = true;
                    }
                } else {
                    // A first assessment has no time window, and the image visibility is left as
                    // it was.
                    setBackgroundEnable();
                }
            } else if (prefs.isHTNPatient()) {
                mDailyCheckImage.setVisibility(View.VISIBLE);
                setBackgroundEnable();
            }
        }
    }

    /**
     * Only the dialog is dismissed; the button state stays as it was.
     */
    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        removeProgress();
    }

    /**
     * Nothing to do here, because onSuccess and onFailure already dismiss the dialog.
     */
    @Override
    public void onFinish(int mRequestCode) {
    }

    /**
     * This method is basically used for remove progress
     */
    private void removeProgress() {
        // The null check covers calls made before any dialog was created.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * This method is basically used for open health assessment screen.
     */
    public void openHealthAssessment() {
        // Finishing the host activity keeps back from returning to it.
        Intent intent = new Intent(getActivity(), HealthAssessmentActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Returns the current hour of day.
     */
    public String getMedicationCurrentTime() {
        // "HH" gives a two-digit, 24-hour hour in the default time zone. The result is formatted
        // through FormatterUtility.
        DateFormat dateFormat = new SimpleDateFormat("HH");
        Calendar cal = Calendar.getInstance();
        String currentTime = FormatterUtility.formatDate(dateFormat, cal.getTimeInMillis());
        return currentTime;
    }

    /**
     * Inverts the server flag. true (the first assessment is still pending) stores "complete" as
     * false, and false stores true.
     */
    private void setFirstHealthAsssessmentFlag(boolean firstHealthAsssessmentFlag) {
        if (firstHealthAsssessmentFlag) {
            prefs.updatefirstHealthAssessmentComplete(false);
        } else {
            prefs.updatefirstHealthAssessmentComplete(true);
        }
    }
}
