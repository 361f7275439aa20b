/*
 * Groups SectionArray lists under two keys, CHF and HTN, each null until set; a SectionArray in
 * turn holds a title and its TableContentBean entries.
 */
package com.fenmevel.regence.model;

import java.util.ArrayList;

public class NewVideoBean {

	private ArrayList<SectionArray> CHF;

	private ArrayList<SectionArray> HTN;

	public ArrayList<SectionArray> getCHF() {
		return CHF;
	}

	public void setCHF(ArrayList<SectionArray> CHF) {
		this.CHF = CHF;
	}

	public ArrayList<SectionArray> getHTN() {
		return HTN;
	}

	public void setHTN(ArrayList<SectionArray> HTN) {
		this.HTN = HTN;
	}

	}
