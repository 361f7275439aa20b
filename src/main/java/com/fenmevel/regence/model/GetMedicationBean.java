package com.fenmevel.regence.model;

/**
 * Wraps one AddMedicationBean under the field data, which is null until set.
 */
public class GetMedicationBean {
	private AddMedicationBean data;

	public AddMedicationBean getData() {
		return data;
	}

	public void setData(AddMedicationBean data) {
		this.data = data;
	}
}
