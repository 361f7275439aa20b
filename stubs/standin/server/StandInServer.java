/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on this machine that
 * reads requests the way HttpUtility/QuantifiedAPI send them (one form field "EncryptedValue" =
 * AESUtils.encrypt(json), POST body or GET query), computes the reply from its State and answers
 * with AESUtils.encrypt(reply) in the envelope HttpJSONResponseCallback reads.
 */
package standin.server;

import com.fenmevel.regence.utility.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Endpoints are looked up by method and path relative to {@link #baseUrl()}, e.g.
 * "POST /users/login". Answers:
 * <ul>
 * <li>no endpoint for the method and path: HTTP 404;</li>
 * <li>no readable "EncryptedValue" JSON: HTTP 400 with fail(400, ...);</li>
 * <li>otherwise HTTP 200 with the endpoint's envelope; success is "statusCode":"200" in the
 * body, anything else is read by the app as a failure with that code and "message";</li>
 * <li>an endpoint that throws: HTTP 500.</li>
 * </ul>
 * JSON is org.json (android-all's, which runs on the plain JVM too), the same classes the app
 * reads replies with.
 */
public class StandInServer {

    public static final String KEY_ENCRYPTED_VALUE = "EncryptedValue";
    public static final String KEY_STATUS_CODE = "statusCode";
    public static final String KEY_MESSAGE = "message";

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
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** e.g. "http://127.0.0.1:40123"; the app's BASE_URL setting takes this value. */
    public synchronized String baseUrl() {
        if (mServer == null) {
            throw new IllegalStateException("server not started");
        }
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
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

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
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
                status = 200;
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
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = readAll(exchange.getRequestBody());
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, fields);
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
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** Starts a server on the seed state and prints its base URL; it runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        System.out.println(server.baseUrl());
    }
}
