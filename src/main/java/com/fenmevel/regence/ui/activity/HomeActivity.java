/*
 * Hosts the main logged-in fragments in home_content_frame and switches among them by an integer
 * type. onCreate reads the fragment_type and key_inbox_message extras and routes either to the
 * message screen or to openFragment, which tracks the shown type in KEY_CURRENT_FRAGMENT so the
 * same type is not opened twice in a row. Tapping the user image opens a popup menu that calls
 * openFragment for the care team, profile and settings, or starts logout. A successful logout
 * reply clears stored session data and moves to LoginActivity.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.adapter.NavigationAdapter;
import com.fenmevel.regence.ui.fragment.CaregiverTeamFragment;
import com.fenmevel.regence.ui.fragment.FeedDetailsFragment;
import com.fenmevel.regence.ui.fragment.GetProfileFragment;
import com.fenmevel.regence.ui.fragment.HealthAssessmentWelcomeScreen;
import com.fenmevel.regence.ui.fragment.MessageScreenFragment;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;
import com.fenmevel.regence.utility.WhiteLabelUtility;
import com.fenmevel.regence.widget.CircularImageView;

import org.json.JSONObject;

public class HomeActivity extends QCActivity implements RequestCallback, View.OnClickListener {

    public Fragment currentFragment;
    public TextView mActionBarFolderImg;
    public TextView mEditImageView;
    public Toolbar mToolbar;
    /**
     * Type of the fragment on screen; -1 means none yet, so the first openFragment call always
     * proceeds.
     */
    public int KEY_CURRENT_FRAGMENT = -1;
    public TextView mBackButton;
    private ProgressDialog mProgressDialog;
    private CircularImageView mUserImg;
    private AppPrefs mPrefs;
    private QCStore qcStore;
    private boolean iscomeFromNewHomeScreen = false;
    private int mScreenType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        // Defaults to the feed (type 0) when the intent has no fragment_type extra.
        mScreenType = 0;
        // initView must run first because it assigns qcStore, which openHomeLoginScreens reads.
        initView();
        Intent intent = getIntent();
        if (intent.hasExtra("fragment_type")) {
            mScreenType = intent.getIntExtra("fragment_type", 0);
        }

        // The mere presence of key_inbox_message picks the message path even when its value is
        // false, and in that case openMessageFragment shows nothing.
        if (intent.hasExtra("key_inbox_message")) {
            openMessageFragment(intent);

        } else {
            openHomeLoginScreens(intent, savedInstanceState);
        }
    }

    private void initView() {

        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setContentInsetsAbsolute(0, 0);
        mUserImg = (CircularImageView) findViewById(R.id.navigation_user_img);
        mUserImg.setOnClickListener(this);
        mActionBarFolderImg = (TextView) findViewById(R.id.actionbar_folder_img);
        mEditImageView = (TextView) findViewById(R.id.edit_btn);
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mBackButton = (TextView) findViewById(R.id.back_dashboad_tv);
        mBackButton.setOnClickListener(this);
        qcStore = QCStore.getStore();
        // Dims the label while pressed; returning false lets the click listener still receive the
        // tap.
        mBackButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mBackButton.setAlpha(0.4f);
                        break;
                    case MotionEvent.ACTION_UP:
                        mBackButton.setAlpha(1.0f);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mPrefs = AppPrefs.getAppPrefs(this);
        WhiteLabelUtility.changeButtonTheame(this, mPrefs, mActionBarFolderImg);
        WhiteLabelUtility.changeButtonTheame(this, mPrefs, mEditImageView);
        // The toolbar becomes the support action bar before the logo is applied to it.
        setSupportActionBar(mToolbar);
        setToolBarLogo(mToolbar);

    }

    /**
     * Lets callers record which type is showing, so that a later openFragment call with the same
     * type is skipped.
     */
    public void updateCurrentPosition(int keyFragmentConstant) {
        KEY_CURRENT_FRAGMENT = keyFragmentConstant;
    }

    public void openMessageFragment(Intent intent) {
        if (intent.getBooleanExtra("key_inbox_message", false)) {
            // This replacement is not added to the back stack and does not change
            // KEY_CURRENT_FRAGMENT.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            MessageScreenFragment inboxDetailsFragment = new MessageScreenFragment();
            ft.replace(R.id.home_content_frame, inboxDetailsFragment, "getmessage");
            ft.commit();
        }
    }

    public void openHomeLoginScreens(Intent intent, Bundle savedInstanceState) {
        // Type 1 opens the welcome-screen fragment whether or not the onboarding flag is set; both
        // branches call openFragment(1, null) without the saved state.
        if (intent != null && intent.getIntExtra("fragment_type", 0) == 1) {
            if (qcStore.getIsComeFromOnBording()) {
                openHealthAssessmentActivity();
            } else {
                openFragment(1, null);
            }
        } else {
            if (intent != null && intent.hasExtra("came_from_new_homescreen")) {
                iscomeFromNewHomeScreen = intent.getBooleanExtra("came_from_new_homescreen", false);
            }
            // Any other type, including 0 when the extra is missing, opens mScreenType with
            // savedInstanceState passed on as the fragment bundle.
            if (intent != null && intent.getBooleanExtra("CameFromPIN", false)) {
                openFragment(mScreenType, savedInstanceState);
            } else {
                openFragment(mScreenType, savedInstanceState);
            }
        }
    }

    private void openHealthAssessmentActivity() {
        openFragment(1, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Type 4 starts SettingsActivity and records nothing, as the screen shown here stays, so
     * Settings opens again after coming back. Type 11 shows the feed without adding it to the back
     * stack and leaves KEY_CURRENT_FRAGMENT unchanged, so it can be opened again each time. Any
     * other value throws IllegalArgumentException.
     */
    public void openFragment(int fragmentType, Bundle bundle) {
        String tag;
        // Requesting the type already shown does nothing. For example, with KEY_CURRENT_FRAGMENT
        // at 2, openFragment(2, null) changes nothing, and an invalid type throws only when it
        // differs from the current one.
        if (KEY_CURRENT_FRAGMENT != fragmentType) {
            // Cleared first, so a type that builds no fragment, such as 4, leaves currentFragment
            // null.
            currentFragment = null;
            switch (fragmentType) {
                case 0:
                    // Types 0 through 3 each record the type before replacing the content and
                    // pushing the change onto the back stack.
                    KEY_CURRENT_FRAGMENT = 0;
                    currentFragment = FeedDetailsFragment.getInstance(bundle);
                    tag = "getFeedDetails";
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.home_content_frame, currentFragment, tag);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;

                case 1:
                    KEY_CURRENT_FRAGMENT = 1;
                    currentFragment = new HealthAssessmentWelcomeScreen();
                    tag = "getHealthAssessment";
                    FragmentTransaction htransaction = getFragmentManager().beginTransaction();
                    htransaction.replace(R.id.home_content_frame, currentFragment, tag);
                    htransaction.addToBackStack(null);
                    htransaction.commit();
                    break;

                case 2:
                    KEY_CURRENT_FRAGMENT = 2;
                    currentFragment = new CaregiverTeamFragment();
                    tag = "getCaregiver";
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.home_content_frame, currentFragment, tag);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;

                case 3:
                    KEY_CURRENT_FRAGMENT = 3;
                    currentFragment = new GetProfileFragment();
                    tag = "getProfile";
                    FragmentTransaction profileTransaction = getFragmentManager().beginTransaction();
                    profileTransaction.replace(R.id.home_content_frame, currentFragment, tag);
                    profileTransaction.addToBackStack(null);
                    profileTransaction.commit();
                    break;

                case 4:
                    Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    break;
                case 11:
                    currentFragment = FeedDetailsFragment.getInstance(bundle);
                    tag = "getFeedDetails";
                    FragmentTransaction fitransaction = getFragmentManager().beginTransaction();
                    fitransaction.replace(R.id.home_content_frame, currentFragment, tag);
                    fitransaction.commit();

                    break;
                default:
                    throw new IllegalArgumentException("Invalid fragment type");

            }
        }
    }

    /**
     * With no network a toast is shown, and no dialog or request is made.
     */
    private void pingLogoutApi() {
        if (QCUtility.haveNetworkConnection(this)) {
            mProgressDialog = QCUtility.customDialog(this);
            QuantifiedAPI.requestForLogOut(QCStore.getStore().getAccessToken(), this);
        } else {
            Utils.showToast(this, getString(R.string.internet_connection_error));
        }
    }

    private void openNextScreen() {
        // Session data is cleared and the logout flag stored before LoginActivity starts; finish()
        // then removes this screen from the task.
        QCStore.destroyStorage();
        AppPrefs.getAppPrefs(this).updateLogout(true);
        Utils.showToast(this, getResources().getString(R.string.logout));
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) {
        // Any success callback logs out locally, whatever the status code or body.
        removeProgressBar();
        openNextScreen();
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        // On failure the dialog closes and the user stays logged in, with no message.
        removeProgressBar();
    }

    @Override
    public void onFinish(int mRequestCode) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void removeProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_dashboad_tv:
                Intent intent = new Intent(this, NewHomeScreenActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.navigation_user_img:
                showNavigationMenu();
                break;

        }
    }

    /**
     * The navigation menu under the user image: "Care team", "Profile" and "Settings" open fragment
     * types 2, 3 and 4; "Logout" ends the session.
     */
    private void showNavigationMenu() {
        final ListPopupWindow menu = new ListPopupWindow(this);
        menu.setAdapter(new NavigationAdapter(this));
        menu.setAnchorView(mUserImg);
        // Converts 200 density-independent pixels to pixels; for example, density 2.0 gives 400
        // px, and the cast drops any fraction.
        menu.setWidth((int) (200 * getResources().getDisplayMetrics().density));
        menu.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#114455")));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is closed before acting. The fragment type is the position plus 2, so
                // position 1 gives 1 + 2 = 3 and opens the profile, while position 3 or higher
                // logs out.
                menu.dismiss();
                if (position < 3) {
                    openFragment(position + 2, null);
                } else {
                    pingLogoutApi();
                }
            }
        });
        menu.show();
    }


}
