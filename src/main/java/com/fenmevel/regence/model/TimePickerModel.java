/*
 * Keeps one shared instance of screen state: a stage value, a step, a feed message, two pairs of
 * blood pressure readings, a session string, two display flags and a
 * HealthAssessmentSymptomsResponseModel. Callers reach it only through getInstance, which creates
 * the object on first use and then returns the same one, so a value set by one caller is seen by
 * all later callers until it is overwritten or cleared.
 */
package com.fenmevel.regence.model;

public class TimePickerModel {
    /**
     * Null until the first getInstance call; nothing here sets it back to null afterwards.
     */
    private static TimePickerModel instance = null;
    private String feedmessage;
    private int stageValue;
    /**
     * The four readings are ints and read 0 until set; clear() does not reset them.
     */
    private int bpFirstSysReading;
    private int bpFirstDysReading;
    private int bpSecondSysReading;
    private int bpSecondDysReading;

    private int step;
    private String bpSession;

    public boolean isEmergencyScreenVisible() {
        return isEmergencyScreenVisible;
    }

    public void setIsEmergencyScreenVisible(boolean emergencyScreenVisible) {
        isEmergencyScreenVisible = emergencyScreenVisible;
    }

    private boolean isEmergencyScreenVisible = false;
    private boolean isTipDIsplay=false;
    private HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel;

    /**
     * A private constructor leaves getInstance as the only way to obtain an instance.
     */
    private TimePickerModel() {
    }

    public static TimePickerModel getInstance() {
        if (null == instance) {
            instance = new TimePickerModel();
        }
        return instance;
    }

    /**
     * Sets only stageValue to -1 and leaves every other field as it is; before any clear, a new
     * instance reads 0.
     */
    public void clear() {
        stageValue=-1;
    }
    /**
     * Sets feedmessage to an empty string rather than null, so getFeedmessage returns non-null
     * afterwards.
     */
    public void feedClear()
    {
        feedmessage="";
    }


    public boolean isTipDIsplay() {
        return isTipDIsplay;
    }

    public void setTipDIsplay(boolean tipDIsplay) {
        this.isTipDIsplay = tipDIsplay;
    }

    public int getStageValue() {
        return stageValue;
    }

    public void setStageValue(int stageValue) {
        this.stageValue = stageValue;
    }

    public int getBpFirstSysReading() {
        return bpFirstSysReading;
    }

    public void setBpFirstSysReading(int bpFirstSysReading) {
        this.bpFirstSysReading = bpFirstSysReading;
    }

    public int getBpFirstDysReading() {
        return bpFirstDysReading;
    }

    public void setBpFirstDysReading(int bpFirstDysReading) {
        this.bpFirstDysReading = bpFirstDysReading;
    }

    public int getBpSecondSysReading() {
        return bpSecondSysReading;
    }

    public void setBpSecondSysReading(int bpSecondSysReading) {
        this.bpSecondSysReading = bpSecondSysReading;
    }

    public int getBpSecondDysReading() {
        return bpSecondDysReading;
    }

    public void setBpSecondDysReading(int bpSecondDysReading) {
        this.bpSecondDysReading = bpSecondDysReading;
    }

    public String getFeedmessage() {
        return feedmessage;
    }

    public void setFeedmessage(String feedmessage) {
        this.feedmessage = feedmessage;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getBpSession() {
        return bpSession;
    }

    public void setBpSession(String bpSession) {
        this.bpSession = bpSession;
    }

    public HealthAssessmentSymptomsResponseModel getHealthAssessmentSymptomsResponseModel() {
        return healthAssessmentSymptomsResponseModel;
    }

    public void setHealthAssessmentSymptomsResponseModel(HealthAssessmentSymptomsResponseModel healthAssessmentSymptomsResponseModel) {
        this.healthAssessmentSymptomsResponseModel = healthAssessmentSymptomsResponseModel;
    }
}
