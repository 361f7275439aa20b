package com.fenmevel.regence.utility;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide constants: the screen-flow enums with their current values, the date formats shared by
 * the screens and the server requests, and the hour labels of the reminder pickers.
 */
public class Constants {

    private Constants() {
    }

    /**
     * Steps of the health assessment flow. HealthAssessmentStartScreen opens the child fragment of
     * the current value.
     */
    public enum HealthAssessmentScreen {
        SCREEN_ONBOR_INTAKE_QUESTION,
        SCREEN_ONBOR_INTAKE,
        SCREEN_ONBOR_INTAKE_APPOINTMENT,
        SCREEN_ONBOR_INTAKE_CONGRATS,
        SCREEN_ONBOR_BP_LIST_DIGITSL_DEVICE,
        SCREEN_ONBOR_BP_MESSUREMENT_MANUALLY,
        SCREEN_BP_CONNECT_BY_FITBIT_DEVICE,
        SCREEN_WEIGHT_MESSUREMENT_MANUALLY,
        SCREEN_WEIGHT_CONNECT_BY_FITBIT_DEVICE,
        SCREEN_ONBOR_BP_DEVICE_REGISTRATION,
        SCREEN_ONBORBP_COMPLETE,
        SCREEN_HEALTH_ASS_ONBOR_MEDICATION_RECORD,
        SCREEN_HEALTH_ASS_MEDICATION_RESPONSE,
        SCREEN_HEALTH_ASS_ONBOR_DONE,
        SCREEN_HEALTH_CAREGIVER_DETAILS,
        SCREEN_RIBBON_NEXT,
        SCREEN_WEIGHT_LIST_DIGITAL_DEVICE,
        SCREEN_BP_DOCTOR_SETTING,
        SCREEN_LOGIN,
        SCREEN_BP_AVG,
        SCREEN_WEIGHT_COMPLETE,
        SCREEN_SYNC_LINK,
        SCREEN_PHARMACY_DETAILS
    }

    /**
     * Current step of the health assessment; each screen sets it before it dismisses itself.
     */
    public static HealthAssessmentScreen healthAssessmentScreen;

    /**
     * Steps of the onboarding flow behind the animated footer. OnBoardingUserInformation opens the
     * child fragment of the current value.
     */
    public enum OnBordingAnimatedFooterScreen {
        SCREEN_ONBORDING_PIN_AUTH,
        SCREEN_CREATE_PROFILE,
        SCREEN_MEET_THE_NURSE,
        SCREEN_ONBORDING_MED_DIALOG,
        SCREEN_ADD_MEDICINES,
        SCREEN_ADD_REMINDER,
        SCREEN_ADD_CARE_GIVER,
        SCREEN_ONBORDING_FIRST_ASSESSMENT
    }

    /**
     * Current step of the onboarding flow.
     */
    public static OnBordingAnimatedFooterScreen onBordingAnimatedFooterScreen;

    /**
     * Medication slots of a day. The ordinals are the slot codes the server uses (0 to 3).
     */
    public enum Slots {
        /**
         * Keep this order: the ordinal is the server's slot code, e.g. SLOT_EVE.ordinal() is 2.
         * Inserting or reordering values changes what is sent.
         */
        SLOT_MORNING, SLOT_NOON, SLOT_EVE, SLOT_NIGHT
    }

    /**
     * Picture sources offered by PicModeSelectDialogFragment.
     */
    public enum PicModes {
        CAMERA, GALLERY
    }

    /**
     * Actions passed to ImageCropActivity (as the ordinal, under the "ACTION" extra).
     */
    public enum IntentExtras {
        /**
         * The ordinal is what travels in the intent, so reordering changes what ImageCropActivity
         * receives.
         */
        ACTION_CAMERA, ACTION_GALLERY
    }

    /**
     * Dates as the server sends them, e.g. the medication history "dates" and "added_date".
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Date and time of the graph ranges sent to the server (start_date, end_date).
     */
    public static final SimpleDateFormat SERVER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Date and time labels of the vital recording screens.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    /**
     * No time zone is set, so these labels are in the device's local time.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    /**
     * Dates typed through the date pickers of the intake questions ("03-05-2024").
     */
    public static final SimpleDateFormat LocalFormatForDisplay = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

    /**
     * Date and time of a doctor appointment as the intake question shows it ("03-05-2024 07:30 AM").
     */
    public static final SimpleDateFormat LocalDisplayTime = new SimpleDateFormat("MM-dd-yyyy hh:mm a", Locale.US);

    /**
     * The date in the "Change Since:" label of the graphs.
     */
    public static final SimpleDateFormat HISTORY_SINCE_FORMAT = new SimpleDateFormat("MMM dd yyyy", Locale.US);

    /**
     * Date and time of each message in a message trail.
     */
    public static final SimpleDateFormat DATE_FORMAT_MESSGAE_TRAIL = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);

    /**
     * Reminder times: shown in local time as "hh:mm a", exchanged with the server in UTC as "HH:mm".
     */
    public static final SimpleDateFormat reminderLocalFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    public static final SimpleDateFormat reminderUtcFormat = new SimpleDateFormat("HH:mm", Locale.US);

    static {
        // Reminder times are sent in UTC. In a UTC-5 zone, local "08:00 PM" goes to the server as
        // "01:00".
        reminderUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Hour labels of the reminder pickers per slot, matched against the "hh" of a reminder time.
     * Morning is 04 to 11 AM, noon 12 to 04 PM, evening 05 to 09 PM and night 10 PM to 03 AM.
     */
    public static final String[] TIME_ARRAY_MNG = {"04", "05", "06", "07", "08", "09", "10", "11"};
    public static final String[] TIME_ARRAY_NOON = {"12", "01", "02", "03", "04"};
    public static final String[] TIME_ARRAY_EVE = {"05", "06", "07", "08", "09"};
    public static final String[] TIME_ARRAY_NIGHT = {"10", "11", "12", "01", "02", "03"};
}
