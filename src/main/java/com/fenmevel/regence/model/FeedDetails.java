package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * Groups a list of FeeddetailsBeans with one FeedMultidata per tracked category: weight, symptoms,
 * bmi, blood_pressure, med_tracking and steps, plus an added_date string. Each category has its
 * own field, so adding a category means adding a new field with its own getter and setter. Nothing
 * is computed here, and each field is null until its setter runs.
 */
public class FeedDetails {

	/**
	 * The setter keeps the list it is passed, so later edits to that list show here.
	 */
	private ArrayList<FeeddetailsBeans> feeds;
	private FeedMultidata weight;
	private FeedMultidata symptoms;
	private FeedMultidata bmi;
	private FeedMultidata blood_pressure;
	private FeedMultidata med_tracking;
	private FeedMultidata steps;
	/**
	 * Kept as a raw string. No date format is parsed or checked here.
	 */
	private String added_date;
	
	
	public ArrayList<FeeddetailsBeans> getFeeds() {
		return feeds;
	}

	public void setFeeds(ArrayList<FeeddetailsBeans> feeds) {
		this.feeds = feeds;
	}

	public FeedMultidata getWeight() {
		return weight;
	}

	public void setWeight(FeedMultidata weight) {
		this.weight = weight;
	}

	public FeedMultidata getSymptoms() {
		return symptoms;
	}

	public void setSymptoms(FeedMultidata symptoms) {
		this.symptoms = symptoms;
	}

	public FeedMultidata getBmi() {
		return bmi;
	}

	public void setBmi(FeedMultidata bmi) {
		this.bmi = bmi;
	}

	public FeedMultidata getBlood_pressure() {
		return blood_pressure;
	}

	public void setBlood_pressure(FeedMultidata blood_pressure) {
		this.blood_pressure = blood_pressure;
	}

	public FeedMultidata getMed_tracking() {
		return med_tracking;
	}

	public void setMed_tracking(FeedMultidata med_tracking) {
		this.med_tracking = med_tracking;
	}

	public FeedMultidata getSteps() {
		return steps;
	}

	public void setSteps(FeedMultidata steps) {
		this.steps = steps;
	}

	public String getAdded_date() {
		return added_date;
	}

	public void setAdded_date(String added_date) {
		this.added_date = added_date;
	}

	
	
}
