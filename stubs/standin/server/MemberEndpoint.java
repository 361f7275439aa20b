/*
 * Part of the stand-in for the app's backend (which can't be had): a call of the signed-in member.
 */
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

/** The app sends its access token with the call; an unknown token answers 401. */
abstract class MemberEndpoint implements Endpoint {

    @Override
    public JSONObject handle(JSONObject request, State state) throws JSONException {
        JSONObject member = state.memberByAccessToken(request.optString("access_token", null));
        if (member == null) {
            return StandInServer.fail(401, "Invalid access token");
        }
        return handle(request, member, state);
    }

    abstract JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException;
}
