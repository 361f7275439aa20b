/*
 * Part of the stand-in for the app's backend (which can't be had): one server call, registered in
 * StandInServer.registerAll() under a method and path.
 */
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Computes the reply to one decrypted request from the request and the server's state. The reply
 * is the envelope the app reads: build it with {@link StandInServer#ok(JSONObject)} or
 * {@link StandInServer#fail(int, String)}. Calls are serialised on the state.
 */
public interface Endpoint {

    JSONObject handle(JSONObject request, State state) throws JSONException;
}
