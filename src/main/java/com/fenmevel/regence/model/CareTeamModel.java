package com.fenmevel.regence.model;

import java.io.Serializable;

/**
 * One member of the care team reply (doctors[], care_members[] and pharmacy[]). Doctors and care
 * members carry first and last names; a pharmacy carries name. Any field absent from the reply
 * stays null.
 */
public class CareTeamModel implements Serializable {

	/**
	 * Display code must handle null names: a pharmacy has no first or last name, and a doctor no
	 * name.
	 */
	private String first_name;
	private String last_name;
	private String name;
	private String mobile_number;
	private String address;
	private String city;
	private String state;
	private String zip_code;
	/**
	 * Unlike the text fields, this is 0 when the reply lacks it.
	 */
	private int careteam_id;
	private String role_description;
	private String designation;
	private String role;

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getName() {
		return name;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip_code() {
		return zip_code;
	}

	public String getRole() {
		return role;
	}

	public String getDesignation() {
		return designation;
	}

	public String getRole_description() {
		return role_description;
	}

	public int getCareteam_id() {
		return careteam_id;
	}
}
