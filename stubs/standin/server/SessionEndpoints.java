/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of
 * the member's session (forgot password, PIN login, logout) and the organisation's branding.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Member keys read here: "pin_key" and "pin" (written by OnboardingEndpoints' /users/authn: the
 * server key the app keeps wrapped under the PIN, and the PIN), "org_id" (the member's
 * organisation, an entry of the top-level list "organisations" with the fields of the app's
 * "org_theme"). Member keys written here: "watchword" (a new one on a password reset) and
 * "password_resets", the mails sent: one {"email", "time" (epoch ms), "watchword"} per reset.
 * Endpoints:
 * <ul>
 * <li>GET /users/forgot_password (4, ForgetPasswordActivity): email → the member with that
 * account email gets a new password, mailed (recorded in password_resets); an unknown email
 * answers HTTP 400 (the screen branches on the HTTP status).</li>
 * <li>POST /users/pinlogin (28, EnterPinFragment): user_id, key, pin, device_type, device_id → a
 * new access_token and the user_id when key is the member's pin_key and pin its PIN; else 401.</li>
 * <li>POST /users/logout (1, HomeActivity): access_token → the token no longer opens a session;
 * an unknown token answers 401.</li>
 * <li>GET /boarding/label (43, OnBoardingAuthenticationFragment): member_id, dob → "org_theme",
 * the member's organisation; an unknown pair answers 404.</li>
 * </ul>
 */
final class SessionEndpoints {

    private SessionEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("GET", "/users/forgot_password", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                JSONObject member = state.memberByEmail(request.optString("email", "").trim());
                if (member == null) {
                    return StandInServer.failHttp(400, "No account uses this email.");
                }
                JSONArray resets = member.optJSONArray("password_resets");
                if (resets == null) {
                    resets = new JSONArray();
                    member.put("password_resets", resets);
                }
                String watchword = UUID.randomUUID().toString().substring(0, 8);
                member.put("watchword", watchword);
                resets.put(new JSONObject().put("email", member.getString("email"))
                        .put("time", System.currentTimeMillis()).put("watchword", watchword));
                JSONObject reply = new JSONObject();
                reply.put(StandInServer.KEY_MESSAGE, "A new password has been sent to "
                        + member.getString("email") + ".");
                return StandInServer.ok(reply);
            }
        });
        server.register("POST", "/users/pinlogin", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                JSONObject member = state.memberByUserId(request.optString("user_id", null));
                if (member == null || member.isNull("pin_key") || member.isNull("pin")
                        || !member.optString("pin_key").equals(request.optString("key"))
                        || !member.optString("pin").equals(request.optString("pin"))) {
                    return StandInServer.fail(401, "The PIN is not valid.");
                }
                JSONObject reply = new JSONObject();
                reply.put("access_token", state.issueAccessToken(member));
                reply.put("user_id", member.getString("user_id"));
                return StandInServer.ok(reply);
            }
        });
        server.register("POST", "/users/logout", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                String token = request.optString("access_token", null);
                if (state.memberByAccessToken(token) == null) {
                    return StandInServer.fail(401, "Invalid access token");
                }
                state.revokeAccessToken(token);
                JSONObject reply = new JSONObject();
                reply.put(StandInServer.KEY_MESSAGE, "Logged out");
                return StandInServer.ok(reply);
            }
        });
        server.register("GET", "/boarding/label", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                JSONObject member = OnboardingEndpoints.memberByIdAndDob(state, request);
                if (member == null) {
                    return StandInServer.fail(404, OnboardingEndpoints.NOT_A_MEMBER);
                }
                JSONArray organisations = state.list("organisations");
                for (int i = 0; i < organisations.length(); i++) {
                    JSONObject organisation = organisations.getJSONObject(i);
                    if (organisation.optString("org_id").equals(member.optString("org_id"))) {
                        JSONObject reply = new JSONObject();
                        reply.put("org_theme", new JSONObject(organisation.toString()));
                        return StandInServer.ok(reply);
                    }
                }
                return StandInServer.fail(404, "No organisation is set up for this member.");
            }
        });
    }
}
