/*
 * Shows the settings menu and sends each row tap to its destination. Most rows build a settings
 * fragment and hand it to the host SettingsActivity, which opens it using the class name as tag.
 * The tutorial row logs an analytics event and starts the video screen. The FAQ row opens a
 * document in the browser. The host has to be a SettingsActivity, because both onCreateView and
 * onClick cast to it.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.ui.activity.VideoViewActivity;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_settings, container, false);
		
		view.findViewById(R.id.rl_about_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_account_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_managedevice_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_contact_us_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_reminders_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_tutorial_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_faq_settings).setOnClickListener(this);
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.sl_root_view);
		// The scroll bar colour comes from the saved white-label button colour.
		QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        ((SettingsActivity)getActivity()).mBackContainer.setText(getString(R.string.home));
		return view;
	}

	@Override
	public void onClick(View v) {
		Fragment mCurrentFragment;
		// The tutorial and FAQ branches, like the default branch, return early, so
		// mCurrentFragment is always assigned before it reaches openFragment.
		switch (v.getId()) {
		case R.id.rl_account_settings:
			mCurrentFragment = new MenuAccountSettingsFragment();
			break;
		case R.id.rl_reminders_settings:
			mCurrentFragment = new ReminderSettingFragement();
			break;
		case R.id.rl_managedevice_settings:
			mCurrentFragment = new ManageDeviceSettings();
			break;
		case R.id.rl_tutorial_settings:
			GoogleAyaltics.intractionEventTrackUtility(getActivity(), "Hamburger Menu Tutorial",
					"TUTORIAL_VISIT_PATIENT", "Hamburger Menu Tutorial");
			Intent intent = new Intent(getActivity(), VideoViewActivity.class);
			// The "SkipStatus" extra is passed to VideoViewActivity as the string "1".
			intent.putExtra("SkipStatus", "1");
			startActivity(intent);
			return;
		case R.id.rl_faq_settings:
			String pdf = "https://docs.google.com/viewer?url=http://faq-docs.example/qc_faq.pdf";
			// This row opens an external document viewer in the browser instead of a fragment, so
			// nothing is pushed onto the settings activity.
			Utils.openFileInBrowser(getActivity(), pdf);
            return;

		case R.id.rl_about_settings:
			mCurrentFragment = new AboutSettingFragment();
			break;
		case R.id.rl_contact_us_settings:
			mCurrentFragment = new ContactUsSettings();
			break;
		default:
			return;
		}
		// If the fragment is detached by the time of the tap, getActivity() returns null and the
		// chosen fragment is dropped.
		if(getActivity() != null)
		((SettingsActivity) getActivity()).openFragment(mCurrentFragment,
				mCurrentFragment.getClass().getName());

	}
}
