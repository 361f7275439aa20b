package com.fenmevel.regence.pojo;

/**
 * The med_night_reminder object of the reminder reply: the reminder time in UTC ("HH:mm") and
 * enable, 1 when the reminder is on.
 */
public class MedNightReminder {

	/**
	 * UTC text such as "21:00"; convert to local time before showing it.
	 */
	private String time;

	private int enable;

	public String getTime() {
		return time;
	}

	public int getEnable() {
		return enable;
	}
}
