/*
 * Pairs two strings, a medication reason question and a general question, each null until its
 * setter runs; the class has no other state or logic.
 */
package com.fenmevel.regence.model;

public class MiscAnsList {

	private String medication_reason_question;
	private String question;

	public String getMedication_reason_question() {
		return medication_reason_question;
	}

	public void setMedication_reason_question(String medication_reason_question) {
		this.medication_reason_question = medication_reason_question;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}


}
