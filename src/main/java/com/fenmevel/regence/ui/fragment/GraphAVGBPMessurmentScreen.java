/*
 * Shows the integer averages of two systolic and two diastolic blood-pressure readings held in the
 * TimePickerModel singleton, and ends the assessment when Next is tapped. If AppPrefs says the
 * emergency screen should be shown, the flag is cleared and a full-screen dialog opens. That
 * dialog fetches the care team, fills in the first doctor's name, address and phone, and offers
 * back, later and call actions; otherwise two back presses leave the screen. The care-team request
 * reports through the RequestCallback methods, which close the progress dialog and pass the JSON
 * on to setRiskData.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.CareTeamModel;
import com.fenmevel.regence.model.CareTeamResponseModel;
import com.fenmevel.regence.model.TimePickerModel;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.GraphAcitvity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphAVGBPMessurmentScreen extends Fragment implements
        View.OnClickListener, RequestCallback {

    /**
     * Root view last passed to init; it is replaced when the layout is rebuilt after a
     * configuration change.
     */
    private View mView;
    /**
     * Shared singleton holding the readings entered on earlier screens and the feedback message.
     */
    private TimePickerModel timePickerModel;

    private TextView mSystolicEt, mDystolicEt;

    private TextView mNextTv;

    private AppPrefs mPrefs;

    //*******************FEEDBACK MSG**************
    private String mFeedbackMessage = null;

    //*******************DIALOG OBJECTS*********************
    private Dialog mRiskFactorDialog;
    /**
     * Dialog views assigned in riskFactorDialog and filled later by setRiskValueData, so the
     * dialog must be built before the care-team response is handled.
     */
    private TextView mRiskFactorNameTv, mRiskFactorAddressTv, mRiskFactorPhTv, mRiskFactorFeed, mDrDummy;
    private ProgressDialog mProgressDialog;
    private ProgressBar dialogProgressBar;
    private TextView errorMsg;
    /**
     * Image loader obtained in riskFactorDialog and used only for the organisation logo.
     */
    private FenmeVelImageLoader mImageLoader;
    private FragmentDissmissListener dismissListener;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRoot = inflater.inflate(R.layout.f_health_assessment_bp_avg, null);
        mPrefs = new AppPrefs(getActivity());
        timePickerModel = TimePickerModel.getInstance();
        init(mRoot);

        return mRoot;
    }

    /**
     * Runs on creation and again after each configuration change. It rebinds the views, themes the
     * Next button, records this screen in a static field and recomputes the averages.
     */
    private void init(View view) {

        mView = view;

        mNextTv = (TextView) mView.findViewById(R.id.h_ass_next_tv);

        mSystolicEt = (TextView) mView.findViewById(R.id.h_ass_bp_systolic_bp_et);

        mDystolicEt = (TextView) mView.findViewById(R.id.h_ass_bp_dystolic_bp_et);

        mNextTv.setOnClickListener(this);

        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mNextTv);

        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_BP_AVG;

        // averages of the two systolic and the two diastolic readings
        int an1 = (timePickerModel.getBpFirstSysReading() + timePickerModel.getBpSecondSysReading()) / 2;

        int an2 = (timePickerModel.getBpFirstDysReading() + timePickerModel.getBpSecondDysReading()) / 2;

        // Integer division truncates, so systolic readings of 121 and 124 give 245 / 2 = 122.
        mSystolicEt.setText(an1 + "");
        mDystolicEt.setText(an2 + "");

        ((GraphAcitvity) getActivity()).setupUI(view);

    }

    /**
     * Runs only when the host handles the configuration change itself; the layout is rebuilt in
     * place instead of the fragment being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater,
                                            ViewGroup viewGroup) {
        // The old children are removed first, so inflating with attach set to true leaves a single
        // copy of the layout, whose views init then rebinds.
        viewGroup.removeAllViewsInLayout();
        View subview = inflater.inflate(R.layout.f_health_assessment_bp_avg,
                viewGroup, true);
        init(subview);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.h_ass_next_tv:
                openNextFragment();
                break;
        }

    }

    /**
     * Reads the feedback message before deciding, so the dialog can show it. Two back presses
     * close this screen and the one before it.
     */
    private void openNextFragment(){
        TimePickerModel timePickerModel1 = TimePickerModel.getInstance();
        mFeedbackMessage = timePickerModel1.getFeedmessage();
        AppPrefs mPrefs = AppPrefs.getAppPrefs(getActivity());
        if (mPrefs.isEmergencyScreenDisplay()){
            // The flag is cleared before the dialog opens, so it appears only once for each time
            // the flag is set.
            mPrefs.updateEmergencyScreenDisplay(false);
            launchRiskFactorDialog();
        }else{
            getActivity().onBackPressed();
            getActivity().onBackPressed();
        }
    }
    /**
     * Shows the risk dialog anchored to the bottom and stretched to fill the window.
     */
    private void launchRiskFactorDialog() {
        Dialog dlg = riskFactorDialog();

        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        dlg.show();
    }

    private Dialog riskFactorDialog() {

        // This local dialog shadows the field of the same name; the click handlers below close
        // this local instance.
        final Dialog mRiskFactorDialog = new Dialog(getActivity(), R.style.style_dialog);
        mRiskFactorDialog.setContentView(R.layout.f_health_assessment_caregive_details);
        ScrollView scrollView = (ScrollView) mRiskFactorDialog.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());

        // The organisation logo comes from the white-label URL, with the bundled company logo as
        // the fallback image.
        mImageLoader = FenmeVelImageLoader.getInstance(getActivity());
        ImageView toolbarCompanylogo = (ImageView) mRiskFactorDialog.findViewById(R.id.risk_factor_company_logo);
        mImageLoader.displayImage(mPrefs.getWLOrganisationLogoURL(), toolbarCompanylogo, R.mipmap.company_logo);


        TextView mLater = (TextView) mRiskFactorDialog.findViewById(R.id.h_ass_caregiver_profile_later);
        TextView mCall = (TextView) mRiskFactorDialog.findViewById(R.id.h_ass_caregiver_profile_call);
        mRiskFactorNameTv = (TextView) mRiskFactorDialog.findViewById(R.id.getprofile_tv_name);
        mRiskFactorAddressTv = (TextView) mRiskFactorDialog.findViewById(R.id.h_ass_care_giver_address_tv);
        mRiskFactorPhTv = (TextView) mRiskFactorDialog.findViewById(R.id.h_ass_care_giver_phone_tv);
        mRiskFactorFeed = (TextView) mRiskFactorDialog.findViewById(R.id.h_ass_care_giver_feed);
        ImageView ImageBackBack = (ImageView) mRiskFactorDialog.findViewById(R.id.tool_bar_back);
        mDrDummy = (TextView) mRiskFactorDialog.findViewById(R.id.dr_profile_dummy);
        dialogProgressBar = (ProgressBar) mRiskFactorDialog.findViewById(R.id.progressbar);


        // The request starts after the dialog views are looked up, because its success handler
        // writes into them.
        pingcareGiverApi();
        // Back closes any progress dialog, pops two fragments and then dismisses this dialog.
        ImageBackBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeProgressBar();
                Utils.onFragmentBackPress(getActivity());
                Utils.onFragmentBackPress(getActivity());
                mRiskFactorDialog.dismiss();
            }
        });

        mRiskFactorFeed.setText(mFeedbackMessage);

        mLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Later also clears the feedback stored in the shared model before leaving, which
                // back does not do.
                timePickerModel.feedClear();
                removeProgressBar();
                Utils.onFragmentBackPress(getActivity());
                Utils.onFragmentBackPress(getActivity());
                mRiskFactorDialog.dismiss();
            }

        });

        mCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mRiskFactorDialog.dismiss();
            }

        });

        // setOnClickListener keeps a single listener, so this one replaces the dismiss listener
        // above; Call dials the phone text, which stays empty until the care team has loaded.
        mCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callToDocotor(mRiskFactorPhTv.getText().toString());
            }

        });

        return mRiskFactorDialog;
    }


    /**
     * Sets the upload-status flag in AppPrefs before starting ACTION_CALL and resets it when the
     * call cannot start. ACTION_CALL throws SecurityException without the call permission and
     * ActivityNotFoundException when nothing handles it; both are caught here.
     */
    private void callToDocotor(String phno) {
        AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(true);
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phno));
        try {
            this.startActivityForResult(callIntent, 305);
        } catch (ActivityNotFoundException | SecurityException e) {
            AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
            LogQ.logException(e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 305 matches the call launched in callToDocotor; the flag is reset whatever
        // the result code.
        if (requestCode == 305) {
            AppPrefs.getAppPrefs(getActivity()).updateImageUploadStatus(false);
        }
    }

    /**
     * Without a network connection nothing is requested, so the dialog keeps its placeholder text
     * and its progress bar stays visible.
     */
    private void pingcareGiverApi() {
        if (QCUtility.haveNetworkConnection(getActivity())) {
            mProgressDialog = QCUtility.customDialog(getActivity());
            QuantifiedAPI.requestForCareTeam(QCStore.getStore().getAccessToken(), QCStore.getStore().getUserId(), this);
        }
    }


    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A status of -1 is ignored and leaves the dialog unfilled.
        if (statusCode != -1) {
            removeProgressBar();
            setRiskData(response);
        }
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        removeProgressBar();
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

    /**
     * Maps the whole response to a CareTeamResponseModel; a Gson parse error is logged and leaves
     * the dialog unfilled.
     */
    private void setRiskData(JSONObject response) {
        try {
            Gson obGson = new Gson();
            CareTeamResponseModel careTeamResponseModel = obGson.fromJson(response.toString(), CareTeamResponseModel.class);
            setRiskValueData(careTeamResponseModel);

        } catch (JsonParseException e) {
            LogQ.logException(e);
        }
    }

    /**
     * Only the first doctor is used. The name is built as "Dr. " plus the first name with a space
     * and then the last name, so "Ann" and "Lee" give "Dr. Ann Lee", and a missing first name
     * gives "Dr. Lee". An empty or null list leaves the placeholders and the progress bar in
     * place.
     */
    private void setRiskValueData(CareTeamResponseModel careTeamResponseModel) {
        String resultname = "Dr. ";
        if (careTeamResponseModel.getDoctors() != null && careTeamResponseModel.getDoctors().size() > 0) {
            if (careTeamResponseModel.getDoctors().get(0).getFirst_name() != null) {
                String firstName = careTeamResponseModel.getDoctors().get(0).getFirst_name() + " ";
                resultname = resultname + firstName;
            }
            if (careTeamResponseModel.getDoctors().get(0).getLast_name() != null) {

                String lastName = careTeamResponseModel.getDoctors().get(0).getLast_name();
                resultname = resultname + lastName;
            }

            mRiskFactorNameTv.setText(resultname);
            dialogProgressBar.setVisibility(View.GONE);

            String address = careTeamResponseModel.getDoctors().get(0).getAddress();
            String city = careTeamResponseModel.getDoctors().get(0).getCity();
            String state = careTeamResponseModel.getDoctors().get(0).getState();
            String zipcode = careTeamResponseModel.getDoctors().get(0).getZip_code() + "";
            // The zip code is turned into text by concatenation before Utils joins the parts; the
            // result is shown as HTML.
            address = Utils.getFormattedAddress(address, city, state, zipcode);

            mRiskFactorAddressTv.setText(Html.fromHtml(address));
            mRiskFactorPhTv.setText(careTeamResponseModel.getDoctors().get(0).getMobile_number());
        }

    }

}
