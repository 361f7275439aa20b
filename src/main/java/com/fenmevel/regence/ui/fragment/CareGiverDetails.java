package com.fenmevel.regence.ui.fragment;

/**
 * One caregiver of CareGiverModel. user_id is the persona id a message is sent to.
 */
public class CareGiverDetails {

	/**
	 * Field names match the JSON keys, so Gson fills them by name.
	 */
	private long user_id;
	private String first_name;
	private String last_name;

	public long getUser_id() {
		return user_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}
}
