package com.fenmevel.regence.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a care team made of three separate lists of CareTeamModel entries (doctors, care_members,
 * pharmacy), along with a title, an index, a selection flag and response status fields. cleanData
 * empties the lists and resets the status fields, so the same object can be reused.
 */
public class CareTeamResponseModel implements Serializable {
	private String tittle;
	private int index;
	private ArrayList<CareTeamModel> doctors;
	private ArrayList<CareTeamModel> care_members;
	private ArrayList<CareTeamModel> pharmacy;
	private boolean isSelected;
	private String statusCode;
	private String result;

	/**
	 * Clears the lists in place rather than replacing them, so anyone holding a list from a getter
	 * sees it empty too. If a list is still null, this throws NullPointerException and the later
	 * steps do not run. statusCode and result end as empty strings, not null.
	 */
	public void cleanData() {
		doctors.clear();
		care_members.clear();
		pharmacy.clear();
		this.statusCode = "";
		this.result = "";
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public ArrayList<CareTeamModel> getDoctors() {
		return doctors;
	}

	public void setDoctors(ArrayList<CareTeamModel> doctors) {
		this.doctors = doctors;
	}

	public ArrayList<CareTeamModel> getCare_members() {
		return care_members;
	}

	public void setCare_members(ArrayList<CareTeamModel> care_members) {
		this.care_members = care_members;
	}

	public ArrayList<CareTeamModel> getPharmacy() {
		return pharmacy;
	}

	public void setPharmacy(ArrayList<CareTeamModel> pharmacy) {
		this.pharmacy = pharmacy;
	}

}
