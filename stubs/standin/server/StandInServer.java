/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on this machine that
 * reads requests the way HttpUtility/QuantifiedAPI send them (one form field "EncryptedValue" =
 * AESUtils.encrypt(json), POST body or GET query), computes the reply from its State and answers
 * with AESUtils.encrypt(reply) in the envelope HttpJSONResponseCallback reads.
 */
package standin.server;

import com.fenmevel.regence.utility.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.LoopbackServer;

/**
 * Endpoints are looked up by method and path relative to {@link #baseUrl()}, e.g.
 * "POST /users/login". Answers:
 * <ul>
 * <li>no endpoint for the method and path: HTTP 404;</li>
 * <li>no readable "EncryptedValue" JSON: HTTP 400 with fail(400, ...);</li>
 * <li>otherwise HTTP 200 (or the status that {@link #failHttp} gave) with the endpoint's envelope;
 * success is "statusCode":"200" in the body, anything else is read by the app as a failure with
 * that code and "message";</li>
 * <li>an endpoint that throws: HTTP 500.</li>
 * </ul>
 * A multipart/form-data request (UploadImage) gives its text parts as form fields and each file
 * part to the endpoint as Base64 under the part's name in the request JSON. GET
 * {@value #IMAGES_PATH}NAME answers the image of that name from the state's "images" list
 * ({"name", "type", "data": Base64}), where the upload keeps the pictures it gets.
 * JSON is org.json (android-all's, which runs on the plain JVM too), the same classes the app
 * reads replies with.
 */
public class StandInServer {

    public static final String KEY_ENCRYPTED_VALUE = "EncryptedValue";
    public static final String KEY_STATUS_CODE = "statusCode";
    public static final String KEY_MESSAGE = "message";
    public static final String IMAGES_PATH = "/images/";

    private volatile State mState;
    private final Map<String, Endpoint> mEndpoints = new HashMap<String, Endpoint>();
    private final Map<Integer, Endpoint> mStages = new HashMap<Integer, Endpoint>();
    private HttpServer mServer;

    public StandInServer(State state) {
        mState = state;
        registerAll();
    }

    /** A server on the seed state (see {@link State#loadSeed()}). */
    public StandInServer() throws IOException, JSONException {
        this(State.loadSeed());
    }

