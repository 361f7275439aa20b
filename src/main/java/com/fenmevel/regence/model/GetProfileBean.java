package com.fenmevel.regence.model;

import java.io.Serializable;

/**
 * The user object of the profile reply (request 2), and the profile sent by the edit screens
 * (request 19). Serializable because the profile screen hands it to EditProfileActivity.
 *
 * The reply gives the zip code as zipcode, which the screens read; the edit screen sets zip_code,
 * which is what request 19 sends. The two are separate fields, as the callers use them.
 */
public class GetProfileBean implements Serializable {

	/**
	 * Every field travels with the bean to EditProfileActivity, so a new field must be
	 * Serializable too.
	 */
	private String first_name;
	private String last_name;
	private String email;
	private String old_email;
	private String mobile_number;
	private String address;
	private String city;
	private String state;
	private String zipcode;
	private String zip_code;
	/**
	 * Total height in inches, as text.
	 */
	private String height;
	/**
	 * Example for height: 5 ft 10 in is "70".
	 */
	private String dob;
	private String gender;
	/**
	 * There are no setters for profile_image and user_id; they come only from the reply.
	 */
	private String profile_image;
	/**
	 * 0 when absent from the reply.
	 */
	private long user_id;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOld_email() {
		return old_email;
	}

	public void setOld_email(String old_email) {
		this.old_email = old_email;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getProfile_image() {
		return profile_image;
	}

	public long getUser_id() {
		return user_id;
	}
}
