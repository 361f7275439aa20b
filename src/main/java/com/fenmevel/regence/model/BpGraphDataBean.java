/*
 * Holds graph data for systolic and diastolic readings on top of what BaseGraphDataBean carries.
 * For each side it keeps an average, a change and a goal, and it also holds two lists of BpBean
 * entries. Every member is a plain field with a getter and setter, and nothing is derived or
 * validated. The averages and changes are therefore only what a caller stores, never sums of the
 * lists. The outer class and the nested BpBean are both Serializable, so the lists travel with the
 * outer object.
 */
package com.fenmevel.regence.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BpGraphDataBean extends BaseGraphDataBean implements Serializable{
    /**
     * Systolic and diastolic values come in parallel pairs of fields. Each field has its own
     * setter, so updating one side never touches the other.
     */
    private double average_systolic;
    private double change_systolic;
    private double average_diastolic;
    private double change_diastolic;
    private double diastolic_goal;
    private double systolic_goal;

    private ArrayList<BpBean> bp;
    /**
     * Both lists are null until set. They are held by the reference passed in, so edits made
     * through a list returned by a getter show in this object.
     */
    private ArrayList<BpBean> bp_history;

    public double getAverage_systolic() {
        return average_systolic;
    }

    public void setAverage_systolic(double average_systolic) {
        this.average_systolic = average_systolic;
    }

    public double getChange_systolic() {
        return change_systolic;
    }

    public void setChange_systolic(double change_systolic) {
        this.change_systolic = change_systolic;
    }

    public double getAverage_diastolic() {
        return average_diastolic;
    }

    public double getChange_diastolic() {
        return change_diastolic;
    }

    public void setChange_diastolic(double change_diastolic) {
        this.change_diastolic = change_diastolic;
    }

    public void setAverage_diastolic(double average_diastolic) {
        this.average_diastolic = average_diastolic;
    }

    public double getDiastolic_goal() {
        return diastolic_goal;
    }

    public void setDiastolic_goal(double diastolic_goal) {
        this.diastolic_goal = diastolic_goal;
    }

    public double getSystolic_goal() {
        return systolic_goal;
    }

    public void setSystolic_goal(double systolic_goal) {
        this.systolic_goal = systolic_goal;
    }

    public ArrayList<BpBean> getBp() {
        return bp;
    }

    public void setBp(ArrayList<BpBean> bp) {
        this.bp = bp;
    }

    public ArrayList<BpBean> getBp_history() {
        return bp_history;
    }

    public void setBp_history(ArrayList<BpBean> bp_history) {
        this.bp_history = bp_history;
    }

    /**
     * Holds one entry of the bp or bp_history lists. The readings (value, systolic, diastolic) and
     * their status labels are strings, the per-side changes are doubles and the calculated changes
     * are ints. Code that moves numbers between these fields has to parse or cast them.
     */
    public static class BpBean implements Serializable{

        private String value;
        private String change_diastolic_status;
        private String change_systolic_status;
        private long timestamp;
        private double change_diastolic;
        private double change_systolic;
        /**
         * systolic and diastolic are stored apart from value. Nothing here ties them to it, so
         * each must be set on its own.
         */
        private String diastolic;
        private String systolic;
        /**
         * These are ints, so they hold no fraction. A difference such as 4.7 must be rounded or
         * cast before it is stored, and a plain cast stores 4.
         */
        private int sysCalculatedChange;
        private int diaCalculatedChange;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getChange_diastolic_status() {
            return change_diastolic_status;
        }

        public void setChange_diastolic_status(String change_diastolic_status) {
            this.change_diastolic_status = change_diastolic_status;
        }

        public String getChange_systolic_status() {
            return change_systolic_status;
        }

        public void setChange_systolic_status(String change_systolic_status) {
            this.change_systolic_status = change_systolic_status;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public double getChange_diastolic() {
            return change_diastolic;
        }

        public void setChange_diastolic(double change_diastolic) {
            this.change_diastolic = change_diastolic;
        }

        public double getChange_systolic() {
            return change_systolic;
        }

        public void setChange_systolic(double change_systolic) {
            this.change_systolic = change_systolic;
        }

        public String getDiastolic() {
            return diastolic;
        }

        public void setDiastolic(String diastolic) {
            this.diastolic = diastolic;
        }

        public String getSystolic() {
            return systolic;
        }

        public void setSystolic(String systolic) {
            this.systolic = systolic;
        }

        public int getSysCalculatedChange() {
            return sysCalculatedChange;
        }

        public void setSysCalculatedChange(int sysCalculatedChange) {
            this.sysCalculatedChange = sysCalculatedChange;
        }

        public int getDiaCalculatedChange() {
            return diaCalculatedChange;
        }

        public void setDiaCalculatedChange(int diaCalculatedChange) {
            this.diaCalculatedChange = diaCalculatedChange;
        }
    }

}
