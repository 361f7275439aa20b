/*
 * Stand-in for the Fitbit and iHealth clouds (their sign-in services and the device readings),
 * which can't be had: a small HTTP server on this machine. It hands out tokens on the sign-in
 * calls (the authorisation pages approve at once, in place of the user) and returns the readings
 * a run has put on the "scale" (putWeight) or the "cuff" (putBloodPressure). start() points the
 * app's settings (system properties "regence.fitbit_url", "regence.ihealth_url", ...) at it.
 * OAuth signatures are not checked; tokens, codes and client ids are.
 */
package standin.devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.LoopbackServer;

/**
 * One server for both clouds, driven through static methods:
 * <ul>
 * <li>Fitbit (OAuth 1.0a): POST /oauth/request_token, GET /oauth/authorize, POST
 * /oauth/access_token, GET /1/user/-/body/log/weight/date/{today|yyyy-MM-dd}/{1d|7d|30d|1w|1m}.json
 * (the scale's readings of that range, oldest first, dates in this JVM's time zone);</li>
 * <li>iHealth (OAuth 2): GET /OpenApiV2/OAuthv2/userauthorization/ (response_type=code, or
 * grant_type=authorization_code / refresh_token), GET /openapiv2/user/{UserID}/weight.json/ and
 * /bp.json/ (all readings of the scale / cuff, oldest first, LastChangeTime in Unix seconds).</li>
 * </ul>
 * Times given to putWeight / putBloodPressure are in milliseconds since the epoch.
 */
public class DeviceCloudServer {

    public static final String FITBIT_CONSUMER_KEY = "standin-fitbit-client";
    public static final String FITBIT_CONSUMER_SECRET = "standin-fitbit-secret";
    public static final String IHEALTH_CLIENT_ID = "standin-ihealth-client";
    public static final String IHEALTH_CLIENT_SECRET = "standin-ihealth-secret";
    /** The one iHealth user who owns the scale and the cuff. */
    public static final String IHEALTH_USER_ID = "standin-ihealth-user";
    /** Lifetime of an iHealth access token in seconds (the token reply's "Expires"). */
    public static final long IHEALTH_EXPIRES = 3600;

    private static final Pattern IHEALTH_DATA = Pattern.compile("/openapiv2/user/([^/]+)/(weight|bp)\\.json/?");
    /**
     * Any whole number of days, weeks or months matches here, so a period such as 90d gets an
     * answer, where Fitbit takes only 1d, 7d, 30d, 1w and 1m and turns the rest away.
     */
    private static final Pattern FITBIT_WEIGHT =
            Pattern.compile("/1/user/-/body/log/weight/date/([^/]+)/(\\d+)([dwm])\\.json");
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private static HttpServer sServer;

    private static final List<Weight> sWeights = new ArrayList<Weight>();
    private static final List<BloodPressure> sPressures = new ArrayList<BloodPressure>();

    /** Fitbit request token -> callback; request token -> verifier once authorised. */
    private static final Map<String, String> sFitbitCallbacks = new HashMap<String, String>();
    private static final Map<String, String> sFitbitVerifiers = new HashMap<String, String>();
    /** Fitbit access token -> secret. */
    private static final Map<String, String> sFitbitAccessTokens = new HashMap<String, String>();

    /** iHealth codes not yet exchanged; access token -> expiry (ms); refresh tokens. */
    private static final List<String> sIHealthCodes = new ArrayList<String>();
    private static final Map<String, Long> sIHealthAccessTokens = new HashMap<String, Long>();
    private static final List<String> sIHealthRefreshTokens = new ArrayList<String>();

    private static class Weight {
        final double kg;
        final long time;

        Weight(double kg, long time) {
            this.kg = kg;
            this.time = time;
        }
    }

    private static class BloodPressure {
        final int systolic;
        final int diastolic;
        final long time;

        BloodPressure(int systolic, int diastolic, long time) {
            this.systolic = systolic;
            this.diastolic = diastolic;
            this.time = time;
        }
    }

