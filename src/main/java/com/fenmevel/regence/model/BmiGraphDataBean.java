/*
 * Holds graph data for bmi readings on top of whatever BaseGraphDataBean carries: three summary
 * numbers (average, change, bmi_goal) and two lists of per-reading BmiBean entries. Callers fill
 * and read it only through getters and setters, and no value is computed or checked here. The
 * outer class and BmiBean both implement Serializable, so the lists can be serialized with the
 * object as long as they hold BmiBean entries.
 */
package com.fenmevel.regence.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BmiGraphDataBean extends BaseGraphDataBean implements Serializable{
    private double average;
    private double change;
    private double bmi_goal;

    /**
     * Both lists stay null until their setters run, so callers must check before iterating. Each
     * setter keeps the passed list itself, so changes made to that list later show up here.
     */
    private ArrayList<BmiBean> bmi;
    private ArrayList<BmiBean> bmi_history;


    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getBmi_goal() {
        return bmi_goal;
    }

    public void setBmi_goal(double bmi_goal) {
        this.bmi_goal = bmi_goal;
    }

    public ArrayList<BmiBean> getBmi() {
        return bmi;
    }

    public void setBmi(ArrayList<BmiBean> bmi) {
        this.bmi = bmi;
    }

    public ArrayList<BmiBean> getBmi_history() {
        return bmi_history;
    }

    public void setBmi_history(ArrayList<BmiBean> bmi_history) {
        this.bmi_history = bmi_history;
    }

    /**
     * value and change_status are strings, while change and calculatedChange are doubles.
     * calculatedChange has its own setter and is kept apart from change, so setting one never
     * alters the other.
     */
    public static class BmiBean implements Serializable{
        private String value;
        private String change_status;
        private long timestamp;
        private double change;
       private double calculatedChange;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getChange_status() {
            return change_status;
        }

        public void setChange_status(String change_status) {
            this.change_status = change_status;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public double getChange() {
            return change;
        }

        public void setChange(double change) {
            this.change = change;
        }

        public void setCalculatedChange(double value)
        {
            this.calculatedChange = value;
        }

        public double getCalculatedChange()
        {
            return calculatedChange;
        }
    }
}
