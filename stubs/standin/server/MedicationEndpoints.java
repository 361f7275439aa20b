/*
 * Part of the stand-in for the app's backend (which can't be had): the endpoints of
 * medications. GET /medications/date (request id 36, MedicationReportHistoryFragment), POST
 * /medications/medication_status (id 14, the history's pill box and the check-in's medication
 * screen), POST /medications/record (id 15, RecordMedicationFragment), POST /medications/ (id 10,
 * MedicationListFragment and OnBordingNewAddMedication), POST /medications/remove (id 13), POST
 * /medications/save (id 107 add and id 11 edit, NewAddMedication and OnBordingNewAddMedication)
 * and POST /medications/get (id 108, NewAddMedication in edit mode).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Data these endpoints own, inside the member (dates are the app's local calendar days,
 * "yyyy-MM-dd"; slots 0 morning, 1 noon, 2 evening, 3 night):
 * <ul>
 * <li>"medications": the current medicines, {"medication_id": int, "name", "drug_id" (the drug
 * database's packaged drug id, the NDC, or absent), "strength": int, "strength_unit", "dose": int
 * (how many to take, the app's quantity), "form", "color", "shape", "quantity_unit", "dosage":
 * int, "dosage_unit", "slots": [int], "frequency": "Daily"|"Weekly", "days": [1 Sunday .. 7
 * Saturday], "start_date", "added_slot": int (the schedule starts at that slot of start_date),
 * "time": ["HH:mm" UTC, one per slot as the app sent them]}.</li>
 * <li>"medications_removed": medicines the member deleted, as above plus "deleted_date" and
 * "deleted_slot" (the first dose that is no longer scheduled); they stay in the history of the
 * days before.</li>
 * <li>"doses": {"medication_id", "date", "slot", "status": "taken"|"missed", "time": ms when it
 * was recorded}, one per medicine, day and slot (a new record replaces the old one).</li>
 * </ul>
 * A medicine is scheduled on a day and slot when the slot is one of its slots, the weekday one of
 * its days, and the day and slot lie between its start and its deletion. Read: the member's
 * "reminders" (WizardEndpoints) for the reminder time of each slot, and "ndc_codes" (WizardEndpoints; open while
 * they have no "status") for the count of new medicines waiting to be verified.
 */
final class MedicationEndpoints {

    static final String[] SLOT_KEYS = {"morning", "afternoon", "evening", "night"};
    /** Time of day of each slot's dose, as the app adds it to a day (Utils.getSlotDefaultTime). */
    static final String[] SLOT_TIMES = {"08:00:00", "12:00:00", "18:00:00", "22:00:00"};