    /**
     * Binds 127.0.0.1 on a free port (once) and sets the app's Fitbit and iHealth settings to it.
     *
     * @return the base URL, e.g. "http://127.0.0.1:40123"
     */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = LoopbackServer.start(new LoopbackServer.Handler() {
                @Override
                public void answer(HttpExchange exchange) throws IOException {
                    DeviceCloudServer.answer(exchange);
                }
            });
        }
        String baseUrl = LoopbackServer.baseUrl(sServer);
        System.setProperty("regence.fitbit_url", baseUrl);
        System.setProperty("regence.fitbit_auth_url", baseUrl);
        System.setProperty("regence.fitbit_consumer_key", FITBIT_CONSUMER_KEY);
        System.setProperty("regence.fitbit_consumer_secret", FITBIT_CONSUMER_SECRET);
        System.setProperty("regence.ihealth_url", baseUrl);
        System.setProperty("regence.ihealth_client_id", IHEALTH_CLIENT_ID);
        System.setProperty("regence.ihealth_client_secret", IHEALTH_CLIENT_SECRET);
        return baseUrl;
    }


    /** Forgets all readings and every sign-in. */
    public static synchronized void reset() {
        sWeights.clear();
        sPressures.clear();
        sFitbitCallbacks.clear();
        sFitbitVerifiers.clear();
        sFitbitAccessTokens.clear();
        sIHealthCodes.clear();
        sIHealthAccessTokens.clear();
        sIHealthRefreshTokens.clear();
    }

    /** A weighing on the scale: kg at time (ms since the epoch). */
    public static synchronized void putWeight(double kg, long time) {
        sWeights.add(new Weight(kg, time));
    }

    /** A reading of the cuff: systolic / diastolic mmHg at time (ms since the epoch). */
    public static synchronized void putBloodPressure(int systolic, int diastolic, long time) {
        sPressures.add(new BloodPressure(systolic, diastolic, time));
    }

    private static List<Weight> sortedWeights() {
        List<Weight> weights = new ArrayList<Weight>(sWeights);
        Collections.sort(weights, new Comparator<Weight>() {
            @Override
            public int compare(Weight a, Weight b) {
                return Long.valueOf(a.time).compareTo(b.time);
            }
        });
        return weights;
    }

    private static List<BloodPressure> sortedPressures() {
        List<BloodPressure> pressures = new ArrayList<BloodPressure>(sPressures);
        Collections.sort(pressures, new Comparator<BloodPressure>() {
            @Override
            public int compare(BloodPressure a, BloodPressure b) {
                return Long.valueOf(a.time).compareTo(b.time);
            }
        });
        return pressures;
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = LoopbackServer.form(exchange.getRequestURI().getRawQuery());
        try {
            Matcher iHealthData = IHEALTH_DATA.matcher(path);
            Matcher fitbitWeight = FITBIT_WEIGHT.matcher(path);
            if (path.equals("/oauth/request_token")) {
                fitbitRequestToken(exchange);
            } else if (path.equals("/oauth/authorize")) {
                fitbitAuthorize(exchange, query);
            } else if (path.equals("/oauth/access_token")) {
                fitbitAccessToken(exchange);
            } else if (fitbitWeight.matches()) {
                fitbitWeight(exchange, fitbitWeight.group(1), Integer.parseInt(fitbitWeight.group(2)),
                        fitbitWeight.group(3));
            } else if (path.equals("/OpenApiV2/OAuthv2/userauthorization/")) {
                iHealthAuthorization(exchange, query);
            } else if (iHealthData.matches()) {
                iHealthData(exchange, query, iHealthData.group(1), iHealthData.group(2));
            } else {
                send(exchange, 404, "text/plain", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "");
        }
    }

    // ---- Fitbit

    private static void fitbitRequestToken(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> oauth = oauthParams(exchange);
        if (!FITBIT_CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) || oauth.get("oauth_callback") == null) {
            send(exchange, 401, "application/json", fitbitError("oauth", "Invalid consumer key"));
            return;
        }
        String token = newToken();
        sFitbitCallbacks.put(token, oauth.get("oauth_callback"));
        send(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + token
                + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
    }

    /** The user's consent: every known request token is approved at once. */
    private static void fitbitAuthorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String token = query.get("oauth_token");
        String callback = token == null ? null : sFitbitCallbacks.get(token);
        if (callback == null) {
            send(exchange, 400, "text/plain", "Unknown request token");
            return;
        }
        String verifier = newToken();
        sFitbitVerifiers.put(token, verifier);
        redirect(exchange, callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + encode(token)
                + "&oauth_verifier=" + encode(verifier));
    }

    private static void fitbitAccessToken(HttpExchange exchange) throws IOException, JSONException {
        // Only the request token and its verifier are checked on this call; the consumer key is
        // not, whereas Fitbit rejects an access-token call from an unknown consumer.
        Map<String, String> oauth = oauthParams(exchange);
        String requestToken = oauth.get("oauth_token");
        String verifier = requestToken == null ? null : sFitbitVerifiers.get(requestToken);
        if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
            send(exchange, 401, "application/json", fitbitError("oauth", "Invalid verifier"));
            return;
        }
        sFitbitCallbacks.remove(requestToken);
        sFitbitVerifiers.remove(requestToken);
        String token = newToken();
        String secret = newToken();
        sFitbitAccessTokens.put(token, secret);
        send(exchange, 200, "application/x-www-form-urlencoded",
                "oauth_token=" + token + "&oauth_token_secret=" + secret);
    }

    /** Weighings from the start of the period to the base date, both days included. */
    private static void fitbitWeight(HttpExchange exchange, String baseDate, int count, String unit)
            throws IOException, JSONException {
        // Only the access token is looked up; the consumer key in the header is not checked,
        // unlike Fitbit.
        if (!sFitbitAccessTokens.containsKey(oauthParams(exchange).get("oauth_token"))) {
            send(exchange, 401, "application/json", fitbitError("oauth", "Invalid token"));
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Calendar end = Calendar.getInstance();
        if (!baseDate.equals("today")) {
            try {
                end.setTime(dateFormat.parse(baseDate));
            } catch (ParseException e) {
                send(exchange, 400, "application/json", fitbitError("validation", "Invalid date: " + baseDate));
                return;
            }
        }
        Calendar start = (Calendar) end.clone();
        if (unit.equals("d")) {
            start.add(Calendar.DAY_OF_MONTH, 1 - count);
        } else if (unit.equals("w")) {
            start.add(Calendar.DAY_OF_MONTH, 1 - 7 * count);
        } else {
            start.add(Calendar.MONTH, -count);
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        String from = dateFormat.format(start.getTime());
        String to = dateFormat.format(end.getTime());

        JSONArray logs = new JSONArray();
        for (Weight weight : sortedWeights()) {
            String date = dateFormat.format(new Date(weight.time));
            if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                JSONObject log = new JSONObject();
                log.put("date", date);
                log.put("time", timeFormat.format(new Date(weight.time)));
                log.put("weight", weight.kg);
                log.put("logId", weight.time);
                logs.put(log);
            }
        }
        send(exchange, 200, "application/json", new JSONObject().put("weight", logs).toString());
    }

    private static String fitbitError(String type, String message) throws JSONException {
        JSONObject error = new JSONObject().put("errorType", type).put("message", message);
        return new JSONObject().put("errors", new JSONArray().put(error)).put("success", false).toString();
    }

    private static Map<String, String> oauthParams(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher matcher = OAUTH_PARAM.matcher(header);
            while (matcher.find()) {
                params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
            }
        }
        return params;
    }

    // ---- iHealth

    private static void iHealthAuthorization(HttpExchange exchange, Map<String, String> query)
            throws IOException, JSONException {
        if (!IHEALTH_CLIENT_ID.equals(query.get("client_id"))) {
            send(exchange, 400, "application/json", iHealthError("Invalid client."));
            return;
        }
        String redirectUri = query.get("redirect_uri");
        String grantType = query.get("grant_type");
        if ("code".equals(query.get("response_type")) && redirectUri != null) {
            // The user's consent: approved at once.
            String code = newToken();
            sIHealthCodes.add(code);
            redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + encode(code));
        } else if (!IHEALTH_CLIENT_SECRET.equals(query.get("client_secret"))) {
            send(exchange, 400, "application/json", iHealthError("Invalid client."));
        } else if ("authorization_code".equals(grantType) && sIHealthCodes.remove(query.get("code"))) {
            send(exchange, 200, "application/json", iHealthTokens());
        } else if ("refresh_token".equals(grantType) && sIHealthRefreshTokens.remove(query.get("refresh_token"))) {
            send(exchange, 200, "application/json", iHealthTokens());
        } else {
            send(exchange, 400, "application/json", iHealthError("Invalid grant."));
        }
    }

    private static String iHealthTokens() throws JSONException {
        String accessToken = newToken();
        String refreshToken = newToken();
        sIHealthAccessTokens.put(accessToken, System.currentTimeMillis() + IHEALTH_EXPIRES * 1000);
        sIHealthRefreshTokens.add(refreshToken);
        return new JSONObject()
                .put("AccessToken", accessToken)
                .put("RefreshToken", refreshToken)
                .put("Expires", IHEALTH_EXPIRES)
                .put("UserID", IHEALTH_USER_ID)
                .put("APIName", "OpenApiBP OpenApiWeight")
                .toString();
    }

    /** All readings of the scale or the cuff, oldest first. */
    private static void iHealthData(HttpExchange exchange, Map<String, String> query, String userId, String kind)
            throws IOException, JSONException {
        Long expiry = sIHealthAccessTokens.get(query.get("access_token"));
        if (!IHEALTH_CLIENT_ID.equals(query.get("client_id"))
                || !IHEALTH_CLIENT_SECRET.equals(query.get("client_secret"))) {
            send(exchange, 400, "application/json", iHealthError("Invalid client."));
            return;
        }
        if (expiry == null || !IHEALTH_USER_ID.equals(userId)) {
            send(exchange, 401, "application/json", iHealthError("Invalid access token."));
            return;
        }
        if (System.currentTimeMillis() >= expiry) {
            send(exchange, 401, "application/json", iHealthError("Access token expired."));
            return;
        }
        JSONArray list = new JSONArray();
        JSONObject reply = new JSONObject();
        if (kind.equals("weight")) {
            for (Weight weight : sortedWeights()) {
                list.put(new JSONObject().put("WeightValue", weight.kg).put("LastChangeTime", weight.time / 1000));
            }
            reply.put("WeightDataList", list);
        } else {
            for (BloodPressure pressure : sortedPressures()) {
                list.put(new JSONObject().put("HP", pressure.systolic).put("LP", pressure.diastolic)
                        .put("LastChangeTime", pressure.time / 1000));
            }
            reply.put("BPDataList", list);
        }
        send(exchange, 200, "application/json", reply.toString());
    }

    private static String iHealthError(String message) throws JSONException {
        return new JSONObject().put("Error", message).toString();
    }

    // ---- HTTP

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        System.out.println("device clouds: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " -> 302");
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        System.out.println("device clouds: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " -> " + status);
        LoopbackServer.send(exchange, status, contentType + "; charset=UTF-8", body.getBytes("UTF-8"));
    }
}
