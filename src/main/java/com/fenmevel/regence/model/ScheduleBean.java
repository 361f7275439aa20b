/*
 * Holds one schedule entry: a long date and reminder time, a formatted date string, a time string,
 * int enable and daily values, a status string and a slot number. It also keeps a boolean and a
 * string for a new enable status and a new reminder time beside the stored ones. Every field is a
 * primitive or a String, so the bean can pass through Java serialization.
 */
package com.fenmevel.regence.model;

import java.io.Serializable;

public class ScheduleBean implements Serializable {

    private long schedule_date;
    private int schedule_id;
    private long reminder_time;
    private String schedule_date_format;
    private String time;
    private int enable;
    private int daily;
    private String status;
    private int slot;


    /**
     * newEnableStatus and newRimnderTime are separate from enable and reminder_time; setting
     * either new value leaves the stored one unchanged, and the types differ, boolean versus int
     * and String versus long.
     */
    private boolean newEnableStatus;
    private String newRimnderTime;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getSchedule_date() {
        return schedule_date;
    }

    public void setSchedule_date(long schedule_date) {
        this.schedule_date = schedule_date;
    }

    public int getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(int schedule_id) {
        this.schedule_id = schedule_id;
    }

    public long getReminder_time() {
        return reminder_time;
    }

    public void setReminder_time(long reminder_time) {
        this.reminder_time = reminder_time;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getDaily() {
        return daily;
    }

    public void setDaily(int daily) {
        this.daily = daily;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSchedule_date_format() {
        return schedule_date_format;
    }

    public void setSchedule_date_format(String schedule_date_format) {
        this.schedule_date_format = schedule_date_format;
    }

    public void setNewEnableStatus(boolean checked) {
        newEnableStatus = checked;
    }

    public boolean isNewEnableStatus() {
        return newEnableStatus;
    }

    /**
     * setNewReminderTime writes the field that getNewRimnderTime reads.
     */
    public void setNewReminderTime(String newRimnderTime) {
        this.newRimnderTime = newRimnderTime;
    }

    public String getNewRimnderTime() {
        return newRimnderTime;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
