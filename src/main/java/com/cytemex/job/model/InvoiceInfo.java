/*
 * Mutable bean of ten text fields with plain getters and setters. No setter parses, checks or
 * converts, so the start and end dates are never compared here and each field stays null until
 * set.
 */
package com.cytemex.job.model;

/**
 * Invoice section (4) of the SAP invoice export; dates are texts.
 */
public class InvoiceInfo {

    /**
     * reversalReason and multiCancelation are plain texts; nothing here ties them to invoiceType,
     * so the caller keeps those three consistent.
     */
    private String reversalReason;
    private String invoiceStartDate;
    private String invoiceEndDate;
    private String emergencyPhone;
    /**
     * nextMeterReading and nextInvoice are texts like the period dates, so their format is
     * whatever the caller gives.
     */
    private String nextMeterReading;
    private String nextInvoice;
    /**
     * Text, not a number: the consumption figure is kept already formatted, and any arithmetic on
     * it needs parsing first.
     */
    private String realConsumption;
    private String information;
    /**
     * A code kept as text; no fixed set of values is enforced.
     */
    private String invoiceType;
    private String multiCancelation;

    public String getReversalReason() {
        return reversalReason;
    }

    public void setReversalReason(String reversalReason) {
        this.reversalReason = reversalReason;
    }

    public String getInvoiceStartDate() {
        return invoiceStartDate;
    }

    public void setInvoiceStartDate(String invoiceStartDate) {
        this.invoiceStartDate = invoiceStartDate;
    }

    public String getInvoiceEndDate() {
        return invoiceEndDate;
    }

    public void setInvoiceEndDate(String invoiceEndDate) {
        this.invoiceEndDate = invoiceEndDate;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getNextMeterReading() {
        return nextMeterReading;
    }

    public void setNextMeterReading(String nextMeterReading) {
        this.nextMeterReading = nextMeterReading;
    }

    public String getNextInvoice() {
        return nextInvoice;
    }

    public void setNextInvoice(String nextInvoice) {
        this.nextInvoice = nextInvoice;
    }

    public String getRealConsumption() {
        return realConsumption;
    }

    public void setRealConsumption(String realConsumption) {
        this.realConsumption = realConsumption;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getMultiCancelation() {
        return multiCancelation;
    }

    public void setMultiCancelation(String multiCancelation) {
        this.multiCancelation = multiCancelation;
    }
}
