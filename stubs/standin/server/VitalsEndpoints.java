/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of the
 * daily check-in's vitals, stage 3 of GET /healthassessment/ (request id 41): the blood-pressure
 * timing question, blood pressure (HTN members) and weight (CHF members), recorded or skipped.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stage 3 answers by what the request's "data" holds:
 * <ul>
 * <li>"bp_skip" / "weight_skip": the member skips today's reading (step 3); reply "message";</li>
 * <li>"bp_values" (two readings) or "systolic_bp" + "diastolic_bp" (one): blood pressure (step 2);
 * reply "message" (the reading or the two readings' average, against the member's goal, and the
 * average of the last 7 days), "emergency_call_button" (true from 180 systolic or 120 diastolic);</li>
 * <li>"patient_weight" (lbs): weight (step 2); reply "message" (the weight, its change since the
 * last weight, the goal); a gain of 3 lbs or more since a weight of yesterday (or earlier today),
 * or of 5 lbs or more since one of the week before, sends
 * "emergency_call_button" true and "interaction" N0018 (the app offers to call the doctor);</li>
 * <li>"questionid" + "answerid": the answer to the timing question; reply "step" (2, the reading),
 * "message" and "bpSession";</li>
 * <li>anything else (step 1): what the screens need before a reading: "bpSession" (today's
 * answer's "once" or "twice", "" before the question is answered) and "data": the timing question
 * with its answers, or once it is answered the question id "1" with the session as the only
 * answer; and "weight_value" (lbs) + "weight_date" (epoch ms) when a weight of today's "slot"
 * (default 0, the morning) is recorded.</li>
 * </ul>
 * A reading or skip of the check-in (no "allow_recording": 1, which marks a reading recorded from
 * the graphs) moves today's check-in from stage 3 to stage 4 ("checkin"."stage", see
 * CheckinEndpoints). Every reply also carries "condition" and "first_health_assessment".
 * <p>
 * Top-level list "vitals_bp_timing_questions" (seed-vitals.json): one question {"id", "value",
 * "answers": [{"id", "value", "bp_session": "once"|"twice", "message"?}]}.
 * Per member, read: "goals" ({"bp": "systolic/diastolic", "weight": lbs as text}, written by
 * GraphEndpoints' /goal; a missing bp goal, or part of it, counts as 140/90). Written, inside the member object:
 * <ul>
 * <li>"readings" (shared shape): {"type": "bp", "systolic", "diastolic"} or {"type": "weight",
 * "weight": lbs}, with "time" (epoch ms), "slot" (0 morning .. 3 night), "day" (1 Sunday .. 7
 * Saturday) and "source": "manual" (the app sends no origin; a device only fills the screen's
 * fields before the member sends them);</li>
 * <li>"vitals": {"day": "yyyy-MM-dd", "bp_session", "bp_timing": {"questionid", "answerid",
 * "value", "time"}, "skips": [{"type": "bp"|"weight", "time", "slot", "day"}]}, today's; a new
 * day starts it empty.</li>
 * </ul>
 */
final class VitalsEndpoints {

    static final String BP_TIMING_QUESTIONS = "vitals_bp_timing_questions";
    static final String DEFAULT_BP_GOAL = "140/90";

    private static final long DAY = 24L * 60 * 60 * 1000;

    private VitalsEndpoints() {
    }

    static void register(StandInServer server) {
        server.registerStage(CheckinEndpoints.STAGE_VITALS, new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                JSONObject data = request.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                boolean checkIn = data.optInt("allow_recording") != 1;
                if (data.has("bp_skip") || data.has("weight_skip")) {
                    return skip(member, data.has("bp_skip") ? "bp" : "weight", data);
                }
                if (data.has("bp_values") || data.has("systolic_bp")) {
                    return recordBloodPressure(member, data, checkIn);
                }
                if (data.has("patient_weight")) {
                    return recordWeight(member, data, checkIn);
                }
                if (data.has("questionid")) {
                    return answerTiming(state, member, data);
                }
                return schedule(state, member, data);
            }
        });
    }

    /** The member's "vitals" of today, started empty on a new day. */
    static JSONObject todaysVitals(JSONObject member) throws JSONException {
        JSONObject vitals = member.optJSONObject("vitals");
        String today = CheckinEndpoints.today();
        if (vitals == null || !today.equals(vitals.optString("day"))) {
            vitals = new JSONObject();
            vitals.put("day", today);
            vitals.put("skips", new JSONArray());
            member.put("vitals", vitals);
        }
        return vitals;
    }

    /** The vitals are done: today's check-in moves from stage 3 to the medication stage. */
    private static void completeStage(JSONObject member) throws JSONException {
        if (CheckinEndpoints.todaysStage(member) == CheckinEndpoints.STAGE_VITALS) {
            CheckinEndpoints.todaysCheckin(member).put("stage", CheckinEndpoints.STAGE_MEDICATION);
        }
    }

    /** Step 1: the BP session and timing question, and the weight already recorded in the slot today. */
    private static JSONObject schedule(State state, JSONObject member, JSONObject data) throws JSONException {
        JSONObject reply = CheckinEndpoints.memberFields(member);
        JSONObject vitals = todaysVitals(member);
        String session = vitals.optString("bp_session");
        reply.put("bpSession", session);
        JSONObject question = state.list(BP_TIMING_QUESTIONS).optJSONObject(0);
        JSONObject replyData = new JSONObject();
        if (question != null) {
            JSONArray answers = new JSONArray();
            if (session.isEmpty()) {
                replyData.put("question", new JSONObject().put("id", question.getString("id"))
                        .put("value", question.getString("value")));
                JSONArray given = question.getJSONArray("answers");
                for (int i = 0; i < given.length(); i++) {
                    answers.put(new JSONObject().put("id", given.getJSONObject(i).getInt("id"))
                            .put("value", given.getJSONObject(i).getString("value")));
                }
            } else {
                // Answered today: question id "1" carries the session as its only answer.
                replyData.put("question", new JSONObject().put("id", "1").put("value", question.getString("value")));
                answers.put(new JSONObject().put("id", vitals.getJSONObject("bp_timing").getInt("answerid"))
                        .put("value", session));
            }
            replyData.put("answer", answers);
        }
        JSONObject weight = weightOfToday(member, data.optInt("slot", 0));
        if (weight != null) {
            replyData.put("weight_value", String.valueOf(Math.round(weight.getDouble("weight"))));
            replyData.put("weight_date", String.valueOf(weight.getLong("time")));
        }
        reply.put("data", replyData);
        return StandInServer.ok(reply);
    }

    private static JSONObject answerTiming(State state, JSONObject member, JSONObject data) throws JSONException {
        JSONObject question = state.list(BP_TIMING_QUESTIONS).optJSONObject(0);
        JSONObject answer = null;
        if (question != null && question.getString("id").equals(data.optString("questionid"))) {
            JSONArray answers = question.getJSONArray("answers");
            for (int i = 0; i < answers.length(); i++) {
                if (answers.getJSONObject(i).getInt("id") == data.optInt("answerid", -1)) {
                    answer = answers.getJSONObject(i);
                }
            }
        }
        if (answer == null) {
            return StandInServer.fail(400, "Not an answer to the blood pressure question");
        }
        JSONObject vitals = todaysVitals(member);
        vitals.put("bp_session", answer.getString("bp_session"));
        vitals.put("bp_timing", new JSONObject().put("questionid", question.getString("id"))
                .put("answerid", answer.getInt("id")).put("value", answer.getString("value"))
                .put("time", System.currentTimeMillis()));
        JSONObject reply = CheckinEndpoints.memberFields(member);
        reply.put("stage", CheckinEndpoints.STAGE_VITALS);
        reply.put("step", 2);
        reply.put("message", answer.optString("message"));
        reply.put("bpSession", answer.getString("bp_session"));
        return StandInServer.ok(reply);
    }

    private static JSONObject recordBloodPressure(JSONObject member, JSONObject data, boolean checkIn) throws JSONException {
        JSONArray values = data.optJSONArray("bp_values");
        if (values == null) {
            values = new JSONArray().put(new JSONObject().put("systolic_bp", data.optInt("systolic_bp"))
                    .put("diastolic_bp", data.optInt("diastolic_bp")));
        }
        int systolicSum = 0;
        int diastolicSum = 0;
        for (int i = 0; i < values.length(); i++) {
            JSONObject value = values.getJSONObject(i);
            if (value.optInt("systolic_bp") <= 0 || value.optInt("diastolic_bp") <= 0) {
                return StandInServer.fail(400, "Please enter both systolic and diastolic values.");
            }
            systolicSum += value.getInt("systolic_bp");
            diastolicSum += value.getInt("diastolic_bp");
        }
        JSONArray readings = CheckinEndpoints.array(member, "readings");
        long now = System.currentTimeMillis();
        for (int i = 0; i < values.length(); i++) {
            JSONObject reading = newReading("bp", now, data);
            reading.put("systolic", values.getJSONObject(i).getInt("systolic_bp"));
            reading.put("diastolic", values.getJSONObject(i).getInt("diastolic_bp"));
            readings.put(reading);
        }
        // The app shows the two readings' average with integer division: the server says the same.
        int systolic = systolicSum / values.length();
        int diastolic = diastolicSum / values.length();
        String[] goalParts = goal(member, "bp", DEFAULT_BP_GOAL).split("/");
        String[] defaults = DEFAULT_BP_GOAL.split("/");
        // A part the member left empty is sent as 0 by the app: the usual goal stands for it.
        int goalSystolic = goalParts.length == 2 && number(goalParts[0]) > 0 ? number(goalParts[0]) : number(defaults[0]);
        int goalDiastolic = goalParts.length == 2 && number(goalParts[1]) > 0 ? number(goalParts[1]) : number(defaults[1]);
        String goal = goalSystolic + "/" + goalDiastolic;

        String reading = (values.length() == 2 ? "Your average blood pressure today is " : "Your blood pressure is ")
                + systolic + "/" + diastolic + " mmHg";
        boolean emergency = systolic >= 180 || diastolic >= 120;
        StringBuilder message = new StringBuilder(reading);
        if (emergency) {
            message.append(", which is very high. Please call your doctor now.");
        } else if (systolic > goalSystolic || diastolic > goalDiastolic) {
            message.append(", above your goal of ").append(goal).append(" mmHg.");
        } else if (systolic < 90 || diastolic < 60) {
            message.append(", which is low. If you feel dizzy or faint, please call your doctor.");
        } else {
            message.append(", within your goal of ").append(goal).append(" mmHg. Well done!");
        }
        int[] week = weekAverage(readings, now);
        if (week != null) {
            message.append(" Your average over the last 7 days is ").append(week[0]).append("/").append(week[1])
                    .append(" mmHg.");
        }
        if (checkIn) {
            completeStage(member);
        }
        JSONObject reply = CheckinEndpoints.memberFields(member);
        reply.put("message", message.toString());
        reply.put("emergency_call_button", emergency);
        return StandInServer.ok(reply);
    }

    /**
     * Average of the blood pressures of the 7 days up to now, when some of them are from earlier
     * days than today; else null.
     */
    private static int[] weekAverage(JSONArray readings, long now) {
        int count = 0;
        int systolic = 0;
        int diastolic = 0;
        boolean earlierDay = false;
        String today = day(now);
        for (int i = 0; i < readings.length(); i++) {
            JSONObject reading = readings.optJSONObject(i);
            if (reading == null || !"bp".equals(reading.optString("type")) || now - reading.optLong("time") >= 7 * DAY) {
                continue;
            }
            count++;
            systolic += reading.optInt("systolic");
            diastolic += reading.optInt("diastolic");
            earlierDay |= !today.equals(day(reading.optLong("time")));
        }
        return earlierDay ? new int[]{systolic / count, diastolic / count} : null;
    }

    private static JSONObject recordWeight(JSONObject member, JSONObject data, boolean checkIn) throws JSONException {
        int weight = data.optInt("patient_weight");
        if (weight <= 0) {
            return StandInServer.fail(400, "Please enter your weight.");
        }
        JSONArray readings = CheckinEndpoints.array(member, "readings");
        long now = System.currentTimeMillis();
        JSONObject last = HealthEndpoints.latest(readings, "weight");
        double gain = 0;
        long gainSince = 0;
        for (int i = 0; i < readings.length(); i++) {
            JSONObject reading = readings.optJSONObject(i);
            if (reading == null || !"weight".equals(reading.optString("type"))) {
                continue;
            }
            int days = daysBetween(reading.optLong("time"), now);
            double change = weight - reading.optDouble("weight");
            if (days >= 0 && ((days <= 1 && change >= 3) || (days <= 7 && change >= 5)) && change > gain) {
                gain = change;
                gainSince = reading.optLong("time");
            }
        }
        JSONObject reading = newReading("weight", now, data);
        reading.put("weight", weight);
        readings.put(reading);

        JSONObject reply = CheckinEndpoints.memberFields(member);
        StringBuilder message = new StringBuilder("Your weight today is " + weight + " lbs");
        if (last != null) {
            long change = Math.round(weight - last.getDouble("weight"));
            message.append(change == 0 ? ", no change" : (change > 0 ? ", up " : ", down ") + pounds(Math.abs(change)))
                    .append(" since ").append(since(last.getLong("time")));
        }
        message.append(".");
        String goal = goal(member, "weight", null);
        if (goal != null) {
            message.append(" Your goal is ").append(goal).append(" lbs.");
        }
        if (gain > 0) {
            message.append(" A gain of ").append(pounds(Math.round(gain))).append(" since ").append(since(gainSince))
                    .append(" can be a sign of fluid build-up. Please call your doctor.");
            reply.put("interaction", new JSONObject().put("interactionId", "N0018"));
        }
        if (checkIn) {
            completeStage(member);
        }
        reply.put("message", message.toString());
        reply.put("emergency_call_button", gain > 0);
        return StandInServer.ok(reply);
    }

    private static JSONObject skip(JSONObject member, String type, JSONObject data) throws JSONException {
        JSONObject skipped = new JSONObject().put("type", type).put("time", System.currentTimeMillis())
                .put("slot", data.optInt("slot")).put("day", data.optInt("day"));
        todaysVitals(member).getJSONArray("skips").put(skipped);
        completeStage(member);
        String message;
        JSONObject weight = weightOfToday(member, 0);
        if (type.equals("bp")) {
            message = "You skipped your blood pressure reading today. Please take it tomorrow.";
        } else if (weight != null) {
            message = "Your morning weight of " + Math.round(weight.getDouble("weight")) + " lbs is recorded for today.";
        } else {
            message = "You skipped your weight today. Please weigh yourself tomorrow morning.";
        }
        JSONObject reply = CheckinEndpoints.memberFields(member);
        reply.put("message", message);
        reply.put("emergency_call_button", false);
        return StandInServer.ok(reply);
    }

    /** A reading at {@code time}, in the slot and day the app sent, or those of the server's clock. */
    private static JSONObject newReading(String type, long time, JSONObject data) throws JSONException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int slot = hour >= 4 && hour < 12 ? 0 : hour >= 12 && hour < 17 ? 1 : hour >= 17 && hour < 22 ? 2 : 3;
        JSONObject reading = new JSONObject();
        reading.put("type", type);
        reading.put("time", time);
        reading.put("slot", data.has("slot") ? data.getInt("slot") : slot);
        reading.put("day", data.has("day") && data.getInt("day") > 0 ? data.getInt("day") : calendar.get(Calendar.DAY_OF_WEEK));
        reading.put("source", "manual");
        return reading;
    }

    /** The latest weight recorded today in that slot, or null. */
    private static JSONObject weightOfToday(JSONObject member, int slot) {
        JSONArray readings = member.optJSONArray("readings");
        JSONObject found = null;
        String today = CheckinEndpoints.today();
        for (int i = 0; readings != null && i < readings.length(); i++) {
            JSONObject reading = readings.optJSONObject(i);
            if (reading != null && "weight".equals(reading.optString("type")) && reading.optInt("slot") == slot
                    && today.equals(day(reading.optLong("time")))
                    && (found == null || reading.optLong("time") > found.optLong("time"))) {
                found = reading;
            }
        }
        return found;
    }

    /** The member's goal of that kind as text ("goals", see GraphEndpoints), or {@code otherwise} when none or 0. */
    private static String goal(JSONObject member, String kind, String otherwise) {
        JSONObject goals = member.optJSONObject("goals");
        String goal = goals == null ? "" : goals.optString(kind).trim();
        return goal.isEmpty() || goal.equals("0") ? otherwise : goal;
    }

    /** The whole number of the text, 0 when it is none. */
    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Calendar days from the day of {@code from} to the day of {@code to}. */
    private static int daysBetween(long from, long to) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(from);
        int days = 0;
        while (!day(start.getTimeInMillis()).equals(day(to)) && Math.abs(days) <= 8) {
            start.add(Calendar.DAY_OF_MONTH, from < to ? 1 : -1);
            days += from < to ? 1 : -1;
        }
        return days;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** "earlier today", "yesterday" or e.g. "Mar 14". */
    private static String since(long time) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (day(time).equals(CheckinEndpoints.today())) {
            return "earlier today";
        }
        if (day(time).equals(day(yesterday.getTimeInMillis()))) {
            return "yesterday";
        }
        return new SimpleDateFormat("MMM d", Locale.US).format(new Date(time));
    }

    private static String pounds(long lbs) {
        return lbs + (lbs == 1 ? " lb" : " lbs");
    }
}
