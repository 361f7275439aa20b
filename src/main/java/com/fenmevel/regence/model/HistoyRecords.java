package com.fenmevel.regence.model;

/**
 * One row of a graph history list (GraphHistoryAdapter): up to four column texts, the change
 * arrows to show, and the time of the entry. Records order by that time, oldest first, so the
 * screens sort them with Collections.reverseOrder() to put the newest on top.
 */
public class HistoyRecords implements Comparable<HistoyRecords> {

    public String column1;
    public String column2;
    public String column3;
    /**
     * Null for three-column rows.
     */
    public String column4;
    public boolean showArrows;
    /**
     * Signed change for the single arrow of weight and BMI rows.
     */
    public int change;
    /**
     * Signed systolic and diastolic changes for the two arrows of blood pressure rows.
     */
    public int changeSys;
    public int changeDia;

    /**
     * 0 until setDate is called, so such records sort as the oldest.
     */
    private long date;

    public HistoyRecords(String column1, String column2, String column3) {
        this.column1 = column1;
        this.column2 = column2;
        this.column3 = column3;
    }

    /**
     * Chains to the three-column constructor, so the first three columns are set the same way.
     */
    public HistoyRecords(String column1, String column2, String column3, String column4) {
        this(column1, column2, column3);
        this.column4 = column4;
    }

    /**
     * @param date time of the entry in milliseconds
     */
    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public int compareTo(HistoyRecords another) {
        // Compares rather than subtracting: a long difference cast to int could overflow and flip
        // the order.
        return date < another.date ? -1 : (date == another.date ? 0 : 1);
    }
}
