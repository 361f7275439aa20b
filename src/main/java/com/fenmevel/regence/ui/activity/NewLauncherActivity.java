/*
 * Shows a launcher screen whose Get Started button opens OnBoardingActivity and finishes this
 * activity, so back does not return here. A configuration change inflates the layout again and
 * rebinds every view and listener.
 */
package com.fenmevel.regence.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

public class NewLauncherActivity extends QCActivity implements View.OnClickListener {

    private TextView mGetStarted;
    private ScrollView mScrollView;
    private AppPrefs mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_launcher_screen);
        init();
        // Runs after init so that mScrollView is already bound.
        QCUtility.ChangeColorScrollBar(mScrollView, null, this);
    }

    private void init() {
        mPref = AppPrefs.getAppPrefs(this);
        mGetStarted = (TextView) findViewById(R.id.h_ass_get_started_btn);
        mScrollView = (ScrollView) findViewById(R.id.new_launcher_scrollbar);
        // Keeps the scroll bar visible instead of letting it fade.
        mScrollView.setScrollbarFadingEnabled(false);
        WhiteLabelUtility.changeButtonTheameToBCBS(this, mGetStarted);
        mGetStarted.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new layout replaces the view tree, so init must rebind the fields and the listener
        // and the scroll bar must be recoloured.
        setContentView(R.layout.a_new_launcher_screen);
        init();
        QCUtility.ChangeColorScrollBar(mScrollView, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h_ass_get_started_btn) {
            Intent intent = new Intent(this, OnBoardingActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
