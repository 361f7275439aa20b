/*
 * Maps integer request codes to backend endpoint URLs, and holds the field-name strings used to
 * build requests and read responses. A base URL is resolved once, when the class is first
 * initialized: from the regence.base_url system property when it is set, otherwise from
 * EncryptUrl.decrypt of a stored value. Nearly every URL constant is that base plus a fixed path,
 * so all of them share one host. getUrl turns a request code into one of these URLs, or into a
 * path on a separate drug-database host that is looked up at call time. The class holds only
 * static constants and a private constructor, so nothing in it is per-instance state.
 */
package com.fenmevel.regence.httpUtils;

import com.fenmevel.regence.utility.EncryptUrl;

public class HttpConstants {

    /**
     * ---------------------Base URL ------------------
     */
    public static final String ENCRYPT_BASE_URL = "yZxLbQ+dq+ajQLXtiCjTq8hTGWJLXh28gsnXWVcuz5CpSOQnU9yS58zwYEhPGXIX";
    /**
     * Both branches run only once, during class initialization, and every URL constant below
     * copies the result by concatenation. The regence.base_url property must therefore be set
     * before anything first touches HttpConstants; setting it later changes none of the URLs.
     * EncryptUrl.decrypt is called only when the property is absent.
     */
    public static final String BASE_URL = System.getProperty("regence.base_url") != null ? System.getProperty("regence.base_url") : EncryptUrl.decrypt(ENCRYPT_BASE_URL);
    /**
     * General constants for request codes
     */
    public static final int KEY_REQUEST_LOGIN = 0;
    /**
     * Request codes only have to be distinct; they need not be contiguous or ordered. getUrl
     * switches on exact values, and Java rejects two case labels with the same value. Reusing a
     * number already taken, such as 104 or 110, therefore fails the build once both codes are
     * cased.
     */
    public static final int KEY_REQUEST_LOGOUT = 1;
    public static final int KEY_REQUEST_GET_PROFILE = 2;
    public static final int KEY_REQUEST_GET_MY_HEALTH = 3;
    public static final int KEY_REQUEST_RESET_PASSWORD = 4;
    public static final int KEY_REQUEST_GETALL_MESSAGE = 5; // Messages
    public static final int KEY_REQUEST_SEND_MESSAGE = 7;
    public static final int KEY_REQUEST_GET_MESSAGE = 8;
    public static final int KEY_REQUEST_ARCHIVE_MESSAGE = 9;
    public static final int KEY_REQUEST_GETMEDICATIONLIST_MESSAGE = 10;    // medications
    public static final int KEY_REQUEST_EDITMEDICATION = 11;
    public static final int KEY_REQUEST_ADDMEDICATIONLIST_MESSAGE = 12;
    public static final int KEY_REQUEST_REMOVE_MEDICATIONLIST_MESSAGE = 13;
    public static final int KEY_REQUEST_UPDATE_MEDICATION_MESSAGE = 14;
    public static final int KEY_REQUEST_TRACKING_MEDICATION_STATUS = 15;
    public static final int KEY_REQUEST_UPDATE_REMINDER_STATUS = 17;
    public static final int KEY_REQUEST_AUTHENTICATE_PATIENT = 20;
    /**
     * Its value, 18, sits below codes declared before it. Declaration order has no effect on how
     * getUrl matches codes.
     */
    public static final int KEY_REQUEST_PIN_AUTHTENTICATION = 18;
    public static final int KEY_REQUEST_EDIT_PROFILE = 19;
    public static final int KEY_REQUEST_UPLOADIMAGE = 21;
    /**
     * This is the highest code here. Like the others it is looked up by exact value, so the gaps
     * below it (6, 16, 22, 27, ...) are simply unused numbers.
     */
    public static final int KEY_REQUEST_RECORD_HA_TIP = 114;
    /**
     * ---------------------ONBORDING CONSTANTS---------------------------
     */
    public static final int KEY_REQUEST_ONBOARDING_CREATE_PATIENT = 23;
    public static final int KEY_REQUEST_ONBOARDING_PATIENT_PROFILE = 24;
    public static final int KEY_REQUEST_ONBOARDING_ADD_CAREGIVER = 25;
    public static final int KEY_REQUEST_ONBOARDING_STATUS = 26;
    public static final int KEY_REQUEST_PIN_LOGIN_AUTHTENTICATION = 28;
    /**
     * getUrl resolves this code against the drug-database host returned by drugDbUrl, not against
     * BASE_URL.
     */
    public static final int KEY_REQUEST_DISPENSIBLE_MED = 112;

