/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of
 * messages between a member and the care-team nurse.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mail between a member and the member's nurse ("nurse_id"), kept inside the member's JSONObject:
 * <ul>
 * <li>"messages": one entry per message, {message_id (int, unique over all members), parent_id
 * (the message answered, 0 for a new thread), main_parent_id (the thread's first message id, its
 * own id for that first message), from_id, to_id (user ids of member or nurse), subject, body,
 * date (epoch ms), flag (1 = read by the member; the member's own messages are 1), folder (the
 * member's folder: "inbox" for mail from the nurse, "sent" for the member's own, "archive")}.
 * A seed entry may give "minutes_ago" instead of "date"; the date is fixed on first use. The
 * nurse's side of a thread is the same entries (to_id or from_id = the nurse).</li>
 * </ul>
 * Endpoints (all authenticate by access_token, fail 401 otherwise):
 * <ul>
 * <li>POST /messages/ (5): label, offset, limit → the label's threads, newest first, from index
 * offset up to (not including) limit; each thread is the array of its messages in that folder,
 * newest first. None → 404 "No Message is Found." (the screen's empty state).</li>
 * <li>POST /messages/archive (9): messages [ids], label → each id's thread: its messages in that
 * folder ("inbox" or "sent") move to "archive".</li>
 * <li>GET /messages/restore (113): restore_message_id [ids] → each message goes back to "inbox"
 * (from the nurse) or "sent" (the member's own).</li>
 * <li>POST /messages/get (8): message_id → {"message": [that message, then the earlier messages
 * of its thread, newest first]}; the member's received messages up to it become read.</li>
 * <li>GET /users/caregivers (109): the member's nurse as {"caregivers": [{user_id, first_name,
 * last_name}]}.</li>
 * <li>POST /messages/send (7): to_persona (a nurse from /users/caregivers), subject, body,
 * parent_id (0 or a message of the member) → a new message in the member's "sent" and the
 * nurse's thread.</li>
 * <li>GET /messages/badge (111): {"badge_count": unread messages in the member's inbox}.</li>
 * </ul>
 * Messages are answered with the field names of the app's MessageListDetails (from_username,
 * to_username, fromUser/toUser as emails, fromuser_iamge/touser_image, label = folder).
 */
final class MessageEndpoints {

    static final String NO_MESSAGE = "No Message is Found.";
    static final String INBOX = "inbox";
    static final String SENT = "sent";
    static final String ARCHIVE = "archive";

