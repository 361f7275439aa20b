/*
 * Hosts the health assessment flow as fragments in the R.id.fragment container, starting with
 * HealthAssessmentStartScreen, and guards it with a background timeout. onBecameBackground records
 * when the app left the foreground, and onBecameForground compares the current time against that
 * record, sending the user to ForegroundActivity after more than 30 whole minutes away. The back
 * key is ignored, and every finish() except the timeout path also starts NewHomeScreenActivity, so
 * a normal exit from this screen lands on the home screen.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.fragment.HealthAssessmentStartScreen;

public class HealthAssessmentActivity extends QCActivity implements View.OnClickListener {

    public ImageView mBackBtn;
    public Toolbar mToolbar;
    public TextView mSkip;
    private TextView mBackButton;
    private AppPrefs mAppPrefs;
    /**
     * Limit in whole minutes; the check against it is strictly greater-than.
     */
    private static final int SESSION_TIMEOUT_LIMIT = 30;
    private long mBackgroundTime;

    @Override
    public void onBecameBackground() {
        super.onBecameBackground();
        // Time when app went in background
        mBackgroundTime = System.currentTimeMillis();
    }

    @Override
    public void onBecameForground() {
        // Calculate No of minutes spent in background
        long difference = System.currentTimeMillis() - mBackgroundTime;
        // Integer division drops the remainder: 30 minutes 59 seconds gives 30, which does not
        // exceed the limit, while 31 minutes gives 31 and triggers the timeout.
        int minutes = (int) (difference / (1000 * 60));

        if (minutes > SESSION_TIMEOUT_LIMIT) {
            Intent intent = new Intent(HealthAssessmentActivity.this, ForegroundActivity.class);
            intent.putExtra("CameDueToPinTimeExceed", true);
            startActivity(intent);
            // Closes this screen without starting NewHomeScreenActivity over ForegroundActivity.
            super.finish();
        } else {
            super.onBecameForground();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_health_assessment);

        mAppPrefs = AppPrefs.getAppPrefs(this);
        mToolbar = (Toolbar) findViewById(R.id.e_health_assessment_toolbar);
        mToolbar.setContentInsetsAbsolute(0, 0);

        mBackButton = (TextView) mToolbar.findViewById(R.id.back_dashboad_tv);
        setToolBarLogo(mToolbar);
        mBackButton.setOnClickListener(this);
        // Dims the back label while pressed and restores it on release; returning false leaves the
        // event unconsumed, so the click listener still fires.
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

        mSkip = (TextView) findViewById(R.id.h_ass_skip_tv);
        openFragment(new HealthAssessmentStartScreen());
    }

    public void openFragment(Fragment frag) {
        // Every fragment opened through here hides the back label, and the replacement is pushed
        // onto the back stack.
        mBackButton.setVisibility(View.GONE);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, frag, frag.getTag());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any normal exit goes to NewHomeScreenActivity, which is started after this activity has been
     * marked finishing.
     */
    @Override
    public void finish() {
        super.finish();

        Intent intent = new Intent(this, NewHomeScreenActivity.class);
        startActivity(intent);
    }

    /**
     * Left empty so the hardware back key neither pops fragments nor closes the activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
