/*
 * Plain holder for a reminder response: message, result, status code and current date as strings,
 * four per-slot medication reminder objects and an array of health assessment reminders. Getters
 * hand back the stored references directly. setHealthAssmReminder is the one setter that copies:
 * it builds a new array, so later writes to the caller's array slots don't show here, though the
 * reminder objects inside are still shared.
 */
package com.fenmevel.regence.pojo;

public class ReminderPojoBean {

	private String message;

	private String result;

	private String statusCode;

	/**
	 * Kept as the raw string it was given; nothing here parses it into a date.
	 */
	private String current_date;

	private MedMorningReminder med_morning_reminder;

	private MedAfternoonReminder med_afternoon_reminder;

	private MedEveningReminder med_evening_reminder;

	private MedNightReminder med_night_reminder;

	private HealthAssmReminder[] health_assm_reminder;

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(final String result) {
		this.result = result;
	}

	public MedEveningReminder getMedEveningReminder() {
		return med_evening_reminder;
	}

	public void setMedEveningReminder(MedEveningReminder med_evening_reminder) {
		this.med_evening_reminder = med_evening_reminder;
	}

	public MedMorningReminder getMedMorningReminder() {
		return med_morning_reminder;
	}

	public void setMedMorningReminder(MedMorningReminder med_morning_reminder) {
		this.med_morning_reminder = med_morning_reminder;
	}

	public String getCurrent_date() {
		return current_date;
	}

	public void setCurrent_date(String current_date) {
		this.current_date = current_date;
	}

	public HealthAssmReminder[] getHealthAssmReminder() {
		return health_assm_reminder;
	}

	/**
	 * A null argument throws NullPointerException at clone1.length, so callers must pass an array;
	 * an empty array stores a new empty array.
	 */
	public void setHealthAssmReminder(HealthAssmReminder[] health_assm_reminder) {
		final HealthAssmReminder[] clone1 = health_assm_reminder;
		final HealthAssmReminder[] newHM = new HealthAssmReminder[clone1.length];
		for (int i = 0; i < newHM.length; i++) {
			newHM[i] = health_assm_reminder[i];
		}

		this.health_assm_reminder = newHM;
	}

	public MedAfternoonReminder getMedAfternoonReminder() {
		return med_afternoon_reminder;
	}

	public void setMedAfternoonReminder(
			MedAfternoonReminder med_afternoon_reminder) {
		this.med_afternoon_reminder = med_afternoon_reminder;
	}

	public MedNightReminder getMedNightReminder() {
		return med_night_reminder;
	}

	public void setMedNightReminder(MedNightReminder med_night_reminder) {
		this.med_night_reminder = med_night_reminder;
	}
}