    private MessageEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("POST", "/messages/", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return listFolder(state, member, request.optString("label"),
                        request.optInt("offset"), request.optInt("limit"));
            }
        });
        server.register("POST", "/messages/archive", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return archive(member, request.optJSONArray("messages"), request.optString("label"));
            }
        });
        server.register("GET", "/messages/restore", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return restore(member, request.optJSONArray("restore_message_id"));
            }
        });
        server.register("POST", "/messages/get", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return readThread(state, member, request.optInt("message_id"));
            }
        });
        server.register("GET", "/users/caregivers", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                JSONArray caregivers = new JSONArray();
                JSONObject nurse = state.nurseByUserId(member.optString("nurse_id", null));
                if (nurse != null) {
                    JSONObject caregiver = new JSONObject();
                    caregiver.put("user_id", Long.parseLong(nurse.getString("user_id")));
                    caregiver.put("first_name", nurse.optString("first_name"));
                    caregiver.put("last_name", nurse.optString("last_name"));
                    caregivers.put(caregiver);
                }
                return StandInServer.ok(new JSONObject().put("caregivers", caregivers));
            }
        });
        server.register("POST", "/messages/send", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return send(state, member, request);
            }
        });
        server.register("GET", "/messages/badge", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                int unread = 0;
                String userId = member.optString("user_id");
                for (JSONObject message : messages(member)) {
                    if (INBOX.equals(message.optString("folder")) && userId.equals(message.optString("to_id"))
                            && message.optInt("flag") == 0) {
                        unread++;
                    }
                }
                return StandInServer.ok(new JSONObject().put("badge_count", unread));
            }
        });
    }

    private static JSONObject listFolder(State state, JSONObject member, String label, int offset, int limit)
            throws JSONException {
        if (!INBOX.equals(label) && !SENT.equals(label) && !ARCHIVE.equals(label)) {
            return StandInServer.fail(400, "Unknown label");
        }
        Map<Integer, List<JSONObject>> threads = new LinkedHashMap<Integer, List<JSONObject>>();
        for (JSONObject message : newestFirst(messages(member))) {
            if (!label.equals(message.optString("folder"))) {
                continue;
            }
            int threadId = message.optInt("main_parent_id");
            if (!threads.containsKey(threadId)) {
                threads.put(threadId, new ArrayList<JSONObject>());
            }
            threads.get(threadId).add(message);
        }
        // Threads come in the order of their newest message, as the messages were sorted.
        List<List<JSONObject>> ordered = new ArrayList<List<JSONObject>>(threads.values());
        JSONArray page = new JSONArray();
        for (int i = Math.max(offset, 0); i < Math.min(limit, ordered.size()); i++) {
            JSONArray thread = new JSONArray();
            for (JSONObject message : ordered.get(i)) {
                thread.put(forApp(state, message));
            }
            page.put(thread);
        }
        if (page.length() == 0) {
            return StandInServer.fail(404, NO_MESSAGE);
        }
        return StandInServer.ok(new JSONObject().put("messages", page));
    }

    private static JSONObject archive(JSONObject member, JSONArray ids, String label) throws JSONException {
        if (!INBOX.equals(label) && !SENT.equals(label)) {
            return StandInServer.fail(400, "Unknown label");
        }
        List<Integer> threadIds = new ArrayList<Integer>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject message = byId(member, ids.optInt(i));
            if (message == null) {
                return StandInServer.fail(404, "Message not found");
            }
            threadIds.add(message.optInt("main_parent_id"));
        }
        for (JSONObject message : messages(member)) {
            if (threadIds.contains(message.optInt("main_parent_id")) && label.equals(message.optString("folder"))) {
                message.put("folder", ARCHIVE);
            }
        }
        return StandInServer.ok(new JSONObject().put("message", "Message archived successfully"));
    }

    private static JSONObject restore(JSONObject member, JSONArray ids) throws JSONException {
        List<JSONObject> restored = new ArrayList<JSONObject>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject message = byId(member, ids.optInt(i));
            if (message == null) {
                return StandInServer.fail(404, "Message not found");
            }
            restored.add(message);
        }
        String userId = member.optString("user_id");
        for (JSONObject message : restored) {
            message.put("folder", userId.equals(message.optString("from_id")) ? SENT : INBOX);
        }
        return StandInServer.ok(new JSONObject().put("message", "Message restored successfully"));
    }

    private static JSONObject readThread(State state, JSONObject member, int messageId) throws JSONException {
        JSONObject shown = byId(member, messageId);
        if (shown == null) {
            return StandInServer.fail(404, "Message not found");
        }
        String userId = member.optString("user_id");
        JSONArray trail = new JSONArray();
        trail.put(forApp(state, shown));
        for (JSONObject message : newestFirst(messages(member))) {
            if (message == shown || message.optInt("main_parent_id") != shown.optInt("main_parent_id")
                    || message.optLong("date") > shown.optLong("date")) {
                continue;
            }
            trail.put(forApp(state, message));
        }
        for (JSONObject message : messages(member)) {
            if (message.optInt("main_parent_id") == shown.optInt("main_parent_id")
                    && userId.equals(message.optString("to_id"))
                    && message.optLong("date") <= shown.optLong("date")) {
                message.put("flag", 1);
            }
        }
        return StandInServer.ok(new JSONObject().put("message", trail));
    }

    private static JSONObject send(State state, JSONObject member, JSONObject request) throws JSONException {
        String nurseId = member.optString("nurse_id", null);
        String toPersona = request.optString("to_persona");
        if (nurseId == null || !nurseId.equals(toPersona) || state.nurseByUserId(toPersona) == null) {
            return StandInServer.fail(400, "Recipient is not a nurse of this member");
        }
        String subject = request.optString("subject").trim();
        String body = request.optString("body").trim();
        if (subject.isEmpty() || body.isEmpty()) {
            return StandInServer.fail(400, "Subject and message are required");
        }
        int parentId = request.optInt("parent_id");
        JSONObject parent = null;
        if (parentId != 0) {
            parent = byId(member, parentId);
            if (parent == null) {
                return StandInServer.fail(404, "Message not found");
            }
        }
        int messageId = nextMessageId(state);
        JSONObject message = new JSONObject();
        message.put("message_id", messageId);
        message.put("parent_id", parentId);
        message.put("main_parent_id", parent == null ? messageId : parent.optInt("main_parent_id"));
        message.put("from_id", member.optString("user_id"));
        message.put("to_id", toPersona);
        message.put("subject", request.optString("subject"));
        message.put("body", request.optString("body"));
        message.put("date", System.currentTimeMillis());
        message.put("flag", 1);
        message.put("folder", SENT);
        member.getJSONArray("messages").put(message);
        return StandInServer.ok(new JSONObject().put("message_id", String.valueOf(messageId)));
    }

    /**
     * The member's messages (the "messages" list, made empty when missing), with seed dates given
     * as "minutes_ago" turned into "date".
     */
    static List<JSONObject> messages(JSONObject member) throws JSONException {
        JSONArray array = member.optJSONArray("messages");
        if (array == null) {
            array = new JSONArray();
            member.put("messages", array);
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject message = array.getJSONObject(i);
            if (!message.has("date") && message.has("minutes_ago")) {
                message.put("date", System.currentTimeMillis() - message.getLong("minutes_ago") * 60000L);
            }
            list.add(message);
        }
        return list;
    }

    private static JSONObject byId(JSONObject member, int messageId) throws JSONException {
        for (JSONObject message : messages(member)) {
            if (message.optInt("message_id") == messageId) {
                return message;
            }
        }
        return null;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> messages) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(messages);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byDate = Long.compare(b.optLong("date"), a.optLong("date"));
                return byDate != 0 ? byDate : Integer.compare(b.optInt("message_id"), a.optInt("message_id"));
            }
        });
        return sorted;
    }

    private static int nextMessageId(State state) throws JSONException {
        int max = 0;
        JSONArray members = state.members();
        for (int i = 0; i < members.length(); i++) {
            for (JSONObject message : messages(members.getJSONObject(i))) {
                max = Math.max(max, message.optInt("message_id"));
            }
        }
        return max + 1;
    }

    /** A stored message in the shape of the app's MessageListDetails. */
    private static JSONObject forApp(State state, JSONObject message) throws JSONException {
        JSONObject from = person(state, message.optString("from_id"));
        JSONObject to = person(state, message.optString("to_id"));
        JSONObject out = new JSONObject();
        out.put("message_id", String.valueOf(message.optInt("message_id")));
        out.put("parent_id", message.optInt("parent_id"));
        out.put("main_parent_id", message.optInt("main_parent_id"));
        out.put("flag", message.optInt("flag"));
        out.put("label", message.optString("folder"));
        out.put("subject", message.optString("subject"));
        out.put("body", message.optString("body"));
        out.put("date", message.optLong("date"));
        out.put("from_username", fullName(from));
        out.put("to_username", fullName(to));
        out.put("fromUser", from == null ? null : from.opt("email"));
        out.put("toUser", to == null ? null : to.opt("email"));
        putImage(out, "fromuser_iamge", from);
        putImage(out, "touser_image", to);
        return out;
    }

    private static JSONObject person(State state, String userId) {
        JSONObject member = state.memberByUserId(userId);
        return member != null ? member : state.nurseByUserId(userId);
    }

    private static String fullName(JSONObject person) {
        return person == null ? "" : person.optString("first_name") + " " + person.optString("last_name");
    }

    private static void putImage(JSONObject out, String key, JSONObject person) throws JSONException {
        String image = person == null ? "" : person.optString("profile_image");
        if (!image.isEmpty()) {
            out.put(key, image);
        }
    }
}
