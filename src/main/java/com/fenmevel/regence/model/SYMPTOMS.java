/*
 * Sorts SYMPTOMSITEMS into four lists by level, Low, Moderate, High and Urgent, each null until
 * set. Because this class, SYMPTOMSITEMS and ArrayList are all Serializable, a filled instance can
 * go through Java serialization whole, items included.
 */
package com.fenmevel.regence.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SYMPTOMS implements Serializable {

	private ArrayList<SYMPTOMSITEMS> Low;
	private ArrayList<SYMPTOMSITEMS> Moderate;
	private ArrayList<SYMPTOMSITEMS> High;
	private ArrayList<SYMPTOMSITEMS> Urgent;

	public ArrayList<SYMPTOMSITEMS> getLow() {
		return Low;
	}

	public void setLow(ArrayList<SYMPTOMSITEMS> low) {
		Low = low;
	}

	public ArrayList<SYMPTOMSITEMS> getModerate() {
		return Moderate;
	}

	public void setModerate(ArrayList<SYMPTOMSITEMS> moderate) {
		Moderate = moderate;
	}

	public ArrayList<SYMPTOMSITEMS> getHigh() {
		return High;
	}

	public void setHigh(ArrayList<SYMPTOMSITEMS> high) {
		High = high;
	}

	public ArrayList<SYMPTOMSITEMS> getUrgent() {
		return Urgent;
	}

	public void setUrgent(ArrayList<SYMPTOMSITEMS> urgent) {
		Urgent = urgent;
	}

}