    /**
     * ---------------------HEALTH ASSESSMENT CONSTANTS---------------------------
     */
    public static final int KEY_REQUEST_SYMPTOM = 41;

    /**
     * ---------------------Graphs Constants---------------------------
     */
    public static final int KEY_REQUEST_GRAPHS_WEIGHT = 30;
    public static final int KEY_REQUEST_GRAPHS_STEPS = 31;
    public static final int KEY_REQUEST_GRAPHS_BMI = 32;
    public static final int KEY_REQUEST_GRAPHS_BP = 33;
    public static final int KEY_REQUEST_GRAPHS_SYMPTOMS = 34;
    public static final int KEY_REQUEST_GRAPHS_MED_TRACK = 35;
    public static final int KEY_REQUEST_GET_ALL_MED_SCHEDULED_DATE = 36;
    public static final int KEY_REQUEST_ADD_REMINDER = 37;
    /**
     * getUrl maps this code to the "/messages/restore" path (URL_ARCHIVEMESSAGE_TO_INBOX).
     */
    public static final int KEY_REQUEST_ARCHIVE_MESSAGE_TO_INBOX = 113;
    public static final int KEY_REQUEST_SETTING_REMINDER_API = 104;
    public static final int KEY_REQUEST_CARE_TEAM = 47;

    public static final int KEY_REQUEST_NURSE_INFO = 40;
    public static final int KEY_REQUEST_WHITE_LABELLING = 43;
    public static final int KEY_REQUEST_NDC_CODES = 44;
    public static final int KEY_REQUEST_CHANGE_PASSWORD = 45;
    public static final int KEY_REQUEST_AXIS_CHANGE = 46;


    /**
     * ---------------------URL HEALTH ASSESSMENT CONSTANTS---------------------------
     */
    public static final String URL_CARE_TEAM = BASE_URL + "/careteam/get";
    /**
     * Public URL constants like this one can be read directly as well as through getUrl. The
     * private ones further down are reachable only through getUrl's switch.
     */
    public static final String URL_LOGIN = BASE_URL + "/users/login";


