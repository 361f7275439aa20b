package com.fenmevel.regence.healthdevice.ihealth;

import android.content.Context;

import com.fenmevel.regence.model.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reads the user's readings from the iHealth cloud (iHealth Open API, OAuth 2) with the tokens
 * that IHealthAuthenticationActivity keeps in AppPrefs. The host and the app's iHealth client
 * registration are settings (system properties), read where the URLs are built:
 * "regence.ihealth_url", "regence.ihealth_client_id" and "regence.ihealth_client_secret".
 */
public class IHealthUtility {

    /** Where the sign-in redirects with the code; never opened, only read back. */
    static final String CALLBACK_URL = "regence://ihealth-callback";

    /** The data the sign-in asks access to. */
    private static final String API_NAMES = "OpenApiBP OpenApiWeight";

    /**
     * The same path serves both the user's sign-in page and the token requests.
     */
    private static final String AUTHORIZATION_PATH = "/OpenApiV2/OAuthv2/userauthorization/";

    private AppPrefs mPrefs;

    public IHealthUtility(Context context) {
        mPrefs = AppPrefs.getAppPrefs(context);
    }

    static String getBaseUrl() {
        // Read on each call, like the client id and secret, so a changed property applies to the
        // next request.
        return System.getProperty("regence.ihealth_url", "https://api.ihealthlabs.com:8443");
    }

    static String getClientId() {
        return System.getProperty("regence.ihealth_client_id", "");
    }

    static String getClientSecret() {
        return System.getProperty("regence.ihealth_client_secret", "");
    }

    /**
     * Blood pressure readings, oldest first: {"BPDataList":[{"HP":..,"LP":..,"LastChangeTime":..}]},
     * or {"Error":..}. Runs on the calling thread.
     */
    public JSONObject fetchBP() throws IOException, JSONException {
        return fetch("bp.json");
    }

    /**
     * Weight readings in kg, oldest first: {"WeightDataList":[{"WeightValue":..,"LastChangeTime":..}]},
     * or {"Error":..}. Runs on the calling thread.
     */
    public JSONObject fetchWeight() throws IOException, JSONException {
        return fetch("weight.json");
    }

    /**
     * An expired access token is first renewed with the refresh token; a refusal of that is
     * returned as it came.
     */
    private JSONObject fetch(String resource) throws IOException, JSONException {
        // 0 means no expiry is stored, so no refresh is tried and the stored access token is used
        // as it is.
        long expires = mPrefs.getIHealthExpires();
        if (expires != 0 && System.currentTimeMillis() >= expires) {
            // The token is renewed before the URL is built, so the URL carries the new access
            // token.
            JSONObject tokens = requestTokens("grant_type=refresh_token&refresh_token="
                    + encode(mPrefs.getIHealthRefreshToken()));
            if (tokens.has("Error")) {
                // The Error reply becomes the result of the fetch, and the stored tokens stay as
                // they were.
                return tokens;
            }
            saveTokens(mPrefs, tokens);
        }
        // Every value is URL-encoded, because the client secret and the access token travel in the
        // query string.
        String url = getBaseUrl() + "/openapiv2/user/" + encode(mPrefs.getIHealthUserID()) + "/" + resource
                + "/?client_id=" + encode(getClientId())
                + "&client_secret=" + encode(getClientSecret())
                + "&access_token=" + encode(mPrefs.getIHealthAccessKey());
        return new JSONObject(get(url));
    }

    /**
     * The page where the user lets the app read the data; it sends the user back to
     * {@link #CALLBACK_URL} with a "code".
     */
    static String getAuthorizationUrl() throws IOException {
        // encode turns the space in API_NAMES into a plus: APIName=OpenApiBP+OpenApiWeight.
        return getBaseUrl() + AUTHORIZATION_PATH
                + "?client_id=" + encode(getClientId())
                + "&response_type=code"
                + "&redirect_uri=" + encode(CALLBACK_URL)
                + "&APIName=" + encode(API_NAMES);
    }

    /**
     * Token request for a grant ("grant_type=...&..."): {"AccessToken","RefreshToken","Expires"
     * (seconds),"UserID"} or {"Error":..}.
     */
    static JSONObject requestTokens(String grant) throws IOException, JSONException {
        // The grant is appended unencoded, so callers must encode its values.
        String url = getBaseUrl() + AUTHORIZATION_PATH
                + "?client_id=" + encode(getClientId())
                + "&client_secret=" + encode(getClientSecret())
                + "&redirect_uri=" + encode(CALLBACK_URL)
                + "&" + grant;
        return new JSONObject(get(url));
    }

    /**
     * Keeps a token reply in the prefs; the expiry is stored as a time in milliseconds.
     */
    static void saveTokens(AppPrefs prefs, JSONObject tokens) throws JSONException {
        // All keys are read before anything is saved, so a reply that lacks one throws
        // JSONException and leaves the prefs unchanged.
        String accessToken = tokens.getString("AccessToken");
        String refreshToken = tokens.getString("RefreshToken");
        String userId = tokens.getString("UserID");
        // Expires is in seconds: 3600 gives now + 3,600,000 ms. getLong keeps the product in long
        // arithmetic.
        long expires = System.currentTimeMillis() + tokens.getLong("Expires") * 1000;
        prefs.saveIHealthAccesskey(accessToken);
        prefs.saveIHealthRefreshToken(refreshToken);
        prefs.saveIHealthUserId(userId);
        prefs.saveIHealthExpires(expires);
    }

    /**
     * UTF-8 is always supported. The checked UnsupportedEncodingException is an IOException, hence
     * the throws clause.
     */
    static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * @return the body of the reply; iHealth sends its errors as JSON too, so an error reply's
     * body is returned as well
     */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // For codes of 400 and up the body is on the error stream; getInputStream would throw
            // for them.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            // getErrorStream is null when the error reply has no body.
            if (in == null) {
                throw new IOException("No body in the reply: " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded only after all bytes are read, so a multi-byte character split across two
            // buffers stays whole.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
