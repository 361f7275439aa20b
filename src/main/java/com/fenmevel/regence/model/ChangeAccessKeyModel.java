package com.fenmevel.regence.model;

/**
 * Carries the values for changing an access key and pin: the user id, the old and new keys and
 * pins, a confirmation pin and an access token. It is a plain holder. Nothing here compares
 * new_pin with confirm_pin or old values with new ones, so any matching is left to the code that
 * fills or reads it.
 */
public class ChangeAccessKeyModel {
	/**
	 * A long that is 0 until setUser_id runs, so an unset id cannot be told apart from an id of 0.
	 */
	private long user_id;
	private String key;
	private String old_pin;
	private String old_access_key;
	private String new_access_key;
	private String new_pin;
	private String confirm_pin;
	private String access_token;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOld_pin() {
		return old_pin;
	}

	public void setOld_pin(String old_pin) {
		this.old_pin = old_pin;
	}

	public String getConfirm_pin() {
		return confirm_pin;
	}

	public void setConfirm_pin(String confirm_pin) {
		this.confirm_pin = confirm_pin;
	}

	public String getNew_pin() {
		return new_pin;
	}

	public void setNew_pin(String new_pin) {
		this.new_pin = new_pin;
	}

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

	public String getOld_access_key() {
		return old_access_key;
	}

	public void setOld_access_key(String old_access_key) {
		this.old_access_key = old_access_key;
	}

	public String getNew_access_key() {
		return new_access_key;
	}

	public void setNew_access_key(String new_access_key) {
		this.new_access_key = new_access_key;
	}

}
