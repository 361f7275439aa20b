package com.fenmevel.regence.model;

import java.io.Serializable;

/**
 * Symptom list reply: the symptoms by level under data. Serializable, with what it holds, because
 * the screen keeps it in a Bundle.
 */
public class SymptomResponseModel implements Serializable {

	private SYMPTOMS data;

	public SYMPTOMS getData() {
		return data;
	}
}
