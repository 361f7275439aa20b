/*
 * Shows the PIN entry screen by hosting EnterPinFragment, and records in AppPrefs that PIN entry
 * is under way. While the activity exists, QCActivity.isForeGroundActivityOnTop is true; onDestroy
 * clears it. Back never finishes the screen, and every touch-down refreshes the saved PIN time.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.fragment.EnterPinFragment;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;

public class ForegroundActivity extends Activity
{
	public static final String CAME_FROM_SPLASH = "cameFromSplash";
	public TextView mForgotPin;
	public static final String CAME_FROM_ONBOARDING = "cameFromOnBoarding";
	public static final String CAME_FOR_PIN_TIME_EXCEED = "CameDueToPinTimeExceed";
	public boolean exceedPinEnterTime, cameFromSplash;
	private LinearLayout mBackContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_foreground);
		AppPrefs prefs = AppPrefs.getAppPrefs(ForegroundActivity.this);
		prefs.savePinComingStatus(true);
		setLogo(findViewById(R.id.e_onboarding_toolbar));

		// Phones are locked to portrait; tablets keep any orientation.
		if (!QCUtility.isTablet(ForegroundActivity.this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = getIntent();
		if (intent != null)
		{
			// Both flags default to false when the extras are absent.
			exceedPinEnterTime = intent.getBooleanExtra(CAME_FOR_PIN_TIME_EXCEED, false);
			cameFromSplash = intent.getBooleanExtra(CAME_FROM_SPLASH, false);
		}

		QCActivity.isForeGroundActivityOnTop = true;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment, new EnterPinFragment(), "pinAuthenticationOnForeground");
		// Back never pops this entry, since onBackPressed is overridden without calling super.
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Binds the reset label into mForgotPin and hides the back container. If the toolbar has a
	 * logo image, it loads the organisation logo from its saved URL into it.
	 */
	private void setLogo(View toolbar)
	{
		ImageView logoImege = (ImageView) toolbar.findViewById(R.id.logo);
		mForgotPin=(TextView)toolbar.findViewById(R.id.onboarding_btn_reset);
		mBackContainer = (LinearLayout) toolbar.findViewById(R.id.back_container_ll);
		mBackContainer.setVisibility(View.GONE);
		if (logoImege != null)
			FenmeVelImageLoader.getInstance(ForegroundActivity.this).displayImage(AppPrefs.getAppPrefs(
					ForegroundActivity.this).getWLOrganisationLogoURL(), logoImege, R.mipmap.company_logo);
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		QCActivity.isForeGroundActivityOnTop = false;
	}

	@Override
	public void onBackPressed()
	{
		// Sends the user to the home screen instead of finishing, so this activity stays in its
		// task.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Each finger-down anywhere on the screen stores the current time as the PIN time before
		// normal dispatch, and the event still reaches the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			AppPrefs.getAppPrefs(this).savePinTime(System.currentTimeMillis());
		return super.dispatchTouchEvent(ev);
	}
}
