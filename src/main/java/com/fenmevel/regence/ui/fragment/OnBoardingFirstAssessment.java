/*
 * Shows the final onboarding screen, which has one themed button. Pressing it sets the
 * health-assessment ribbon flag and logs an analytics event. When a network is available, it then
 * sends an onboarding status with the member id and date of birth to the server, with this
 * fragment as the request callback. A successful reply inside OnBoardingActivity marks onboarding
 * as completed, opens HomeActivity and finishes the onboarding activity. Every callback dismisses
 * the progress dialog if one is showing, and a configuration change re-inflates the layout into
 * the existing root.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.AuthenticatedUserInfoBean;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.HomeActivity;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.GoogleAyaltics;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.WhiteLabelUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class OnBoardingFirstAssessment extends Fragment implements View.OnClickListener, RequestCallback {
    private View btnFirstAsses;
    private AppPrefs prefs;
    /**
     * Stays null until the first status request creates it, which is why removeProgressBar checks
     * for null before touching it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes from the XML are not applied
        // against a container.
        View mView = inflater.inflate(R.layout.f_ob_first_health_asses, null);

        // Must be assigned before init, because init reads the white-label button colour from
        // these prefs.
        prefs = AppPrefs.getAppPrefs(getActivity());
        init(mView);
        // Logs the screen view under the heading string. The next two lines cast the host to
        // OnBoardingActivity, so this fragment can only run inside it, and they hide that
        // activity's back container and reset button on this screen.
        GoogleAyaltics.screenEventTracker(getActivity(),getString(R.string.ob_first_asses_heading));
        ((OnBoardingActivity) getActivity()).mBackContainer.setVisibility(View.GONE);
        ((OnBoardingActivity) getActivity()).mToolbarRestBtn.setVisibility(View.GONE);
        return mView;
    }

    private void init(View view) {
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sl_root_view);
        // Tints the scroll bar with the same white-label colour that is applied to the button
        // below.
        QCUtility.ChangeColorScrollBar(scrollView, prefs.getWLButtonColor(), getActivity());
        btnFirstAsses = view.findViewById(R.id.ob_first_asses_btn);
        btnFirstAsses.setOnClickListener(this);
        WhiteLabelUtility.changeButtonTheame(getActivity(), prefs, btnFirstAsses);
        // setupUI is only called when the host is a QCActivity; any other host skips it.
        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(view);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // getView() returns the root built in onCreateView, so the cast needs the root of
        // f_ob_first_health_asses to be a ViewGroup.
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Clears the old children first so the re-inflated layout does not stack on top of them.
        // init then rebinds the button and its click listener, because without it the new button
        // would not respond.
        viewGroup.removeAllViewsInLayout();
        View view = inflater.inflate(R.layout.f_ob_first_health_asses, viewGroup, true);
        init(view);
    }


    private void updateStatus(int status) {
        // When offline, only a toast appears: no request is sent and no dialog is created.
        if (QCUtility.haveNetworkConnection(getActivity())) {
            AuthenticatedUserInfoBean authUserInfoBean = new AuthenticatedUserInfoBean();
            authUserInfoBean.setMember_id(prefs.getMemberId());
            authUserInfoBean.setDob(prefs.getDob());
            authUserInfoBean.setStatus(status);

            mProgressDialog = new ProgressDialog(getActivity());
            // Replies come back to onSuccess, onFailure and onFinish on this fragment.
            QuantifiedAPI.onBordingStatusUpdateonServer(authUserInfoBean, this);
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ob_first_asses_btn) {
            // The ribbon flag is stored before the network check, so it is set even when the
            // status request is never sent.
            prefs.setHealthAssessmentRibbon(true);
            GoogleAyaltics.intractionEventTrackUtility(getActivity(),getString(R.string.ob_first_asses_heading),getString(R.string.begin),getString(R.string.begin));
            // onboarding status code for the health assessment step
            updateStatus(9);
        }
    }

    @Override
    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
        // A status code of -1 is not handled as a success here, and the fragment stays on screen.
        if (statusCode != -1) {
            removeProgressBar();
            // getActivity() is null if the fragment was detached before the reply arrived. The
            // instanceof check also keeps the home switch to the onboarding host.
            if (getActivity() != null && getActivity() instanceof OnBoardingActivity) {
                QCStore qcStore = QCStore.getStore();
                qcStore.setIsComeFromOnBording(true);
                prefs.updateOnBordingCompleted(true);
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // HomeActivity receives fragment_type 1 as an extra.
                intent.putExtra("fragment_type", 1);
                startActivity(intent);
                // Finishing the onboarding activity means back from HomeActivity does not return
                // to this screen.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
        removeProgressBar();
    }

    @Override
    public void onFinish(int mRequestCode) {
        removeProgressBar();
    }

    /**
     * The null and isShowing checks let success, failure and finish each call this, in any order
     * and repeatedly.
     */
    public void removeProgressBar() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
