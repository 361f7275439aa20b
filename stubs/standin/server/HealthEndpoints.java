/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of My
 * Health and the profile. GET /health/summary (request id 3, FeedDetailsFragment), GET
 * /users/profile/get (id 2, GetProfileFragment), POST /users/profile/edit (id 19,
 * EditProfileActivity and EmailSettingsFragment) and stage 6 of GET /healthassessment/ (id 41,
 * HealthAssessmentSysmptomRecord and the feed's "no symptoms" answer).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Data these endpoints read and write.
 * <ul>
 * <li>Top-level list "symptoms" (seed-health.json): the symptom catalogue,
 * {"symptom_id": int, "description", "severity": "Low"|"Moderate"|"High"|"Urgent"}.</li>
 * <li>Member "symptom_records" (written here): {"time": ms, "symptom_ids": [int...], "none":
 * true|false}; "none" is the "no symptoms today" answer.</li>
 * <li>Member "added_date" ("yyyy-MM-dd", the account's creation day, seed-health.json).</li>
 * <li>Member profile fields (seed.json): first_name, last_name, email, mobile_number, address,
 * city, state, zip_code, height (inches), gender, dob, profile_image.</li>
 * <li>Read only: member "readings" (weight and bp) and "doses" (taken or missed), see
 * {@link #summary(JSONObject, long, State)}.</li>
 * </ul>
 */
final class HealthEndpoints {

    static final String[] SEVERITIES = {"Low", "Moderate", "High", "Urgent"};
    static final String BMI_UNIT = "kg/m<sup><small>2</small></sup>";

    private static final long DAY = 24L * 60 * 60 * 1000;

    private HealthEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("GET", "/health/summary", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                JSONObject user = new JSONObject();
                user.put("profile_image", member.optString("profile_image"));
                JSONObject reply = new JSONObject();
                reply.put("user", user);
                reply.put("data", summary(member, day(request.optString("date", null)), state));
                reply.put("added_date", member.optString("added_date", today()));
                return StandInServer.ok(reply);
            }
        });
        server.register("GET", "/users/profile/get", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                JSONObject reply = new JSONObject();
                reply.put("user", profile(member));
                return StandInServer.ok(reply);
            }
        });
        server.register("POST", "/users/profile/edit", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return editProfile(member, request, state);
            }
        });
        server.registerStage(6, new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return symptoms(member, request, state);
            }
        });
    }

    /**
     * The feed's "data": the latest weight, BMI and blood pressure, the latest symptom answer and
     * the medication tracking of the seven days up to {@code day}. A metric with nothing recorded
     * has status 2 (grey, "no recent value").
     * <ul>
     * <li>weight: lbs; status 9 (red) when it is 3 lbs or more above a weight of the day before,
     * or 5 lbs or more above one of the week before (the heart-failure warning signs), else 1.</li>
     * <li>bmi: 703 * lbs / inches² from the latest weight and the member's height; left out
     * without both.</li>
     * <li>blood_pressure: "systolic/diastolic" mmHg; status by the higher of the two categories:
     * 10 below 120/80, 11 up to 129/79, 12 up to 139/89, 13 up to 159/99, 14 up to 179/109, 15
     * above.</li>
     * <li>symptoms: status 6 for "none" or Low, 7 Moderate, 8 High, 9 Urgent (the most severe
     * symptom of the latest answer); status_value "None" or that severity; value the symptoms.</li>
     * <li>med_tracking: the share of the week's logged doses that were taken, in %; status 3
     * from 80 %, 4 from 50 %, else 5; no value when no dose was logged.</li>
     * </ul>
     */
    static JSONObject summary(JSONObject member, long day, State state) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray readings = member.optJSONArray("readings");
        JSONObject weight = latest(readings, "weight");
        JSONObject bp = latest(readings, "bp");

        JSONObject weightEntry = new JSONObject();
        weightEntry.put("unit", "lbs");
        if (weight == null) {
            weightEntry.put("status", 2);
        } else {
            weightEntry.put("value", number(weight.optDouble("weight")));
            weightEntry.put("timestamp", weight.optLong("time"));
            weightEntry.put("status", weightGain(readings, weight) ? 9 : 1);
        }
        data.put("weight", weightEntry);

        double height = parse(member.optString("height"));
        if (weight != null && height > 0) {
            JSONObject bmi = new JSONObject();
            double value = 703 * weight.optDouble("weight") / (height * height);
            bmi.put("value", String.format(Locale.US, "%.1f", value));
            bmi.put("unit", BMI_UNIT);
            bmi.put("timestamp", weight.optLong("time"));
            data.put("bmi", bmi);
        }

        JSONObject bpEntry = new JSONObject();
        bpEntry.put("unit", "mmHg");
        if (bp == null) {
            bpEntry.put("status", 2);
        } else {
            int systolic = bp.optInt("systolic");
            int diastolic = bp.optInt("diastolic");
            bpEntry.put("value", systolic + "/" + diastolic);
            bpEntry.put("timestamp", bp.optLong("time"));
            bpEntry.put("status", bpStatus(systolic, diastolic));
        }
        data.put("blood_pressure", bpEntry);

        data.put("symptoms", symptomEntry(member, state));
        data.put("med_tracking", medTracking(member, day));
        return data;
    }

    static JSONObject latest(JSONArray readings, String type) {
        JSONObject latest = null;
        if (readings == null) {
            return null;
        }
        for (int i = 0; i < readings.length(); i++) {
            JSONObject reading = readings.optJSONObject(i);
            if (reading != null && type.equals(reading.optString("type"))
                    && (latest == null || reading.optLong("time") > latest.optLong("time"))) {
                latest = reading;
            }
        }
        return latest;
    }

    private static boolean weightGain(JSONArray readings, JSONObject latest) {
        double now = latest.optDouble("weight");
        long time = latest.optLong("time");
        for (int i = 0; i < readings.length(); i++) {
            JSONObject reading = readings.optJSONObject(i);
            if (reading == null || !"weight".equals(reading.optString("type"))) {
                continue;
            }
            long before = time - reading.optLong("time");
            double gain = now - reading.optDouble("weight");
            if ((before > 0 && before <= DAY && gain >= 3) || (before > 0 && before <= 7 * DAY && gain >= 5)) {
                return true;
            }
        }
        return false;
    }

    static int bpStatus(int systolic, int diastolic) {
        return Math.max(category(systolic, new int[]{120, 130, 140, 160, 180}),
                category(diastolic, new int[]{80, 80, 90, 100, 110}));
    }

    private static int category(int value, int[] limits) {
        for (int i = 0; i < limits.length; i++) {
            if (value < limits[i]) {
                return 10 + i;
            }
        }
        return 15;
    }

    private static JSONObject symptomEntry(JSONObject member, State state) throws JSONException {
        JSONObject entry = new JSONObject();
        JSONArray records = member.optJSONArray("symptom_records");
        JSONObject latest = null;
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && (latest == null || record.optLong("time") >= latest.optLong("time"))) {
                latest = record;
            }
        }
        if (latest == null) {
            entry.put("status", 2);
            return entry;
        }
        int level = -1;
        StringBuilder names = new StringBuilder();
        JSONArray ids = latest.optJSONArray("symptom_ids");
        for (int i = 0; !latest.optBoolean("none") && ids != null && i < ids.length(); i++) {
            JSONObject symptom = symptom(state, ids.optInt(i));
            if (symptom != null) {
                level = Math.max(level, severity(symptom.optString("severity")));
                names.append(names.length() == 0 ? "" : ", ").append(symptom.optString("description"));
            }
        }
        entry.put("status", level <= 0 ? 6 : 6 + level);
        entry.put("status_value", level < 0 ? "None" : SEVERITIES[level]);
        entry.put("value", level < 0 ? "None" : names.toString());
        entry.put("timestamp", latest.optLong("time"));
        return entry;
    }

    private static JSONObject medTracking(JSONObject member, long day) throws JSONException {
        JSONObject entry = new JSONObject();
        JSONArray doses = member.optJSONArray("doses");
        int taken = 0;
        int logged = 0;
        long lastTime = 0;
        for (int i = 0; doses != null && i < doses.length(); i++) {
            JSONObject dose = doses.optJSONObject(i);
            if (dose == null) {
                continue;
            }
            long date = day(dose.optString("date", null));
            if (date > day || date <= day - 7 * DAY) {
                continue;
            }
            String status = dose.optString("status");
            if ("taken".equals(status) || "missed".equals(status)) {
                logged++;
                taken += "taken".equals(status) ? 1 : 0;
                lastTime = Math.max(lastTime, dose.optLong("time", date));
            }
        }
        if (logged == 0) {
            entry.put("status", 2);
            return entry;
        }
        int percent = Math.round(100f * taken / logged);
        entry.put("value", String.valueOf(percent));
        entry.put("unit", "%");
        entry.put("timestamp", lastTime);
        entry.put("status", percent >= 80 ? 3 : percent >= 50 ? 4 : 5);
        return entry;
    }

    /** The profile reply's user: the member's fields, the zip code under "zipcode". */
    static JSONObject profile(JSONObject member) throws JSONException {
        JSONObject user = new JSONObject();
        String[] fields = {"user_id", "first_name", "last_name", "email", "mobile_number", "address",
                "city", "state", "height", "gender", "dob", "profile_image"};
        for (String field : fields) {
            if (!member.isNull(field)) {
                user.put(field, member.get(field));
            }
        }
        user.put("zipcode", member.optString("zip_code"));
        return user;
    }

    /**
     * Changes the fields the request carries (nested "user" plus zip_code, city and state at the
     * top level); absent fields stay. An email change needs the current email as old_email when
     * one is sent, and an email that no other member has.
     */
    static JSONObject editProfile(JSONObject member, JSONObject request, State state) throws JSONException {
        JSONObject user = request.optJSONObject("user");
        if (user == null) {
            return StandInServer.fail(400, "No profile given");
        }
        String email = user.optString("email", null);
        String oldEmail = user.optString("old_email", null);
        if (oldEmail != null && !oldEmail.equalsIgnoreCase(member.optString("email"))) {
            return StandInServer.fail(400, "The old email does not match your account.");
        }
        if (email != null && !email.equalsIgnoreCase(member.optString("email"))) {
            JSONObject other = state.memberByEmail(email);
            if (other != null && other != member) {
                return StandInServer.fail(409, "This email address is already in use.");
            }
            member.put("email", email);
        }
        String[] fields = {"first_name", "last_name", "mobile_number", "address", "height", "gender", "dob"};
        for (String field : fields) {
            if (user.has(field) && !user.isNull(field)) {
                member.put(field, user.get(field));
            }
        }
        String[] topFields = {"zip_code", "city", "state"};
        for (String field : topFields) {
            if (request.has(field) && !request.isNull(field)) {
                member.put(field, request.get(field));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("user", profile(member));
        reply.put("message", "Profile updated successfully.");
        return StandInServer.ok(reply);
    }

    /**
     * Stage 6. Step 1 without symptom ids: the catalogue by severity ({"data": {"Low": [{symptomId,
     * symptomDescription}], "Moderate", "High", "Urgent"}}). Step 1 with data.symptom_id: records
     * those symptoms. Step 2: records "no symptoms today".
     */
    static JSONObject symptoms(JSONObject member, JSONObject request, State state) throws JSONException {
        JSONObject data = request.optJSONObject("data");
        JSONArray ids = data == null ? null : data.optJSONArray("symptom_id");
        int step = request.optInt("step");
        JSONObject reply = new JSONObject();
        if (step == 2) {
            record(member, new JSONArray(), true);
            reply.put("message", "Thank you. No symptoms recorded for today.");
            return StandInServer.ok(reply);
        }
        if (step != 1) {
            return StandInServer.fail(400, "Unknown step");
        }
        if (ids == null) {
            JSONObject levels = new JSONObject();
            for (String severity : SEVERITIES) {
                levels.put(severity, new JSONArray());
            }
            JSONArray catalogue = state.list("symptoms");
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject symptom = catalogue.getJSONObject(i);
                JSONObject item = new JSONObject();
                item.put("symptomId", symptom.getInt("symptom_id"));
                item.put("symptomDescription", symptom.getString("description"));
                levels.getJSONArray(symptom.getString("severity")).put(item);
            }
            reply.put("data", levels);
            return StandInServer.ok(reply);
        }
        for (int i = 0; i < ids.length(); i++) {
            if (symptom(state, ids.optInt(i)) == null) {
                return StandInServer.fail(400, "Unknown symptom " + ids.opt(i));
            }
        }
        if (ids.length() == 0) {
            return StandInServer.fail(400, "No symptoms given");
        }
        record(member, ids, false);
        reply.put("message", "Your symptoms have been recorded.");
        return StandInServer.ok(reply);
    }

    private static void record(JSONObject member, JSONArray ids, boolean none) throws JSONException {
        JSONArray records = member.optJSONArray("symptom_records");
        if (records == null) {
            records = new JSONArray();
            member.put("symptom_records", records);
        }
        JSONObject record = new JSONObject();
        record.put("time", System.currentTimeMillis());
        record.put("symptom_ids", ids);
        record.put("none", none);
        records.put(record);
    }

    static JSONObject symptom(State state, int id) {
        JSONArray catalogue = state.list("symptoms");
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject symptom = catalogue.optJSONObject(i);
            if (symptom != null && symptom.optInt("symptom_id", -1) == id) {
                return symptom;
            }
        }
        return null;
    }

    static int severity(String name) {
        for (int i = 0; i < SEVERITIES.length; i++) {
            if (SEVERITIES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    private static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Midnight (device zone) of a "yyyy-MM-dd" day; today for a missing or unreadable day. */
    static long day(String text) {
        Calendar calendar = Calendar.getInstance();
        if (text != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text));
            } catch (ParseException e) {
                calendar.setTime(new Date());
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
