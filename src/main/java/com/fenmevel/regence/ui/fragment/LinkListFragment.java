/*
 * Lists the digital devices the user can link, picked by the stored CHF or other condition, with a
 * footer button labelled Back. Pressing it sets the shared Constants.healthAssessmentScreen to the
 * weight or blood-pressure device-list screen and forwards the dismissal to the listener given
 * through setDismissListener. onCreateView reads prefs first, then builds the footer, because init
 * themes mNextTv, and then calls init before setData, because setData needs mDeviceList.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

public class LinkListFragment extends Fragment implements FragmentDissmissListener, View.OnClickListener {
    private ListView mDeviceList;
    private TextView mNextTv;
    private String[] deciveList;
    private FragmentDissmissListener dismissListener;
    private AppPrefs appPrefs;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_link_list_fragment, container, false);
        // Inflated without a parent; init attaches it to the list as a footer.
        View mFooter = inflater.inflate(R.layout.e_h_ass_question_footer, null);
        appPrefs = AppPrefs.getAppPrefs(getActivity());
        initFooter(mFooter);
        init(view, mFooter);
        GoogleAyaltics.screenEventTracker(getActivity(), getString(R.string.link_list));
        setData();
        return view;

    }

    private void initFooter(View mFooter) {
        mNextTv = (TextView) mFooter.findViewById(R.id.h_ass_next_tv);
        mNextTv.setText("Back");
        mNextTv.setOnClickListener(this);
    }

    private void init(View view, View mFooter) {
        mDeviceList = (ListView) view.findViewById(R.id.device_listView);
        // The footer is added before setData sets the adapter, and the false argument keeps it
        // from being selectable as a list item.
        mDeviceList.addFooterView(mFooter, null, false);
        WhiteLabelUtility.changeButtonTheame(getActivity(), appPrefs, mNextTv);
        QCUtility.ChangeColorScrollBar(mDeviceList , AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());

    }

    private void setData() {
        // CHF patients see two scales; everyone else sees one blood pressure monitor. The items
        // are fixed strings with no item click handling.
        if (appPrefs.isCHFPatient()) {
            deciveList = new String[]{"FitBit Aria Scale", "iHealth Scale"};
        } else {
            deciveList = new String[]{"iHealth Blood Pressure Monitor"};
        }
        ArrayAdapter<String> linkListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, deciveList);
        mDeviceList.setAdapter(linkListAdapter);
        QCUtility.ChangeColorScrollBar(mDeviceList, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());

    }

    @Override
    public void onDismissFragment() {
        if (appPrefs.isCHFPatient()) {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_WEIGHT_LIST_DIGITAL_DEVICE;
        } else {
            Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_ONBOR_BP_LIST_DIGITSL_DEVICE;
        }
        // A listener must be registered through setDismissListener before the button is pressed.
        dismissListener.onDismissFragment();
    }

    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        this.dismissListener = fragmentDissmissListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h_ass_next_tv:
                onDismissFragment();
                break;
        }

    }
}
