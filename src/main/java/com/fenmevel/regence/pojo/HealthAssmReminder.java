package com.fenmevel.regence.pojo;

/**
 * One element of health_assm_reminder in the reminder reply: the daily check-in reminder time
 * in UTC ("HH:mm") and enable, 1 when the reminder is on.
 */
public class HealthAssmReminder {

	/**
	 * UTC text such as "14:30"; convert to local time before showing it.
	 */
	private String reminder;

	private int enable;

	public String getReminder() {
		return reminder;
	}

	public int getEnable() {
		return enable;
	}
}
