/*
 * Runs the patient onboarding flow inside R.id.fragment. On create, a user who has a PIN and has
 * not come from the foreground flag gets a server status check. The numeric status goes to QCStore
 * and then to OnBoardingAuthenticationFragment.redirectToNextScreen. Otherwise, or when offline,
 * the flow starts at the authentication fragment. Back presses are passed to the current
 * fragment's onBackPressHere for four fragment types; any other fragment finishes the activity.
 * onBoradingCompletion marks onboarding done once and opens NewHomeScreenActivity.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.fragment.OnBoardingAuthenticationFragment;
import com.fenmevel.regence.ui.fragment.OnBoardingCreatePatientAccFragment;
import com.fenmevel.regence.ui.fragment.OnBoardingUserInformation;
import com.fenmevel.regence.ui.fragment.PinAuthenticationFragment;
import com.fenmevel.regence.ui.fragment.PinConfirmationFragment;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is using for on boarding  processes for patient.
 */
public class OnBoardingActivity extends QCActivity {
    private Toolbar mOnBorardingToolbar;
    /**
     * Public, so code outside this class can reach these toolbar views.
     */
    public TextView mToolbarRestBtn, mReminderContinew;
    public LinearLayout mBackContainer;
    public ImageView mToolbarBack;
    private AppPrefs prefs;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG", "Resume OnbordingActivityonResume");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_onboarding);
        init();
        // Dims the back container to 0.4 on press and restores it on release. Returning false lets
        // normal click handling still run.
        mBackContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mBackContainer.setAlpha(0.4f);
                        break;
                    case MotionEvent.ACTION_UP:
                        mBackContainer.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
        // Runs after init because launchFirstFragment reads prefs.
        launchFirstFragment();
    }

    /**
     * This method is basically used for Intialization.
     */
    private void init() {
        prefs = AppPrefs.getAppPrefs(this);
        mOnBorardingToolbar = (Toolbar) findViewById(R.id.e_onboarding_toolbar);
        mOnBorardingToolbar.setContentInsetsAbsolute(0, 0);
        mBackContainer = (LinearLayout) mOnBorardingToolbar.findViewById(R.id.back_container_ll);
        mToolbarRestBtn = (TextView) findViewById(R.id.onboarding_btn_reset);
        mReminderContinew = (TextView) findViewById(R.id.h_ass_congrates_next_tv);
        mToolbarRestBtn.setInputType(8);
        setToolBarLogo(mOnBorardingToolbar);
        setSupportActionBar(mOnBorardingToolbar);
    }

    /**
     * Unlike openFragment, this uses the fixed tag "getmessage" and adds no back stack entry.
     */
    public void openMessageFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, fragment, "getmessage");
        ft.commit();
    }

    /**
     * This method is basically used for open first fragment with respect on boarding..
     */
    private void launchFirstFragment() {
        /*
         * Verify pin set or not.
         */
        if (prefs.isPinSet() && !prefs.isComeFromForgroundActivity()) {
            /*
             * Redirect next on boarding compare with server status...
             */
            getStatus();
        } else {
            // Reached when no PIN is set, or when the foreground flag is set.
            openFragment(new OnBoardingAuthenticationFragment());
        }
    }

    /**
     * Requesting server status...
     */
    private void getStatus() {
        // Offline, this shows a toast and falls back to the authentication fragment instead of
        // checking status.
        if (QCUtility.haveNetworkConnection(this)) {
            /*
             * Initialize progress bar...
             */
            final ProgressDialog mProgressDialog = QCUtility.customDialog(this);
            // A local that shadows the field, obtained from the same AppPrefs.getAppPrefs call.
            final AppPrefs prefs = AppPrefs.getAppPrefs(this);
            QuantifiedAPI.onBordingStatus(prefs.getMemberId(), prefs.getDob(), new RequestCallback() {
                @Override
                public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
                    // The status arrives as a string. A non-numeric value makes parseInt throw
                    // NumberFormatException.
                    String onBordingStatus = response.getString("on_boarding_status");
                    int onBordingIntValue = Integer.parseInt(onBordingStatus);
                    // Stored before the redirect so that later onboarding screens can read it from
                    // QCStore.
                    QCStore.getStore().setOnBpoardingStatus(onBordingIntValue);
                    OnBoardingAuthenticationFragment.redirectToNextScreen(onBordingIntValue, OnBoardingActivity.this);
                }

                @Override
                public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
                    // Only a toast is shown and no fragment is opened. The dialog is dismissed in
                    // onFinish.
                    Utils.showToast(OnBoardingActivity.this, "Some technical error occured.");
                }

                @Override
                public void onFinish(int mRequestCode) {
                    removeProgressBar();
                }

                /*
                 * Remove progress bar...
                 */
                private void removeProgressBar() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        } else {
            Utils.showToast(this, "No network connection.");
            openFragment(new OnBoardingAuthenticationFragment());
        }
    }

    /**
     * A newly created fragment has no tag until it is added, so frag.getTag() is normally null
     * here. Each replacement is pushed onto the back stack.
     */
    public void openFragment(Fragment frag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, frag, frag.getTag());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Only calls super; unlike the launcher, the layout is not inflated again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On boarding completion is done...
     */
    public void onBoradingCompletion() {
        // This guard makes completion run once; later calls do nothing.
        if (!AppPrefs.getAppPrefs(this).isOnBordingCompleted()) {
            /*
             * Set On boarding completed is true.
             */
            prefs.updateOnBordingCompleted(true);
            Intent intent = new Intent(this, NewHomeScreenActivity.class);
            // Passes 1 as "fragment_type" to the home screen.
            intent.putExtra("fragment_type", 1);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment currently in the container decides how back is handled.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof OnBoardingUserInformation) {
            ((OnBoardingUserInformation) fragment).onBackPressHere();
        } else if (fragment instanceof PinAuthenticationFragment) {
            // While the forgot-PIN flow is active, back on the PIN screen is ignored.
            if (!QCStore.getStore().getIsForgotPinStatus()) {
                ((PinAuthenticationFragment) fragment).onBackPressHere();
            }
        } else if ((fragment instanceof PinConfirmationFragment)) {
            ((PinConfirmationFragment) fragment).onBackPressHere();
        } else if (fragment instanceof OnBoardingCreatePatientAccFragment) {
            ((OnBoardingCreatePatientAccFragment) fragment).onBackPressHere();
        } else {
            // Any other fragment, or none, finishes the activity rather than popping the back
            // stack.
            finish();
        }
    }

    /**
     * Reloads the organisation logo into the onboarding toolbar on request.
     */
    public void setLogo() {
        setToolBarLogo(mOnBorardingToolbar);
    }
}
