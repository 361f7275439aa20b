package com.fenmevel.regence.model;

/**
 * PIN and credential data for the login requests: email and watchword for the credential check
 * (request 18), user id, PIN and key for the PIN check (request 18) and the PIN match (request 28),
 * which also sends the device type and id.
 */
public class PinAutheticationModel {

	private String email;
	/**
	 * Only the credential check uses this; the PIN requests identify the user by user_id instead.
	 */
	private String watchword;
	private long user_id;
	/**
	 * A String, not a number, so a PIN with leading zeros such as "0042" keeps them.
	 */
	private String pin;
	private String key;
	private String device_type;
	private String device_id;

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

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getDevice_id() {
		return device_id;
	}

	/**
	 * Together with device_type, only the PIN match sends this.
	 */
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
}
