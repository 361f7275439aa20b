package com.fenmevel.regence.model;

/**
 * Holds a NurseInfo under org_theme together with an on_boarding_status int and a status code
 * string. Values are only stored and returned, and on_boarding_status is 0 until set.
 */
public class MeetTheNurseModel {

	private NurseInfo org_theme;
	private int on_boarding_status;
	private String statusCode;

	public NurseInfo getOrg_theme() {
		return org_theme;
	}

	public void setOrg_theme(NurseInfo org_theme) {
		this.org_theme = org_theme;
	}

	public int getOn_boarding_status() {
		return on_boarding_status;
	}

	public void setOn_boarding_status(int on_boarding_status) {
		this.on_boarding_status = on_boarding_status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

}
