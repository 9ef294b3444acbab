/*
 * Mutable bean of ten text fields, each with a plain getter and setter. No setter checks or
 * converts, so each field stays null until set.
 */
package com.cytemex.job.model;

/**
 * Technical section (5) of the SAP invoice export.
 */
public class TechnicalInfo {

    /**
     * segment and tariff are codes kept as text; no fixed set of values is enforced and nothing
     * ties one to the other.
     */
    private String segment;
    private String tariff;
    /**
     * The reading frequency is text, not a duration, so it is parsed or compared only by whoever
     * reads it.
     */
    private String meterReadingFrequency;
    private String podProfile;
    private String cac;
    /**
     * deviceNumber and deviceType describe the meter as independent texts; neither is checked
     * against the other.
     */
    private String deviceNumber;
    private String deviceType;
    private String powerSupplyLevel;
    private String electricityOrigin;
    /**
     * power is text like the rest; any numeric use needs parsing first.
     */
    private String power;

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public String getMeterReadingFrequency() {
        return meterReadingFrequency;
    }

    public void setMeterReadingFrequency(String meterReadingFrequency) {
        this.meterReadingFrequency = meterReadingFrequency;
    }

    public String getPodProfile() {
        return podProfile;
    }

    public void setPodProfile(String podProfile) {
        this.podProfile = podProfile;
    }

    public String getCac() {
        return cac;
    }

    public void setCac(String cac) {
        this.cac = cac;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPowerSupplyLevel() {
        return powerSupplyLevel;
    }

    public void setPowerSupplyLevel(String powerSupplyLevel) {
        this.powerSupplyLevel = powerSupplyLevel;
    }

    public String getElectricityOrigin() {
        return electricityOrigin;
    }

    public void setElectricityOrigin(String electricityOrigin) {
        this.electricityOrigin = electricityOrigin;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }
}
