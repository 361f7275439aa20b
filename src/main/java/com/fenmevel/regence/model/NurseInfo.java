/*
 * Carries five display strings for a nurse and an organization: a name, a description, a contact
 * number and two logo values. No field is set on construction, so each getter returns null until
 * its setter runs.
 */
package com.fenmevel.regence.model;

public class NurseInfo{

	private String nurse_description;
	private String org_contact_number;
	private String nurse_logo;
	private String org_logo;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNurse_description() {
		return nurse_description;
	}
	public void setNurse_description(String nurse_description) {
		this.nurse_description = nurse_description;
	}


	public String getNurse_logo() {
		return nurse_logo;
	}

	public void setNurse_logo(String nurse_logo) {
		this.nurse_logo = nurse_logo;
	}

	public String getOrg_logo() {
		return org_logo;
	}

	public void setOrg_logo(String org_logo) {
		this.org_logo = org_logo;
	}

	/**
	 * The contact number is kept as a String, so leading zeros or symbols pass through unchanged.
	 */
	public String getOrg_contact_number() {
		return org_contact_number;
	}

	public void setOrg_contact_number(String org_contact_number) {
		this.org_contact_number = org_contact_number;
	}


}
