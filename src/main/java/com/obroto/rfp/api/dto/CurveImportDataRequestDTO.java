/*
 * Carries the fields of one curve import request through plain getters and setters, with no
 * validation or conversion: the ids are nullable Long values and the dates stay as strings for the
 * code that reads the DTO to parse.
 */
package com.obroto.rfp.api.dto;

/**
 * One curve to import: its type, step, description and period (dates as "yyyy-MM-dd HH:mm:ss").
 */
public class CurveImportDataRequestDTO {
    private Long curveTypeId;
    private Long stepId;
    private String description;
    /**
     * Kept as text; nothing here checks its format or that it comes before endDate.
     */
    private String startDate;
    private String endDate;

    public Long getCurveTypeId() {
        return curveTypeId;
    }

    public void setCurveTypeId(Long curveTypeId) {
        this.curveTypeId = curveTypeId;
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

}
