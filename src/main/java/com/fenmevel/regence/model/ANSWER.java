package com.fenmevel.regence.model;

/**
 * One answer option of a health assessment question (data.answer[] of the check-in response).
 * isSelected is local state set by the answer lists; it starts false.
 */
public class ANSWER {

	/**
	 * The field names are the JSON keys, and renaming one breaks the mapping.
	 */
	private int id;
	private String value;
	private boolean isSelected;

	public int getId() {
		return id;
	}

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
