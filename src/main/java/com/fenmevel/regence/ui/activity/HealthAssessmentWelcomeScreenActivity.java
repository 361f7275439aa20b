/*
 * Shows the daily check-in welcome screen and, when the user taps the start button, asks the
 * server whether today's health assessment is still open. pingServer sends the request with this
 * activity as the RequestCallback. onSuccess reads today_ha_complete, condition,
 * first_health_assessment and stage from the reply, stores the patient condition in AppPrefs and
 * the stage in the TimePickerModel singleton, and then either starts HealthAssessmentActivity or
 * shows an alert. The progress dialog created in pingServer is closed by whichever callback finds
 * it still showing. A hidden footer still carries listeners that swap fragments into
 * home_content_frame.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.fragment.FeedDetailsFragment;
import com.fenmevel.regence.ui.fragment.GraphDetailFragment;
import com.fenmevel.regence.ui.fragment.MessageScreenFragment;
import com.fenmevel.regence.utility.FormatterUtility;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.BadgeView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose of this class is, to show welcome screen
 * regarding Daily check in
 */

public class HealthAssessmentWelcomeScreenActivity extends QCActivity implements View.OnClickListener, RequestCallback {
    private TextView mGetStartTv;
    private AppPrefs prefs;
    private LinearLayout mFooterLayout;
    private TextView mHome;
    private TextView mHealthAssessmentImageView;
    private TextView mMessage;
    private Toolbar mOnBorardingToolbar;
    private TextView mBackContainer;
    private ScrollView mScrollContainer;
    private ProgressDialog mProgressDialog;
    /**
     * Step sent with every request; nothing in this class changes it from its initial value of 1.
     */
    private int mStepsValue = 1;
    /**
     * Keeps its value between requests: -1 until a reply carries today_ha_complete, and after that
     * the last value read.
     */
    private int healthassessmentCompleted = -1;
    private BadgeView badge;
    /**
     * Patient condition from the last reply that had one; null until then.
     */
    private String mCondition = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_heath_assesment_activity);
        prefs = AppPrefs.getAppPrefs(this);
        init();
    }

    /*
     * Purpose of this method is, to initialize views.
     */
    private void init() {

        mGetStartTv = (TextView) findViewById(R.id.h_ass_get_started_btn);
        WhiteLabelUtility.changeButtonTheame(this, prefs, mGetStartTv);
        mGetStartTv.setOnClickListener(this);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_container);
        QCUtility.ChangeColorScrollBar(scrollView, prefs.getWLButtonColor(), this);

        mFooterLayout = (LinearLayout) findViewById(R.id.feeddetails_footer);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mFooterLayout.getLayoutParams();
        // Zero height plus INVISIBLE keeps the footer from taking space, while its buttons are
        // still looked up and wired below.
        params.height = 0;
        mFooterLayout.setVisibility(View.INVISIBLE);
        mFooterLayout.setLayoutParams(params);

        mHome = (TextView) mFooterLayout.findViewById(R.id.feeddetails_img_home);
        mHome.setOnClickListener(this);

        mHealthAssessmentImageView = (TextView) mFooterLayout.findViewById(R.id.feeddetails_img_heart);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_checkin_selected);
        int tint = Color.parseColor(AppPrefs.getAppPrefs(this).getWLButtonColor());
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // users of the same resource.
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
        mHealthAssessmentImageView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        mHealthAssessmentImageView.setTextColor(tint);
        mHealthAssessmentImageView.setOnClickListener(this);

        mFooterLayout.findViewById(R.id.feeddetails_img_graph).setOnClickListener(this);

        mMessage = (TextView) mFooterLayout.findViewById(R.id.feeddetails_img_message);
        // The current badge, null on the first call, is passed in, and the returned badge replaces
        // the field.
        badge = Utils.getUnreadMsgCount(mMessage, this, badge);
        mMessage.setOnClickListener(this);

        mOnBorardingToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mBackContainer = (TextView) mOnBorardingToolbar.findViewById(R.id.back_dashboad_tv);
        mBackContainer.setOnClickListener(this);


        // The back label ends up hidden in both branches; the onboarding flag in QCStore is reset
        // so that it is consumed only once.
        if (QCStore.getStore().getIsComeFromOnBording()) {
            mBackContainer.setVisibility(View.GONE);
            QCStore.getStore().setIsComeFromOnBording(false);
        } else {
            mBackContainer.setVisibility(View.GONE);
        }


        setToolBarLogo(mOnBorardingToolbar);
        mScrollContainer = (ScrollView) findViewById(R.id.scroll_container);
        QCUtility.ChangeColorScrollBar(mScrollContainer, prefs.getWLButtonColor(), this);

        // Logs the check-in start event each time the screen is created.
        GoogleAyaltics.intractionEventTrackUtility(this, getString(R.string.health_ass_start),
                "PATIENT_FDC_START", getString(R.string.getstarted));

    }

    /**
     * Finishing here removes the welcome screen from the task once the assessment activity has
     * been launched.
     */
    public void openHealthAssessment() {
        Intent intent = new Intent(HealthAssessmentWelcomeScreenActivity.this, HealthAssessmentActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // This transaction serves the home and message cases; the graph case opens its own, and
        // the remaining cases leave it uncommitted.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.h_ass_get_started_btn:
                pingServer();
                break;
            case R.id.back_dashboad_tv:
                Intent intent = new Intent(this, NewHomeScreenActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.feeddetails_img_home:
                FeedDetailsFragment feedDetailsFragment = new FeedDetailsFragment();
                ft.replace(R.id.home_content_frame, feedDetailsFragment, "feeddetails");
                ft.commit();
                break;
            case R.id.feeddetails_img_graph:
                FragmentTransaction graphTransaction = getFragmentManager().beginTransaction();
                GraphDetailFragment graphDetailFragment = new GraphDetailFragment();
                graphTransaction.replace(R.id.home_content_frame, graphDetailFragment, "graph");
                graphTransaction.commit();
                break;
            case R.id.feeddetails_img_message:
                MessageScreenFragment inboxDetailsFragment = new MessageScreenFragment();
                ft.replace(R.id.home_content_frame, inboxDetailsFragment, "getmessage");
                ft.commit();
                break;
        }
    }

    /**
     * Purpose of this method,Ping the server while open Health Assessment
     */
    private void pingServer() {
        // Without a connection the tap does nothing: no dialog, no request and no message.
        if (QCUtility.haveNetworkConnection(this)) {
            mProgressDialog = QCUtility.customDialog(this);

            HealthAssessmentRequestModel hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            // Stage is fixed at 2 for this request; the server's own stage value is read back in
            // onSuccess.
            hAssSymptomsRequestModel.setStage(2L);
            hAssSymptomsRequestModel.setStep(mStepsValue);

            QuantifiedAPI.requestForSymptom(hAssSymptomsRequestModel, this);
        }
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {

        // A status code of -1 skips every branch below, including the dialog dismissal here.
        if (statusCode != -1) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (response.has("today_ha_complete")) {
                try {
                    healthassessmentCompleted = response.getInt("today_ha_complete");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Three outcomes follow. 0 means today's check-in is still open. -1 means no
            // today_ha_complete value has been read yet, so only a stage is used. Any other value,
            // such as 1, means today's check-in is already done.
            if (healthassessmentCompleted == 0) //Health Assessment Not completed
            {
                try {
                    // getString throws if "condition" is absent, which leaves mCondition null, and
                    // the checks below then match neither condition.
                    mCondition = response.getString("condition");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Defaults to false when the key is missing, which the code then treats as not the
                // first assessment.
                boolean firstHealthAssessmentStatus = false;
                try {
                    firstHealthAssessmentStatus = response.getBoolean("first_health_assessment");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The pref stores the opposite of first_health_assessment: true here means the
                // first assessment is still to come, so completion is recorded as false.
                if (firstHealthAssessmentStatus) {
                    prefs.updatefirstHealthAssessmentComplete(false);
                } else {
                    prefs.updatefirstHealthAssessmentComplete(true);
                }
                // Only CHF or HTN rewrite the flags; any other condition, or null, leaves the
                // values saved earlier to decide the branch below.
                if ("CHF".equalsIgnoreCase(mCondition)) {
                    prefs.updateCHFPatient(true);
                    prefs.updateHTNPatient(false);
                } else if ("HTN".equalsIgnoreCase(mCondition)) {
                    prefs.updateHTNPatient(true);
                    prefs.updateCHFPatient(false);
                }
                // When neither flag is set, no screen opens and no alert is shown, although the
                // stage below is still stored.
                if (prefs.isCHFPatient()) {
                    String currentHous = getMedicationCurrentTime();
                    long hour = Long.parseLong(currentHous);
                    if (!firstHealthAssessmentStatus) {
                        // The window runs from 04:00 to 11:59. For example, "09" parses to 9 and
                        // opens the assessment, while "12" or "03" shows the morning-only alert. A
                        // first assessment skips the window entirely.
                        if (hour >= 4L && hour < 12) {
                            openHealthAssessment();
                        } else {
                            alertDialog(this, "Daily Check-In can only be taken in the morning. Please try again tomorrow.");

                        }
                    } else {
                        openHealthAssessment();
                    }


                } else if (prefs.isHTNPatient()) {
                    openHealthAssessment();
                }
                // Stage defaults to 0 if getInt fails; clear() resets the shared TimePickerModel
                // before the new stage is set.
                if (response.has("stage")) {
                    int stage = 0;
                    try {
                        stage = response.getInt("stage");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TimePickerModel timePickerModel = TimePickerModel.getInstance();
                    timePickerModel.clear();
                    timePickerModel.setStageValue(stage);
                }
            } else if (healthassessmentCompleted == -1) {
                // Without today_ha_complete, the assessment opens only when the reply carries a
                // stage; otherwise nothing happens.
                if (response.has("stage")) {
                    int stage = 0;
                    try {
                        stage = response.getInt("stage");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TimePickerModel timePickerModel = TimePickerModel.getInstance();
                    timePickerModel.clear();
                    timePickerModel.setStageValue(stage);
                    openHealthAssessment();
                }

            } else { //Already completed today, so show a message
                alertDialog(this, "You have already completed daily check-in for today! ");
            }


        }

    }

    /**
     * Plain informational dialog; OK only dismisses it, and the user stays on this screen.
     */
    public void alertDialog(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The "HH" pattern yields the 24-hour hour as two digits, for example "07"; onSuccess parses
     * the result with Long.parseLong, so it must stay purely numeric.
     */
    public String getMedicationCurrentTime() {
        DateFormat dateFormat = new SimpleDateFormat("HH");
        Calendar cal = Calendar.getInstance();
        String currentTime = FormatterUtility.formatDate(dateFormat, cal.getTimeInMillis());
        return currentTime;
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {

        // Only the dialog is closed; the user stays on the welcome screen and sees no message.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    @Override
    public void onFinish(int mRequestCode) {

        // The isShowing check skips dismissal when onSuccess or onFailure has already closed the
        // dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public static Fragment getInstance(Bundle bundle) {
        return null;
    }

}