    /**
     * Every endpoint the server answers, in one place.
     */
    private void registerAll() {
        register("POST", "/users/login", new LoginEndpoint());
        register("GET", "/healthassessment/", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                Endpoint stage = mStages.get(request.optInt("stage"));
                return stage == null ? fail(404, "Unknown stage") : stage.handle(request, state);
            }
        });
        OnboardingEndpoints.register(this);
        SessionEndpoints.register(this);
        WizardEndpoints.register(this);
        HealthEndpoints.register(this);
        MessageEndpoints.register(this);
        SettingsEndpoints.register(this);
        CheckinEndpoints.register(this);
        VitalsEndpoints.register(this);
        GraphEndpoints.register(this);
        MedicationEndpoints.register(this);
    }

    /** The check-in's request id 41 answers by its "stage" (2 intake, 3 vitals, 4 medication, 6 symptoms). */
    public void registerStage(int stage, Endpoint endpoint) {
        mStages.put(stage, endpoint);
    }

    public void register(String method, String path, Endpoint endpoint) {
        mEndpoints.put(method + " " + path, endpoint);
    }

    /** The endpoint registered for the method and path, e.g. to put it back after a test replaced it. */
    public Endpoint endpoint(String method, String path) {
        return mEndpoints.get(method + " " + path);
    }

    public State state() {
        return mState;
    }

    /** Drops what earlier runs changed: the state is the seed again. */
    public void reset() throws IOException, JSONException {
        mState = State.loadSeed();
    }

    /** Binds 127.0.0.1 on a free port and starts answering. */
    public synchronized void start() throws IOException {
        if (mServer != null) {
            return;
        }
        mServer = LoopbackServer.start(new LoopbackServer.Handler() {
            @Override
            public void answer(HttpExchange exchange) throws IOException {
                StandInServer.this.answer(exchange);
            }
        });
    }

    /** e.g. "http://127.0.0.1:40123"; the app's BASE_URL setting takes this value. */
    public synchronized String baseUrl() {
        if (mServer == null) {
            throw new IllegalStateException("server not started");
        }
        return LoopbackServer.baseUrl(mServer);
    }

    /** A success envelope: sets "statusCode" to "200" on {@code reply} and returns it. */
    public static JSONObject ok(JSONObject reply) throws JSONException {
        reply.put(KEY_STATUS_CODE, "200");
        return reply;
    }

    /** A failure envelope: "statusCode" (as a string, like the success code) and "message". */
    public static JSONObject fail(int code, String message) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put(KEY_STATUS_CODE, String.valueOf(code));
        reply.put(KEY_MESSAGE, message);
        return reply;
    }

    /**
     * A failure that is also sent with that HTTP status, for the screens that branch on the HTTP
     * status rather than the body's statusCode (e.g. ForgetPasswordActivity's 400).
     */
    public static JSONObject failHttp(int code, String message) throws JSONException {
        return fail(code, message).put(KEY_HTTP_STATUS, code);
    }

    /** Reply key that failHttp sets; taken out of the reply and sent as the HTTP status. */
    private static final String KEY_HTTP_STATUS = "httpStatus";

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(method) && path.startsWith(IMAGES_PATH)) {
            sendImage(exchange, path.substring(IMAGES_PATH.length()));
            return;
        }
        Endpoint endpoint = mEndpoints.get(method + " " + path);
        if (endpoint == null) {
            System.out.println("stand-in server: " + method + " " + path + " -> 404");
            send(exchange, 404, "");
            return;
        }
        int status;
        String body;
        try {
            JSONObject request = readRequest(exchange);
            if (request == null) {
                status = 400;
                body = AESUtils.encrypt(fail(400, "No readable " + KEY_ENCRYPTED_VALUE).toString());
            } else {
                JSONObject reply;
                State state = mState;
                synchronized (state) {
                    reply = endpoint.handle(request, state);
                }
                status = reply.has(KEY_HTTP_STATUS) ? (Integer) reply.remove(KEY_HTTP_STATUS) : 200;
                body = AESUtils.encrypt(reply.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "";
        }
        System.out.println("stand-in server: " + method + " " + path + " -> " + status);
        send(exchange, status, body);
    }

    /**
     * @return the decrypted JSON of the "EncryptedValue" field, from the query string and, for a
     * form body, the body; null when it is missing or unreadable.
     */
    private static JSONObject readRequest(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        fields.putAll(LoopbackServer.form(exchange.getRequestURI().getRawQuery()));
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            fields.putAll(LoopbackServer.form(new String(body, "UTF-8")));
        } else if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType, fields, files);
        }
        String encrypted = fields.get(KEY_ENCRYPTED_VALUE);
        if (encrypted == null) {
            return null;
        }
        String json = AESUtils.decrypt(encrypted);
        if (json == null) {
            return null;
        }
        try {
            JSONObject request = new JSONObject(json);
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                request.put(file.getKey(), Base64.getEncoder().encodeToString(file.getValue()));
            }
            return request;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Splits a multipart/form-data body at its boundary: parts with a filename go to
     * {@code files}, the others to {@code fields} (UTF-8).
     */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
                                       Map<String, byte[]> files) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return;
        }
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary.group(1);
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(headersStart, headersEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
                if (headers.contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    fields.put(name.group(1), new String(content, "UTF-8"));
                }
            }
            start = next + 2;
        }
    }

    /** The picture of that name from the state's "images" list, or HTTP 404. */
    private void sendImage(HttpExchange exchange, String name) throws IOException {
        JSONObject image = null;
        State state = mState;
        synchronized (state) {
            JSONArray images = state.list("images");
            for (int i = 0; i < images.length(); i++) {
                if (images.optJSONObject(i) != null && name.equals(images.optJSONObject(i).optString("name"))) {
                    image = images.optJSONObject(i);
                }
            }
        }
        if (image == null) {
            System.out.println("stand-in server: GET " + IMAGES_PATH + name + " -> 404");
            send(exchange, 404, "");
            return;
        }
        byte[] bytes = Base64.getDecoder().decode(image.optString("data"));
        LoopbackServer.send(exchange, 200, image.optString("type", "image/png"), bytes);
        System.out.println("stand-in server: GET " + IMAGES_PATH + name + " -> 200");
    }

    /** e.g. "http://127.0.0.1:40123/images/profile-1002-1.png" for an image of the "images" list. */
    public String imageUrl(String name) {
        return baseUrl() + IMAGES_PATH + name;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        LoopbackServer.send(exchange, status, "text/plain; charset=UTF-8", body == null ? new byte[0] : body.getBytes("UTF-8"));
    }

    /** Starts a server on the seed state and prints its base URL; it runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        System.out.println(server.baseUrl());
    }
}
