/*
 * Describes one symptom choice: an int ID, a description and a selection flag.
 */
package com.fenmevel.regence.model;

import java.io.Serializable;

public class SYMPTOMSITEMS implements Serializable {


	private int symptomId;
	private String symptomDescription;
	/**
	 * isSelected is false on a new instance and changes only through setIsSelected; nothing here
	 * resets it.
	 */
	private boolean isSelected;


	public boolean isSelected() {

		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {

		this.isSelected = isSelected;
	}

	public int getSymptomId() {

		return symptomId;
	}

	public String getSymptomDescription() {
		return symptomDescription;
	}

	public void setSymptomDescription(String symptomDescription) {
		this.symptomDescription = symptomDescription;
	}

	public void setSymptomId(int symptomId) {

		this.symptomId = symptomId;
	}
}