    private MedicationEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("GET", "/medications/date", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                String date = request.optString("date", "");
                return dates(member, calendar(date) == null ? today() : date);
            }
        });
        server.register("POST", "/medications/medication_status", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return status(member, request.optString("start_date", null), request.optString("end_date", null));
            }
        });
        server.register("POST", "/medications/record", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return record(member, request.optJSONArray("medications"));
            }
        });
        server.register("POST", "/medications/", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return list(member, request.optInt("offset", 0), request.optInt("limit", 100));
            }
        });
        server.register("POST", "/medications/remove", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return remove(member, request);
            }
        });
        server.register("POST", "/medications/save", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                return save(member, request);
            }
        });
        server.register("POST", "/medications/get", new MemberEndpoint() {
            @Override
            JSONObject handle(JSONObject request, JSONObject member, State state) throws JSONException {
                JSONObject medication = find(member.optJSONArray("medications"), request.optInt("medication_id", -1));
                if (medication == null) {
                    return StandInServer.fail(404, "Medication does not exist");
                }
                JSONObject reply = new JSONObject();
                reply.put("data", bean(medication));
                return StandInServer.ok(reply);
            }
        });
    }

    /**
     * "dates": each day from the earliest start up to {@code upTo} on which a dose is scheduled or
     * was recorded, ascending; "new_med_exists": the member's NDC codes still waiting.
     */
    static JSONObject dates(JSONObject member, String upTo) throws JSONException {
        TreeSet<String> days = new TreeSet<String>();
        List<JSONObject> medications = allMedications(member);
        String first = null;
        for (JSONObject medication : medications) {
            String start = medication.optString("start_date", null);
            if (start != null && calendar(start) != null && (first == null || start.compareTo(first) < 0)) {
                first = start;
            }
        }
        if (first != null) {
            Calendar day = calendar(first);
            Calendar last = calendar(upTo);
            while (!day.after(last)) {
                String date = format(day);
                if (scheduledOn(medications, date)) {
                    days.add(date);
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        JSONArray doses = member.optJSONArray("doses");
        for (int i = 0; doses != null && i < doses.length(); i++) {
            String date = doses.getJSONObject(i).optString("date");
            if (date.compareTo(upTo) <= 0) {
                days.add(date);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("dates", new JSONArray(days));
        reply.put("new_med_exists", pendingNdcCodes(member));
        return StandInServer.ok(reply);
    }

    /** NDC codes (WizardEndpoints' "ndc_codes") that the member has neither verified nor turned down. */
    static int pendingNdcCodes(JSONObject member) {
        JSONArray codes = member.optJSONArray("ndc_codes");
        int count = 0;
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject code = codes.optJSONObject(i);
            if (code != null && code.isNull("status")) {
                count++;
            }
        }
        return count;
    }

    /**
     * "data": one entry per dose scheduled or recorded whose time (day plus the slot's time) lies
     * in the window, by day and slot: medication_id, name, medicine_drug_id, date, slot,
     * reminder_time (the member's reminder for the slot, UTC "HH:mm") and, once recorded, status
     * "Taken" or "Missed".
     */
    static JSONObject status(JSONObject member, String start, String end) throws JSONException {
        if (start == null || end == null || start.length() < 10 || end.length() < 10
                || calendar(start.substring(0, 10)) == null || calendar(end.substring(0, 10)) == null) {
            return StandInServer.fail(400, "start_date and end_date are required");
        }
        List<JSONObject> medications = allMedications(member);
        JSONArray data = new JSONArray();
        Calendar day = calendar(start.substring(0, 10));
        Calendar last = calendar(end.substring(0, 10));
        while (!day.after(last)) {
            String date = format(day);
            for (int slot = 0; slot < SLOT_KEYS.length; slot++) {
                String time = date + " " + SLOT_TIMES[slot];
                if (time.compareTo(start) < 0 || time.compareTo(end) > 0) {
                    continue;
                }
                for (JSONObject medication : medications) {
                    JSONObject dose = dose(member, medication.optInt("medication_id"), date, slot);
                    if (dose == null && !scheduled(medication, date, slot)) {
                        continue;
                    }
                    JSONObject entry = new JSONObject();
                    entry.put("medication_id", medication.optInt("medication_id"));
                    entry.put("name", medication.optString("name"));
                    entry.put("medicine_drug_id", medication.opt("drug_id"));
                    entry.put("date", date);
                    entry.put("slot", slot);
                    entry.put("reminder_time", reminderTime(member, slot));
                    if (dose != null) {
                        entry.put("status", "taken".equals(dose.optString("status")) ? "Taken" : "Missed");
                    }
                    data.put(entry);
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JSONObject reply = new JSONObject();
        reply.put("data", data);
        return StandInServer.ok(reply);
    }

    /**
     * Stores each {"status": "Taken"|"Missed", "slot", "added_date": "yyyy-MM-dd HH:mm:ss",
     * "medication_id"} as the dose of that medicine, day and slot. Nothing is stored when one of
     * them is not the member's medicine or has no readable status, day or slot.
     */
    static JSONObject record(JSONObject member, JSONArray medications) throws JSONException {
        if (medications == null) {
            return StandInServer.fail(400, "medications is required");
        }
        List<JSONObject> records = new ArrayList<JSONObject>();
        List<JSONObject> known = allMedications(member);
        for (int i = 0; i < medications.length(); i++) {
            JSONObject item = medications.getJSONObject(i);
            String status = item.optString("status").toLowerCase(Locale.US);
            String added = item.optString("added_date");
            int slot = item.optInt("slot", -1);
            int id = item.optInt("medication_id", -1);
            if (!"taken".equals(status) && !"missed".equals(status)) {
                return StandInServer.fail(400, "Status must be Taken or Missed");
            }
            if (added.length() < 10 || calendar(added.substring(0, 10)) == null || slot < 0 || slot >= SLOT_KEYS.length) {
                return StandInServer.fail(400, "A date and a slot are required");
            }
            if (find(known, id) == null) {
                return StandInServer.fail(404, "Medication does not exist");
            }
            JSONObject dose = new JSONObject();
            dose.put("medication_id", id);
            dose.put("date", added.substring(0, 10));
            dose.put("slot", slot);
            dose.put("status", status);
            dose.put("time", System.currentTimeMillis());
            records.add(dose);
        }
        JSONArray doses = member.optJSONArray("doses");
        if (doses == null) {
            doses = new JSONArray();
            member.put("doses", doses);
        }
        for (JSONObject dose : records) {
            JSONObject old = dose(member, dose.getInt("medication_id"), dose.getString("date"), dose.getInt("slot"));
            if (old != null) {
                old.put("status", dose.get("status"));
                old.put("time", dose.get("time"));
            } else {
                doses.put(dose);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("message", "Records updated successfully.");
        return StandInServer.ok(reply);
    }

    /** "data": the current medicines from {@code offset}, at most {@code limit}, in the order added. */
    static JSONObject list(JSONObject member, int offset, int limit) throws JSONException {
        JSONArray medications = member.optJSONArray("medications");
        JSONArray data = new JSONArray();
        for (int i = Math.max(offset, 0); medications != null && i < medications.length() && data.length() < limit; i++) {
            data.put(bean(medications.getJSONObject(i)));
        }
        JSONObject reply = new JSONObject();
        reply.put("data", data);
        return StandInServer.ok(reply);
    }

    /**
     * Moves the medicine to "medications_removed" with the day ("deleted_date", "yyyy-MM-dd
     * HH:mm:ss") and slot from which it stops.
     */
    static JSONObject remove(JSONObject member, JSONObject request) throws JSONException {
        JSONArray medications = member.optJSONArray("medications");
        int id = request.optInt("medication_id", -1);
        for (int i = 0; medications != null && i < medications.length(); i++) {
            JSONObject medication = medications.getJSONObject(i);
            if (medication.optInt("medication_id") != id) {
                continue;
            }
            String deleted = request.optString("deleted_date", today());
            medication.put("deleted_date", deleted.length() >= 10 ? deleted.substring(0, 10) : today());
            medication.put("deleted_slot", request.optInt("deleted_slot", 0));
            medications.remove(i);
            JSONArray removed = member.optJSONArray("medications_removed");
            if (removed == null) {
                removed = new JSONArray();
                member.put("medications_removed", removed);
            }
            removed.put(medication);
            JSONObject reply = new JSONObject();
            reply.put("message", "Medicine removed successfully.");
            return StandInServer.ok(reply);
        }
        return StandInServer.fail(404, "Medication does not exist");
    }

    /**
     * Adds a medicine (no "medication_id") or changes the member's medicine with that id. The
     * name, at least one slot (0..3), at least one day (1..7) and a quantity of 1 or more are
     * required. A new medicine starts at "added_date" and "added_slot"; a change keeps its start.
     */
    static JSONObject save(JSONObject member, JSONObject request) throws JSONException {
        String name = request.optString("name").trim();
        JSONArray slots = request.optJSONArray("slots");
        JSONArray days = request.optJSONArray("days");
        if (name.isEmpty()) {
            return StandInServer.fail(400, "Medicine name is required");
        }
        if (!inRange(slots, 0, SLOT_KEYS.length - 1)) {
            return StandInServer.fail(400, "Please select at least one time for taking medicine");
        }
        if (!inRange(days, 1, 7)) {
            return StandInServer.fail(400, "Please select at least one day");
        }
        if (request.optInt("quantity", 0) < 1) {
            return StandInServer.fail(400, "Quantity must be at least 1");
        }
        JSONArray medications = member.optJSONArray("medications");
        if (medications == null) {
            medications = new JSONArray();
            member.put("medications", medications);
        }
        JSONObject medication;
        String message;
        if (request.has("medication_id")) {
            medication = find(medications, request.optInt("medication_id", -1));
            if (medication == null) {
                return StandInServer.fail(404, "Medication does not exist");
            }
            message = "Medicine updated successfully.";
        } else {
            medication = new JSONObject();
            medication.put("medication_id", nextId(member));
            String added = request.optString("added_date", today());
            medication.put("start_date", added.length() >= 10 ? added.substring(0, 10) : today());
            medication.put("added_slot", request.optInt("added_slot", 0));
            medications.put(medication);
            message = "Medicine added successfully.";
        }
        medication.put("name", name);
        medication.put("drug_id", request.opt("medicine_drug_id"));
        medication.put("strength", request.optInt("strength"));
        medication.put("strength_unit", request.optString("strength_unit"));
        medication.put("dose", request.optInt("quantity"));
        medication.put("form", request.optString("form"));
        medication.put("color", request.optString("color"));
        medication.put("shape", request.optString("shape"));
        medication.put("quantity_unit", request.optString("quantity_unit"));
        medication.put("dosage", request.optInt("dosage"));
        medication.put("dosage_unit", request.optString("dosage_unit"));
        medication.put("slots", sorted(slots));
        medication.put("days", sorted(days));
        medication.put("frequency", days.length() == 7 ? "Daily" : "Weekly");
        medication.put("time", request.optJSONArray("time") == null ? new JSONArray() : request.getJSONArray("time"));
        JSONObject reply = new JSONObject();
        reply.put("medication_id", medication.getInt("medication_id"));
        reply.put("message", message);
        return StandInServer.ok(reply);
    }

    /** A stored medicine under the keys of the app's AddMedicationBean. */
    static JSONObject bean(JSONObject medication) throws JSONException {
        JSONObject bean = new JSONObject();
        bean.put("medication_id", medication.optInt("medication_id"));
        bean.put("name", medication.optString("name"));
        bean.put("medicine_drug_id", medication.opt("drug_id"));
        bean.put("total_quantity", medication.optInt("dose"));
        bean.put("quantity", medication.optInt("dose"));
        bean.put("frequency", medication.optString("frequency"));
        bean.put("days", medication.optJSONArray("days"));
        bean.put("slots", medication.optJSONArray("slots"));
        bean.put("strength", medication.optInt("strength"));
        bean.put("strength_unit", medication.optString("strength_unit"));
        bean.put("form", medication.optString("form"));
        bean.put("color", medication.optString("color"));
        bean.put("shape", medication.optString("shape"));
        bean.put("quantity_unit", medication.optString("quantity_unit"));
        bean.put("dosage", medication.optInt("dosage"));
        bean.put("dosage_unit", medication.optString("dosage_unit"));
        return bean;
    }

    /**
     * Whether the medicine is due on the day ("yyyy-MM-dd") at the slot: one of its slots and
     * days, not before its start and, once removed, before its deletion.
     */
    static boolean scheduled(JSONObject medication, String date, int slot) {
        if (!contains(medication.optJSONArray("slots"), slot)
                || !contains(medication.optJSONArray("days"), calendar(date).get(Calendar.DAY_OF_WEEK))) {
            return false;
        }
        String start = medication.optString("start_date", "");
        int startSlot = medication.optInt("added_slot", 0);
        if (date.compareTo(start) < 0 || (date.equals(start) && slot < startSlot)) {
            return false;
        }
        if (medication.has("deleted_date")) {
            String deleted = medication.optString("deleted_date");
            int deletedSlot = medication.optInt("deleted_slot", 0);
            return date.compareTo(deleted) < 0 || (date.equals(deleted) && slot < deletedSlot);
        }
        return true;
    }

    private static boolean scheduledOn(List<JSONObject> medications, String date) {
        for (JSONObject medication : medications) {
            for (int slot = 0; slot < SLOT_KEYS.length; slot++) {
                if (scheduled(medication, date, slot)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The member's reminder time of the slot (WizardEndpoints' "reminders"), or null. */
    private static Object reminderTime(JSONObject member, int slot) {
        JSONObject reminders = member.optJSONObject("reminders");
        JSONObject reminder = reminders == null ? null : reminders.optJSONObject(SLOT_KEYS[slot]);
        return reminder == null || reminder.isNull("time") ? null : reminder.opt("time");
    }

    private static JSONObject dose(JSONObject member, int medicationId, String date, int slot) {
        JSONArray doses = member.optJSONArray("doses");
        for (int i = 0; doses != null && i < doses.length(); i++) {
            JSONObject dose = doses.optJSONObject(i);
            if (dose != null && dose.optInt("medication_id") == medicationId && date.equals(dose.optString("date"))
                    && dose.optInt("slot", -1) == slot) {
                return dose;
            }
        }
        return null;
    }

    /** The current medicines, then the removed ones. */
    private static List<JSONObject> allMedications(JSONObject member) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (String key : new String[] {"medications", "medications_removed"}) {
            JSONArray medications = member.optJSONArray(key);
            for (int i = 0; medications != null && i < medications.length(); i++) {
                all.add(medications.optJSONObject(i));
            }
        }
        return all;
    }

    private static int nextId(JSONObject member) {
        int max = 0;
        for (JSONObject medication : allMedications(member)) {
            max = Math.max(max, medication.optInt("medication_id"));
        }
        return max + 1;
    }

    private static JSONObject find(JSONArray medications, int id) {
        for (int i = 0; medications != null && i < medications.length(); i++) {
            JSONObject medication = medications.optJSONObject(i);
            if (medication != null && medication.optInt("medication_id", -1) == id) {
                return medication;
            }
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> medications, int id) {
        for (JSONObject medication : medications) {
            if (medication.optInt("medication_id", -1) == id) {
                return medication;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray values, int value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optInt(i, Integer.MIN_VALUE) == value) {
                return true;
            }
        }
        return false;
    }

    /** Not empty, and every value a whole number from {@code min} to {@code max}. */
    private static boolean inRange(JSONArray values, int min, int max) {
        if (values == null || values.length() == 0) {
            return false;
        }
        for (int i = 0; i < values.length(); i++) {
            int value = values.optInt(i, Integer.MIN_VALUE);
            if (value < min || value > max) {
                return false;
            }
        }
        return true;
    }

    /** The values once each, ascending. */
    private static JSONArray sorted(JSONArray values) {
        TreeSet<Integer> set = new TreeSet<Integer>();
        for (int i = 0; i < values.length(); i++) {
            set.add(values.optInt(i));
        }
        return new JSONArray(set);
    }

    /** The day as a calendar in UTC (days are plain dates), or null when unreadable. */
    private static Calendar calendar(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            Date parsed = format.parse(date);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
            calendar.setTime(parsed);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Calendar day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(day.getTime());
    }

    /** Today on this machine's clock, the app's local day. */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
