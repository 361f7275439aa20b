package com.fenmevel.regence.healthdevice.fitbit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenmevel.regence.R;
import com.fenmevel.regence.utility.LogQ;

import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Signs the user in to Fitbit (OAuth 1.0a) and finishes with RESULT_OK and the extras
 * "fitbit_token" and "fitbit_secret", or with RESULT_CANCELED when the sign-in fails. The
 * sign-in runs as direct requests to the configured host on a background thread: request token,
 * the authorisation page (its redirect to the callback carries the verifier), access token.
 */
public class FitbitAuthenticationActivity extends Activity {

    private static final String TAG = "FitbitAuthenticationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-in starts on every create, so a re-created activity runs it again.
        setContentView(R.layout.a_fitbit_authentication);
        new SignInTask().execute();
    }

    /**
     * Opens the authorisation page and reads oauth_verifier from its redirect to the callback.
     *
     * @return the verifier, null when the page does not send the user back to the callback
     */
    private static String readVerifier(String authorizationUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizationUrl).openConnection();
        // Redirects must not be followed: the verifier is only in the Location header of the
        // redirect, and the callback's own scheme cannot be opened by HttpURLConnection.
        connection.setInstanceFollowRedirects(false);
        try {
            // Reading a header sends the request; a reply without a redirect has no Location,
            // which ends as null.
            String location = connection.getHeaderField("Location");
            if (location == null || !location.startsWith(FitbitUtility.CALLBACK_URL)) {
                LogQ.e(TAG, "Fitbit authorisation did not return to the app: " + connection.getResponseCode());
                return null;
            }
            // Also null when the callback carries no oauth_verifier parameter.
            return Uri.parse(location).getQueryParameter("oauth_verifier");
        } finally {
            connection.disconnect();
        }
    }

    private class SignInTask extends AsyncTask<Void, Void, Token> {

        @Override
        protected Token doInBackground(Void... params) {
            // Checked before the service is built, which needs both values; an unset key ends the
            // sign-in as a cancel.
            if (FitbitUtility.getConsumerKey().isEmpty() || FitbitUtility.getConsumerSecret().isEmpty()) {
                LogQ.e(TAG, "The Fitbit consumer key and secret are not set");
                return null;
            }
            try {
                OAuthService service = FitbitUtility.createService();
                // The order matters: the authorisation URL and the access token both need this
                // request token.
                Token requestToken = service.getRequestToken();
                String verifier = readVerifier(service.getAuthorizationUrl(requestToken));
                if (verifier == null) {
                    return null;
                }
                return service.getAccessToken(requestToken, new Verifier(verifier));
            } catch (OAuthException e) {
                LogQ.logException(e);
            } catch (IOException e) {
                LogQ.logException(e);
            }
            // Any failure above ends as null, which onPostExecute turns into RESULT_CANCELED.
            return null;
        }

        @Override
        protected void onPostExecute(Token accessToken) {
            // Runs on the main thread, where setResult and finish are called.
            if (accessToken == null) {
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra("fitbit_token", accessToken.getToken());
                data.putExtra("fitbit_secret", accessToken.getSecret());
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }
}
