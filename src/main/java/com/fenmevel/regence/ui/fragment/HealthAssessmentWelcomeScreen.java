/*
 * Shows the daily check-in welcome screen inside HomeActivity, sets up a footer tab bar and the
 * activity's back button, and on "get started" asks the server for the current symptom step before
 * deciding whether to launch HealthAssessmentActivity. init builds every listener and visual
 * state, and populateViewForOrientation reruns it on a configuration change. pingServer sends the
 * request with this fragment as the callback. onSuccess reads today_ha_complete, updates the
 * condition flags in AppPrefs and the TimePickerModel stage, then opens the assessment, shows an
 * alert, or in some cases does neither. onFailure and onFinish only dismiss the progress dialog.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenmevel.regence.ui.activity.HealthAssessmentActivity;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.NewHomeScreenActivity;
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

public class HealthAssessmentWelcomeScreen extends Fragment implements View.OnClickListener, RequestCallback {
    private TextView mHealthAssessmentImageView, mMessage, mHome, mGetStartTv;
    private ProgressDialog mProgressDialog;
    /**
     * mStepsValue is sent as the request step and stays 1 here. healthassessmentCompleted starts
     * at -1 and is only overwritten when a response carries "today_ha_complete". A response
     * without that key therefore reuses whatever the previous response left, which is -1 on the
     * first request.
     */
    private int mStepsValue = 1, healthassessmentCompleted = -1;
    private LinearLayout mFooterLayout;
    private BadgeView badge;
    private AppPrefs prefs;

    /**
     * Condition string ("CHF", "HTN" or other) from the last response whose today_ha_complete was
     * 0.
     */
    private String mCondition = null;

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen as position 1 in HomeActivity's tab tracking; other hosts are
        // skipped here.
        if(getActivity() instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.KEY_CURRENT_FRAGMENT = 1;
            activity.updateCurrentPosition(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prefs must be set before init, because init reads the white-label button color from it.
        View mView = inflater.inflate(R.layout.f_heath_assesment, null);
        prefs = new AppPrefs(getActivity());
        init(mView);
        return mView;
    }

    private void init(View mView) {
        ScrollView scrollView = (ScrollView)mView.findViewById(R.id.scroll_container);
        QCUtility.ChangeColorScrollBar(scrollView , prefs.getWLButtonColor(), getActivity());
        // The onboarding flag is one-shot: it hides the back button once and is cleared, so later
        // visits show the button labelled Home or Back.
        if(QCStore.getStore().getIsComeFromOnBording()){
            ((HomeActivity) getActivity()).mBackButton.setVisibility(View.GONE);
            QCStore.getStore().setIsComeFromOnBording(false);
        }else{
            if(QCStore.getStore().isComeFromNewHomeScreeen()){
                ((HomeActivity) getActivity()).mBackButton.setText(getString(R.string.home));
            }else{
                ((HomeActivity) getActivity()).mBackButton.setText(getString(R.string.back));
            }
            ((HomeActivity) getActivity()).mBackButton.setVisibility(View.VISIBLE);
        }
		// Logged every time init runs, including the rerun after a configuration change.
		GoogleAyaltics.intractionEventTrackUtility(getActivity(),getString(R.string.health_ass_start),"PATIENT_FDC_START",getString(R.string.getstarted));
        mGetStartTv = (TextView) mView.findViewById(R.id.h_ass_get_started_btn);
        WhiteLabelUtility.changeButtonTheame(getActivity(),prefs,mGetStartTv);
        ((HomeActivity) getActivity()).mEditImageView.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).mActionBarFolderImg.setVisibility(View.GONE);// hide folder image button.
        mGetStartTv.setOnClickListener(this);

        mFooterLayout = (LinearLayout) mView.findViewById(R.id.feeddetails_footer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFooterLayout.getLayoutParams();
        AppPrefs appPrefs = AppPrefs.getAppPrefs(getActivity());
        // When the ribbon flag is set, the footer collapses to zero height and the flag is
        // cleared. The next init, for example after rotation, therefore shows the footer again at
        // wrap-content height.
        if(appPrefs.isHealthAssessmentRibbon()){
            params.height = 0;
            mFooterLayout.setVisibility(View.INVISIBLE);
            appPrefs.setHealthAssessmentRibbon(false);
        }else{
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mFooterLayout.setVisibility(View.VISIBLE);
        }
        mFooterLayout.setLayoutParams(params);
        mHome = (TextView) mFooterLayout.findViewById(R.id.feeddetails_img_home);
        mHome.setOnClickListener(this);
        mHealthAssessmentImageView = (TextView) mFooterLayout.findViewById(R.id.feeddetails_img_heart);

        // The heart tab's icon and text take the white-label color. mutate() keeps the color
        // filter off other users of the same drawable resource.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_checkin_selected);
        int tint = Color.parseColor(AppPrefs.getAppPrefs(getActivity()).getWLButtonColor());
		drawable.mutate().setColorFilter(new PorterDuffColorFilter(tint , PorterDuff.Mode.SRC_ATOP));
        mHealthAssessmentImageView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        mHealthAssessmentImageView.setTextColor(tint);
        mHealthAssessmentImageView.setOnClickListener(this);
        mFooterLayout.findViewById(R.id.feeddetails_img_graph).setOnClickListener(this);
        mMessage = (TextView) mFooterLayout.findViewById(R.id.feeddetails_img_message);
        // The returned badge is kept in the field and handed back on the next init.
        badge=Utils.getUnreadMsgCount(mMessage, getActivity(), badge);
        mMessage.setOnClickListener(this);
        ((HomeActivity) getActivity()).mBackButton.setOnClickListener(this);
    }

    /**
     * Finishing the host activity means backing out of the assessment does not return to this
     * screen.
     */
    public void openHealthAssessment(){
        Intent intent = new Intent(getActivity(), HealthAssessmentActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup)getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // The old children are cleared first so the re-inflated layout does not stack on them.
        // With attachToRoot true, inflate returns viewGroup itself, so init searches from the
        // root.
        viewGroup.removeAllViewsInLayout();
        View mView =  inflater.inflate(R.layout.f_heath_assesment, viewGroup ,true);
        init(mView);
    }

    @Override
    public void onClick(View v) {
        // This switch only handles the back button. The break inside the if leaves the switch, not
        // the method, so control still reaches the second switch, where no case matches this id.
        switch (v.getId()) {
            case R.id.back_dashboad_tv:
                if(QCStore.getStore().isComeFromNewHomeScreeen()) {
                    openNewHomeScreen();
                    break;
                }
                openfeedFragment();
                break;
        }

        if(getActivity() == null){
            return;
        }
        // Created for every click but committed only by the home and message cases; the graph case
        // uses its own ft1.
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.h_ass_get_started_btn:
                // Analytics use the FDC label until the first assessment is marked complete, and
                // the ODC label afterwards.
                if(!prefs.isFirstHealthAssessmentComplete()){
                    GoogleAyaltics.intractionEventTrackUtility(getActivity(),"Get Started","PATIENT_FDC_START","PATIENT_FDC_START");
                }else{
                    GoogleAyaltics.intractionEventTrackUtility(getActivity(),"Get Started","PATIENT_ODC_START","PATIENT_ODC_START");
                }
                pingServer();
                break;
            case R.id.feeddetails_img_home:
                ((HomeActivity)getActivity()).KEY_CURRENT_FRAGMENT = 0;
                // Same result as openfeedFragment: position 0 and the feed fragment tagged
                // "feeddetails".
                FeedDetailsFragment feedDetailsFragment = new FeedDetailsFragment();
                ft.replace(R.id.home_content_frame, feedDetailsFragment, "feeddetails");
                ft.commit();
                break;
            case R.id.feeddetails_img_graph:
            // Leaving through the graph or message tab clears the new-home-screen flag, so the
            // back label later reads Back instead of Home.
            QCStore.getStore().setComeFromNewHomeScreeen(false);
                FragmentTransaction ft1 = getActivity().getFragmentManager().beginTransaction();
                GraphDetailFragment graphDetailFragment = new GraphDetailFragment();
                ft1.replace(R.id.home_content_frame, graphDetailFragment, "graph");
                ft1.commit();

                break;
            case R.id.feeddetails_img_message:
                QCStore.getStore().setComeFromNewHomeScreeen(false);
                ((HomeActivity)getActivity()).KEY_CURRENT_FRAGMENT = -1;
                // The message tab sets the current position to -1 before replacing the content.
                MessageScreenFragment inboxDetailsFragment = new MessageScreenFragment();
                ft.replace(R.id.home_content_frame, inboxDetailsFragment, "getmessage");
                ft.commit();
                break;
        }


    }

    private void openfeedFragment(){
        ((HomeActivity)getActivity()).KEY_CURRENT_FRAGMENT = 0;
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        FeedDetailsFragment feedDetailsFragment = new FeedDetailsFragment();
        ft.replace(R.id.home_content_frame, feedDetailsFragment, "feeddetails");
        ft.commit();
    }

    private void openNewHomeScreen(){
        Intent intent = new Intent(getActivity() , NewHomeScreenActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    private void pingServer(){
        // Without a connection, nothing is sent and no dialog or message appears.
        if(QCUtility.haveNetworkConnection(getActivity())){
            mProgressDialog = QCUtility.customDialog(getActivity());
            HealthAssessmentRequestModel  hAssSymptomsRequestModel = new HealthAssessmentRequestModel();
            hAssSymptomsRequestModel.setAccess_token(QCStore.getStore().getAccessToken());
            hAssSymptomsRequestModel.setUser_id(QCStore.getStore().getUserId());
            // Always asks for stage 2 at step mStepsValue.
            hAssSymptomsRequestModel.setStage(2L);
            hAssSymptomsRequestModel.setStep(mStepsValue);
            QuantifiedAPI.requestForSymptom(hAssSymptomsRequestModel, this);
        }
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A statusCode of -1 is ignored entirely; the dialog is then left for onFinish or
        // onFailure to dismiss.
        if(statusCode != -1){
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }
            if(response.has("today_ha_complete")){
                healthassessmentCompleted = response.getInt("today_ha_complete");
            }

            // Three outcomes. 0 means today's check-in is not done, so the condition is evaluated.
            // -1 means the key was absent, so the assessment opens if "stage" is present. Any
            // other value, such as 1, shows the already-completed alert.
            if(healthassessmentCompleted == 0){
                // getString and getBoolean throw JSONException when the key is missing, and the
                // throws clause passes it to the caller.
                mCondition = response.getString("condition");
                boolean firstHealthAssessmentStatus = response.getBoolean("first_health_assessment");
                setFirstHealthAsssessmentFlag(firstHealthAssessmentStatus);

                // A condition other than CHF or HTN leaves both stored flags as they were, so the
                // routing below uses the earlier values.
                if(mCondition.equalsIgnoreCase("CHF")){
                    prefs.updateCHFPatient(true);
                    prefs.updateHTNPatient(false);
                }else if(mCondition.equalsIgnoreCase("HTN")){
                    prefs.updateHTNPatient(true);
                    prefs.updateCHFPatient(false);
                }

                // A CHF patient whose first assessment is done may start only between 04:00 and
                // 11:59 local time. For example, "13" parses to 13 and shows the validation alert.
                // A first-time CHF patient and any HTN patient open the assessment without a time
                // check.
                if(prefs.isCHFPatient()) {
                    String currentHous = getMedicationCurrentTime();
                    long hour = Long.parseLong(currentHous);
                    if(!firstHealthAssessmentStatus){
                        if(hour >= 4 && hour < 12){
                            openHealthAssessment();
                        }else{
                            alertDialog(getActivity() , getString(R.string.validation));
                        }
                    }else{
                        openHealthAssessment();
                    }

                } else if (prefs.isHTNPatient()){
                    openHealthAssessment();
                }

                // Clears the shared picker model and stores the server's stage when one is
                // returned.
                if(response.has("stage")){
                    int stage = response.getInt("stage");
                    TimePickerModel timePickerModel = TimePickerModel.getInstance();
                    timePickerModel.clear();
                    timePickerModel.setStageValue(stage);
                }
            }else if(healthassessmentCompleted == -1){
                if(response.has("stage")){
                    int stage = response.getInt("stage");
                    // In this branch first_health_assessment must also be present whenever "stage"
                    // is.
                    boolean firstHealthAssessmentStatus = response.getBoolean("first_health_assessment");
                    setFirstHealthAsssessmentFlag(firstHealthAssessmentStatus);
                    TimePickerModel timePickerModel = TimePickerModel.getInstance();
                    timePickerModel.clear();
                    timePickerModel.setStageValue(stage);
                    openHealthAssessment();
                }
            }else{
                alertDialog(getActivity(), "You have already completed daily check-in for today! ");
            }
        }
    }

    /**
     * The flag is inverted: first_health_assessment true from the server means the first
     * assessment is not yet complete, so false is stored.
     */
    private void setFirstHealthAsssessmentFlag(boolean firstHealthAsssessmentFlag) {
        if(firstHealthAsssessmentFlag){
            prefs.updatefirstHealthAssessmentComplete(false);
        }else{
            prefs.updatefirstHealthAssessmentComplete(true);
        }
    }

    public static Fragment getInstance(Bundle bundle) {
        return null;
    }

    /**
     * Whatever the message, OK sends HomeActivity to fragment 0 before closing the dialog.
     */
    public  void alertDialog(Context context , String msg){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_tittle);
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((HomeActivity)getActivity()).openFragment(0, null);
                dialog.dismiss();
            }

        });

        builder.show();
    }

    public String getMedicationCurrentTime(){
        // "HH" gives the hour in 24-hour form with two digits. For example, 9 am formats as "09",
        // which onSuccess parses to 9.
        DateFormat dateFormat = new SimpleDateFormat("HH");
        Calendar cal = Calendar.getInstance();
        String currentTime = FormatterUtility.formatDate(dateFormat, cal.getTimeInMillis());
        return currentTime;

    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
    	// Only a dialog that is still showing is dismissed, so onFailure followed by onFinish does
    	// not dismiss twice.
    	if (mProgressDialog != null && mProgressDialog.isShowing()){
    		mProgressDialog.dismiss();	
    	}
    }

    @Override
    public void onFinish(int mRequestCode) {
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }
}
