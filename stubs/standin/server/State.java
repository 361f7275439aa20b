/*
 * Part of the stand-in for the app's backend (which can't be had): everything the server knows,
 * loaded from the seed file (stubs/standin/server/seed.json) and then kept in memory.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The seed document as org.json objects that endpoints read and change in place, plus the access
 * tokens handed out since the start. Top-level lists: "members" (each with user_id, member_id,
 * dob, names, and email + watchword once it has an account, nurse_id, care_team), "nurses",
 * "videos", "drugs". The server calls endpoints while holding this object's lock; a test that
 * changes the state while the app may be calling should hold it too.
 */
public class State {

    /** Seed path used when the seed is not on the class path, relative to the working directory. */
    public static final String SEED_FILE = "stubs/standin/server/seed.json";

    private final JSONObject mData;
    /** Access token to the user_id it was issued for. */
    private final Map<String, String> mAccessTokens = new HashMap<String, String>();

    public State(JSONObject data) {
        mData = data;
    }

    /**
     * Reads seed.json from the class path (next to this class) or, failing that, from
     * {@link #SEED_FILE}.
     */
    public static State loadSeed() throws IOException, JSONException {
        InputStream in = State.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(new File(SEED_FILE));
        }
        State state = load(in);
        for (String part : SEED_PARTS) {
            InputStream partIn = State.class.getResourceAsStream("seed-" + part + ".json");
            if (partIn == null && new File(SEED_FILE.replace("seed.json", "seed-" + part + ".json")).exists()) {
                partIn = new FileInputStream(new File(SEED_FILE.replace("seed.json", "seed-" + part + ".json")));
            }
            if (partIn != null) {
                state.merge(load(partIn).mData);
            }
        }
        return state;
    }

    /** Seed files of the endpoint groups, seed-NAME.json beside seed.json, merged into it. */
    private static final String[] SEED_PARTS = {"onboarding", "session", "wizard", "health", "message",
            "settings", "checkin", "vitals", "graph", "medication"};

    /**
     * Adds a seed part: its "members" entries add their fields to the member with the same
     * user_id (or are new members); other lists are appended to the list of that name; other keys are added.
     */
    private void merge(JSONObject part) throws JSONException {
        java.util.Iterator<String> keys = part.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = part.get(key);
            if ("members".equals(key)) {
                JSONArray parts = (JSONArray) value;
                for (int i = 0; i < parts.length(); i++) {
                    JSONObject memberPart = parts.getJSONObject(i);
                    JSONObject member = memberByUserId(memberPart.optString("user_id"));
                    if (member == null) {
                        members().put(memberPart);
                        continue;
                    }
                    java.util.Iterator<String> fields = memberPart.keys();
                    while (fields.hasNext()) {
                        String field = fields.next();
                        member.put(field, memberPart.get(field));
                    }
                }
            } else if (value instanceof JSONArray && mData.opt(key) instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list(key).put(((JSONArray) value).get(i));
                }
            } else {
                mData.put(key, value);
            }
        }
    }

    public static State load(InputStream in) throws IOException, JSONException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new State(new JSONObject(new String(out.toByteArray(), "UTF-8")));
        } finally {
            in.close();
        }
    }

    public JSONArray members() {
        return list("members");
    }

    public JSONArray nurses() {
        return list("nurses");
    }

    public JSONArray videos() {
        return list("videos");
    }

    public JSONArray drugs() {
        return list("drugs");
    }

    /** The named top-level list, created empty when the seed has none. */
    public JSONArray list(String name) {
        JSONArray array = mData.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            try {
                mData.put(name, array);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }

    /**
     * @return the member whose account email matches (case ignored), or null.
     */
    public JSONObject memberByEmail(String email) {
        if (email == null) {
            return null;
        }
        return find(members(), "email", email, true);
    }

    public JSONObject memberByUserId(String userId) {
        return find(members(), "user_id", userId, false);
    }

    public JSONObject nurseByUserId(String userId) {
        return find(nurses(), "user_id", userId, false);
    }

    private static JSONObject find(JSONArray array, String key, String value, boolean ignoreCase) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null || item.isNull(key)) {
                continue;
            }
            String itemValue = item.optString(key);
            if (ignoreCase ? value.equalsIgnoreCase(itemValue) : value.equals(itemValue)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Makes a new access token for the member; earlier tokens stay valid.
     */
    public String issueAccessToken(JSONObject member) {
        String token = UUID.randomUUID().toString();
        mAccessTokens.put(token, member.optString("user_id"));
        return token;
    }

    /** Ends the token's session (logout): the token is unknown from then on. */
    public void revokeAccessToken(String token) {
        mAccessTokens.remove(token);
    }

    /**
     * @return the member the token was issued to, or null for an unknown token.
     */
    public JSONObject memberByAccessToken(String token) {
        String userId = token == null ? null : mAccessTokens.get(token);
        return userId == null ? null : memberByUserId(userId);
    }
}
