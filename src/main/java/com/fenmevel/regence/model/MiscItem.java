package com.fenmevel.regence.model;

/**
 * One misc medication answer shown by HealthAssessmentMiscMedicationAnsAdapter. isSelected is
 * local state and starts false.
 */
public class MiscItem {

	private String value;
	/**
	 * Never sent by the server; setIsSelected records the user's pick here.
	 */
	private boolean isSelected;

	public String getValue() {
		return value;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
