/*
 * Part of the stand-in for the app's backend (which can't be had): POST /users/login
 * (HttpConstants request id 0, QuantifiedAPI.requestForLogin, read by LoginActivity.onSuccess).
 */
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request: email, watchword (the access key), device_id, device_type. A member whose account email
 * (case ignored) and watchword match gets a new access_token, its user object and its nurse as
 * caregiver_name/caregiver_email; anything else answers statusCode 404, which LoginActivity shows
 * as invalid credentials.
 */
public class LoginEndpoint implements Endpoint {

    /** Member fields the user object carries; the watchword and care team stay on the server. */
    static final String[] USER_FIELDS = {"user_id", "member_id", "email", "dob", "first_name",
            "last_name", "onboard_status", "height", "gender", "patient_type", "profile_image",
            "mobile_number"};

    @Override
    public JSONObject handle(JSONObject request, State state) throws JSONException {
        String email = request.optString("email", null);
        String watchword = request.optString("watchword", null);
        JSONObject member = state.memberByEmail(email);
        if (member == null || watchword == null || member.isNull("watchword")
                || !watchword.equals(member.optString("watchword"))) {
            return StandInServer.fail(404, "Invalid email or access key");
        }

        JSONObject user = new JSONObject();
        for (String field : USER_FIELDS) {
            if (member.has(field)) {
                user.put(field, member.get(field));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("access_token", state.issueAccessToken(member));
        reply.put("user", user);
        JSONObject nurse = state.nurseByUserId(member.optString("nurse_id", null));
        if (nurse != null) {
            reply.put("caregiver_name", nurse.optString("first_name") + " " + nurse.optString("last_name"));
            reply.put("caregiver_email", nurse.optString("email"));
        }
        return StandInServer.ok(reply);
    }
}
