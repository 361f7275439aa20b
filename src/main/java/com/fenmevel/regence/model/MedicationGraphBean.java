package com.fenmevel.regence.model;

import java.util.ArrayList;

/**
 * Holds medication graph data: four overall totals (taken, missed, not logged, scheduled) and a
 * history list of MedBean entries. Each entry holds the same four counts for one date string.
 * Totals and per-date counts are stored separately, and nothing here sums the history into the
 * totals, so they agree only if the caller keeps them so. Unlike the bmi and bp graph beans,
 * neither class here implements Serializable.
 */
public class MedicationGraphBean extends BaseGraphDataBean {

    /**
     * All four totals are ints that default to 0, so a total of 0 cannot be told apart from one
     * that was never set.
     */
    private int total_taken, total_missed, total_not_logged, total_schedule;
    /**
     * Null until setHistory runs. The list passed in is kept as is.
     */
    private ArrayList<MedBean> history;

    public int getTotal_taken() {
        return total_taken;
    }

    public void setTotal_taken(int total_taken) {
        this.total_taken = total_taken;
    }

    public int getTotal_missed() {
        return total_missed;
    }

    public void setTotal_missed(int total_missed) {
        this.total_missed = total_missed;
    }

    public int getTotal_not_logged() {
        return total_not_logged;
    }

    public void setTotal_not_logged(int total_not_logged) {
        this.total_not_logged = total_not_logged;
    }

    public int getTotal_schedule() {
        return total_schedule;
    }

    public void setTotal_schedule(int total_schedule) {
        this.total_schedule = total_schedule;
    }

    public ArrayList<MedBean> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<MedBean> history) {
        this.history = history;
    }

    public static class MedBean {

        /**
         * Kept as received. Nothing here parses the date or orders the history by it.
         */
        private String date;
        private int taken;
        private int missed;
        private int not_logged;
        private int total_schedule;

        public String getDate() {
            return date;
        }


        public void setDate(String date) {
            this.date = date;
        }

        public int getTotal_schedule() {
            return total_schedule;
        }

        public void setTotal_schedule(int total_schedule) {
            this.total_schedule = total_schedule;
        }

        public int getTaken() {
            return taken;
        }

        public void setTaken(int taken) {
            this.taken = taken;
        }

        public int getMissed() {
            return missed;
        }

        public void setMissed(int missed) {
            this.missed = missed;
        }

        public int getNot_logged() {
            return not_logged;
        }

        public void setNot_logged(int not_logged) {
            this.not_logged = not_logged;
        }
    }

}
