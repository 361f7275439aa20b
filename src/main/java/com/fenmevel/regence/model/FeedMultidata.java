package com.fenmevel.regence.model;

/**
 * The latest entry of one metric in the feed reply (weight, symptoms, bmi, blood_pressure,
 * med_tracking, steps): a status code that picks the colour, the value with its unit and the
 * time of the entry in milliseconds. status_value is present only when the entry has one.
 */
public class FeedMultidata {

	/**
	 * status and timestamp are 0 when the reply lacks them.
	 */
	private int status;
	private String status_value;
	private long timestamp;
	private String unit;
	private String value;

	public int getStatus() {
		return status;
	}

	public String getStatus_value() {
		return status_value;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getUnit() {
		return unit;
	}

	public String getValue() {
		return value;
	}
}
