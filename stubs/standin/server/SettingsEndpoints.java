/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of the
 * account settings' password and PIN changes.
 */
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account settings' changes of the member's credentials:
 * <ul>
 * <li>POST /users/change_watchword (request id 45, PasswordSettingsFragment): access_token,
 * user_id, old_password, new_password, confirm_password. Writes the member's "watchword" (the
 * password LoginEndpoint checks).</li>
 * <li>POST /users/axis-change (request id 46, PinSettingsFragment): user_id, key, old_pin,
 * new_pin, confirm_pin; no access token, the member is known by user_id and the server key the
 * app unwrapped with the current PIN, which must be the member's "pin_key" (OnboardingEndpoints).
 * Writes the member's "pin", which the PIN login (SessionEndpoints) checks.</li>
 * </ul>
 * The change of the login email goes through the profile edit (/users/profile/edit, request id
 * 19, HealthEndpoints) with "old_email" and "email" in its "user" object.
 */
final class SettingsEndpoints {

    private SettingsEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("POST", "/users/change_watchword", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                return changeWatchword(request, state);
            }
        });
        server.register("POST", "/users/axis-change", new Endpoint() {
            @Override
            public JSONObject handle(JSONObject request, State state) throws JSONException {
                return changePin(request, state);
            }
        });
    }

    static JSONObject changeWatchword(JSONObject request, State state) throws JSONException {
        JSONObject member = state.memberByAccessToken(request.optString("access_token", null));
        if (member == null || !member.optString("user_id").equals(request.optString("user_id"))) {
            return StandInServer.fail(401, "Your session has expired. Please sign in again.");
        }
        String oldPassword = request.optString("old_password");
        String newPassword = request.optString("new_password");
        if (member.isNull("watchword") || !oldPassword.equals(member.optString("watchword"))) {
            return StandInServer.fail(400, "Your current password is incorrect.");
        }
        if (newPassword.isEmpty() || !newPassword.equals(request.optString("confirm_password"))) {
            return StandInServer.fail(400, "The new password and its confirmation do not match.");
        }
        member.put("watchword", newPassword);
        JSONObject reply = new JSONObject();
        reply.put(StandInServer.KEY_MESSAGE, "Your password has been changed.");
        return StandInServer.ok(reply);
    }

    static JSONObject changePin(JSONObject request, State state) throws JSONException {
        JSONObject member = state.memberByUserId(request.optString("user_id", null));
        if (member == null || member.isNull("pin_key") || !member.optString("pin_key").equals(request.optString("key"))) {
            return StandInServer.fail(401, "This device is not registered for the member.");
        }
        String newPin = request.optString("new_pin");
        if (member.isNull("pin") || !member.optString("pin").equals(request.optString("old_pin"))) {
            return StandInServer.fail(400, "Your current PIN is incorrect.");
        }
        if (newPin.isEmpty() || !newPin.equals(request.optString("confirm_pin"))) {
            return StandInServer.fail(400, "The new PIN and its confirmation do not match.");
        }
        member.put("pin", newPin);
        JSONObject reply = new JSONObject();
        reply.put(StandInServer.KEY_MESSAGE, "Your PIN has been changed.");
        return StandInServer.ok(reply);
    }
}
