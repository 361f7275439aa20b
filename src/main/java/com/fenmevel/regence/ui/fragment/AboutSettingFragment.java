/*
 * Shows the about screen inside SettingsActivity. It tints the scroll bar with the stored
 * white-label button colour and sets the activity's back label. It also appends the installed
 * app's version name to a text view and opens a document in a browser when either of two rows is
 * tapped. The host must be a SettingsActivity, since onCreateView casts to it to reach
 * mBackContainer.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.Utils;

public class AboutSettingFragment extends Fragment implements View.OnClickListener {

    private View mPrivacyPolicy;
    private View mTNC;

    private AppPrefs mAppPrefs;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_about_settings, container, false);
        // Prefs are loaded first because the scroll bar tint is read from them.
        mAppPrefs = AppPrefs.getAppPrefs(getActivity());

        //Get view of scroll view
        ScrollView mScrollView = (ScrollView) view.findViewById(R.id.sl_root_view);

        //for setup scroll view color
        QCUtility.ChangeColorScrollBar(mScrollView, mAppPrefs.getWLButtonColor(), getActivity());

        mPrivacyPolicy = view.findViewById(R.id.about_settings_privacy_policy);
        mTNC = view.findViewById(R.id.about_settings_terms_of_use);

        mPrivacyPolicy.setOnClickListener(this);
        mTNC.setOnClickListener(this);
        ((SettingsActivity) getActivity()).mBackContainer.setText(getString(R.string.back));
        TextView version = (TextView) view.findViewById(R.id.tv_username_or_email_setting);
        try {
            // append keeps any label text already in the layout and adds the version name after
            // it. If the package is not found, the exception is only logged and the text stays as
            // laid out.
            version.append(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogQ.logException(e);
        }
        return view;
    }

    @Override
    public void onClick(View v) {

        // The tapped row is identified by comparing references with the two views bound in
        // onCreateView; any other view is ignored.
        if (v == mPrivacyPolicy) {
            Utils.openFileInBrowser(getActivity(),
                    "https://docs.google.com/viewer?url=http://docs-host.example/qc_tnc.pdf");
        } else if (v == mTNC) {
            Utils.openFileInBrowser(getActivity(),
                    "https://docs.google.com/viewer?url=http://docs-host.example/qc_tnc.pdf");
        }


    }
}
