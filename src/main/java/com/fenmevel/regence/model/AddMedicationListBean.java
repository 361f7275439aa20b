package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * Medication list reply (request 10): the patient's medications under data.
 */
public class AddMedicationListBean {

	/**
	 * Null when the reply has no data key.
	 */
	private ArrayList<AddMedicationBean> data;

	public ArrayList<AddMedicationBean> getData() {
		return data;
	}
}