    /**
     * The value ends in a slash, and getUrl(41) returns it unchanged, as BASE_URL +
     * "/healthassessment/" with nothing after the slash.
     */
    public static final String URL_HEALTH_ASS_SYMPTOM = BASE_URL + "/healthassessment/";
    /**
     * --------------------- DRUGDB Constants ---------------------------
     */
    public static final int KEY_REQUEST_DRUGDB_MEDICINE_DETAIL = 101;
    /**
     * Although it is grouped here, code 111 resolves against BASE_URL, to "/messages/badge". Only
     * 101, 103 and 112 use the drug-database host.
     */
    public static final int KEY_REQUEST_UNRED_MSG = 111;
    /**
     * Codes 101 and 103 both resolve to the same PackagedDrugs path, so the URL alone cannot tell
     * them apart. Only the request code handed back through HttpJSONResponseCallback distinguishes
     * the two responses.
     */
    public static final int KEY_REQUEST_DRUGDB_MEDICINE_DETAIL_VIA_NDC = 103;
    public static final int KEY_REQUEST_UPDATE_GOAL = 105;
    public static final int KEY_REQUEST_UPDATE_CARE_TEAM = 106;
    /**
     * Code 107 and code 11 (EDITMEDICATION) both resolve to BASE_URL + "/medications/save",
     * because URL_NEW_ADD_MED and URL_EDIT_MEDICATIONLIST hold the same path.
     */
    public static final int KEY_REQUEST_NEW_ADD_MEDICATION = 107;
    public static final int KEY_REQUEST_GET_MEDICATION = 108;
    public static final int KEY_REQUEST_GET_CAREGIVER_DETAILS = 109;
    public static final int KEY_REQUEST_UPDATE_NDC = 110;
    /**
     * This is a string key, not a request code. getUrl never sees it.
     */
    public static final String KEY_NEW_MED_COUNT = "new_med_exists";
    /**
     * ---------------------URL ONBOARDING CONSTANTS---------------------------
     */
    public static final String URL_ONBOARD_PATIENT_PROFILE = BASE_URL + "/users/patients";
    public static final String URL_ONBORDING_CREATE_PATENT_ACC = BASE_URL + "/users/member/account";
    public static final String URL_ONBORDING_STATUS_API = BASE_URL + "/boarding/status";
    /**
     * This shares the "/careteam" prefix with URL_CARE_TEAM (code 47) and URL_UPDATE_CARE_TEAM
     * (code 106), but each has its own code and path.
     */
    public static final String URL_ONBORDING_ADD_CAREGIVER = BASE_URL + "/careteam/add";
    /**
     * URL for Graphs
     */
    public static final String URL_GRAPHS_WEIGHT = BASE_URL + "/health/weight";
    public static final String URL_GRAPHS_STEPS = BASE_URL + "/health/steps";
    public static final String URL_GRAPHS_BMI = BASE_URL + "/health/bmi";
    public static final String URL_GRAPHS_BP = BASE_URL + "/health/bp";
    public static final String URL_GRAPHS_SYMPTOMS = BASE_URL + "/health/symptom";
    /**
     * It is grouped with the graphs, but its path is under "/medications" rather than "/health".
     */
    public static final String URL_GRAPHS_MED_TRACK = BASE_URL + "/medications/medication_history";
    public static final String URL_WHITE_LABELLING = BASE_URL + "/boarding/label";
    public static final String URL_SETTING_REMINDER = BASE_URL + "/health-reminder";
    /**
     * getUrl reaches this through KEY_REQUEST_CHANGE_PASSWORD (45).
     */
    public static final String URL_CHANGE_ACCESS_KEY = BASE_URL + "/users/change_watchword";
    public static final String URL_AXIS_CHANGE = BASE_URL + "/users/axis-change";
    public static final String URL_NURSE_INFO = BASE_URL + "/boarding/nurse";
    public static final String URL_GET_ALL_SCHEDULED_MED_DATE = BASE_URL + "/medications/date";
    /**
     * Three separate reminder endpoints exist. Code 37 maps here, code 17 maps to
     * "/schedule/reminder", and code 104 maps to "/health-reminder".
     */
    public static final String URL_ADD_REMINDER = BASE_URL + "/medications/reminder";
    /**
     * URL
     */
    private static final String URL_LOGOUT = BASE_URL + "/users/logout";
    private static final String URL_GET_MY_HEALTH = BASE_URL + "/health/summary";
    private static final String URL_GET_PROFILE = BASE_URL + "/users/profile/get";
    /**
     * getUrl reaches this through KEY_REQUEST_RESET_PASSWORD (4).
     */
    private static final String URL_FORGET_ACCESS_KEY = BASE_URL + "/users/forgot_password";
    private static final String URL_SEND_MESSAGE = BASE_URL + "/messages/send";
    private static final String URL_READ_MESSAGE = BASE_URL + "/messages/get";
    private static final String URL_ARCHIVEMESSAGE = BASE_URL + "/messages/archive";
    private static final String URL_ARCHIVEMESSAGE_TO_INBOX = BASE_URL + "/messages/restore";
    /**
     * Like URL_GETALLMEDICATIONLIST on the next line, this ends in a slash and is returned as is
     * for its code (5, or 10 for medications).
     */
    private static final String URL_GETALLMESSAGE = BASE_URL + "/messages/";
    private static final String URL_GETALLMEDICATIONLIST = BASE_URL + "/medications/";
    /**
     * URL_NEW_ADD_MED holds the same path, so edits and new additions go to one endpoint.
     */
    private static final String URL_EDIT_MEDICATIONLIST = BASE_URL + "/medications/save";
    private static final String URL_ADDMEDICATIONLIST = BASE_URL + "/medications/add";
    private static final String URL_REMOVE_MEDICATION_MESSAGE = BASE_URL + "/medications/remove";
    private static final String URL_AUTHENTICATE_PATIENT = BASE_URL + "/users/member";
    private static final String URL_UPDATE_MEDICATION_STATUS = BASE_URL + "/medications/medication_status";
    private static final String URL_TRACKING_MEDICATION = BASE_URL + "/medications/record";
    private static final String URL_UPDATE_REMINDER_STATUS = BASE_URL + "/schedule/reminder";
    private static final String URL_PIN_AUTHETICATION = BASE_URL + "/users/authn";
    private static final String URL_PIN_LOGIN_AUTHETICATION = BASE_URL + "/users/pinlogin";
    private static final String URL_EDIT_PROFILE = BASE_URL + "/users/profile/edit";
    /**
     * Unlike its private neighbours, this URL is public.
     */
    public static final String URL_UPLOADING_IMAGE = BASE_URL + "/users/upload";
    private static final String URL_NDC_CODES = BASE_URL + "/ndc";
    /**
     * The path nests under URL_NDC_CODES, but it is a separate constant with its own code, 110;
     * code 44 maps to the bare "/ndc".
     */
    private static final String URL_UPDATE_NDC = BASE_URL + "/ndc/updateNDC";

