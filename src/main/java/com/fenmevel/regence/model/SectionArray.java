/*
 * Holds one titled section of TableContentBean entries; the title and the list are null until
 * their setters run, and the list is stored as passed.
 */
package com.fenmevel.regence.model;

import java.util.ArrayList;

public class SectionArray {
	public String getSectiontitle() {
		return sectiontitle;
	}
	public void setSectiontitle(String sectiontitle) {
		this.sectiontitle = sectiontitle;
	}
	public ArrayList<TableContentBean> getSectionarr() {
		return sectionarr;
	}
	public void setSectionarr(ArrayList<TableContentBean> sectionarr) {
		this.sectionarr = sectionarr;
	}
	private String sectiontitle;
	private ArrayList<TableContentBean> sectionarr;
}
