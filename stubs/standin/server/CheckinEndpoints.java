/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of the
 * daily check-in's intake questions (stage 2 of GET /healthassessment/, request id 41), its
 * medication stage (stage 4 of id 41) and the tip rating (POST /healthassessment/helpful_tip_status,
 * id 114).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The questions come from seed-checkin.json (top-level lists):
 * <ul>
 * <li>"checkin_intake_questions" and "checkin_medication_questions": [{"id", "value", "answers":
 * [{"id", "value", and optionally "message" (the feedback the app shows), "interaction" (an id
 * such as N0019 tip, N0030 tip, N0031 helpful, N0032 ok, N0018/N0012 risk), "message_id" (of a
 * tip), "emergency_call_button" (true: the app offers to call the doctor)}]}]; the question at
 * index step-1 is the question of that step;</li>
 * <li>"checkin_missed_reasons": [{"value", "pharmacy" (true: the app shows the pharmacy next),
 * "message"?}], the reasons offered for a missed medicine, chosen by 1-based "type".</li>
 * </ul>
 * Per member this group writes, inside the member object:
 * <ul>
 * <li>"checkin": {"day": "yyyy-MM-dd" of the check-in in progress or last done, "stage": where
 * that day's check-in stands (2 intake, 3 vitals, 4 medication, 5 done), "answers": [{"questionid",
 * "answerid", "value", "time" (epoch ms), and what the app sent with it: "reminder_time",
 * "doctor_appointment_time", "device_time", "arrived_left_time"}], "medication_record": {"slot",
 * "date", "taken": [ids], "missed": [ids], "reason"?}, "medication_answers": [like answers],
 * "completed": ["yyyy-MM-dd" ...] (days whose check-in is done; none yet = first check-in),
 * "tip_ratings": [{"messageid", "ha_helpful_tip_status" (1 helpful, 0 not), "questionid"?,
 * "answerid"?, "time"}]};</li>
 * <li>"doses" (Medication's list, shared shape): one per recorded medicine and slot, {"medication_id",
 * "date", "slot", "status": "taken"|"missed", "time", "reason"?}.</li>
 * </ul>
 * A new day starts the check-in again at stage 2 (the answers of the day before are dropped, the
 * completed days stay). Stage 3 (VitalsEndpoints) moves "checkin"."stage" from 3 to 4 when the vitals
 * are done; stage 4 does not require it. The day is the server's local date.
 */
final class CheckinEndpoints {

    static final String INTAKE_QUESTIONS = "checkin_intake_questions";
    static final String MEDICATION_QUESTIONS = "checkin_medication_questions";
    static final String MISSED_REASONS = "checkin_missed_reasons";
    static final int STAGE_INTAKE = 2;
    static final int STAGE_VITALS = 3;
    static final int STAGE_MEDICATION = 4;
    static final int STAGE_DONE = 5;

    private CheckinEndpoints() {
    }