    private static final String URL_UPDATE_GOAL = BASE_URL + "/goal";
    /**
     * This is the same path as URL_EDIT_MEDICATIONLIST.
     */
    private static final String URL_NEW_ADD_MED = BASE_URL + "/medications/save";

    private static final String URL_UPDATE_CARE_TEAM = BASE_URL + "/careteam/update";
    private static final String URL_GET_CAREGIVERS = BASE_URL + "/users/caregivers";

    /**
     * getUrl reaches this through KEY_REQUEST_UNRED_MSG (111).
     */
    private static final String URL_UNREAD_MSG = BASE_URL + "/messages/badge";
    /*API used to get Medication*/
    private static final String URL_GET_MED = BASE_URL + "/medications/get";

    /*URL for recording health assessment tips.*/
    private static final String URL_RECORD_HA_TIP = BASE_URL + "/healthassessment/helpful_tip_status";

    // Private constructor to prevent instantiation
    private HttpConstants() {
    }

    /**
     * Host of the drug database: the setting (system property) "regence.drugdb_url" when given,
     * else the database's own.
     */
    private static String drugDbUrl() {
        // Unlike BASE_URL, this property is read on every getUrl call for codes 101, 103 and 112.
        // A change made at runtime therefore applies to the next lookup. The fallback host is used
        // only when the property is absent.
        return System.getProperty("regence.drugdb_url", "https://api.fdbcloudconnector.com");
    }

    /**
     * KEY_LABEL holds the same string as KEY_ACC_TYPE ("label"). They are separate constants, so
     * editing one does not change the other.
     */
    public static final String KEY_LABEL = "label";
    public static final String KEY_STATUS = "status";

