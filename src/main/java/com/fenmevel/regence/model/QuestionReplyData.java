/*
 * Collects one reply to a question as a flat set of fields: slot and day numbers, a question ID
 * string and an answer ID int, lists of taken and missed medicine IDs and result symptom IDs,
 * blood pressure values, a weight, skip counters, several time strings and a completion status.
 * There is no logic; each getter returns exactly what its setter last stored, and int fields read
 * 0 and object fields null until then.
 */
package com.fenmevel.regence.model;

import java.util.ArrayList;

public class QuestionReplyData {

    private int slot;
    private int day;
    private String questionid;
    /**
     * The three Integer lists are stored by reference, not copied, so a caller that later edits
     * the list it passed in changes what this object returns.
     */
    private ArrayList<Integer> medicine_taken_list;
    private ArrayList<Integer> medicine_missed_list;
    private ArrayList<Integer> resultSymptomList;
    /**
     * arrived_time and left_time are separate from the arrived_left_time list further down;
     * writing one never updates the others.
     */
    private String arrived_time;
    private String left_time;
    private String added_date;
    private String reminder_time;
    /**
     * bp_skip and weight_skip are ints, not booleans, so they can hold any int value, with 0 on a
     * new instance.
     */
    private int bp_skip;
    private int weight_skip;
    private int type;
    private int answerid;
    private String currentState;
    /**
     * isComplete is a String rather than a boolean, so it reads null, not false, until
     * setIsComplete runs.
     */
    private String isComplete;
    /**
     * patient_weight is an int, so a fractional weight cannot be held here.
     */
    private int patient_weight;
    private int symptom_id;
    /**
     * bp_values keeps BPVAlues entries as given; the class checks neither their count nor their
     * content.
     */
    private ArrayList<BPVAlues> bp_values;
    private String device_time;
    private ArrayList<String> arrived_left_time;

    public String getDevice_time() {
        return device_time;
    }

    public void setDevice_time(String device_time) {
        this.device_time = device_time;
    }

    public int getWeight_skip() {
        return weight_skip;
    }

    public void setWeight_skip(int weight_skip) {
        this.weight_skip = weight_skip;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getBp_skip() {
        return bp_skip;
    }

    public void setBp_skip(int bp_skip) {
        this.bp_skip = bp_skip;
    }

    public int getPatient_weight() {
        return patient_weight;
    }

    public void setPatient_weight(int patient_weight) {
        this.patient_weight = patient_weight;
    }

    public ArrayList<Integer> getMedicine_taken_list() {
        return medicine_taken_list;
    }

    public void setMedicine_taken_list(ArrayList<Integer> medicine_taken_list) {
        this.medicine_taken_list = medicine_taken_list;
    }

    public ArrayList<Integer> getMedicine_missed_list() {
        return medicine_missed_list;
    }

    public void setMedicine_missed_list(ArrayList<Integer> medicine_missed_list) {
        this.medicine_missed_list = medicine_missed_list;
    }

    public String getLeft_time() {
        return left_time;
    }

    public void setLeft_time(String left_time) {
        this.left_time = left_time;
    }

    public String getArrived_time() {
        return arrived_time;
    }

    public void setArrived_time(String arrived_time) {
        this.arrived_time = arrived_time;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(String isComplete) {
        this.isComplete = isComplete;
    }

    public ArrayList<Integer> getResultSymptomList() {
        return resultSymptomList;
    }

    public void setResultSymptomList(ArrayList<Integer> resultSymptomList) {
        this.resultSymptomList = resultSymptomList;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    public void setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
    }

    public int getSymptom_id() {
        return symptom_id;
    }

    public void setSymptom_id(int symptom_id) {
        this.symptom_id = symptom_id;
    }

    public ArrayList<BPVAlues> getBp_values() {
        return bp_values;
    }

    public void setBp_values(ArrayList<BPVAlues> bp_values) {
        this.bp_values = bp_values;
    }



    public int getAnswerid() {
        return answerid;
    }

    public void setAnswerid(int answerid) {
        this.answerid = answerid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * questionid is stored as a String while answerid is an int, so the two IDs use different
     * types.
     */
    public String getQuestionid() {
        return questionid;
    }


    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public ArrayList<String> getArrived_left_time() {
        return arrived_left_time;
    }

    public void setArrived_left_time(ArrayList<String> arrived_left_time) {
        this.arrived_left_time = arrived_left_time;
    }



    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }
}
