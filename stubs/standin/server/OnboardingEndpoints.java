/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of
 * onboarding (verify membership, onboarding status, create the account, set the PIN).
 */
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Members are found by member_id (case and surrounding spaces ignored) and dob ("yyyy-MM-dd";
 * numeric parts compared, so "1960-11-3" matches "1960-11-03"). Member keys written here:
 * <ul>
 * <li>"onboard_status": the onboarding status as a string ("0".."9", see the app's
 * OnBoardingAuthenticationFragment/PinConfirmationFragment redirects; "9" = complete);</li>
 * <li>"email", "watchword", "device_id", "device_type": the account, set once by
 * /users/member/account;</li>
 * <li>"pin_key": the server key handed out with the account and by /users/authn (email +
 * watchword); the app keeps it wrapped under the PIN and sends it back with the PIN;</li>
 * <li>"pin": the PIN set by /users/authn (user_id + key + pin). A PIN login checks user_id,
 * key == pin_key and pin.</li>
 * </ul>
 * Endpoints:
 * <ul>
 * <li>GET /boarding/status (26): member_id, dob → on_boarding_status, and the member's nurse as
 * caregiver_name/caregiver_email; unknown pair → 404 with a message.</li>
 * <li>POST /boarding/status (26): member_id, dob, status (0..9) → kept as onboard_status.</li>
 * <li>POST /users/member (20): member_id, dob → registered "1" if the member has an account,
 * else "0"; unknown pair → 404.</li>
 * <li>POST /users/member/account (23): member_id, dob, email, watchword, device_id, device_type →
 * the account; refused (409) when the member already has one or another member uses the email.
 * Answers key, access_token and the user object (fields as the login's).</li>
 * <li>POST /users/authn (18): either email + watchword of an account → key (the PIN screen), or
 * user_id + key + pin → the PIN is kept (the PIN confirmation); otherwise 401.</li>
 * </ul>
 */
final class OnboardingEndpoints {

    static final String NOT_A_MEMBER = "We could not find a member with this member ID and date of birth.";

    private OnboardingEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("GET", "/boarding/status", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                JSONObject member = memberByIdAndDob(state, request);
                if (member == null) {
                    return StandInServer.fail(404, NOT_A_MEMBER);
                }
                JSONObject reply = new JSONObject();
                reply.put("on_boarding_status", member.optString("onboard_status", "0"));
                JSONObject nurse = state.nurseByUserId(member.optString("nurse_id", null));
                if (nurse != null) {
                    reply.put("caregiver_name", nurse.optString("first_name") + " " + nurse.optString("last_name"));
                    reply.put("caregiver_email", nurse.optString("email"));
                }
                return StandInServer.ok(reply);
            }
        });
        server.register("POST", "/boarding/status", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                JSONObject member = memberByIdAndDob(state, request);
                if (member == null) {
                    return StandInServer.fail(404, NOT_A_MEMBER);
                }
                int status = request.optInt("status", -1);
                if (status < 0 || status > 9) {
                    return StandInServer.fail(400, "Unknown onboarding status");
                }
                member.put("onboard_status", String.valueOf(status));
                JSONObject reply = new JSONObject();
                reply.put("on_boarding_status", String.valueOf(status));
                return StandInServer.ok(reply);
            }
        });
        server.register("POST", "/users/member", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                JSONObject member = memberByIdAndDob(state, request);
                if (member == null) {
                    return StandInServer.fail(404, NOT_A_MEMBER);
                }
                JSONObject reply = new JSONObject();
                reply.put("registered", hasAccount(member) ? "1" : "0");
                return StandInServer.ok(reply);
            }
        });
        server.register("POST", "/users/member/account", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                return createAccount(request, state);
            }
        });
        server.register("POST", "/users/authn", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                return request.has("pin") ? setPin(request, state) : serverKey(request, state);
            }
        });
    }

    private static JSONObject createAccount(JSONObject request, State state) throws JSONException {
        JSONObject member = memberByIdAndDob(state, request);
        if (member == null) {
            return StandInServer.fail(404, NOT_A_MEMBER);
        }
        String email = request.optString("email", "").trim();
        String watchword = request.optString("watchword", "");
        if (email.isEmpty() || watchword.isEmpty()) {
            return StandInServer.fail(400, "Please enter your email and password.");
        }
        if (hasAccount(member)) {
            return StandInServer.fail(409, "This member already has an account. Please log in.");
        }
        if (state.memberByEmail(email) != null) {
            return StandInServer.fail(409, "An account with this email already exists.");
        }
        member.put("email", email);
        member.put("watchword", watchword);
        member.put("device_id", request.opt("device_id"));
        member.put("device_type", request.opt("device_type"));

        JSONObject user = new JSONObject();
        for (String field : LoginEndpoint.USER_FIELDS) {
            if (member.has(field)) {
                user.put(field, member.get(field));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("key", pinKey(member));
        reply.put("access_token", state.issueAccessToken(member));
        reply.put("user", user);
        return StandInServer.ok(reply);
    }

    /** The PIN screen: an account's email + watchword give the member's server key. */
    private static JSONObject serverKey(JSONObject request, State state) throws JSONException {
        JSONObject member = state.memberByEmail(request.optString("email", null));
        String watchword = request.optString("watchword", null);
        if (member == null || watchword == null || member.isNull("watchword")
                || !watchword.equals(member.optString("watchword"))) {
            return StandInServer.fail(401, "Invalid email or access key");
        }
        JSONObject reply = new JSONObject();
        reply.put("key", pinKey(member));
        return StandInServer.ok(reply);
    }

    /** The PIN confirmation: the member's own server key sets the PIN. */
    private static JSONObject setPin(JSONObject request, State state) throws JSONException {
        JSONObject member = state.memberByUserId(request.optString("user_id", null));
        String key = request.optString("key", null);
        String pin = request.optString("pin", "");
        if (member == null || key == null || !key.equals(member.optString("pin_key", null))) {
            return StandInServer.fail(401, "Invalid key");
        }
        if (pin.isEmpty()) {
            return StandInServer.fail(400, "Please enter a PIN.");
        }
        member.put("pin", pin);
        JSONObject reply = new JSONObject();
        reply.put("message", "PIN set");
        return StandInServer.ok(reply);
    }

    /** The member's server key, made on first use. */
    private static String pinKey(JSONObject member) throws JSONException {
        if (member.isNull("pin_key")) {
            member.put("pin_key", UUID.randomUUID().toString());
        }
        return member.getString("pin_key");
    }

    private static boolean hasAccount(JSONObject member) {
        return !member.isNull("email") && !member.optString("email").isEmpty();
    }

    /** The member whose member_id and dob are the request's, or null. */
    static JSONObject memberByIdAndDob(State state, JSONObject request) {
        String memberId = request.optString("member_id", "").trim();
        String dob = request.optString("dob", null);
        if (memberId.isEmpty() || dob == null) {
            return null;
        }
        for (int i = 0; i < state.members().length(); i++) {
            JSONObject member = state.members().optJSONObject(i);
            if (member != null && memberId.equalsIgnoreCase(member.optString("member_id"))
                    && sameDate(dob, member.optString("dob"))) {
                return member;
            }
        }
        return null;
    }

    /** Compares "y-M-d" dates by their numbers. */
    private static boolean sameDate(String a, String b) {
        String[] x = a.trim().split("-");
        String[] y = b.trim().split("-");
        if (x.length != 3 || y.length != 3) {
            return false;
        }
        try {
            for (int i = 0; i < 3; i++) {
                if (Integer.parseInt(x[i].trim()) != Integer.parseInt(y[i].trim())) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
