/*
 * Carries two lists of TableContentBean entries, kept under CHF and HTN; each stays null until its
 * setter runs.
 */
package com.fenmevel.regence.model;

import java.util.ArrayList;

public class VideoBean {
	private ArrayList<TableContentBean> CHF;
	private ArrayList<TableContentBean> HTN;
	
	public ArrayList<TableContentBean> getCHF() {
		return CHF;
	}
	public void setCHF(ArrayList<TableContentBean> cHF) {
		CHF = cHF;
	}
	public ArrayList<TableContentBean> getHTN() {
		return HTN;
	}
	public void setHTN(ArrayList<TableContentBean> hTN) {
		HTN = hTN;
	}
	
	
}
