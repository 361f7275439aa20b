package com.fenmevel.regence.model;

/**
 * One blood pressure reading as sent to the server (bp_values[] / data of request 1046).
 */
public class BPVAlues {

	/**
	 * The field names are the keys the server reads, and the values are whole numbers only.
	 */
	private int systolic_bp;
	private int diastolic_bp;

	public int getSystolic_bp() {
		return systolic_bp;
	}

	public void setSystolic_bp(int systolic_bp) {
		this.systolic_bp = systolic_bp;
	}

	public int getDiastolic_bp() {
		return diastolic_bp;
	}

	public void setDiastolic_bp(int diastolic_bp) {
		this.diastolic_bp = diastolic_bp;
	}
}