    // Request keys
    public static final String KEY_USER_ID = "user_id";
    /**
     * KEY_MSG_ID and KEY_MESSAGE_ID are both "message_id". MESSAGEID on the next line is the
     * different field name "messageid", without the underscore.
     */
    public static final String KEY_MSG_ID = "message_id";
    public static final String KEY_ALLOW_RECORDING = "allow_recording";
    public static final String MESSAGEID = "messageid";
    public static final String KEY_ANSWERID = "answerid";
    public static final String KEY_DATE_START = "start_date";
    public static final String KEY_DATE_END = "end_date";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_MSG = "body";
    public static final String KEY_TO_USER = "toUser";
    public static final String KEY_STATE = "state";
    public static final String KEY_QUESTIONID = "questionid";
    public static final String KEY_REMINDERS = "reminders";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_DEVICE_ID = "device_id";
    /**
     * ADDED_DATE and KEY_ADDED_DATE are both "added_date".
     */
    public static final String ADDED_DATE = "added_date";
    public static final String KEY_ADDED_DATE = "added_date";
    /**
     * The edit-profile email key shares its value, "email", with KEY_EMAIL, while the old address
     * uses the separate field name "old_email".
     */
    public static final String KEY_EDIT_OLD_EMAIL = "old_email";
    public static final String KEY_EDIT_EMAIL = "email";
    public static final String KEY_EDIT_PROFILE_FIRSTNAME = "first_name";
    public static final String KEY_EDIT_PROFILE_LASTNAME = "last_name";
    public static final String KEY_EDIT_PROFILE_MOBILE_NUMBER = "mobile_number";
    /**
     * This has the same value, "dob", as KEY_DOB.
     */
    public static final String KEY_EDIT_PROFILE_DOB = "dob";
    public static final String KEY_EDIT_PROFILE_HEGIHT = "height";
    public static final String KEY_EDIT_PROFILE_GENDER = "gender";
    public static final String KEY_EDIT_PROFILE_USER = "user";
    public static final String KEY_EDIT_PROFILE_ADDRESS = "address";
    public static final String KEY_TIME = "time";
    public static final String KEY_REMINDER_TIME = "reminder_time";
    public static final String KEY_MED_DRUG_ID = "medicine_drug_id";
    public static final String KEY_MEDICATION_ID = "medication_id";
    public static final String KEY_MED_DAYS = "days";
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_MEDICATIONS = "medications";
    public static final String KEY_MESSAGES = "messages";
    public static final String KEY_DATA = "data";
    public static final String KEY_DATES = "dates";
    public static final String KEY_DATE = "date";
    public static final String KEY_STEP = "step";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_FILE = "profile_image";
    /**
     * The value is capitalised, unlike the other keys. It must be matched with this exact case.
     */
    public static final String KEY_ENCRYPTED_VALUE = "EncryptedValue";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PIN = "pin";
    /**
     * SLOT and KEY_SLOT are both "slot".
     */
    public static final String SLOT = "slot";
    public static final String KEY_SLOT = "slot";
    public static final String KEY_DOB = "dob";
    /**
     * The medication fields come in value/unit pairs, for strength, dosage and quantity. The
     * medicine's name is sent under the plain key "name".
     */
    public static final String KEY_MED_NAME = "name";
    public static final String KEY_MED_STRENGTH = "strength";
    public static final String KEY_MED_UNIT_STRENGTH = "strength_unit";
    public static final String KEY_MED_SHAPE = "shape";
    public static final String KEY_MED_COLOR = "color";
    public static final String KEY_MED_FREQUENCY = "frequency";
    public static final String KEY_MED_DOSAGE = "dosage";
    public static final String KEY_MED_UNIT_DOSAGE = "dosage_unit";
    public static final String KEY_MED_QUANTITY = "quantity";
    public static final String KEY_MED_UNIT_QUANTITY = "quantity_unit";
    public static final String KEY_MED_FORM = "form";


    /**
     * HEADER KEYS
     */


