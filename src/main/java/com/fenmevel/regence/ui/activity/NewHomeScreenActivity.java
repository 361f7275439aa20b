/*
 * Builds the check-in request from the stored access token and user id. Every outcome of that
 * request goes to openHomeFragment, which adds the fragment at most once. Late replies are dropped
 * through mDestroyed and the container check.
 */
package com.fenmevel.regence.ui.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.fenmevel.regence.R;
import com.fenmevel.regence.httpUtils.QuantifiedAPI;
import com.fenmevel.regence.httpUtils.RequestCallback;
import com.fenmevel.regence.model.HealthAssessmentRequestModel;
import com.fenmevel.regence.utility.QCUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. It asks the server for today's check-in state (stage 2, step 1) and hands the reply
 * to NewHomeScreenFragment as its "Json" argument; without network the fragment starts without it.
 */
public class NewHomeScreenActivity extends QCActivity {

    /**
     * Set in onDestroy because a network reply can arrive after the activity is gone, and no
     * fragment transaction may run then.
     */
    private boolean mDestroyed;

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_newhomescreen_activity);
        setToolBarLogo((Toolbar) findViewById(R.id.tool_bar));
        // After recreation the fragment manager has already restored the home fragment, so no
        // second request is sent.
        if (getFragmentManager().findFragmentById(R.id.home_screen_container) == null) {
            if (QCUtility.haveNetworkConnection(this)) {
                HealthAssessmentRequestModel model = new HealthAssessmentRequestModel();
                model.setAccess_token(mStore.getAccessToken());
                model.setUser_id(mStore.getUserId());
                model.setStage(2L);
                model.setStep(1);
                // onSuccess and onFailure both end in openHomeFragment, so the home screen opens
                // whether or not the request works.
                QuantifiedAPI.requestForSymptom(model, new RequestCallback() {
                    @Override
                    public void onSuccess(int mRequestCode, int statusCode, JSONObject response) throws JSONException {
                        openHomeFragment(response.toString());
                    }

                    @Override
                    public void onFailure(int mRequestCode, int statusCode, JSONObject response, Throwable throwable) {
                        openHomeFragment(null);
                    }

                    @Override
                    public void onFinish(int mRequestCode) {
                    }
                });
            } else {
                openHomeFragment(null);
            }
        }
    }

    private void openHomeFragment(String json) {
        // Nothing is added when the activity is destroyed or finishing, or when a fragment already
        // fills the container.
        if (mDestroyed || isFinishing() || getFragmentManager().findFragmentById(R.id.home_screen_container) != null) {
            return;
        }
        NewHomeScreenFragment fragment = new NewHomeScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Json", json);
        fragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.home_screen_container, fragment, NewHomeScreenFragment.class.getName());
        // The reply can come after onSaveInstanceState, when commit() would throw
        // IllegalStateException; this accepts that the transaction may then be lost.
        ft.commitAllowingStateLoss();
    }
}
