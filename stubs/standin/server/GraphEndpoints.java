/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of the
 * health graphs. GET /health/weight (request id 30), GET /health/bmi (32), GET /health/bp (33),
 * GET /health/symptom (34), POST /medications/medication_history (35) and POST /goal (105).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each graph call sends the page's window as "start_date" and "end_date" ("yyyy-MM-dd HH:mm:ss",
 * the device's local time, which is this machine's); a reading counts when its time lies in the
 * window, the end read to the end of its second.
 * <ul>
 * <li>Weight, BMI and blood pressure: the readings of the window in the history list ("…_history",
 * each with its change from the member's reading before it), and the first reading of each day
 * (the morning value) as the plotted series; "average" is the mean of the plotted values and
 * "change" the last plotted value minus the first. BMI is 703 * lbs / inches² of each weight
 * reading for the member's "height", none without a height.</li>
 * <li>Symptoms: one entry per recorded symptom (description, severity), an entry with an empty
 * value for a "no symptoms" answer, and per severity the count of symptoms recorded.</li>
 * <li>Medication: the doses due from the start day to the end day (on the start day the slots
 * after the request's "slot", on the end day the slots up to it, so the pages of a pager meet
 * without overlap), per day and in total: taken, missed, not logged.</li>
 * </ul>
 * Read: member "readings" (weight and bp, VitalsEndpoints' shape), "symptom_records" (HealthEndpoints) with the
 * "symptoms" catalogue, "medications", "medications_removed" and "doses" (MedicationEndpoints), "height".
 * Written, inside the member object: "goals": {"weight", "weight_unit", "bmi", "bmi_unit", "bp"
 * ("systolic/diastolic"), "bp_unit"}, the goals as the app sent them (whole numbers as text).
 */
final class GraphEndpoints {

    static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private GraphEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("GET", "/health/weight", new WindowEndpoint() {
            @Override
            JSONObject handle(JSONObject member, long start, long end, JSONObject request, State state)
                    throws JSONException {
                return StandInServer.ok(new JSONObject().put("weight_data", weightData(member, start, end)));
            }
        });
        server.register("GET", "/health/bmi", new WindowEndpoint() {
            @Override
            JSONObject handle(JSONObject member, long start, long end, JSONObject request, State state)
                    throws JSONException {
                return StandInServer.ok(new JSONObject().put("bmi_data", bmiData(member, start, end)));
            }
        });
        server.register("GET", "/health/bp", new WindowEndpoint() {
            @Override
            JSONObject handle(JSONObject member, long start, long end, JSONObject request, State state)
                    throws JSONException {
                return StandInServer.ok(new JSONObject().put("bp_data", bpData(member, start, end)));
            }
        });
        server.register("GET", "/health/symptom", new WindowEndpoint() {
            @Override
            JSONObject handle(JSONObject member, long start, long end, JSONObject request, State state)
                    throws JSONException {
                return StandInServer.ok(symptomData(member, start, end, state));
            }
        });
        server.register("POST", "/medications/medication_history", new WindowEndpoint() {
            @Override
            JSONObject handle(JSONObject member, long start, long end, JSONObject request, State state)
                    throws JSONException {
                int slot = request.optInt("slot", -1);
                if (slot < 0 || slot >= MedicationEndpoints.SLOT_KEYS.length) {
                    return StandInServer.fail(400, "slot is required");
                }
                return StandInServer.ok(new JSONObject().put("data", medicationData(member, start, end, slot)));
            }
        });
        server.register("POST", "/goal", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return updateGoal(member, request);
            }
        });
    }

    /** A graph call: the member of the access token and the window it asks for. */
    abstract static class WindowEndpoint extends MemberEndpoint {
        @Override
        JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
            long start = time(request.optString("start_date", null));
            long end = time(request.optString("end_date", null));
            if (start < 0 || end < 0) {
                return StandInServer.fail(400, "start_date and end_date are required");
            }
            return handle(member, start, end + 999, request, state);
        }

        abstract JSONObject handle(JSONObject member, long start, long end, JSONObject request, State state)
                throws JSONException;
    }

    /** Epoch ms of a "yyyy-MM-dd HH:mm:ss" local time, or -1. */
    static long time(String text) {
        if (text == null) {
            return -1;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** weight_data: {weight, weight_history, weight_goal, average, change}. */
    static JSONObject weightData(JSONObject member, long start, long end) throws JSONException {
        List<JSONObject> readings = readings(member, "weight");
        double[] values = new double[readings.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readings.get(i).optDouble("weight");
        }
        JSONObject data = series(readings, values, start, end, "weight", "average", "change");
        data.put("weight_goal", goal(member, "weight", 0));
        return data;
    }

    /** bmi_data: {bmi, bmi_history, bmi_goal, average, change}, values with one decimal. */
    static JSONObject bmiData(JSONObject member, long start, long end) throws JSONException {
        double height = number(member.optString("height"));
        List<JSONObject> readings = height > 0 ? readings(member, "weight") : new ArrayList<JSONObject>();
        double[] values = new double[readings.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = round(703 * readings.get(i).optDouble("weight") / (height * height));
        }
        JSONObject data = series(readings, values, start, end, "bmi", "average", "change");
        data.put("bmi_goal", goal(member, "bmi", 0));
        return data;
    }

    /**
     * The plotted series NAME (first reading of each day) and NAME_history (every reading) of the
     * window, with the average and change of the plotted values under the given keys.
     */
    private static JSONObject series(List<JSONObject> readings, double[] values, long start, long end, String name,
                                     String averageKey, String changeKey) throws JSONException {
        JSONArray plotted = new JSONArray();
        JSONArray history = new JSONArray();
        List<Double> daily = new ArrayList<Double>();
        String lastDay = null;
        for (int i = 0; i < readings.size(); i++) {
            long time = readings.get(i).optLong("time");
            if (time < start || time > end) {
                continue;
            }
            JSONObject entry = new JSONObject();
            entry.put("value", text(values[i]));
            entry.put("timestamp", time);
            entry.put("change", i == 0 ? 0 : round(values[i] - values[i - 1]));
            history.put(entry);
            if (!day(time).equals(lastDay)) {
                lastDay = day(time);
                plotted.put(new JSONObject(entry.toString()));
                daily.add(values[i]);
            }
        }
        JSONObject data = new JSONObject();
        data.put(name, plotted);
        data.put(name + "_history", history);
        data.put(averageKey, average(daily));
        data.put(changeKey, daily.size() < 2 ? 0 : round(daily.get(daily.size() - 1) - daily.get(0)));
        return data;
    }

    /**
     * bp_data: {bp, bp_history} (value "sys/dia", systolic, diastolic, change_systolic,
     * change_diastolic), average_ and change_ of each, systolic_goal, diastolic_goal.
     */
    static JSONObject bpData(JSONObject member, long start, long end) throws JSONException {
        List<JSONObject> readings = readings(member, "bp");
        JSONArray plotted = new JSONArray();
        JSONArray history = new JSONArray();
        List<Double> systolic = new ArrayList<Double>();
        List<Double> diastolic = new ArrayList<Double>();
        String lastDay = null;
        for (int i = 0; i < readings.size(); i++) {
            JSONObject reading = readings.get(i);
            long time = reading.optLong("time");
            if (time < start || time > end) {
                continue;
            }
            JSONObject before = i == 0 ? reading : readings.get(i - 1);
            JSONObject entry = new JSONObject();
            entry.put("value", reading.optInt("systolic") + "/" + reading.optInt("diastolic"));
            entry.put("systolic", String.valueOf(reading.optInt("systolic")));
            entry.put("diastolic", String.valueOf(reading.optInt("diastolic")));
            entry.put("timestamp", time);
            entry.put("change_systolic", reading.optInt("systolic") - before.optInt("systolic"));
            entry.put("change_diastolic", reading.optInt("diastolic") - before.optInt("diastolic"));
            history.put(entry);
            if (!day(time).equals(lastDay)) {
                lastDay = day(time);
                plotted.put(new JSONObject(entry.toString()));
                systolic.add((double) reading.optInt("systolic"));
                diastolic.add((double) reading.optInt("diastolic"));
            }
        }
        String[] goal = goalText(member, "bp").split("/");
        JSONObject data = new JSONObject();
        data.put("bp", plotted);
        data.put("bp_history", history);
        data.put("average_systolic", average(systolic));
        data.put("average_diastolic", average(diastolic));
        data.put("change_systolic", systolic.size() < 2 ? 0 : systolic.get(systolic.size() - 1) - systolic.get(0));
        data.put("change_diastolic", diastolic.size() < 2 ? 0 : diastolic.get(diastolic.size() - 1) - diastolic.get(0));
        data.put("systolic_goal", goal.length == 2 ? number(goal[0]) : 0);
        data.put("diastolic_goal", goal.length == 2 ? number(goal[1]) : 0);
        return data;
    }

    /**
     * The whole reply: total_low, total_moderate, total_high, total_urgent and "symptoms", oldest
     * first: {"value": the symptom ("" for "no symptoms"), "timestamp", "status_value": its
     * severity ("None")}.
     */
    static JSONObject symptomData(JSONObject member, long start, long end, State state) throws JSONException {
        List<JSONObject> records = sorted(member.optJSONArray("symptom_records"), null);
        int[] totals = new int[HealthEndpoints.SEVERITIES.length];
        JSONArray symptoms = new JSONArray();
        for (JSONObject record : records) {
            long time = record.optLong("time");
            if (time < start || time > end) {
                continue;
            }
            JSONArray ids = record.optJSONArray("symptom_ids");
            if (record.optBoolean("none") || ids == null || ids.length() == 0) {
                symptoms.put(new JSONObject().put("value", "").put("timestamp", time).put("status_value", "None"));
                continue;
            }
            for (int i = 0; i < ids.length(); i++) {
                JSONObject symptom = HealthEndpoints.symptom(state, ids.optInt(i));
                if (symptom == null) {
                    continue;
                }
                int severity = HealthEndpoints.severity(symptom.optString("severity"));
                totals[severity]++;
                symptoms.put(new JSONObject().put("value", symptom.optString("description")).put("timestamp", time)
                        .put("status_value", HealthEndpoints.SEVERITIES[severity]));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("total_low", totals[0]);
        reply.put("total_moderate", totals[1]);
        reply.put("total_high", totals[2]);
        reply.put("total_urgent", totals[3]);
        reply.put("symptoms", symptoms);
        return reply;
    }

    /**
     * "data": total_taken, total_missed, total_not_logged, total_schedule and "history": one
     * {"date", "taken", "missed", "not_logged", "total_schedule"} per day with doses due, oldest
     * first. A dose is due at a slot when the medicine is scheduled then or a dose was recorded.
     */
    static JSONObject medicationData(JSONObject member, long start, long end, int slot) throws JSONException {
        List<JSONObject> medications = new ArrayList<JSONObject>();
        for (String key : new String[]{"medications", "medications_removed"}) {
            JSONArray list = member.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                medications.add(list.getJSONObject(i));
            }
        }
        int taken = 0;
        int missed = 0;
        int notLogged = 0;
        JSONArray history = new JSONArray();
        String first = day(start);
        String last = day(end);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        for (String date = first; date.compareTo(last) <= 0; day.add(Calendar.DAY_OF_MONTH, 1), date = day(day.getTimeInMillis())) {
            int[] counts = new int[3];
            for (int s = 0; s < MedicationEndpoints.SLOT_KEYS.length; s++) {
                if ((date.equals(first) && s <= slot) || (date.equals(last) && s > slot)) {
                    continue;
                }
                for (JSONObject medication : medications) {
                    String status = doseStatus(member, medication.optInt("medication_id"), date, s);
                    if (status == null && !MedicationEndpoints.scheduled(medication, date, s)) {
                        continue;
                    }
                    counts["taken".equals(status) ? 0 : "missed".equals(status) ? 1 : 2]++;
                }
            }
            int total = counts[0] + counts[1] + counts[2];
            if (total == 0) {
                continue;
            }
            history.put(new JSONObject().put("date", date).put("taken", counts[0]).put("missed", counts[1])
                    .put("not_logged", counts[2]).put("total_schedule", total));
            taken += counts[0];
            missed += counts[1];
            notLogged += counts[2];
        }
        JSONObject data = new JSONObject();
        data.put("total_taken", taken);
        data.put("total_missed", missed);
        data.put("total_not_logged", notLogged);
        data.put("total_schedule", taken + missed + notLogged);
        data.put("history", history);
        return data;
    }

    /** "taken" or "missed" as recorded for the medicine, day and slot, or null. */
    private static String doseStatus(JSONObject member, int medicationId, String date, int slot) {
        JSONArray doses = member.optJSONArray("doses");
        for (int i = 0; doses != null && i < doses.length(); i++) {
            JSONObject dose = doses.optJSONObject(i);
            if (dose != null && dose.optInt("medication_id") == medicationId && date.equals(dose.optString("date"))
                    && dose.optInt("slot", -1) == slot) {
                return dose.optString("status");
            }
        }
        return null;
    }

    /**
     * Stores the goal the request carries: "weight" (lbs), "bmi" or "bp" ("systolic/diastolic"),
     * each a whole number, with its unit.
     */
    static JSONObject updateGoal(JSONObject member, JSONObject request) throws JSONException {
        String kind = null;
        for (String key : new String[]{"weight", "bmi", "bp"}) {
            if (request.has(key)) {
                kind = key;
            }
        }
        if (kind == null) {
            return StandInServer.fail(400, "No goal given");
        }
        String goal = request.optString(kind).trim();
        if (!goal.matches(kind.equals("bp") ? "\\d+/\\d+" : "\\d+")) {
            return StandInServer.fail(400, "The goal must be a whole number" + (kind.equals("bp") ? " for each value" : ""));
        }
        JSONObject goals = member.optJSONObject("goals");
        if (goals == null) {
            goals = new JSONObject();
            member.put("goals", goals);
        }
        goals.put(kind, goal);
        goals.put(kind + "_unit", request.optString(kind + "_unit"));
        return StandInServer.ok(new JSONObject().put("message", "Goal updated successfully."));
    }

    /** The member's readings of that type, oldest first. */
    private static List<JSONObject> readings(JSONObject member, String type) {
        return sorted(member.optJSONArray("readings"), type);
    }

    /** The objects of the list (of that "type" unless null), by "time", oldest first. */
    private static List<JSONObject> sorted(JSONArray list, String type) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && (type == null || type.equals(item.optString("type")))) {
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("time"), b.optLong("time"));
            }
        });
        return items;
    }

    private static String goalText(JSONObject member, String kind) {
        JSONObject goals = member.optJSONObject("goals");
        return goals == null ? "" : goals.optString(kind).trim();
    }

    private static double goal(JSONObject member, String kind, double otherwise) {
        String goal = goalText(member, kind);
        return goal.isEmpty() ? otherwise : number(goal);
    }

    private static double average(List<Double> values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return values.isEmpty() ? 0 : round(sum / values.size());
    }

    /** To one decimal. */
    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /** "183" or "183.5". */
    private static String text(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The local day "yyyy-MM-dd" of a time. */
    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