    static void register(StandInServer server) {
        server.registerStage(STAGE_INTAKE, new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                JSONObject data = request.optJSONObject("data");
                int step = request.optInt("step", 1);
                if (data != null && data.has("questionid")) {
                    return answerIntake(state, member, step, data);
                }
                return intakeQuestion(state, member, step);
            }
        });
        server.registerStage(STAGE_MEDICATION, new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                JSONObject data = request.optJSONObject("data");
                int step = request.optInt("step", 1);
                if (data == null) {
                    data = new JSONObject();
                }
                if (data.has("type")) {
                    return missedReason(state, member, data);
                }
                if (data.has("medicine_taken_list") || data.has("medicine_missed_list")) {
                    return recordMedicines(state, member, data);
                }
                if (data.has("questionid")) {
                    return answerMedication(state, member, step, data);
                }
                JSONObject reply = memberFields(member);
                reply.put("data", questionData(state.list(MEDICATION_QUESTIONS), step));
                return StandInServer.ok(reply);
            }
        });
        server.register("POST", "/healthassessment/helpful_tip_status", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                if (!request.has("messageid") || !request.has("ha_helpful_tip_status")) {
                    return StandInServer.fail(400, "messageid and ha_helpful_tip_status are required");
                }
                JSONObject rating = new JSONObject();
                rating.put("messageid", request.getString("messageid"));
                rating.put("ha_helpful_tip_status", request.getInt("ha_helpful_tip_status"));
                if (request.has("questionid")) {
                    rating.put("questionid", request.get("questionid"));
                }
                if (request.has("answerid")) {
                    rating.put("answerid", request.get("answerid"));
                }
                rating.put("time", System.currentTimeMillis());
                array(checkin(member), "tip_ratings").put(rating);
                return StandInServer.ok(new JSONObject());
            }
        });
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The member's "checkin" object, created empty. */
    static JSONObject checkin(JSONObject member) throws JSONException {
        JSONObject checkin = member.optJSONObject("checkin");
        if (checkin == null) {
            checkin = new JSONObject();
            member.put("checkin", checkin);
        }
        return checkin;
    }

    /** The "checkin" object with today's check-in started: a new day begins again at stage 2. */
    static JSONObject todaysCheckin(JSONObject member) throws JSONException {
        JSONObject checkin = checkin(member);
        String today = today();
        if (!today.equals(checkin.optString("day"))) {
            checkin.put("day", today);
            checkin.put("stage", isCompleted(checkin, today) ? STAGE_DONE : STAGE_INTAKE);
            checkin.put("answers", new JSONArray());
            checkin.put("medication_answers", new JSONArray());
            checkin.remove("medication_record");
        }
        return checkin;
    }

    /** Where today's check-in stands: 2 when none has begun today. */
    static int todaysStage(JSONObject member) {
        JSONObject checkin = member.optJSONObject("checkin");
        if (checkin == null) {
            return STAGE_INTAKE;
        }
        if (isCompleted(checkin, today())) {
            return STAGE_DONE;
        }
        return today().equals(checkin.optString("day")) ? checkin.optInt("stage", STAGE_INTAKE) : STAGE_INTAKE;
    }

    static boolean isCompleted(JSONObject checkin, String day) {
        JSONArray completed = checkin.optJSONArray("completed");
        for (int i = 0; completed != null && i < completed.length(); i++) {
            if (day.equals(completed.optString(i))) {
                return true;
            }
        }
        return false;
    }

    static JSONArray array(JSONObject object, String key) throws JSONException {
        JSONArray array = object.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            object.put(key, array);
        }
        return array;
    }

    /** Fields every check-in reply carries: the member's condition and whether no check-in is done yet. */
    static JSONObject memberFields(JSONObject member) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("condition", member.optString("patient_type"));
        JSONObject checkin = member.optJSONObject("checkin");
        JSONArray completed = checkin == null ? null : checkin.optJSONArray("completed");
        reply.put("first_health_assessment", completed == null || completed.length() == 0);
        return reply;
    }

    /**
     * Stage 2 without an answer: the question of the step. Step 1 is also how the home and welcome
     * screens ask for today: today_ha_complete (1 done, 0 not) and, when not done, the stage it
     * stands at.
     */
    private static JSONObject intakeQuestion(State state, JSONObject member, int step) throws JSONException {
        JSONObject reply = memberFields(member);
        if (step == 1) {
            int stage = todaysStage(member);
            reply.put("today_ha_complete", stage == STAGE_DONE ? 1 : 0);
            if (stage != STAGE_DONE) {
                reply.put("stage", stage);
            }
        }
        reply.put("data", questionData(state.list(INTAKE_QUESTIONS), step));
        return StandInServer.ok(reply);
    }

    /** {"question": {"id", "value"}, "answer": [{"id", "value"}]} of the step, {} past the last one. */
    private static JSONObject questionData(JSONArray questions, int step) throws JSONException {
        JSONObject data = new JSONObject();
        JSONObject question = questions.optJSONObject(step - 1);
        if (question == null) {
            return data;
        }
        data.put("question", new JSONObject().put("id", question.getString("id")).put("value", question.getString("value")));
        JSONArray answers = new JSONArray();
        JSONArray given = question.getJSONArray("answers");
        for (int i = 0; i < given.length(); i++) {
            JSONObject answer = given.getJSONObject(i);
            answers.put(new JSONObject().put("id", answer.getInt("id")).put("value", answer.getString("value")));
        }
        data.put("answer", answers);
        return data;
    }

    /** The seed answer that {@code data} chose for the question of {@code step}, or null. */
    private static JSONObject chosenAnswer(JSONArray questions, int step, JSONObject data) {
        JSONObject question = questions.optJSONObject(step - 1);
        if (question == null || !question.optString("id").equals(data.optString("questionid"))) {
            return null;
        }
        JSONArray answers = question.optJSONArray("answers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.optJSONObject(i);
            if (answer != null && answer.optInt("id") == data.optInt("answerid", -1)) {
                return answer;
            }
        }
        return null;
    }

    /** Stores the answer, replacing an earlier answer to the same question. */
    private static void store(JSONArray answers, JSONObject answer, JSONObject data) throws JSONException {
        JSONObject stored = new JSONObject();
        stored.put("questionid", data.getString("questionid"));
        stored.put("answerid", answer.getInt("id"));
        stored.put("value", answer.getString("value"));
        stored.put("time", System.currentTimeMillis());
        String[] extras = {"reminder_time", "doctor_appointment_time", "device_time", "arrived_left_time"};
        for (String extra : extras) {
            if (data.has(extra)) {
                stored.put(extra, data.get(extra));
            }
        }
        for (int i = answers.length() - 1; i >= 0; i--) {
            if (stored.getString("questionid").equals(answers.getJSONObject(i).optString("questionid"))) {
                answers.remove(i);
            }
        }
        answers.put(stored);
    }

    /** The reply to an answer: the next step and stage, and the answer's feedback and interaction. */
    private static JSONObject answerReply(JSONObject member, JSONObject answer, int step, int stage) throws JSONException {
        JSONObject reply = memberFields(member);
        reply.put("step", step);
        reply.put("stage", stage);
        reply.put("message", answer.optString("message"));
        reply.put("emergency_call_button", answer.optBoolean("emergency_call_button"));
        if (answer.has("interaction")) {
            reply.put("interaction", new JSONObject().put("interactionId", answer.getString("interaction")));
        }
        if (answer.has("message_id")) {
            reply.put("message_id", answer.getString("message_id"));
        }
        return reply;
    }

    private static JSONObject answerIntake(State state, JSONObject member, int step, JSONObject data) throws JSONException {
        JSONArray questions = state.list(INTAKE_QUESTIONS);
        JSONObject answer = chosenAnswer(questions, step, data);
        if (answer == null) {
            return StandInServer.fail(400, "Not an answer to the question of this step");
        }
        JSONObject checkin = todaysCheckin(member);
        store(array(checkin, "answers"), answer, data);
        if (step < questions.length()) {
            return StandInServer.ok(answerReply(member, answer, step + 1, STAGE_INTAKE));
        }
        if (checkin.optInt("stage", STAGE_INTAKE) < STAGE_VITALS) {
            checkin.put("stage", STAGE_VITALS);
        }
        return StandInServer.ok(answerReply(member, answer, 1, STAGE_VITALS));
    }

    private static String medicineName(JSONObject member, int medicationId) {
        JSONArray medications = member.optJSONArray("medications");
        for (int i = 0; medications != null && i < medications.length(); i++) {
            JSONObject medication = medications.optJSONObject(i);
            if (medication != null && medication.optInt("medication_id", -1) == medicationId) {
                return medication.optString("name");
            }
        }
        return null;
    }

    /**
     * The taken / missed medicines of a slot: one dose each (replacing that medicine's dose of the
     * same day and slot). Any missed one asks for the reason next; else the medication questions.
     */
    private static JSONObject recordMedicines(State state, JSONObject member, JSONObject data) throws JSONException {
        JSONObject checkin = todaysCheckin(member);
        String date = data.optString("added_date", today());
        int slot = data.optInt("slot");
        JSONArray taken = data.optJSONArray("medicine_taken_list");
        JSONArray missed = data.optJSONArray("medicine_missed_list");
        JSONArray doses = array(member, "doses");
        StringBuilder missedNames = new StringBuilder();
        for (int list = 0; list < 2; list++) {
            JSONArray ids = list == 0 ? taken : missed;
            for (int i = 0; ids != null && i < ids.length(); i++) {
                int id = ids.getInt(i);
                for (int d = doses.length() - 1; d >= 0; d--) {
                    JSONObject dose = doses.getJSONObject(d);
                    if (dose.optInt("medication_id") == id && date.equals(dose.optString("date")) && dose.optInt("slot") == slot) {
                        doses.remove(d);
                    }
                }
                doses.put(new JSONObject().put("medication_id", id).put("date", date).put("slot", slot)
                        .put("status", list == 0 ? "taken" : "missed").put("time", System.currentTimeMillis()));
                String name = medicineName(member, id);
                if (list == 1 && name != null) {
                    missedNames.append(missedNames.length() == 0 ? "" : ", ").append(name);
                }
            }
        }
        checkin.put("medication_record", new JSONObject().put("date", date).put("slot", slot)
                .put("taken", taken == null ? new JSONArray() : taken).put("missed", missed == null ? new JSONArray() : missed));
        JSONObject reply = memberFields(member);
        reply.put("stage", STAGE_MEDICATION);
        reply.put("message", "");
        if (missed == null || missed.length() == 0) {
            reply.put("step", 1);
            return StandInServer.ok(reply);
        }
        reply.put("step", 2);
        String question = missedNames.length() == 0 ? "Why did you miss your medicine?"
                : "Why did you miss " + missedNames + "?";
        reply.put("data", new JSONObject().put("medication_reason_question", question));
        JSONArray answers = new JSONArray();
        JSONArray reasons = state.list(MISSED_REASONS);
        for (int i = 0; i < reasons.length(); i++) {
            answers.put(new JSONObject().put("value", reasons.getJSONObject(i).getString("value")));
        }
        reply.put("misc", new JSONObject().put("answer", answers));
        return StandInServer.ok(reply);
    }

    /** The reason (1-based "type") for the slot's missed medicines, kept on their doses. */
    private static JSONObject missedReason(State state, JSONObject member, JSONObject data) throws JSONException {
        JSONObject reason = state.list(MISSED_REASONS).optJSONObject(data.optInt("type") - 1);
        JSONObject record = todaysCheckin(member).optJSONObject("medication_record");
        if (reason == null || record == null) {
            return StandInServer.fail(400, reason == null ? "Unknown reason" : "No medicines recorded");
        }
        record.put("reason", reason.getString("value"));
        JSONArray missed = record.getJSONArray("missed");
        JSONArray doses = array(member, "doses");
        for (int d = 0; d < doses.length(); d++) {
            JSONObject dose = doses.getJSONObject(d);
            for (int i = 0; i < missed.length(); i++) {
                if (dose.optInt("medication_id") == missed.getInt(i) && record.getString("date").equals(dose.optString("date"))
                        && dose.optInt("slot") == record.getInt("slot")) {
                    dose.put("reason", reason.getString("value"));
                }
            }
        }
        JSONObject reply = memberFields(member);
        reply.put("stage", STAGE_MEDICATION);
        reply.put("step", 1);
        reply.put("message", reason.optString("message"));
        reply.put("show_pharmacy_list", reason.optBoolean("pharmacy") ? 1 : 0);
        return StandInServer.ok(reply);
    }

    /** An answer to a medication question; the last one completes today's check-in. */
    private static JSONObject answerMedication(State state, JSONObject member, int step, JSONObject data) throws JSONException {
        JSONArray questions = state.list(MEDICATION_QUESTIONS);
        JSONObject answer = chosenAnswer(questions, step, data);
        if (answer == null) {
            return StandInServer.fail(400, "Not an answer to the question of this step");
        }
        JSONObject checkin = todaysCheckin(member);
        store(array(checkin, "medication_answers"), answer, data);
        if (step < questions.length()) {
            return StandInServer.ok(answerReply(member, answer, step + 1, STAGE_MEDICATION));
        }
        checkin.put("stage", STAGE_DONE);
        if (!isCompleted(checkin, checkin.getString("day"))) {
            array(checkin, "completed").put(checkin.getString("day"));
        }
        return StandInServer.ok(answerReply(member, answer, 1, STAGE_DONE));
    }
}
