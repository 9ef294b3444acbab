/*
 * Bean for one period's consumption. The three-argument constructor sets the period and the
 * BigDecimal total but leaves the consumption text null, so that text must be set separately once
 * the total is final.
 */
package com.cytemex.job.model;

import java.math.BigDecimal;

/**
 * One historical consumption (section 8) of the SAP invoice export: calculConsumption is summed
 * while the readings are read, consumption is its formatted text.
 */
public class HistoricalConsumption {

    private String startDate;
    private String endDate;
    /**
     * BigDecimal is immutable, so adding a reading means setting the result of add back. With the
     * no-argument constructor it starts null, and the first addition needs a start value.
     */
    private BigDecimal calculConsumption;
    private String consumption;

    public HistoricalConsumption() {
    }

    public HistoricalConsumption(String startDate, String endDate, BigDecimal calculConsumption) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.calculConsumption = calculConsumption;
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

    public BigDecimal getCalculConsumption() {
        return calculConsumption;
    }

    public void setCalculConsumption(BigDecimal calculConsumption) {
        this.calculConsumption = calculConsumption;
    }

    public String getConsumption() {
        return consumption;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }
}
