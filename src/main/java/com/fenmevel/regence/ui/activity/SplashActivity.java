/*
 * Shows a splash logo, starts crash reporting, and after a fixed delay routes the user to the next
 * screen based on stored app preferences. While the delay runs, it requests a push-messaging
 * registration id in the background when no device id is stored, keeping a received id in QCStore.
 * When the timer fires, startHomeActivity copies whatever token QCStore holds into the
 * preferences. A flag kept in the saved state stops the delayed start from being scheduled again
 * after recreation.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.EncryptUrl;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.utility.QCUtility;
import com.fenmevel.regence.utility.FenmeVelImageLoader;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

public class SplashActivity extends Activity {

    private static final String TAG = "CrashlyticsLog";

    /**
     * Saved across recreation so a second timer is not posted and the next screen not started
     * twice. A rotation keeps this instance (the manifest's configChanges), so its timer routes it.
     */
    private boolean isThreadStarted = false;
    private static final String IS_THREAD_STARTED = "isThreadStarted";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String et = EncryptUrl.encrypt("https://api-staging.provider.example/services");
        System.out.print(et);
        String s = EncryptUrl.decrypt(et);
        System.out.print(s);

        Log.d(TAG, "PRODUCTION BUILD");

        setContentView(R.layout.splash_layout);
        Fabric.with(this, new Crashlytics());
        Log.d(TAG, "Crashlytics is Enabled Successfully!");

        ImageView mSplashImage = (ImageView) findViewById(R.id.logo);
        setLogo(mSplashImage);

        // Phones are locked to portrait; tablets keep whatever orientation the system chooses.
        if (!QCUtility.isTablet(SplashActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The flag is restored before starting the timer; otherwise the recreated activity would
        // post another delayed start.
        if (savedInstanceState != null) {
            isThreadStarted = savedInstanceState.getBoolean(IS_THREAD_STARTED);
        }
        startSplshTimer();

        /**
         * Here we check the deviceToken is not managed regularly, So we checks every time that
         * the deviceTokens exists or not, if it does not we fetches it from google server push services.
         */

        registerWithGCM();

    }

    /**
     * mRegId may be null when registration has not completed before the timer fired; it is passed
     * to the preferences as is.
     */
    private void setDeviceIdPrefrence(String mRegId) {
        LogQ.d("value", mRegId);
        AppPrefs mPrefs = AppPrefs.getAppPrefs(SplashActivity.this);
        mPrefs.savedeiceId(mRegId);
    }

    private void setLogo(ImageView imageView) {
        if (imageView != null) {
            FenmeVelImageLoader.getInstance(SplashActivity.this).displayImage(AppPrefs.getAppPrefs(SplashActivity.this).getWLOrganisationLogoURL(), imageView, R.mipmap.icon_login);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The 2000 ms delay counts from the first call, and the flag is set before posting, so a
     * repeated call in this instance does nothing. The no-argument Handler binds to the looper of
     * the thread running onCreate, the UI thread, so startHomeActivity also runs there.
     */
    private void startSplshTimer() {
        if (!isThreadStarted) {
            isThreadStarted = true;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startHomeActivity();
                }
            }, 2000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_THREAD_STARTED, isThreadStarted);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back is ignored, so the user cannot leave during the splash delay; only the timer moves on.
     */
    @Override
    public void onBackPressed() {

    }

    /*FOR GCM PUSH NOTIFICATION*/

    private void registerWithGCM() {
        // Registration is attempted only while preferences hold no device id; once
        // startHomeActivity has saved a token, later launches skip it.
        if (AppPrefs.getAppPrefs(SplashActivity.this).getdeviceId() == null) {
            registerInBackground();
        }
    }

    private String registerInBackground() {

        // A one-element array lets the anonymous task write a value back, since a local variable
        // it captures must be final.
        final String[] result = {null};

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String mRegId = null;

                try {

                    GoogleCloudMessaging mGoogleCloudMessaging =
                            GoogleCloudMessaging.getInstance(SplashActivity.this);

                    if (mGoogleCloudMessaging != null) {
                        mRegId = mGoogleCloudMessaging.register(getResources().getString(R.string.gcm_key));
                        result[0] = mRegId;
                    } else {
                        registerWithGCM();
                    }

                    LogQ.d("deviceToken",mRegId);

                } catch (IOException ex) {
                    // On network failure no token is kept and no retry made now; with no stored
                    // device id the next start registers again.
                    LogQ.logException(ex);
                    cancel(false);
                }

                return mRegId;
            }

            @Override
            protected void onPostExecute(String mRegId) {

                // This runs only when the task was not cancelled, so a null here comes from the
                // register call or a null instance, not from an IOException; it starts another
                // registration while preferences still hold no device id.
                if (mRegId == null) {
                    registerWithGCM();
                } else {
                    // The id is kept in QCStore rather than in preferences; startHomeActivity
                    // copies it across when the timer fires.
                    QCStore.getStore().setDeviceToken(mRegId);
                }

            }
        }.execute(null, null, null);

        return result.toString();

    }

    /**
     * Routing order: the launcher screen until it has been shown, then login after a logout, then
     * the PIN screen if a PIN is set, else onboarding. Each branch finishes the splash, so back
     * does not return to it. The PIN screen also gets a flag extra saying the start came from
     * here.
     */
    private void startHomeActivity() {
        setDeviceIdPrefrence(QCStore.getStore().getDeviceToken());

        Intent intent;
        AppPrefs prefs = AppPrefs.getAppPrefs(this);
        if (!prefs.isLauncherScreenDisplay()) {
            intent = new Intent(SplashActivity.this, NewLauncherActivity.class);
            startActivity(intent);
            finish();
        } else if (prefs.isLogOut()) {
            intent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (prefs.isPinSet()) {
                intent = new Intent(SplashActivity.this, ForegroundActivity.class);
                intent.putExtra("cameFromSplash", true);
            } else {
                intent = new Intent(SplashActivity.this, OnBoardingActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }
}
