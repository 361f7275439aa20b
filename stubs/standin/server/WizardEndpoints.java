/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of the
 * onboarding wizard (profile and photo, the nurse, current medicines, reminder times, care team).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every endpoint here knows the member by its access_token (401 otherwise). Endpoints:
 * <ul>
 * <li>POST /users/patients (24, OnBoardingCreatePatientProfileFragment): first_name, last_name,
 * mobile_number ("XXX-XXX-XXXX"), height (total inches, 5..120), gender, dob → kept on the member;
 * answers the user object.</li>
 * <li>POST /users/upload (21, UploadImage, multipart): "profile_image" (the picture) and the
 * EncryptedValue {access_token, user_id} → the picture goes to the "images" list and its URL
 * ({@link StandInServer#imageUrl(String)}) to the member's profile_image; answers the user.</li>
 * <li>GET /boarding/nurse (40, MeetTheNurses, ContactUsSettings): "org_theme", the member's
 * organisation with its support contacts and the member's nurse (see {@link #nurse}), and the
 * member's on_boarding_status.</li>
 * <li>GET /ndc (44): the member's NDC codes that are still open, [{id, ndc_code}].</li>
 * <li>POST /ndc/updateNDC (110): ndc_status_update [{ndc_id, status}] → kept on those codes.</li>
 * <li>POST /medications/reminder (37): reminders [{time "HH:mm" UTC, enable, slot 0..3}].</li>
 * <li>GET /health-reminder (104): med_morning|afternoon|evening|night_reminder {time, enable} for
 * each slot that one of the member's medications is taken at (time "" until one is saved, which
 * the app shows as the slot's default), health_assm_reminder [{reminder, enable}] once saved,
 * current_date.</li>
 * <li>POST /health-reminder (104): time ("HH:mm" UTC) and enable of the daily check-in
 * reminder.</li>
 * <li>GET /careteam/get (47): the member's care team.</li>
 * <li>POST /careteam/add (25): doctors, care_members, pharmacy → added to the team.</li>
 * <li>POST /careteam/update (106): the whole team; an entry with a careteam_id the team holds
 * replaces it, one without (absent, 0 or -1) is new; the lists replace the team's.</li>
 * </ul>
 * Data: top-level lists "nurse_profiles" ({"user_id" of the nurse, "nurse_description",
 * "nurse_logo": an image name}), "organisation_support" ({"org_id", "support_email_id",
 * "support_phone_number"}) (seed-wizard.json), "organisations" (seed-session.json), "images"
 * (pictures: {"name", "type", "data": Base64}); member keys written here: first_name, last_name,
 * mobile_number, height, gender, dob, profile_image; "ndc_codes" [{"id": int, "ndc_code":
 * "aaaaa-bbb-cc", "status": absent while open, else as the app sent it ("Verified", "Not
 * Interest")}]; "reminders" {"morning"|"afternoon"|"evening"|"night"|"health": {"time": "HH:mm"
 * UTC, "enable": 0|1}}; "care_team" {doctors, care_members, pharmacy: entries with "careteam_id"
 * (given on first read), first_name, last_name (a pharmacy: name), mobile_number, address, city,
 * state, zip_code, and for a care member role, designation, role_description}. Read: member
 * "medications" (their "slots").
 */
final class WizardEndpoints {

    static final String[] SLOTS = {"morning", "afternoon", "evening", "night"};
    static final String[] TEAM_LISTS = {"doctors", "care_members", "pharmacy"};
    private static final String[] TEAM_FIELDS = {"first_name", "last_name", "name", "mobile_number",
            "address", "city", "state", "zip_code", "role", "designation", "role_description"};

    private WizardEndpoints() {
    }

    static void register(final StandInServer server) {
        server.register("POST", "/users/patients", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return saveProfile(member, request);
            }
        });
        server.register("POST", "/users/upload", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return savePicture(member, request, state, server);
            }
        });
        server.register("GET", "/boarding/nurse", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return nurse(member, state, server);
            }
        });
        server.register("GET", "/ndc", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return openNdcCodes(member);
            }
        });
        server.register("POST", "/ndc/updateNDC", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return updateNdcCodes(member, request);
            }
        });
        server.register("POST", "/medications/reminder", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return saveMedicineReminders(member, request);
            }
        });
        server.register("GET", "/health-reminder", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return reminders(member);
            }
        });
        server.register("POST", "/health-reminder", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return saveHealthReminder(member, request);
            }
        });
        server.register("GET", "/careteam/get", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return StandInServer.ok(careTeam(member));
            }
        });
        server.register("POST", "/careteam/add", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return saveCareTeam(member, request, false);
            }
        });
        server.register("POST", "/careteam/update", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return saveCareTeam(member, request, true);
            }
        });
    }

    private static JSONObject user(JSONObject member) throws JSONException {
        JSONObject user = new JSONObject();
        for (String field : LoginEndpoint.USER_FIELDS) {
            if (member.has(field)) {
                user.put(field, member.get(field));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("user", user);
        return reply;
    }

    static JSONObject saveProfile(JSONObject member, JSONObject request) throws JSONException {
        String firstName = request.optString("first_name", "").trim();
        String lastName = request.optString("last_name", "").trim();
        if (firstName.isEmpty() || lastName.isEmpty()) {
            return StandInServer.fail(400, "Please enter your first and last name.");
        }
        String phone = request.optString("mobile_number", "");
        if (!phone.matches("\\d{3}-\\d{3}-\\d{4}")) {
            return StandInServer.fail(400, "Please enter a 10-digit phone number.");
        }
        int height;
        try {
            height = Integer.parseInt(request.optString("height", ""));
        } catch (NumberFormatException e) {
            height = -1;
        }
        if (height < 5 || height > 120) {
            return StandInServer.fail(400, "Height should be between 5 to 120 inches.");
        }
        member.put("first_name", firstName);
        member.put("last_name", lastName);
        member.put("mobile_number", phone);
        member.put("height", String.valueOf(height));
        if (!request.optString("gender", "").isEmpty()) {
            member.put("gender", request.getString("gender"));
        }
        if (!request.optString("dob", "").isEmpty()) {
            member.put("dob", request.getString("dob"));
        }
        JSONObject reply = user(member);
        reply.put(StandInServer.KEY_MESSAGE, "Profile saved");
        return StandInServer.ok(reply);
    }

    static JSONObject savePicture(JSONObject member, JSONObject request, State state, StandInServer server)
            throws JSONException {
        byte[] picture = request.has("profile_image")
                ? Base64.getDecoder().decode(request.getString("profile_image")) : new byte[0];
        String type = imageType(picture);
        if (type == null) {
            return StandInServer.fail(400, "Please choose a picture.");
        }
        JSONArray images = state.list("images");
        String name = "profile-" + member.optString("user_id") + "-" + (images.length() + 1)
                + (type.equals("image/png") ? ".png" : ".jpg");
        JSONObject image = new JSONObject();
        image.put("name", name);
        image.put("type", type);
        image.put("data", Base64.getEncoder().encodeToString(picture));
        images.put(image);
        member.put("profile_image", server.imageUrl(name));
        return StandInServer.ok(user(member));
    }

    /** "image/png" or "image/jpeg" from the file's first bytes, null for anything else. */
    private static String imageType(byte[] data) {
        if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return null;
    }

    /**
     * The org_theme of the member's organisation (SessionEndpoints' "organisations", by org_id)
     * with the organisation's support contacts ("organisation_support", by org_id) and the
     * member's nurse: name, and description and picture from "nurse_profiles" (by the nurse's
     * user_id) where the nurse has them. Picture names become URLs of the server.
     */
    static JSONObject nurse(JSONObject member, State state, StandInServer server) throws JSONException {
        JSONObject org = new JSONObject();
        copy(byKey(state.list("organisations"), "org_id", member.optString("org_id", null)), org);
        copy(byKey(state.list("organisation_support"), "org_id", member.optString("org_id", null)), org);
        JSONObject nurse = state.nurseByUserId(member.optString("nurse_id", null));
        if (nurse != null) {
            org.put("name", nurse.optString("first_name") + " " + nurse.optString("last_name"));
            copy(byKey(state.list("nurse_profiles"), "user_id", nurse.optString("user_id")), org);
        }
        org.remove("org_id");
        org.remove("user_id");
        for (String image : new String[]{"nurse_logo", "org_logo"}) {
            String name = org.optString(image, "");
            if (!name.isEmpty() && !name.startsWith("http")) {
                org.put(image, server.imageUrl(name));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("org_theme", org);
        reply.put("on_boarding_status", member.optInt("onboard_status", 0));
        return StandInServer.ok(reply);
    }

    private static JSONObject byKey(JSONArray list, String key, String value) {
        for (int i = 0; value != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        if (from != null) {
            java.util.Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                to.put(key, from.get(key));
            }
        }
    }

    static JSONObject openNdcCodes(JSONObject member) throws JSONException {
        JSONArray codes = member.optJSONArray("ndc_codes");
        JSONArray open = new JSONArray();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject code = codes.getJSONObject(i);
            if (!code.has("status")) {
                JSONObject item = new JSONObject();
                item.put("id", code.getInt("id"));
                item.put("ndc_code", code.getString("ndc_code"));
                open.put(item);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("ndc_codes", open);
        return StandInServer.ok(reply);
    }

    static JSONObject updateNdcCodes(JSONObject member, JSONObject request) throws JSONException {
        JSONArray updates = request.optJSONArray("ndc_status_update");
        JSONArray codes = member.optJSONArray("ndc_codes");
        if (updates == null || updates.length() == 0) {
            return StandInServer.fail(400, "No NDC status given");
        }
        for (int i = 0; i < updates.length(); i++) {
            JSONObject update = updates.getJSONObject(i);
            JSONObject code = null;
            for (int j = 0; codes != null && j < codes.length(); j++) {
                if (codes.getJSONObject(j).getInt("id") == update.optInt("ndc_id", -1)) {
                    code = codes.getJSONObject(j);
                }
            }
            if (code == null) {
                return StandInServer.fail(404, "No NDC code " + update.opt("ndc_id") + " on file");
            }
            if (update.optString("status", "").isEmpty()) {
                return StandInServer.fail(400, "No NDC status given");
            }
            code.put("status", update.getString("status"));
        }
        return openNdcCodes(member);
    }

    static JSONObject saveMedicineReminders(JSONObject member, JSONObject request) throws JSONException {
        JSONArray reminders = request.optJSONArray("reminders");
        if (reminders == null) {
            return StandInServer.fail(400, "No reminders given");
        }
        JSONObject saved = reminders(member, true);
        for (int i = 0; i < reminders.length(); i++) {
            JSONObject reminder = reminders.getJSONObject(i);
            int slot = reminder.optInt("slot", -1);
            String time = utcTime(reminder.optString("time", ""));
            if (slot < 0 || slot >= SLOTS.length || time == null) {
                return StandInServer.fail(400, "Please set a time for each reminder.");
            }
            JSONObject value = new JSONObject();
            value.put("time", time);
            value.put("enable", reminder.optInt("enable") == 0 ? 0 : 1);
            saved.put(SLOTS[slot], value);
        }
        JSONObject reply = new JSONObject();
        reply.put(StandInServer.KEY_MESSAGE, "Reminders saved");
        return StandInServer.ok(reply);
    }

    static JSONObject reminders(JSONObject member) throws JSONException {
        JSONObject saved = reminders(member, false);
        boolean[] used = new boolean[SLOTS.length];
        JSONArray medications = member.optJSONArray("medications");
        for (int i = 0; medications != null && i < medications.length(); i++) {
            JSONArray slots = medications.getJSONObject(i).optJSONArray("slots");
            for (int j = 0; slots != null && j < slots.length(); j++) {
                int slot = slots.optInt(j, -1);
                if (slot >= 0 && slot < SLOTS.length) {
                    used[slot] = true;
                }
            }
        }
        JSONObject reply = new JSONObject();
        for (int slot = 0; slot < SLOTS.length; slot++) {
            if (used[slot]) {
                JSONObject value = saved == null ? null : saved.optJSONObject(SLOTS[slot]);
                JSONObject reminder = new JSONObject();
                reminder.put("time", value == null ? "" : value.getString("time"));
                reminder.put("enable", value == null ? 1 : value.getInt("enable"));
                reply.put("med_" + SLOTS[slot] + "_reminder", reminder);
            }
        }
        JSONArray health = new JSONArray();
        JSONObject healthValue = saved == null ? null : saved.optJSONObject("health");
        if (healthValue != null) {
            JSONObject reminder = new JSONObject();
            reminder.put("reminder", healthValue.getString("time"));
            reminder.put("enable", healthValue.getInt("enable"));
            health.put(reminder);
        }
        reply.put("health_assm_reminder", health);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        reply.put("current_date", day.format(new Date()));
        return StandInServer.ok(reply);
    }

    static JSONObject saveHealthReminder(JSONObject member, JSONObject request) throws JSONException {
        String time = utcTime(request.optString("time", ""));
        if (time == null) {
            return StandInServer.fail(400, "Please set a time for the reminder.");
        }
        JSONObject value = new JSONObject();
        value.put("time", time);
        value.put("enable", request.optInt("enable") == 0 ? 0 : 1);
        reminders(member, true).put("health", value);
        JSONObject reply = new JSONObject();
        reply.put(StandInServer.KEY_MESSAGE, "Reminder saved");
        return StandInServer.ok(reply);
    }

    /** The member's "reminders" object; made when {@code create} and it has none yet. */
    private static JSONObject reminders(JSONObject member, boolean create) throws JSONException {
        JSONObject reminders = member.optJSONObject("reminders");
        if (reminders == null && create) {
            reminders = new JSONObject();
            member.put("reminders", reminders);
        }
        return reminders;
    }

    /** "HH:mm" as a 24-hour time, or null. */
    private static String utcTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setLenient(false);
        try {
            return format.format(format.parse(time));
        } catch (ParseException e) {
            return null;
        }
    }

    /** The member's care team, each entry with its careteam_id (given here on first read). */
    static JSONObject careTeam(JSONObject member) throws JSONException {
        JSONObject team = member.optJSONObject("care_team");
        if (team == null) {
            team = new JSONObject();
            member.put("care_team", team);
        }
        int next = 1;
        for (String list : TEAM_LISTS) {
            if (team.optJSONArray(list) == null) {
                team.put(list, new JSONArray());
            }
            for (int i = 0; i < team.getJSONArray(list).length(); i++) {
                next = Math.max(next, team.getJSONArray(list).getJSONObject(i).optInt("careteam_id") + 1);
            }
        }
        for (String list : TEAM_LISTS) {
            for (int i = 0; i < team.getJSONArray(list).length(); i++) {
                JSONObject entry = team.getJSONArray(list).getJSONObject(i);
                if (entry.optInt("careteam_id") <= 0) {
                    entry.put("careteam_id", next++);
                }
            }
        }
        JSONObject reply = new JSONObject();
        for (String list : TEAM_LISTS) {
            reply.put(list, new JSONArray(team.getJSONArray(list).toString()));
        }
        return reply;
    }

    /**
     * Adds the entries of the request to the team or, for an update, makes the request's lists
     * the team's (entries it names by careteam_id keep their id).
     */
    static JSONObject saveCareTeam(JSONObject member, JSONObject request, boolean update) throws JSONException {
        JSONObject current = careTeam(member);
        int next = 1;
        for (String list : TEAM_LISTS) {
            for (int i = 0; i < current.getJSONArray(list).length(); i++) {
                next = Math.max(next, current.getJSONArray(list).getJSONObject(i).getInt("careteam_id") + 1);
            }
        }
        JSONObject team = new JSONObject();
        for (String list : TEAM_LISTS) {
            JSONArray entries = update ? new JSONArray() : current.getJSONArray(list);
            JSONArray sent = request.optJSONArray(list);
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject in = sent.getJSONObject(i);
                boolean pharmacy = list.equals("pharmacy");
                if (in.optString(pharmacy ? "name" : "first_name", "").trim().isEmpty()
                        || (!pharmacy && in.optString("last_name", "").trim().isEmpty())) {
                    return StandInServer.fail(400, "Please enter the name of each member of your care team.");
                }
                JSONObject entry = new JSONObject();
                int id = in.optInt("careteam_id", 0);
                if (update && id > 0) {
                    if (find(current, id) == null) {
                        return StandInServer.fail(404, "No care team entry " + id);
                    }
                    entry.put("careteam_id", id);
                } else {
                    entry.put("careteam_id", next++);
                }
                for (String field : TEAM_FIELDS) {
                    if (in.has(field)) {
                        entry.put(field, in.get(field));
                    }
                }
                entries.put(entry);
            }
            team.put(list, entries);
        }
        member.put("care_team", team);
        JSONObject reply = careTeam(member);
        reply.put(StandInServer.KEY_MESSAGE, "Care team saved");
        return StandInServer.ok(reply);
    }

    private static JSONObject find(JSONObject team, int careteamId) throws JSONException {
        for (String list : TEAM_LISTS) {
            for (int i = 0; i < team.getJSONArray(list).length(); i++) {
                if (team.getJSONArray(list).getJSONObject(i).getInt("careteam_id") == careteamId) {
                    return team.getJSONArray(list).getJSONObject(i);
                }
            }
        }
        return null;
    }
}
