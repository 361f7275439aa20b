package com.fenmevel.regence.model;

import java.io.Serializable;

/**
 * Symptom list reply: the symptoms by level under data. Serializable because the screen keeps it
 * in its saved Bundle; note that SYMPTOMS itself is not Serializable.
 */
public class SymptomResponseModel implements Serializable {

	/**
	 * No setter, so only deserialization of the reply fills this.
	 */
	private SYMPTOMS data;

	public SYMPTOMS getData() {
		return data;
	}
}
