package com.fenmevel.regence.ui.fragment;

import java.util.ArrayList;

/**
 * Response of the caregivers request (/users/caregivers): the nurses a message can be sent to.
 * Filled by Gson from the "caregivers" array.
 */
public class CareGiverModel {

	/**
	 * The name must stay "caregivers", because Gson maps the key by field name.
	 */
	private ArrayList<CareGiverDetails> caregivers;

	/**
	 * Null if the response had no "caregivers" key.
	 */
	public ArrayList<CareGiverDetails> getCaregivers() {
		return caregivers;
	}
}
