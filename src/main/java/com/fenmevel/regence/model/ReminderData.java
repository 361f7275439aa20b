package com.fenmevel.regence.model;

/**
 * One medication reminder as the reminder screens keep it in QCStore and send it with request
 * 37: the time text, enable (1 on, 0 off) and the slot (0 morning, 1 afternoon, 2 evening,
 * 3 night). The screens read and write the fields directly.
 */
public class ReminderData {

	/**
	 * Public fields, so screens change a stored reminder in place without setters.
	 */
	public String time;
	public int enable;
	public int slot;

	public ReminderData(String time, int enable, int slot) {
		this.time = time;
		this.enable = enable;
		this.slot = slot;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Stores any int; nothing here keeps slot within 0 to 3.
	 */
	public void setSlot(int slot) {
		this.slot = slot;
	}
}
