/*
 * Process-wide in-memory store for session and user state: access token and keys, user id and
 * profile fields, caregiver details, onboarding and PIN flags, per-slot reminder data, the current
 * slot, and the last paused and resumed activities. getStore creates one instance on first use,
 * and destroyStorage drops it, so the next getStore starts with every field at its default. Most
 * members only read or write a field. The onboarding flag alone is mirrored into AppPrefs, which
 * uses the context stored through setContext.
 */
package com.fenmevel.regence.storage;

import android.app.Activity;
import android.content.Context;

import com.fenmevel.regence.model.AppPrefs;
import com.fenmevel.regence.model.ReminderData;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.FormatterUtility;

import java.text.ParseException;
import java.util.Date;

public class QCStore {

	private String mAccessToken,authKeyValue;

	private long mUserId;

	private String mUserName,unreadMsgCount,caregiverName,caregiverEmail,Key;
	private int onBordingStatus;
	
	/**
	 * Shared by every caller of getStore until destroyStorage clears it.
	 */
	private static QCStore instance = null;

	/**
	 * Set only through setContext; the onboarding accessors pass it to AppPrefs, so it should be
	 * set before they are used.
	 */
	private Context context;
	private String userEmail;
	private boolean reminderShown, isIamgeUploading;
	private Date accountCreationDate;
	private int medcount ;
	private String accessKey, deviceToken,FirstName,LastName,DOB;
	private ReminderData morningData, afternoonData,eveningData,nightData;
	private String memberId ;
	private int patientHeight;
	private boolean isOpenPinAuthForComplete=false;
	/**
	 * Hold whatever activities callers last passed in, until replaced or until the store is
	 * destroyed.
	 */
	private Activity RecentPauseActivity,RecentResumeActivity;
	private boolean iscomeFromOnBording=false;
	private boolean isForgotPinStatus=false;
	private boolean isReminderPopupDisplay=false;
	private boolean isOnBorCompleteStatus =false;
	/**
	 * Slot value set by setIsCurrentStatus; it is null until then.
	 */
	private Constants.Slots IsCurrentStatus;
	private boolean isForgotPinCall=false;
	private boolean isLoginForgotPinSuccecs=false;
	private boolean isComeFromNewHomeScreeen=false;
	/**
	 * Private, so the only instance is the one getStore creates.
	 */
	private QCStore() {
	}

	/**
	 * Lazy creation on the first call; the same object is returned until destroyStorage clears the
	 * reference.
	 */
	public static QCStore getStore()
	{
		if(instance == null) {
			instance = new QCStore();

		}
		return instance;
	}

	


	public boolean isForgotPinCall() {
		return isForgotPinCall;
	}

	public void setForgotPinCall(boolean isForgotPinCall) {
		this.isForgotPinCall = isForgotPinCall;
	}

	public boolean isLoginForgotPinSuccess() {
		return isLoginForgotPinSuccecs;
	}

	public void setLoginForgotPinSuccess(boolean isLoginForgotPinSuccecs) {
		this.isLoginForgotPinSuccecs = isLoginForgotPinSuccecs;
	}

	public Activity getRecentPauseActivity() {
		return RecentPauseActivity;
	}

	public void setRecentPauseActivity(Activity recentPauseActivity) {
		RecentPauseActivity = recentPauseActivity;
	}

	public Activity getRecentResumeActivity() {
		return RecentResumeActivity;
	}

	public void setRecentResumeActivity(Activity mostRecentResumeActivity) {
		RecentResumeActivity = mostRecentResumeActivity;
	}

	public boolean isReminderPopupDisplay() {
		return isReminderPopupDisplay;
	}

	public void setReminderPopupDisplay(boolean isReminderPopupDisplay) {
		this.isReminderPopupDisplay = isReminderPopupDisplay;
	}

	public boolean isComeFromNewHomeScreeen() {
		return isComeFromNewHomeScreeen;
	}

	public void setComeFromNewHomeScreeen(boolean isComeFromNewHomeScreeen) {
		this.isComeFromNewHomeScreeen = isComeFromNewHomeScreeen;
	}

	/**
	 * Writes the same field as setIsIamgeUploading, so either setter can be used.
	 */
	public void setIamgeUploading(boolean setImageUploading) {
		isIamgeUploading = setImageUploading;
	}

	
	/**
	 * Setter and getter method for reminder popup data retrieved.
	 */
	public ReminderData getMorningData() {
		return morningData;
	}

	public void setMorningData(ReminderData morningData) {
		this.morningData = morningData;
	}

	public ReminderData getAfternoonData() {
		return afternoonData;
	}

	public void setAfternoonData(ReminderData afternoonData) {
		this.afternoonData = afternoonData;
	}

	public ReminderData getEveningData() {
		return eveningData;
	}

	public void setEveningData(ReminderData eveningData) {
		this.eveningData = eveningData;
	}

	public ReminderData getNightData() {
		return nightData;
	}

	public void setNightData(ReminderData nightData) {
		this.nightData = nightData;
	}

	/**
	 * Method to save member id
	 */
	public void saveMemberId(String memberId) {
		this.memberId	=	memberId;
	}

	/**
	 * Fetching member id
	 */
	public String getMemberId() {
		return memberId;
	}


	public int getPatientHeight() {
		return patientHeight;
	}

	public void setPatientHeight(int patientHeight) {
		this.patientHeight = patientHeight;
	}


	public boolean isOpenPinAuthForComplete() {
		return isOpenPinAuthForComplete;
	}

