package com.fenmevel.regence.healthdevice.fitbit;

import java.util.List;

/**
 * Gson bean of Fitbit's body weight log reply:
 * {"weight":[{"date":"yyyy-MM-dd","time":"HH:mm:ss","weight":kg,"logId":..}, ...]},
 * oldest first. The getters give the most recent entry.
 */
public class FitbitWeightBean {

    /**
     * Named after the JSON key, because Gson maps by field name; null when the reply has no weight
     * key.
     */
    private List<WeightLog> weight;

    /**
     * @return weight of the most recent log in kg, 0 when there is none
     */
    public float getRecentWeight() {
        WeightLog log = getRecentLog();
        // 0 also means no entry, so callers cannot tell it from a logged weight of 0.
        return log == null ? 0 : log.weight;
    }

    /**
     * @return date ("yyyy-MM-dd") of the most recent log, null when there is none
     */
    public String getWeightDate() {
        WeightLog log = getRecentLog();
        return log == null ? null : log.date;
    }

    private WeightLog getRecentLog() {
        if (weight == null || weight.isEmpty()) {
            return null;
        }
        // The last element is the most recent because the reply is oldest first.
        return weight.get(weight.size() - 1);
    }

    public static class WeightLog {
        private String date;
        private float weight;
    }
}
