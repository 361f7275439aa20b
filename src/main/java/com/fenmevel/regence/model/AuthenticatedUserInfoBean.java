package com.fenmevel.regence.model;

/**
 * The verified member: member id and date of birth, with the onboarding status sent by request 26,
 * or the email, watchword and device identity sent by the registration (request 23).
 */
public class AuthenticatedUserInfoBean {

	/**
	 * By default Gson leaves null fields out of the JSON, so only the fields set for a request are
	 * sent.
	 */
	private String member_id;
	private String dob;
	/**
	 * 0 when never set.
	 */
	private int status;
	private String email;
	private String watchword;
	private String device_id;
	private String device_type;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWatchword() {
		return watchword;
	}

	public void setWatchword(String watchword) {
		this.watchword = watchword;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
}