	public void setIsOpenPinAuthForComplete(boolean isOpenPinAuthForComplete) {
		this.isOpenPinAuthForComplete = isOpenPinAuthForComplete;
	}

	public Constants.Slots getIsCurrentStatus() {

		return IsCurrentStatus;
	}

    public void setIsForgotPinStatus(boolean isForgotPinStatus) {
    	this.isForgotPinStatus=isForgotPinStatus;
    }
	
	public boolean getIsForgotPinStatus() {
		return isForgotPinStatus;
	}
    

	public void setIsComeFromOnBording(boolean iscomeFromOnBording) {
		// Writes AppPrefs before the field, so the flag is also stored outside this object and
		// survives destroyStorage.
		AppPrefs.getAppPrefs(context).setIsComeFromOnBording(iscomeFromOnBording);

		this.iscomeFromOnBording=iscomeFromOnBording;
	}
	
	public boolean getIsComeFromOnBording() {
		// Reads AppPrefs on every call and overwrites the cached field, so a value changed in
		// AppPrefs elsewhere wins over the field.
		iscomeFromOnBording=AppPrefs.getAppPrefs(context).getIsComeFromOnBording();
		return iscomeFromOnBording;
	}
	
	public void setIsCurrentStatus(Constants.Slots isCurrentStatus) {
        this.IsCurrentStatus=isCurrentStatus;

	}


	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstname) {
		this.FirstName = firstname;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastname) {
		this.LastName = lastname;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		// A null token is ignored, so once a token is set it can be replaced but not cleared,
		// short of destroyStorage.
		if(deviceToken != null)
			this.deviceToken = deviceToken;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		this.Key = key;
	}
	

	public String getUserEmail() {
		return userEmail;
	}

	public void saveUserEmail(String mUserEmail) {
		this.userEmail = mUserEmail;
	}

	public String getDOB() {
		return DOB;
	}

	public void setDOB(String DOB) {
		this.DOB = DOB;
	}

	public String getAccessToken(){
		return mAccessToken;
	}

	public void saveAccessToken(final String accessToken){
		mAccessToken = accessToken;
	}

	public long getUserId(){
		return mUserId;
	}

	public void saveUserId(final long userId){
		mUserId = userId;
	}

	/**
	 * Null leaves the stored id unchanged; "42" stores 42, while non-numeric text such as "12a"
	 * makes Long.parseLong throw NumberFormatException to the caller.
	 */
	public void saveUserId(final String strUserId) {
		if(strUserId != null) {
			saveUserId(Long.parseLong(strUserId));
		}
	}

	public static void destroyStorage()
	{
		// Only the static reference is cleared; code still holding the old instance keeps seeing
		// its old values.
		instance = null;
	}


	public String getUserName(){
		return mUserName;
	}

	public void saveUserName(final String UserName){
		mUserName = UserName;
	}

	public void saveCaregiverName(final String mCaregiverName){
		caregiverName = mCaregiverName;
	}

	public void saveCaregiverEmail(final String mCaregiverEmail){
		caregiverEmail = mCaregiverEmail;
	}

	public String getCaregiverEmail(){
		return caregiverEmail;
	}

	public String getCaregiverName(){
		return caregiverName;
	}
	
	public void setOnBpoardingStatus(int onBordingStatus){
		// Stored as given; the store puts no meaning or range on the status number.
		this.onBordingStatus=onBordingStatus;
	}
	
	public int getOnBordingStatus(){
		return onBordingStatus;
	}

	public void setMessageUnreadCount(final String messageUnreadCount){
		// Kept as a string, exactly as passed in; it is not parsed into a number here.
		unreadMsgCount = messageUnreadCount;
	}

	public String getUnreadMsgCount(){
		return unreadMsgCount;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/*
	 * Records whether a reminder has been shown.
	 */
	public void reminderShown(final boolean reminderShown) {
		this.reminderShown = reminderShown;
	}

	public boolean isReminderShown() {
		return reminderShown;
	}


	/**
	 * Method to save the account Creation Date
	 */
	public void saveAccountCreationDate(final String added_date) {

		// A null date keeps the previous value, while text that doesn't match
		// Constants.DATE_FORMAT clears the stored date to null.
		if (added_date != null) {
			try {
				accountCreationDate = FormatterUtility.parseDate(
						Constants.DATE_FORMAT, added_date);
			} catch (ParseException e) {
				accountCreationDate = null;
			}
		}
	}

	/**
	 * Method to return account creation Date
	 */
	public Date getAccountCreationDate() {
		// Returns a copy, so changes to the returned Date don't reach the stored one.
		return (accountCreationDate == null) ? null
				: (Date) accountCreationDate.clone();
	}

	/**
	 * Method to get access key
	 */
	public String getAccessKey() {
		return accessKey;
	}
	
	public void saveMedAdded(final int medAdded) {
			// Stored as given, with no range check; zero and negative counts are kept too.
			medcount	=	medAdded;
	}
	
	public int getAddedMed(){
		return medcount;
	}

	/**
	 * Method to set access key
	 */
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public boolean isIamgeUploading() {
		return isIamgeUploading;
	}

	public void setIsIamgeUploading(boolean isIamgeUploading) {
		this.isIamgeUploading = isIamgeUploading;
	}
	
	/**
	 * Declared here rather than with the other fields; it starts null and is set only by
	 * saveUserImage.
	 */
	private String userImage;
	
	public String getUserImage() {
		return userImage;
	}

	public void saveUserImage(final String UserImage){
		userImage = UserImage;
	}

}
