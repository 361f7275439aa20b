package com.fenmevel.regence.healthdevice.ihealth;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.utility.LogQ;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Signs the user in to iHealth (OAuth 2, authorisation code), keeps the tokens in AppPrefs
 * (access and refresh token, user id, expiry) and finishes with RESULT_OK, or with
 * RESULT_CANCELED when the sign-in fails. The sign-in runs as direct requests to the configured
 * host on a background thread: the authorisation page (its redirect to the callback carries the
 * code), then the token request.
 */
public class IHealthAuthenticationActivity extends Activity {

    private static final String TAG = "IHealthAuthenticationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_ihealth_authentication);
        new SignInTask().execute();
    }

    /**
     * Opens the authorisation page and reads "code" from its redirect to the callback.
     *
     * @return the code, null when the page does not send the user back to the callback
     */
    private static String readCode(String authorizationUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizationUrl).openConnection();
        // Not following redirects keeps the Location header readable; the callback's own scheme
        // cannot be opened by HttpURLConnection.
        connection.setInstanceFollowRedirects(false);
        try {
            String location = connection.getHeaderField("Location");
            if (location == null || !location.startsWith(IHealthUtility.CALLBACK_URL)) {
                LogQ.e(TAG, "iHealth authorisation did not return to the app: " + connection.getResponseCode());
                return null;
            }
            // Also null when the redirect carries no code parameter.
            return Uri.parse(location).getQueryParameter("code");
        } finally {
            connection.disconnect();
        }
    }

    private class SignInTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Checked first because every iHealth request sends both values; an unset value ends
            // the sign-in as a cancel.
            if (IHealthUtility.getClientId().isEmpty() || IHealthUtility.getClientSecret().isEmpty()) {
                LogQ.e(TAG, "The iHealth client id and secret are not set");
                return false;
            }
            try {
                String code = readCode(IHealthUtility.getAuthorizationUrl());
                if (code == null) {
                    return false;
                }
                // The code is encoded here because requestTokens appends the grant as it is.
                JSONObject tokens = IHealthUtility.requestTokens("grant_type=authorization_code&code="
                        + IHealthUtility.encode(code));
                // iHealth reports a refusal in the body. This check must come before saveTokens,
                // which throws JSONException on the missing token keys.
                if (tokens.has("Error")) {
                    LogQ.e(TAG, "iHealth refused the sign-in: " + tokens.getString("Error"));
                    return false;
                }
                // The tokens are stored before the result is sent, so a caller can read them from
                // AppPrefs on RESULT_OK.
                IHealthUtility.saveTokens(AppPrefs.getAppPrefs(IHealthAuthenticationActivity.this), tokens);
                return true;
            } catch (IOException e) {
                LogQ.logException(e);
            } catch (JSONException e) {
                LogQ.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean signedIn) {
            // Unboxing is safe here: doInBackground only ever returns true or false.
            setResult(signedIn ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
