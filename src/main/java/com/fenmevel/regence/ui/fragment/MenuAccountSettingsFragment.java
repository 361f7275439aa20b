/*
 * Account settings menu in the settings screen: each of three rows opens its own settings fragment
 * through the host SettingsActivity, which must host this fragment because both onCreateView and
 * onClick cast to it.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.utility.QCUtility;

public class MenuAccountSettingsFragment extends Fragment implements View.OnClickListener {

    private Fragment mCurrentFragment;
    /**
     * Kept from onAttach so onClick can reach the host without calling getActivity.
     */
    private Activity mAcitity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.f_account_menu_settings, container, false);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        view.findViewById(R.id.rl_menu_email_settings).setOnClickListener(this);
        view.findViewById(R.id.rl_pin_account_settings).setOnClickListener(this);
        view.findViewById(R.id.rl_menu_password_settings).setOnClickListener(this);
        ((SettingsActivity) getActivity()).mBackContainer
                .setText(getString(R.string.back));

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAcitity = activity;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.rl_menu_email_settings:
                mCurrentFragment = new EmailSettingsFragment();
                break;


            case R.id.rl_menu_password_settings:
                mCurrentFragment = new PasswordSettingsFragment();
                break;

            case R.id.rl_pin_account_settings:
                mCurrentFragment = new PinSettingsFragment();
                break;
            default:
                // Returning here keeps openFragment from being called with a stale or null
                // fragment for any unhandled view.
                return;
        }
        if (mAcitity != null) {
            ((SettingsActivity) mAcitity).openFragment(mCurrentFragment, mCurrentFragment.getClass().getName());
        }

    }
}
