package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * A medication as the add and edit screens send it (requests 107 and 11), and as the server
 * returns it in the medication list (data[] of request 10) and a single medication (data of
 * request 108). total_quantity and days are read from replies only.
 */
public class AddMedicationBean {

	/**
	 * The field names are the JSON keys of both the requests and the replies; renaming one changes
	 * what is sent and read.
	 */
	private String name;
	private String medicine_drug_id;
	/**
	 * 0 when the reply or the caller sets no id.
	 */
	private int medication_id;
	private String frequency;
	/**
	 * Dose slots of the day, 0 morning to 3 night.
	 */
	private ArrayList<Integer> slots;
	/**
	 * Days of the week, 1 Sunday to 7 Saturday.
	 */
	private ArrayList<Integer> days;
	/**
	 * No setter, so this is set only from replies; it is 0 when absent.
	 */
	private int total_quantity;
	private String color;
	private String form;
	private String shape;
	/**
	 * Strength, quantity and dosage are ints, so a fractional value in a reply fails to parse.
	 */
	private int strength;
	private String strength_unit;
	private int quantity;
	private String quantity_unit;
	private int dosage;
	private String dosage_unit;
	/**
	 * A long, so ids beyond the int range fit.
	 */
	private long user_id;
	private String acccessToken;
	/**
	 * The slot the medication is added in, sent as added_slot.
	 */
	private int mCurrentSlotValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMedicine_drug_id() {
		return medicine_drug_id;
	}

	public void setMedicine_drug_id(String medicine_drug_id) {
		this.medicine_drug_id = medicine_drug_id;
	}

	public int getMedication_id() {
		return medication_id;
	}

	public void setMedication_id(int medication_id) {
		this.medication_id = medication_id;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	/**
	 * Null when the reply has no slots.
	 */
	public ArrayList<Integer> getSlots() {
		return slots;
	}

	public void setSlots(ArrayList<Integer> slots) {
		this.slots = slots;
	}

	public ArrayList<Integer> getDays() {
		// Null when the reply has no days.
		return days;
	}

	public int getTotal_quantity() {
		return total_quantity;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getShape() {
		return shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public String getStrength_unit() {
		return strength_unit;
	}

	public void setStrength_unit(String strength_unit) {
		this.strength_unit = strength_unit;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getQuantity_unit() {
		return quantity_unit;
	}

	public void setQuantity_unit(String quantity_unit) {
		this.quantity_unit = quantity_unit;
	}

	public int getDosage() {
		return dosage;
	}

	public void setDosage(int dosage) {
		this.dosage = dosage;
	}

	public String getDosage_unit() {
		return dosage_unit;
	}

	public void setDosage_unit(String dosage_unit) {
		this.dosage_unit = dosage_unit;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getAcccessToken() {
		return acccessToken;
	}

	public void setAcccessToken(String acccessToken) {
		this.acccessToken = acccessToken;
	}

	public int getmCurrentSlotValue() {
		return mCurrentSlotValue;
	}

	public void setmCurrentSlotValue(int mCurrentSlotValue) {
		this.mCurrentSlotValue = mCurrentSlotValue;
	}
}
