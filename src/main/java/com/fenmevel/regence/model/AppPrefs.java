package com.fenmevel.regence.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.utility.LogQ;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class AppPrefs {
    private static final String HELP_DONE = "help_done";
    private String LOGIN_TIME = "loginTime";
    private SharedPreferences preferences;
    private static AppPrefs prefs;
    private KeyStore keyStore = null;
    private Context mContext;

    private static final String KEY = "kEyLI1Fy648tzWXGuRcxrg==";
    private static final String SKIP_TUTORIAL = "skip_tutorial";
    private String PIN_TIME = "pinTime";


    public AppPrefs(Context mContext) {
        preferences = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.mContext = mContext;
        // The key store must be loaded before createNewKeys runs, and both must finish before any
        // encrypt or decrypt call. If loading fails, keyStore stays null, key creation throws and
        // is only logged, and every later encrypt or decrypt returns null.
        keyStore = getKeyStoreinstance();
        createNewKeys();
    }

    /**
     * Method to get app preferences instance.
     *
     * @param mContext Context of module
     * @return AppPrefs instance
     */
    public static AppPrefs getAppPrefs(Context mContext) {
        // Only the first call creates the instance. Its context is kept, and later contexts are
        // ignored.
        if (prefs == null) {
            prefs = new AppPrefs(mContext);
        }
        return prefs;
    }

    /**
     * Method to check the user navigated from onboarding screen -> EnterMemberId
     *
     * @return true if user navigated through OnBoardingActivity->EnterMemberId
     */
    public boolean getIsComeFromOnBording() {
        return preferences.getBoolean("IS_HOME_BUTTON_ENABLE", false);
    }


    /**
     * Method to update the user navigated from onboarding screen -> EnterMemberId
     *
     * @param update boolean value
     */
    public void setIsComeFromOnBording(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        // commit writes synchronously, so the flag is on disk before this method returns. The same
        // holds for every setter here.
        edit.putBoolean("IS_HOME_BUTTON_ENABLE", update);
        edit.commit();
    }

    /**
     * Method to check the user navigated from Welcome screen -> Login
     *
     * @return true if user navigated through WelcomeActivity->Login
     */
    public boolean isLauncherScreenDisplay() {
        return preferences.getBoolean("IS_LAUNCHER_SCREEN_DISPLAY", false);
    }


    /**
     * Method to update the user navigated from Welcome screen -> Login
     *
     * @param update boolean value
     */
    public void updateLauncherScreenStatus(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IS_LAUNCHER_SCREEN_DISPLAY", update);
        edit.commit();
    }


    /**
     * Method to check the user navigated from logged in screen -> Forgot Pin
     *
     * @return true if user navigated through HomeScreen->ForgotPin
     */
    public boolean isForgotPinStatus() {
        return preferences.getBoolean("IS_FORGOT_PIN_STATUS", false);
    }


    /**
     * Method to update the user navigated from logged in screen -> Forgot Pin
     *
     * @param update boolean value
     */
    public void updateForgotPinStatus(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IS_FORGOT_PIN_STATUS", update);
        edit.commit();
    }

    /**
     * Method to get on boarding finish status
     *
     * @return true if user is completed the on boarding
     */
    public boolean isOnBorFinish() {
        return preferences.getBoolean("IS_BOR_STATUS", false);
    }

    /**
     * Method to set on boarding finish status
     *
     * @param isOnBordingFinishStatus is on boarding status
     */
    public void setOnBorFinishStatus(boolean isOnBordingFinishStatus) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IS_BOR_STATUS", isOnBordingFinishStatus);
        edit.commit();
    }

    /**
     * Method to check the user navigated through Health assessment -> Health assessment question
     *
     * @return true if user navigated through Health assessment -> Health assessment question
     */
    public boolean isHASyncQuseionAsk() {
        return preferences.getBoolean("IS_DR_SITTING_QUESTION", false);
    }


    /**
     * Method to update whether the user navigated through Health assessment -> Health assessment question
     *
     * @param update boolean value
     */
    public void updateHASyncQuseionAsk(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IS_DR_SITTING_QUESTION", update);
        edit.commit();
    }



    /**
     * Method to check whether need to open dr sitting question screen.
     *
     * @return true if it's required
     */
    public boolean isReopenDrSittingScreen() {
        return preferences.getBoolean("is_reopen_dr_sitting_screen", false);
    }


    /**
     * Method to update reopen status of dr sitting question screen.
     *
     * @param update value
     */
    public void updateReopenDrSittingScreen(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_reopen_dr_sitting_screen", update);
        edit.commit();
    }

    /**
     * Method to check where the home screen is displayed after closing the
     * emergency screen.
     *
     * @return true if home screen is from emergency screen.
     */
    public boolean isEmergencyScreenDisplay() {
        return preferences.getBoolean("is_emergency_feed_screen_display", false);
    }


    /**
     * Method to update emergency screen display status.
     *
     * @param update boolean value
     */
    public void updateEmergencyScreenDisplay(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_emergency_feed_screen_display", update);
        edit.commit();
    }

    /**
     * Method to update first health assessment complete
     *
     * @param update boolean value
     */
    public void updatefirstHealthAssessmentComplete(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IS_HEALTHASS_FROM_RIBON", update);
        edit.commit();
    }

    /**
     * Method to check where Home health assessment is complete.
     *
     * @return true if first health assessment is complete
     */
    public boolean isFirstHealthAssessmentComplete() {

        return preferences.getBoolean("IS_HEALTHASS_FROM_RIBON", false);
    }


    /**
     * Method to update the status of blood pressure ask in first time.
     *
     * @param update boolean value
     */
    public void updateSkipBpStatus(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_skip_bp_status", update);
        edit.commit();
    }

    /**
     * Method to check skip BP status is first time.
     *
     * @return true if skip from the blood pressure screen
     */
    public boolean isSkipBpStatus() {
        return preferences.getBoolean("is_skip_bp_status", false);
    }

    /**
     * Method to update sync device on click in sync screen.
     *
     * @param update boolean value
     */
    public void updateSyncDeviceClick(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_sync_device_click", update);
        edit.commit();
    }


    /**
     * Method to store tutorial screen skip status
     *
     * @param status tutorial screen skip status. Skipped if true
     */
    public void setTutorialSkipStatus(boolean status) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(SKIP_TUTORIAL, status);
        edit.commit();
    }

    /**
     * Method to check whether tutorial screen skipped. Returns true if skipped.
     *
     * @return tutorial screen is skipped or not
     */
    public boolean isSkipTutorial() {
        return preferences.getBoolean(SKIP_TUTORIAL, false);
    }


    /**
     * Update the current user skipped to enter the ribbon health assessment.
     *
     * @param status true if ribbon health assessment is skipped.
     */
    public void setHealthAssessmentRibbon(boolean status) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_ribbon_health_assessment", status);
        edit.commit();
    }

    /**
     * Check the current user skipped to enter the ribbon health assessment.
     *
     * @return is ribbon health assessment is skipped.
     */
    public boolean isHealthAssessmentRibbon() {
        return preferences.getBoolean("is_ribbon_health_assessment", false);
    }

    /**
     * Method to update healtass is from manually status in first time.
     *
     * @param update boolean value
     */
    public void updateManuallyRecording(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_healthass_from_manually", update);
        edit.commit();
    }


    /**
     * Update first device reading status of home health assessment.
     *
     * @param update update device reading status
     */
    public void updateDeviceRecording(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_healthass_from_device_recording", update);
        edit.commit();
    }

    /**
     * Method to get the current user's profile pic uploaded in first attempt.
     *
     * @return true if profile pic uploaded first time
     */
    public boolean isPicUplaodSuccessFirstTime() {
        return preferences.getBoolean("is_profile_upload", false);
    }


    /**
     * Set update status of first pic upload status.
     *
     * @param update true if success
     */
    public void updatePicUplaodSuccessFirstTime(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_profile_upload", update);
        edit.commit();
    }

    public boolean isComeFromForgroundActivity() {
        return preferences.getBoolean("is_come_forgroundactivity", false);
    }


    /**
     * Update the status of coming from the foreground activity.
     *
     * @param update boolean value
     */
    public void updateComeFromForgroundActivity(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_come_forgroundactivity", update);
        edit.commit();
    }

    /**
     * Get the status value whether the sync device is selected in home health assessment.
     *
     * @return true if sync device is selected.
     */
    public boolean isHealthAssessmentSYNCDEVICE() {

        return preferences.getBoolean("IS_SYNC_DEVICE_SELECTED", false);
    }

    /**
     * Method to update sync device is selected in the home page.
     *
     * @param update boolean value
     */
    public void updateHealthAssessmentSYNCDEVICE(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IS_SYNC_DEVICE_SELECTED", update);
        edit.commit();
    }

    /**
     * Method to get whether user is CHF Patient
     *
     * @return true if patient if CHF
     */
    public boolean isCHFPatient() {
        return preferences.getBoolean("IS_CHF_PATIENT", false);
    }


    /**
     * Method to update whether the user is CHF patient
     *
     * @param update boolean value
     */
    public void updateCHFPatient(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IS_CHF_PATIENT", update);
        edit.commit();
    }


    /**
     * Method to get health assessment status of after login.
     *
     * @return health assessment complete status
     */
    public boolean isFHAComplete() {
        return preferences.getBoolean("first_health_assessment", false);
    }


    /**
     * Method to update first health assessment complete for first time.
     *
     * @param update boolean value
     */
    public void updateFHA(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("first_health_assessment", update);
        edit.commit();
    }

    /**
     * Method to get whether user is HTN patient
     *
     * @return is HTN patient status.
     */
    public boolean isHTNPatient() {
        // HTN is not stored separately. It is always the inverse of the CHF flag, so the two can
        // never both be true.
        return !isCHFPatient();
    }

    /**
     * Method to update whether the user category is HTN
     *
     * @param update boolean value
     */
    public void updateHTNPatient(boolean update) {
        // Writes the CHF flag inverted, which is the only stored value behind both getters.
        updateCHFPatient(!update);
    }



    /**
     * Method to check Logout status
     *
     * @return Logout status
     */
    public boolean isLogOut() {
        return preferences.getBoolean("isLogOut", false);
    }

    /**
     * Method to update the Logout status
     *
     * @param update status of Logout
     */
    public void updateLogout(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isLogOut", update);
        edit.commit();
    }

    /**
     * Method to get whether Pin is saved or not
     *
     * @return PinSet status
     */
    public boolean isPinSet() {
        return preferences.getBoolean("isPinSet", false);
    }


    /**
     * Method to get whether image uploaded or not to web api
     *
     * @return image upload status
     */
    public boolean isImageUpload() {
        return preferences.getBoolean("is_image_upload", false);
    }

    /**
     * Method to update image uploaded to web api or not
     *
     * @param imageStatus boolean value
     */
    public void updateImageUploadStatus(boolean imageStatus) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_image_upload", imageStatus);
        edit.commit();
    }

    /**
     * Update the current screen is pin status.
     *
     * @param pinStatus current screen is pin or not
     */
    public void savePinComingStatus(boolean pinStatus) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_pin_set_status", pinStatus);
        edit.commit();
    }

    /**
     * Update is back press call status.
     *
     * @param backpressStatus true if it's a back press call
     */
    public void updateBackPressCall(boolean backpressStatus) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_backpress_call", backpressStatus);
        edit.commit();
    }

    /**
     * Method to get whether new app user or not
     *
     * @return new user or not
     */
    public boolean isNewUser() {
        return preferences.getBoolean("IS_NEW_USER", false);
    }

    /**
     * Method to update new user status
     *
     * @param imageStatus boolean value
     */
    public void updateNewUserStatus(boolean imageStatus) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IS_NEW_USER", imageStatus);
        edit.commit();
    }

    /**
     * Method to update pin status
     *
     * @param pinStatus boolean value
     */
    public void updatePinStatus(boolean pinStatus) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isPinSet", pinStatus);
        edit.commit();
    }


    /**
     * Method to get onBordingCompleted status
     *
     * @return onBording Completed status
     */
    public boolean isOnBordingCompleted() {
        return preferences.getBoolean("is_on_bor_completed", false);
    }

    /**
     * Method to update the onBording Completed status
     *
     * @param update status of onBording completion
     */
    public void updateOnBordingCompleted(boolean update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_on_bor_completed", update);
        edit.commit();
    }

    public int isVitalRecordingDeviceSelected() {
        // -1 means no selection has ever been stored.
        return preferences.getInt("IS_VITAL_RECORDING", -1);
    }

    public void updateVitalRecordingDeviceSelected(int update) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("IS_VITAL_RECORDING", update);
        edit.commit();
    }


    /**
     * Method to get accessToken of logged in user
     *
     * @return accessToken of logged in user
     */
    public String getAccessToken() {
        // The access token, user image, member id and date of birth are kept in QCStore, not in
        // these preferences.
        return QCStore.getStore().getAccessToken();
    }

    /**
     * Method to save accessToken of logged in user
     *
     * @param accessToken of logged in user
     */
    public void saveAccessToken(String accessToken) {
        QCStore.getStore().saveAccessToken(accessToken);
    }

    /**
     * Method to save image of logged in user
     *
     * @param image of logged in user
     */
    public void saveUserImage(String image) {
        QCStore.getStore().saveUserImage(image);
    }

    /**
     * Method to get user image.
     *
     * @return user image URL
     */
    public String getUserImage() {
        return QCStore.getStore().getUserImage();
    }


    /**
     * Method to save current user deviceToken
     *
     * @param deviceId device token
     */
    public void savedeiceId(String deviceId) {
        // A null id is ignored, so any previously stored id is kept.
        if (deviceId != null) {
            SharedPreferences.Editor edit = preferences.edit();
            String encId = encryptString(deviceId);
            edit.putString("device_id", encId);
            edit.commit();
        }
    }


    /**
     * Method to get saved deviceToken
     *
     * @return deviceToken
     */
    public String getdeviceId() {
        String decrpt_id = preferences.getString("device_id", null);
        String decrpt = decryptString(decrpt_id);
        return decrpt;
    }

    /**
     * Method to save memberId
     *
     * @param memberId member id
     */
    public void saveMemberId(String memberId) {
        QCStore.getStore().saveMemberId(memberId);
        preferences.edit().putString("member_id", encryptString(memberId)).commit();
    }

    /**
     * Method to get memberId
     *
     * @return memberId
     */
    public String getMemberId() {
        if (QCStore.getStore().getMemberId() == null) {
            QCStore.getStore().saveMemberId(decryptString(preferences.getString("member_id", null)));
        }
        return QCStore.getStore().getMemberId();
    }

    /**
     * Method to save current user's date of birth
     *
     * @param dob date of birth
     */
    public void saveDob(String dob) {
        QCStore.getStore().setDOB(dob);
        preferences.edit().putString("dob", encryptString(dob)).commit();
    }

    /**
     * Get saved  date of birth
     *
     * @return date of birth
     */
    public String getDob() {
        if (QCStore.getStore().getDOB() == null) {
            QCStore.getStore().setDOB(decryptString(preferences.getString("dob", null)));
        }
        return QCStore.getStore().getDOB();
    }


    /**
     * Method to save encrypted key
     *
     * @param Encrptedkey encrypted key
     */
    public void saveKey(String Encrptedkey) {
        // Stored as given, without passing through encryptString.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("key", Encrptedkey);
        edit.commit();
    }

    /**
     * Method to get encrypted key.
     *
     * @return encrypted key
     */
    public String getKey() {
        return preferences.getString("key", null);
    }

    /**
     * Method to get logged in email id
     *
     * @return email id
     */
    public String getEmail() {
        return preferences.getString("email", null);
    }


    /**
     * Method to save the encrypted organisation logo url
     *
     * @param orgLogoURL organisation logo Url
     */
    public void saveWLOrganisationLogoURL(String orgLogoURL) {
        SharedPreferences.Editor edit = preferences.edit();
        String encValue = encryptString(orgLogoURL);
        edit.putString("org_logo", encValue);
        edit.commit();
    }

    /**
     * Get organization logo url.
     *
     * @return organization logo url
     */
    public String getWLOrganisationLogoURL() {
        String decValue = preferences.getString("org_logo", null);
        // An absent or empty stored value returns null without attempting decryption.
        return decValue != null && !decValue.isEmpty() ? decryptString(decValue) : null;
    }

    /**
     * Method to save login time
     *
     * @param loginTime saved logged in time
     */
    public void saveLoginTime(long loginTime) {
        SharedPreferences.Editor edit = preferences.edit();
        // The long is stored as its decimal text, encrypted. For example, 1500 becomes "1500"
        // before encryption, and getLoginTime parses it back.
        String encryptTime = encryptString((String.valueOf(loginTime)));
        edit.putString(LOGIN_TIME, encryptTime);
        edit.commit();
    }

    /**
     * Method to get saved logged in time
     *
     * @return logged in time
     */
    public long getLoginTime() {
        long originalTime = 0;
        String decroginTime = preferences.getString(LOGIN_TIME, null);

        // An absent or empty entry gives 0. A present entry must decrypt to digits, or parseLong
        // throws.
        if (decroginTime != null && !decroginTime.isEmpty())
            originalTime = Long.parseLong(decryptString((decroginTime)));

        return originalTime;
    }

    /**
     * Method to save pin entered time
     *
     * @param pinTime pin entered time
     */
    public void savePinTime(long pinTime) {
        SharedPreferences.Editor edit = preferences.edit();
        String encrptText = encryptString((String.valueOf(pinTime)));
        edit.putString(PIN_TIME, encrptText);
        edit.commit();
    }

    /**
     * Method to get saved pin entered time
     *
     * @return pin entered time
     */
    public long getPinTime() {
        long orignalPinTime = 0;
        String decryptPin = preferences.getString(PIN_TIME, null);
        // An absent or empty entry gives 0. A present entry must decrypt to digits, or parseLong
        // throws.
        if (decryptPin != null && !decryptPin.isEmpty())
            orignalPinTime = Long.parseLong(decryptString(decryptPin));

        return orignalPinTime;
    }

    /**
     * Method to get fitbit access token
     *
     * @return fitbit access token
     */
    public String getFitbitAccessKey() {
        String decrptAccessKey = preferences.getString("fitbit_token", null);
        return decryptString(decrptAccessKey);
    }

    /**
     * Method to save fitbit access token
     *
     * @param accessKey token to be save
     */
    public void saveFitbitAccesskey(String accessKey) {
        SharedPreferences.Editor edit = preferences.edit();
        String ecrAccessKey = encryptString(accessKey);
        edit.putString("fitbit_token", ecrAccessKey);
        edit.commit();
    }


    /**
     * Method to get fitbit secret key
     *
     * @return fitbit secret key
     */
    public String getFitbitSecretKey() {
        String decrptFitbitKey = preferences.getString("fitbit_secret", null);
        return decryptString(decrptFitbitKey);
    }

    /**
     * Method to save fitbit secret key
     *
     * @param secretKey key to be save
     */
    public void saveFitbitSecretkey(String secretKey) {
        SharedPreferences.Editor edit = preferences.edit();
        String encrSecretKey = encryptString(secretKey);
        edit.putString("fitbit_secret", encrSecretKey);
        edit.commit();
    }

    /**
     * Method to save IHealth oAuth secret
     *
     * @param secret  key to be encrypted
     */
    public void saveIHealthSecret(String secret) {
        SharedPreferences.Editor edit = preferences.edit();
        String encrSecret = encryptString(secret);
        edit.putString("oauth_ihealth_secret", encrSecret);
        edit.commit();
    }


    /**
     * Method to get ihealth access key
     *
     * @return IHealth access key
     */
    public String getIHealthAccessKey() {

        String decrpyIHealthKey = preferences.getString("oauth_ihealth_access_token", null);
        return decryptString(decrpyIHealthKey);
    }


    /**
     * Method to save ihealth access key
     *
     * @param accessKey key to be save
     */
    public void saveIHealthAccesskey(String accessKey) {
        SharedPreferences.Editor edit = preferences.edit();
        String encrIhealthKey = encryptString(accessKey);
        edit.putString("oauth_ihealth_access_token", encrIhealthKey);
        edit.commit();
    }


    /**
     * Method to get ihealth refresh token
     *
     * @return - ihealth refresh token
     */
    public String getIHealthRefreshToken() {

        String decrptIhealthToken = preferences.getString("oauth_ihealth_refresh_token", null);
        return decryptString(decrptIhealthToken);
    }

    /**
     * Method to save ihealth refresh token
     *
     * @param refreshToken token to be save
     */
    public void saveIHealthRefreshToken(String refreshToken) {
        SharedPreferences.Editor edit = preferences.edit();
        String encrIhealthToken = encryptString(refreshToken);
        edit.putString("oauth_ihealth_refresh_token", encrIhealthToken);
        edit.commit();
    }


    /**
     * Method to get ihealth user id
     *
     * @return ihealth user id
     */
    public String getIHealthUserID() {
        String decrptIhealthUserID = preferences.getString("oauth_ihealth_user_id", null);
        return decryptString(decrptIhealthUserID);
    }


    /**
     * Methdo to save ihealth user id
     *
     * @param userId user id to be save
     */
    public void saveIHealthUserId(String userId) {
        SharedPreferences.Editor edit = preferences.edit();
        String encrIhealthUserId = encryptString(userId);
        edit.putString("oauth_ihealth_user_id", encrIhealthUserId);
        edit.commit();
    }

    /**
     * Method to get validity key of iHealth expires
     *
     * @return IHealth key validity
     */
    public long getIHealthExpires() {
        // 0 means no expiry has been stored. The value is kept unencrypted, unlike the iHealth
        // tokens.
        return preferences.getLong("oauth_ihealth_expires", 0);
    }

    /**
     * Method to update the expire date of iHealth token
     *
     * @param expiry expire date
     */
    public void saveIHealthExpires(long expiry) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("oauth_ihealth_expires", expiry);
        edit.commit();
    }


    /**
     * Method to get device type of user
     *
     * @return device type of user
     */
    public int getHealthDeviceType() {
        int deviceType = 0;
        String decryptDeviceType = preferences.getString("device_type", null);
        // An absent or empty entry gives 0. A present entry must decrypt to an integer string, or
        // parseInt throws.
        if (decryptDeviceType != null && !decryptDeviceType.isEmpty()) {
            deviceType = Integer.parseInt(decryptString(decryptDeviceType));
        }
        return deviceType;

    }


    /**
     * Method to save device type of user's device
     *
     * @param hdeviceType hDeviceType of user's device
     */
    public void saveHealthDeviceType(int hdeviceType) {
        SharedPreferences.Editor edit = preferences.edit();
        // The int is stored as encrypted decimal text rather than with putInt, so
        // getHealthDeviceType must parse it back.
        String encrDeviceType = encryptString(String.valueOf(hdeviceType));
        edit.putString("device_type", encrDeviceType);
        edit.commit();

    }

    /**
     * Method to get Current status of TimeZone
     *
     * @return TimeZone
     */
    public String getTimeZone() {
        return preferences.getString("timeZone", null);
    }

    /**
     * Method to update the current timezone
     */
    public void updateCurrentTimeZone(TimeZone timeZone) {
        SharedPreferences.Editor edit = preferences.edit();
        // Only the zone ID string is stored, so getTimeZone returns null until this has been
        // called once.
        edit.putString("timeZone", timeZone.getID());
        edit.commit();
    }

    /**
     * Method to get Withings OauthToken
     *
     * @return OauthToken
     */
    public String getWithingsOuthToken() {
        String encrptWithingsAccessToken = preferences.getString("WITHINKS_OAUTH_TOKEN", null);
        return decryptString(encrptWithingsAccessToken);
    }

    /**
     * save withings oauth token to the preference
     *
     * @param token OAuth token
     */
    public void updateWithingsOuthToken(String token) {
        SharedPreferences.Editor edit = preferences.edit();
        String encrptWithingsAccessToken = encryptString(token);
        edit.putString("WITHINKS_OAUTH_TOKEN", encrptWithingsAccessToken);
        edit.commit();
    }

    /**
     * @return OauthToken secret id
     */
    public String getWithingsTokenSecret() {
        String decrptWithinsToken = preferences.getString("WITHINKS_OAUTH_TOKEN_SECRET", null);

        return decryptString(decrptWithinsToken);
    }

    /**
     * save withings OAuth token to the preference
     *
     * @param token - Token secret
     */
    public void updateWithingsTokenSecret(String token) {
        SharedPreferences.Editor edit = preferences.edit();
        String encrptWithingsAccessToken = encryptString(token);
        edit.putString("WITHINKS_OAUTH_TOKEN_SECRET", encrptWithingsAccessToken);
        edit.commit();
    }

    /**
     * Update withings user id to the preference
     *
     * @param userID user id
     */
    public void updateWithingsUserID(String userID) {
        SharedPreferences.Editor edit = preferences.edit();
        String encrptWithingsUserId = encryptString(userID);
        edit.putString("withings_user_id", encrptWithingsUserId);
        edit.commit();
    }

    /**
     * It returns withings user id.
     *
     * @return decrypted user id.
     */
    public String getWithingUserID() {
        String decrptWithingUserId = preferences.getString("withings_user_id", null);
        return decryptString(decrptWithingUserId);
    }

    /**
     * Method to save current reminder Msg
     *
     * @param msg reminder msg
     */
    public void updateReminderMsg(String msg) {
        SharedPreferences.Editor edit = preferences.edit();
        String encReminaderMsg = encryptString(msg);
        edit.putString("reminderMessage", encReminaderMsg);
        edit.commit();
    }

    /**
     * Method to get current user's reminderMsg
     *
     * @return reminder msg
     */
    public String getReminderMsg() {
        String decrReminderMsg = preferences.getString("reminderMessage", null);
        return decryptString(decrReminderMsg);
    }


    /**
     * Update current reminder type.
     *
     * @param msg message alert type
     */
    public void updateReminderName(String msg) {
        SharedPreferences.Editor edit = preferences.edit();
        String ecrptreminderName = encryptString(msg);
        edit.putString("reminder_type", ecrptreminderName);
        edit.commit();
    }

    /**
     * return current reminderType
     *
     * @return reminder type
     */
    public String getReminderName() {
        String reminderTime = preferences.getString("reminder_type", "Reminder");
        return decryptString(reminderTime);
    }

    /**
     * @return CurrentUser's userId
     */
    public long getUserID() {
        long result = -1;
        // When nothing is stored, the default "null" is fed to decryptString. Decryption of it
        // fails and returns null, so the method returns -1.
        String decrypt_userid = preferences.getString("user_id", "null");
        String value = decryptString(decrypt_userid);
        // -1 means "no user id"; only a decrypted non-empty value is parsed.
        if (value != null && !value.isEmpty()) {
            result = Long.parseLong(value);
        }
        return result;
    }

    /**
     * save current user's userId.
     *
     * @param userId - userId
     */
    public void saveUserID(long userId) {
        SharedPreferences.Editor edit = preferences.edit();
        String userIdValue = String.valueOf(userId);
        String value = encryptString(userIdValue);
        edit.putString("user_id", value);
        edit.commit();
    }

    /**
     * Store button color to preference
     *
     * @param btnColorCode button color code
     */
    public void saveWLButtonColor(String btnColorCode) {
        SharedPreferences.Editor edit = preferences.edit();
        // Stored as given, without encryption; getWLButtonColor validates it on read.
        edit.putString("button_color", btnColorCode);
        edit.commit();
    }


    /**
     * Get button color from preference.
     *
     * @return button color code
     */
    public String getWLButtonColor() {
        String resultColorCode = preferences.getString("button_color", "#00cca8");

        try {
            // An empty stored value falls back to the default colour.
            if (resultColorCode == null || resultColorCode.isEmpty()) {
                resultColorCode = "#00cca8";
            } else {
                // This call only validates the colour. If parseColor rejects the string, the catch
                // substitutes the default, so callers always get a parseable colour.
                Color.parseColor(resultColorCode);
            }
        } catch (StringIndexOutOfBoundsException | IllegalArgumentException e) {
            LogQ.logException(e);
            resultColorCode = "#00cca8";
        }

        return resultColorCode;
    }


    /**
     * Method to generate new RSA key pair and store it in AndroidKeyStore
     */
    public void createNewKeys() {
        String alias = KEY;
        try {
            // Create new key if needed
            if (!keyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate for the key pair is dated from now to one year
                // ahead.
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(mContext.getApplicationContext())
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);

                generator.generateKeyPair();
            }
        } catch (Exception e) {
           LogQ.logException(e);
        }
    }

    /**
     * Method to get instance of KeyStore to store and retrieve keys.
     *
     * @return instance of currently use KeyStore in device.
     */
    public KeyStore getKeyStoreinstance() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore needs load(null) before use. On failure, null is returned silently,
            // and the constructor passes that null on.
            keyStore.load(null);
        } catch (Exception ignored) {
        }
        return keyStore;
    }


    /**
     * Method to encrypt text using RSA algorithm
     *
     * @param planetext text to be encrypted
     * @return encrypted text
     */
    public String encryptString(String planetext) {

        String encryptedBase64Encoded = null;

        // An empty string is never encrypted and yields null, so storing "" ends up storing null.
        // A null input passes this check, fails on getBytes inside the try, and also yields null.
        if (planetext != null && planetext.isEmpty()) {
            return encryptedBase64Encoded;
        }
        try {
            // The public half is read from the certificate of the stored entry, so no private-key
            // use is needed to encrypt.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY, null);

            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
            // This is RSA with PKCS#1 padding in a single block, so the UTF-8 plaintext must fit
            // in one block (key size in bytes minus 11). A longer value fails and returns null.
            Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            inCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inCipher);
            cipherOutputStream.write(planetext.getBytes("UTF-8"));
            // Closing the stream is what finalizes the cipher and flushes the ciphertext into
            // outputStream. The bytes must be read only after this call.
            cipherOutputStream.close();

            byte[] vals = outputStream.toByteArray();
            // Base64.DEFAULT inserts line breaks. decryptString decodes with the same flag, so the
            // two must stay paired.
            encryptedBase64Encoded = Base64.encodeToString(vals, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedBase64Encoded;
    }


    /**
     * Method to decrypt the encrypted text.
     *
     * @param encrpytext text to be decrypted
     * @return an original text
     */
    public String decryptString(String encrpytext) {

        String finalText = null;
        // A missing preference arrives here as null and is returned as null without touching the
        // key store.
        if (encrpytext == null)
            return finalText;

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY, null);
            // This must use the same transformation as encryptString. Any failure (wrong key, bad
            // Base64, corrupt data) is logged, and null is returned.
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            String cipherText = encrpytext;
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), output);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            // The plaintext is collected byte by byte because its decrypted length isn't known in
            // advance.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }
            finalText = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            LogQ.logException(e);
        }
        return finalText;
    }


}