    public static final String KEY_ACCESS_TOKEN = "access_token";
    /**
     * The value is the field name "watchword". URL_CHANGE_ACCESS_KEY uses the same word in its
     * path.
     */
    public static final String KEY_ACCESS_KEY = "watchword";
    /**
     * KEY and KEY_PIN_AUTH_KEY are both "key", and KEY_PIN_AUTH_PIN has the same value as KEY_PIN
     * ("pin").
     */
    public static final String KEY = "key";
    public static final String KEY_PIN_AUTH_KEY = "key";
    public static final String KEY_PIN_AUTH_PIN = "pin";
    /**
     * This is the same value as KEY_LABEL, "label".
     */
    public static final String KEY_ACC_TYPE = "label";
    public static final String KEY_RESTORE_MESSAGE_ID = "restore_message_id";
    public static final String USER_IMAGE = "userImage";
    public static final String KEY_LOGOUT = "key_logout";
    public static final String KEY_STAGE = "stage";
    public static final String KEY_ZIP_CODE = "zip_code";
    public static final String ISCOMPLETE = "isComplete";
    public static final String KEY_PARENT_ID = "parent_id";
    public static final String KEY_MAIN_PARENT_ID = "main_parent_id";
    public static final String AGGREGATE_REFILL_MEDICATION_ID = "aggregate_refill_medication_id";
    /**
     * Each goal is sent as a value key plus a matching unit key, for weight, bmi and bp.
     */
    public static final String KEY_GOAL_WEIGHT_VALUE = "weight";
    public static final String KEY_GOAL_WEIGHT_UNIT = "weight_unit";
    public static final String KEY_GOAL_BMI_VALUE = "bmi";
    public static final String KEY_GOAL_BMI_UNIT = "bmi_unit";
    public static final String KEY_GOAL_BP_VALUE = "bp";
    public static final String KEY_GOAL_BP_UNIT = "bp_unit";
    public static final String KEY_CITY = "city";
    public static final String CARE_MEMBERS = "care_members";
    public static final String KEY_DOCTORS = "doctors";
    public static final String FROM_PERSONA = "from_persona";
    public static final String TO_PERSONA = "to_persona";
    public static final String DESIGNATION = "designation";
    public static final String PHARMACY = "pharmacy";
    /**
     * Arrival and departure each have their own key. DOCTOR_APPOINTMENT_TIME is a third, combined
     * field name, "arrived_left_time".
     */
    public static final String KEY_ARRIVED_TIME = "arrived_time";
    public static final String KEY_LEFT_TIME = "left_time";
    public static final String DOCTOR_APPOINTMENT_TIME = "arrived_left_time";
    public static final String HA_HELPFUL_TIP_STATUS = "ha_helpful_tip_status";
    /**
     * ---------------------ONBORDING CONSTANTS---------------------------
     */
    public static final String DATA_APPOINTMENT = "doctor_appointment_time";
    public static final String PATIENT_WEIGHT = "patient_weight";
    public static final String SYSTOLIC_BP = "systolic_bp";
    public static final String DIASTOLIC_BP = "diastolic_bp";
    /**
     * These two flags pair with the weight and blood-pressure fields above them.
     */
    public static final String BP_SKIP = "bp_skip";
    public static final String WEIGHT_SKIP = "weight_skip";
    public static final String SYMPTOM_ID = "symptom_id";
    public static final String ROLE = "role";
    public static final String BP_VALUES = "bp_values";
    public static final String DEVICE_TIME = "device_time";
    public static final String MEDICINE_TAKEN_LIST = "medicine_taken_list";
    public static final String MEDICINE_MISSED_LIST = "medicine_missed_list";
    public static final String NDC_ID = "ndc_id";
    public static final String CARETEAM_ID = "careteam_id";
    /**
     * The PIN change and the password change each take old, new and confirm fields. The password
     * keys are sent as "old_password", "new_password" and "confirm_password".
     */
    public static final String OLD_PIN = "old_pin";
    public static final String NEW_PIN = "new_pin";
    public static final String CONFIRM_PIN = "confirm_pin";
    public static final String OLD_ACCESS_KEY = "old_password";
    public static final String NEW_ACCESS_KEY = "new_password";
    public static final String CONFIRM_ACCESS_KEY = "confirm_password";
    public static final String DAY = "day";
    public static final String ROLE_DESCRIPTION = "role_description";

