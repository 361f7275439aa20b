/*
 * A plain data holder with no logic: each of the sixteen fields has a getter and a setter that
 * store or return the value as given, with no check or conversion. Fields never set stay null, or
 * 0 for user_id and careteam_id, because nothing here supplies defaults.
 */
package com.fenmevel.regence.model;

/**
 * A person sent to the server: the patient profile of onboarding (request 24), and the doctor,
 * care member or pharmacy entries of the care team requests (25 and 106), where a pharmacy name
 * travels in first_name.
 */
public class OnBordingCreatePatientAccBeans {

	private String access_token;
	/**
	 * A long, so ids beyond the int range fit; it reads 0 until setUser_id is called.
	 */
	private long user_id;
	private String first_name;
	private String last_name;
	/**
	 * Kept as text, so leading zeros, spaces or a plus sign stay as entered.
	 */
	private String mobile_number;
	/**
	 * Date of birth as text; nothing here parses or checks its format.
	 */
	private String dob;
	/**
	 * Total height in inches, as text.
	 */
	private String height;
	private String gender;
	private String address;
	private String city;
	private String state;
	/**
	 * Text rather than a number, so a ZIP such as "02134" keeps its leading zero.
	 */
	private String zip_code;
	/**
	 * role, designation and role_description are free text passed through unchanged; no set of
	 * allowed values is enforced here.
	 */
	private String role;
	private String designation;
	private String role_description;
	/**
	 * An int, unlike user_id; it reads 0 until setCareteam_id is called.
	 */
	private int careteam_id;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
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

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public void setRole_description(String role_description) {
		this.role_description = role_description;
	}

	public void setCareteam_id(int careteam_id) {
		this.careteam_id = careteam_id;
	}
}
