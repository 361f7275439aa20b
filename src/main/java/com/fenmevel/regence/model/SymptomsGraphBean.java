/*
 * Carries symptom graph data on top of BaseGraphDataBean: four int totals named urgent, high, low
 * and moderate, plus a list of SymptomBean points. Each point holds a value string, a long
 * timestamp and a status value string.
 */
package com.fenmevel.regence.model;

import java.util.ArrayList;

public class SymptomsGraphBean extends BaseGraphDataBean {

    /**
     * The four totals are independent ints, 0 until set; nothing here derives them from the
     * symptoms list, so they can disagree with its contents.
     */
    private int total_urgent;
    private int total_high;
    private int total_low;

    public int getTotal_moderate() {
        return total_moderate;
    }

    public void setTotal_moderate(int total_moderate) {
        this.total_moderate = total_moderate;
    }

    private int total_moderate;
    /**
     * Starts as an empty list, so getSymptoms returns non-null unless setSymptoms is given null.
     */
    private ArrayList<SymptomBean> symptoms=new ArrayList<>();

    public ArrayList<SymptomBean> getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(ArrayList<SymptomBean> symptoms) {
        this.symptoms = symptoms;
    }

    public int getTotal_low() {
        return total_low;
    }

    public void setTotal_low(int total_low) {
        this.total_low = total_low;
    }

    public int getTotal_urgent() {
        return total_urgent;
    }

    public void setTotal_urgent(int total_urgent) {
        this.total_urgent = total_urgent;
    }

    public int getTotal_high() {
        return total_high;
    }

    public void setTotal_high(int total_high) {
        this.total_high = total_high;
    }

    public static class SymptomBean {
        private String value;
        /**
         * timestamp is a long and reads 0 until setTimestamp runs.
         */
        private long timestamp;
        private String status_value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getStatus_value() {
            return status_value;
        }

        public void setStatus_value(String status_value) {
            this.status_value = status_value;
        }
    }
}
