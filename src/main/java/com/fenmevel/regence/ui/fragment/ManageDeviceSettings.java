/*
 * Shows, inside SettingsActivity, which health device the user has synced, choosing the text and
 * image from the device type code and condition stored in AppPrefs. The one button opens
 * HealthAssDigtalDeviceRegistration through SettingsActivity.openFragment. The codes depend on the
 * condition: CHF uses 1 and 2, others use 2 and 3. Any other value shows the not-synced title and
 * a sync label.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.SettingsActivity;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

public class ManageDeviceSettings extends Fragment implements View.OnClickListener {
    private AppPrefs mPrefs;
    private TextView mManageDeviceBtn, screenCenterText, title;
    private ImageView weightImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPrefs = new AppPrefs(getActivity());
        View view = inflater.inflate(R.layout.f_manage_device_settings, container, false);
        mManageDeviceBtn = (TextView) view.findViewById(R.id.manage_device_setting_change_device_btn);
        WhiteLabelUtility.changeButtonTheame(getActivity(), mPrefs, mManageDeviceBtn);
        mManageDeviceBtn.setOnClickListener(this);
        ((SettingsActivity) getActivity()).mBackContainer.setText(getString(R.string.back));
        // Runs after mManageDeviceBtn is assigned, because the device setters change its label.
        init(view);
        return view;
    }

    private void init(View view) {
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, mPrefs.getWLButtonColor(), getActivity());
        screenCenterText = (TextView) view.findViewById(R.id.smart_body_analizer);
        weightImg = (ImageView) view.findViewById(R.id.img);
        title = (TextView) view.findViewById(R.id.about_settings_title);
        // The same code means different devices by condition. For example, 2 is the iHealth scale
        // for a CHF patient but the iHealth blood pressure monitor otherwise.
        int healthDeviceType = mPrefs.getHealthDeviceType();
        if (mPrefs.isCHFPatient()) {
            setChfDevices(healthDeviceType);
        } else {
            setHtnDevices(healthDeviceType);
        }
    }

    /**
     * Fills the center text, image and button label for non-CHF patients.
     */
    private void setHtnDevices(int healthDeviceType) {
        switch (healthDeviceType) {
            case 2:
                // iHealth blood pressure monitor is selected
                screenCenterText.setText(getResources().getString(R.string.ihealth_blood_pressure_monitor));
                weightImg.setImageResource(R.mipmap.ihealth_bloodpressure_a);
                mManageDeviceBtn.setText(getString(R.string.change_device));
                break;
            case 3:
                // Withings blood pressure monitor is selected
                screenCenterText.setText(getResources().getString(R.string.withings_blood_pressure_monitor));
                weightImg.setImageResource(R.mipmap.withings_bloodpressure_a);
                mManageDeviceBtn.setText(getString(R.string.change_device));
                break;
            // Only the title and button label change; the center text and image keep their layout
            // values.
            default:
                // no device is synced yet
                title.setText("You have not synced a device.");
                mManageDeviceBtn.setText(getString(R.string.sync_device));
                break;
        }
    }

    /**
     * Fills the center text, image and button label for CHF patients.
     */
    private void setChfDevices(int healthDeviceType) {
        switch (healthDeviceType) {
            case 1:
                //fit bit body analyzer is selected
                screenCenterText.setText(getResources().getString(R.string.fitbit_smart_body_analyzer));
                weightImg.setImageResource(R.mipmap.fitbit_weight_a);
                mManageDeviceBtn.setText(getString(R.string.change_device));
                break;
            case 2:
                //iHealth body analyzer is selected
                screenCenterText.setText(getResources().getString(R.string.ihealth_smart_body_analyzer));
                weightImg.setImageResource(R.mipmap.ihealth_weight_a);
                mManageDeviceBtn.setText(getString(R.string.change_device));
                break;
            default:
                // no device is synced yet
                title.setText("You have not synced a device.");
                mManageDeviceBtn.setText(getString(R.string.sync_device));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The only registered view is the button, so every click opens registration whether it
        // reads change or sync. The fragment's class name is used as its tag.
        HealthAssDigtalDeviceRegistration changeDeviceSettingFragement = new HealthAssDigtalDeviceRegistration();
        ((SettingsActivity) getActivity()).openFragment(changeDeviceSettingFragement, changeDeviceSettingFragement.getClass().getName());
    }
}
