package com.fenmevel.regence.model;

import com.fenmevel.regence.utility.QCUtility;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a list of Medicine entries and a new_med_exists int. Each Medicine keeps a raw status
 * string and a separate STATUS value. setNewTakenStatus(String) maps the string to the enum only
 * once, and entries sort by their stored name.
 */
public class MedicineBean implements Serializable {
    private ArrayList<Medicine> data;
    private int new_med_exists;

    public ArrayList<Medicine> getData() {
        return data;
    }

    public int getNew_med_exists() {
        return new_med_exists;
    }

    public void setNew_med_exists(int new_med_exists) {
        this.new_med_exists = new_med_exists;
    }

    public void setData(ArrayList<MedicineBean.Medicine> data) {
        this.data = data;
    }

    public enum STATUS {TAKEN, MISSED,
        NOT_LOGGED}

    public static class Medicine implements Serializable, Comparable<MedicineBean.Medicine> {
        private String medicine_drug_id;
        private String reminder_time;
        private String date;
        private int medication_id;
        private int slot;
        private String name;
        private String status;
        /**
         * Starts as null, which setNewTakenStatus(String) reads as not yet decided. The field is
         * public, so it can also be set directly.
         */
        public STATUS newTakenStatus = null;//TAKEN, MISSED, NOT_LOGGED

        public String getMedicine_drug_id() {
            return medicine_drug_id;
        }

        public void setMedicine_drug_id(String medicine_drug_id) {
            this.medicine_drug_id = medicine_drug_id;
        }

        public int getSlot() {
            return slot;
        }

        public void setSlot(int slot) {
            this.slot = slot;
        }

        /**
         * Returns the stored name after passing it through QCUtility.setName, so the result can
         * differ from the raw field that compareTo uses.
         */
        public String getName() {
            return QCUtility.setName(name);
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getMedication_id() {
            return medication_id;
        }

        public void setMedication_id(int medication_id) {
            this.medication_id = medication_id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getReminder_time() {
            return reminder_time;
        }

        public void setReminder_time(String reminder_time) {
            this.reminder_time = reminder_time;
        }

        public void setNewTakenStatus(STATUS newStatus) {
            newTakenStatus = newStatus;
        }

        public STATUS getNewTakenStatus() {
            return newTakenStatus;
        }


        /**
         * Acts only while newTakenStatus is null, so the first call wins. A null status gives
         * NOT_LOGGED, "taken" in any case gives TAKEN, and anything else, such as "missed" or "",
         * gives MISSED. To redo the mapping, first call setNewTakenStatus((STATUS) null).
         */
        public void setNewTakenStatus(String status) {
            if (newTakenStatus == null) {
                //TAKEN, MISSED, NOT_LOGGED
                if (status == null)
                    newTakenStatus = STATUS.NOT_LOGGED;
                else if (status.equalsIgnoreCase("taken"))
                    newTakenStatus = STATUS.TAKEN;
                else
                    newTakenStatus = STATUS.MISSED;
            }
        }

        @Override
        public int hashCode() {
            // Returns Object's hash for this instance, as if there were no override. equals is not
            // overridden, so two entries with equal fields still count as distinct.
            return super.hashCode();
        }

        @Override
        public int compareTo(MedicineBean.Medicine another) {
            // Compares the raw name fields with String.compareTo, so the order is case-sensitive.
            // A null name in either entry throws NullPointerException.
            return this.name.compareTo(another.name);
        }
    }

}
