/*
 * Shows a caregiver details screen whose only action is a "later" link, which clears the keyboard,
 * sets the shared next-screen value to SCREEN_RIBBON_NEXT and notifies the listener given through
 * setDismissListener. On a configuration change the layout is inflated again and init runs again,
 * so the scrollbar colour, the link listener and the screen marker are reapplied. openFragment
 * replaces the content of R.id.fragment and adds the change to the back stack.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.QCUtility;

public class HealthAssessmentCaregiverDetails extends Fragment implements FragmentDissmissListener, View.OnClickListener {

    private FragmentDissmissListener dismissListener;
    private TextView mLater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.f_health_assessment_caregive_details, null);
        init(mView);

        return mView;
    }

    /**
     * Colours the scrollbar with the white-label button colour, hides the progress bar and marks
     * this as the current screen. The host activity must be a QCActivity, or the cast throws
     * ClassCastException.
     */
    private void init(View mView) {
        ScrollView scrollView = (ScrollView) mView.findViewById(R.id.sl_root_view);
        QCUtility.ChangeColorScrollBar(scrollView, AppPrefs.getAppPrefs(getActivity()).getWLButtonColor(), getActivity());
        mLater = (TextView) mView.findViewById(R.id.h_ass_caregiver_profile_later);
        mLater.setOnClickListener(this);
        mView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_HEALTH_CAREGIVER_DETAILS;
        ((QCActivity) getActivity()).setupUI(mView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());

    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        View view = inflater.inflate(R.layout.f_health_assessment_caregive_details, viewGroup, true);
        init(view);
    }

    @Override
    public void onDismissFragment() {
        screenType();
        dismissListener.onDismissFragment();

    }

    /*
    * Method used for setting the next screen to open
    * */
    private void screenType() {
        QCUtility.hideKeyboard(getActivity());
        Constants.healthAssessmentScreen = Constants.HealthAssessmentScreen.SCREEN_RIBBON_NEXT;
    }

    @Override
    public void setDismissListener(FragmentDissmissListener fragmentDissmissListener) {
        dismissListener = fragmentDissmissListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h_ass_caregiver_profile_later) {
            onDismissFragment();
        }
    }

    /**
     * Adds the transaction to the back stack, so Back returns to this screen.
     */
    public void openFragment(Fragment frag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, frag, frag.getTag());
        ft.addToBackStack(null);
        ft.commit();
    }
}
