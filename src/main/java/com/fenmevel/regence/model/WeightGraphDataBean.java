package com.fenmevel.regence.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Graph payload for weight (weight_data of the graph reply): the readings of the page, the
 * history rows, the goal, and the average and change over the page.
 */
public class WeightGraphDataBean extends BaseGraphDataBean implements Serializable {
    private double average;
    private double change;
    /**
     * Numeric, while each reading's value is text, so parse readings before comparing them with
     * the goal.
     */
    private double weight_goal;

    private ArrayList<WeightBean> weight;
    private ArrayList<WeightBean> weight_history;

    public double getAverage() {
        return average;
    }

    public double getChange() {
        return change;
    }

    public double getWeight_goal() {
        return weight_goal;
    }

    public ArrayList<WeightBean> getWeight() {
        return weight;
    }

    public ArrayList<WeightBean> getWeight_history() {
        return weight_history;
    }

    /**
     * One weight reading. The value is kept as a String, so callers parse it before doing any
     * arithmetic; change is the difference from the reading before.
     */
    public static class WeightBean implements Serializable {
        /**
         * Text such as "182.5"; Double.parseDouble gives 182.5, and empty or non-numeric text
         * throws NumberFormatException.
         */
        private String value;
        private long timestamp;
        /**
         * Already a number, unlike value, so it can be shown without parsing.
         */
        private double change;

        public String getValue() {
            return value;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public double getChange() {
            return change;
        }
    }
}
