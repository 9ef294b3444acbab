/*
 * Mutable bean of eight text fields with plain getters and setters; every field starts null and no
 * setter converts or checks its value.
 */
package com.cytemex.job.model;

/**
 * One meter reading (section 7) of the SAP invoice export; flagZero is "X" for a zero consumption.
 */
public class MeterReading {

    /**
     * The time-of-use class is text, as in PowerC2C4, with no fixed set of values enforced here.
     */
    private String timeOfUse;
    private String startDate;
    private String endDate;
    private String startMeterMesure;
    private String endMeterMesure;
    /**
     * Consumption is stored as given and never derived from startMeterMesure and endMeterMesure,
     * and flagZero is not derived from it either. The caller keeps the three consistent, e.g.
     * start 1200, end 1200, consumption 0 and flagZero set.
     */
    private String consumption;
    private String type;
    private String flagZero;

    public String getTimeOfUse() {
        return timeOfUse;
    }

    public void setTimeOfUse(String timeOfUse) {
        this.timeOfUse = timeOfUse;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartMeterMesure() {
        return startMeterMesure;
    }

    public void setStartMeterMesure(String startMeterMesure) {
        this.startMeterMesure = startMeterMesure;
    }

    public String getEndMeterMesure() {
        return endMeterMesure;
    }

    public void setEndMeterMesure(String endMeterMesure) {
        this.endMeterMesure = endMeterMesure;
    }

    public String getConsumption() {
        return consumption;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlagZero() {
        return flagZero;
    }

    public void setFlagZero(String flagZero) {
        this.flagZero = flagZero;
    }
}
