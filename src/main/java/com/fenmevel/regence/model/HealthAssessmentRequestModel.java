package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * Carries the values sent for a health assessment step: user id, message id, access token, stage
 * and step, the reply data, day and slot, a refile list and two int fields. It is filled through
 * setters and read back through getters, with no checks.
 */
public class HealthAssessmentRequestModel {
	private long user_id;
	private String messageid;
	private String access_token;
	/**
	 * Holds boxed Integer values and is null until setRefileList runs. The setter keeps the passed
	 * list itself, so later changes to it show here.
	 */
	private ArrayList<Integer> refileList;
	private long stage;
	/**
	 * stage and step are longs here but ints in HealthAssessmentMiscResponseModel. Copying them
	 * from a response widens them without loss.
	 */
	private long step;
	private QuestionReplyData data;
	private int day;
	private int slot;
	/**
	 * Both are plain ints that default to 0 when never set. No range is enforced.
	 */
	private int allow_recording;
	private int ha_helpful_tip_status;

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public int getHa_helpful_tip_status() {
		return ha_helpful_tip_status;
	}

	public void setHa_helpful_tip_status(int ha_helpful_tip_status) {
		this.ha_helpful_tip_status = ha_helpful_tip_status;
	}

	public QuestionReplyData getData() {
		return data;
	}

	public void setData(QuestionReplyData data) {
		this.data = data;
	}

	public String getAccess_token() {
		return access_token;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public long getStage() {
		return stage;
	}

	public void setStage(long stage) {
		this.stage = stage;
	}

	public long getStep() {
		return step;
	}

	public void setStep(long step) {
		this.step = step;
	}

	public ArrayList<Integer> getRefileList() {
		return refileList;
	}

	public void setRefileList(ArrayList<Integer> list) {
		this.refileList = list;
	}

	public int getAllow_recording() {
		return allow_recording;
	}

	public void setAllow_recording(int allow_recording) {
		this.allow_recording = allow_recording;
	}

}