    /**
     * Returns the URL for the given request code, or null if the code is unknown.
     *
     * @param apiCode one of the KEY_REQUEST_* codes
     */
    public static String getUrl(int apiCode) {
        // Every branch of the switch assigns this, default included, so it is always definitely
        // assigned at the return.
        String string;

        // Worked example: getUrl(2) matches KEY_REQUEST_GET_PROFILE and returns BASE_URL +
        // "/users/profile/get". getUrl(6) matches no case and returns null.
        switch (apiCode) {
            case HttpConstants.KEY_REQUEST_GET_PROFILE:
                string = URL_GET_PROFILE;
                break;

            case HttpConstants.KEY_REQUEST_EDIT_PROFILE:
                string = URL_EDIT_PROFILE;
                break;

            case HttpConstants.KEY_REQUEST_GET_MY_HEALTH:
                string = URL_GET_MY_HEALTH;
                break;

            case HttpConstants.KEY_REQUEST_LOGIN:
                string = URL_LOGIN;
                break;

            case HttpConstants.KEY_REQUEST_LOGOUT:
                string = URL_LOGOUT;
                break;

            case HttpConstants.KEY_REQUEST_RESET_PASSWORD:
                string = URL_FORGET_ACCESS_KEY;
                break;

            case HttpConstants.KEY_REQUEST_GETALL_MESSAGE:
                string = URL_GETALLMESSAGE;
                break;

            case HttpConstants.KEY_REQUEST_SEND_MESSAGE:
                string = URL_SEND_MESSAGE;
                break;

            case HttpConstants.KEY_REQUEST_GET_MESSAGE:
                string = URL_READ_MESSAGE;
                break;

            case HttpConstants.KEY_REQUEST_ARCHIVE_MESSAGE:
                string = URL_ARCHIVEMESSAGE;
                break;

            case HttpConstants.KEY_REQUEST_GETMEDICATIONLIST_MESSAGE:
                string = URL_GETALLMEDICATIONLIST;
                break;

            case HttpConstants.KEY_REQUEST_EDITMEDICATION:
                string = URL_EDIT_MEDICATIONLIST;
                break;

            case HttpConstants.KEY_REQUEST_REMOVE_MEDICATIONLIST_MESSAGE:
                string = URL_REMOVE_MEDICATION_MESSAGE;
                break;

            case HttpConstants.KEY_REQUEST_ADDMEDICATIONLIST_MESSAGE:
                string = URL_ADDMEDICATIONLIST;
                break;

            case HttpConstants.KEY_REQUEST_AUTHENTICATE_PATIENT:
                string = URL_AUTHENTICATE_PATIENT;
                break;

            case HttpConstants.KEY_REQUEST_UPLOADIMAGE:
                string = URL_UPLOADING_IMAGE;
                break;

            case HttpConstants.KEY_REQUEST_UPDATE_REMINDER_STATUS:
                string = URL_UPDATE_REMINDER_STATUS;
                break;

            case HttpConstants.KEY_REQUEST_TRACKING_MEDICATION_STATUS:
                string = URL_TRACKING_MEDICATION;
                break;

            case HttpConstants.KEY_REQUEST_PIN_AUTHTENTICATION:
                string = URL_PIN_AUTHETICATION;
                break;

            case HttpConstants.KEY_REQUEST_UPDATE_MEDICATION_MESSAGE:
                string = URL_UPDATE_MEDICATION_STATUS;
                break;

            /**
             * Onboarding APIs
             *
             */

            case HttpConstants.KEY_REQUEST_ONBOARDING_CREATE_PATIENT:
                string = URL_ONBORDING_CREATE_PATENT_ACC;
                break;

            case HttpConstants.KEY_REQUEST_ONBOARDING_PATIENT_PROFILE:
                string = URL_ONBOARD_PATIENT_PROFILE;
                break;

            case HttpConstants.KEY_REQUEST_ONBOARDING_ADD_CAREGIVER:
                string = URL_ONBORDING_ADD_CAREGIVER;
                break;


            case HttpConstants.KEY_REQUEST_ONBOARDING_STATUS:
                string = URL_ONBORDING_STATUS_API;
                break;

            case HttpConstants.KEY_REQUEST_PIN_LOGIN_AUTHTENTICATION:
                string = URL_PIN_LOGIN_AUTHETICATION;
                break;

            /**
             * HEALTH ASSESSMENT APIS
             *
             */

            case HttpConstants.KEY_REQUEST_SYMPTOM:
                // This returns the slash-terminated "/healthassessment/" URL with nothing added
                // after it.
                string = URL_HEALTH_ASS_SYMPTOM;
                break;

            /**
             * GRAPHS APIS
             *
             */

            case HttpConstants.KEY_REQUEST_GRAPHS_WEIGHT:
                string = URL_GRAPHS_WEIGHT;
                break;

            case HttpConstants.KEY_REQUEST_GRAPHS_STEPS:
                string = URL_GRAPHS_STEPS;
                break;

            case HttpConstants.KEY_REQUEST_GRAPHS_BMI:
                string = URL_GRAPHS_BMI;
                break;

            case HttpConstants.KEY_REQUEST_GRAPHS_BP:
                string = URL_GRAPHS_BP;
                break;

            case HttpConstants.KEY_REQUEST_GRAPHS_SYMPTOMS:
                string = URL_GRAPHS_SYMPTOMS;
                break;
            case HttpConstants.KEY_REQUEST_GRAPHS_MED_TRACK:
                string = URL_GRAPHS_MED_TRACK;
                break;

            /**
             * SETTING APIs
             *
             */


            case HttpConstants.KEY_REQUEST_WHITE_LABELLING:
                string = URL_WHITE_LABELLING;
                break;

            case HttpConstants.KEY_REQUEST_AXIS_CHANGE:
                string = URL_AXIS_CHANGE;
                break;

            case HttpConstants.KEY_REQUEST_SETTING_REMINDER_API:
                string = URL_SETTING_REMINDER;
                break;

            case HttpConstants.KEY_REQUEST_CHANGE_PASSWORD:
                string = URL_CHANGE_ACCESS_KEY;
                break;

            case HttpConstants.KEY_REQUEST_NURSE_INFO:
                string = URL_NURSE_INFO;
                break;

            case HttpConstants.KEY_REQUEST_GET_ALL_MED_SCHEDULED_DATE:
                string = URL_GET_ALL_SCHEDULED_MED_DATE;
                break;

            case HttpConstants.KEY_REQUEST_ADD_REMINDER:
                string = URL_ADD_REMINDER;
                break;

            // The host comes from drugDbUrl() at call time, so a new string is built on each call,
            // and each call sees the current property.
            case HttpConstants.KEY_REQUEST_DRUGDB_MEDICINE_DETAIL:
                string = drugDbUrl() + "/cc/api/v1_3/PackagedDrugs";
                break;
            case HttpConstants.KEY_REQUEST_DRUGDB_MEDICINE_DETAIL_VIA_NDC:
                string = drugDbUrl() + "/cc/api/v1_3/PackagedDrugs";
                break;
            // Code 112 uses the DispensableDrugs path, while 101 and 103 use PackagedDrugs.
            case HttpConstants.KEY_REQUEST_DISPENSIBLE_MED:
                string = drugDbUrl() + "/cc/api/v1_3/DispensableDrugs";
                break;
            case HttpConstants.KEY_REQUEST_NDC_CODES:
                string = URL_NDC_CODES;
                break;
            case HttpConstants.KEY_REQUEST_UPDATE_NDC:
                string = URL_UPDATE_NDC;
                break;
            case HttpConstants.KEY_REQUEST_UNRED_MSG:
                string = URL_UNREAD_MSG;
                break;
            case HttpConstants.KEY_REQUEST_UPDATE_GOAL:
                string = URL_UPDATE_GOAL;
                break;
            case HttpConstants.KEY_REQUEST_UPDATE_CARE_TEAM:
                string = URL_UPDATE_CARE_TEAM;
                break;
            case HttpConstants.KEY_REQUEST_GET_CAREGIVER_DETAILS:
                string = URL_GET_CAREGIVERS;
                break;
            case HttpConstants.KEY_REQUEST_ARCHIVE_MESSAGE_TO_INBOX:
                string = URL_ARCHIVEMESSAGE_TO_INBOX;
                break;
            case HttpConstants.KEY_REQUEST_GET_MEDICATION:
                string = URL_GET_MED;
                break;
            // This is the same URL as the EDITMEDICATION case above.
            case HttpConstants.KEY_REQUEST_NEW_ADD_MEDICATION:
                string = URL_NEW_ADD_MED;
                break;
            case HttpConstants.KEY_REQUEST_RECORD_HA_TIP:
                string = URL_RECORD_HA_TIP;
                break;
            case HttpConstants.KEY_REQUEST_CARE_TEAM:
                string = URL_CARE_TEAM;
                break;
            // This is the only path that yields null. An unused number such as 6, 16 or 22 ends
            // here.
            default:
                string = null;
        }
        return string;

    }
}
