/*
 * JPA entity that stores one billed meter reading row in ao_billed_meter_readings, tied to a
 * required Prm. Besides descriptive text fields and a start/end period, it holds a raw measure
 * plus an optional replacement measure, and getFinalMeasure decides which of the two counts.
 * cloneWithDates builds an unsaved copy of a reading for another period and measure, so persisting
 * it inserts a new row rather than updating this one. Audit fields record who created or last
 * updated the row and when.
 */
package org.cyberix.model.rfp;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

/**
 * The findAll named query has no filter or ordering, so it loads every row of the table.
 */
@Entity
@Table(name = "ao_billed_meter_readings")
@NamedQuery(name = "BilledMeterReading.findAll", query = "SELECT b FROM BilledMeterReading b")
public class BilledMeterReading implements IEntity {

    /**
     * With allocationSize 1 each insert takes the next sequence value directly, with no in-memory
     * block of ids. The id stays null until the provider assigns it, which is what isTransient
     * checks.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_billed_meter_readings_seq_gen")
    @SequenceGenerator(name = "ao_billed_meter_readings_seq_gen", sequenceName = "ao_billed_meter_readings_seq", allocationSize = 1)
    @Column(name = "bmr_id")
    private Long id;

    /**
     * Required link. Saving a reading whose prm is null is rejected by the non-null join column.
     */
    @ManyToOne
    @JoinColumn(name = "bmr_prm_id", nullable = false)
    private Prm prm;

    @Column(name = "bmr_reason")
    private String reason;

    /**
     * Only five characters are allowed here, as for unit, so longer values will not fit the
     * column.
     */
    @Column(name = "bmr_physical_value", length = 5)
    private String physicalValue;

    @Column(name = "bmr_business_value", length = 50)
    private String businessValue;

    @Column(name = "bmr_business_step", length = 50)
    private String businessStep;

    @Column(name = "bmr_unit", length = 5)
    private String unit;

    @Column(name = "bmr_calendar", length = 50)
    private String calendar;

    @Column(name = "bmr_temporal_class", length = 10)
    private String temporalClass;

    /**
     * Stored as a date only, so any time of day on the Date is not kept once the row is written
     * and read back.
     */
    @Column(name = "bmr_start_date")
    @Temporal(TemporalType.DATE)
    private Date startDate;

    @Column(name = "bmr_end_date")
    @Temporal(TemporalType.DATE)
    private Date endDate;

    @Column(name = "bmr_measure_name", length = 50)
    private String measureName;

    @Column(name = "bmr_measure_status", length = 20)
    private String measureStatus;

    @Column(name = "bmr_measure")
    private Double measure;

    @Column(name = "bmr_extreme_measure")
    private Boolean extremeMeasure;

    @Column(name = "bmr_overwrite_measure")
    private Boolean overwriteMeasure;

    /**
     * Only takes effect when overwriteMeasure is TRUE; see getFinalMeasure.
     */
    @Column(name = "bmr_fud_measure")
    private Double fudMeasure;

    @Column(name = "bmr_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * Defaults to the moment the object is built, so new readings satisfy the non-null column
     * without an explicit set.
     */
    @Column(name = "bmr_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    @Column(name = "bmr_updated_by", length = 100)
    private String updatedBy;

    @Column(name = "bmr_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Prm getPrm() {
        return prm;
    }

    public void setPrm(Prm prm) {
        this.prm = prm;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPhysicalValue() {
        return physicalValue;
    }

    public void setPhysicalValue(String physicalValue) {
        this.physicalValue = physicalValue;
    }

    public String getBusinessValue() {
        return businessValue;
    }

    public void setBusinessValue(String businessValue) {
        this.businessValue = businessValue;
    }

    public String getBusinessStep() {
        return businessStep;
    }

    public void setBusinessStep(String businessStep) {
        this.businessStep = businessStep;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getTemporalClass() {
        return temporalClass;
    }

    public void setTemporalClass(String temporalClass) {
        this.temporalClass = temporalClass;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getMeasureName() {
        return measureName;
    }

    public void setMeasureName(String measureName) {
        this.measureName = measureName;
    }

    public String getMeasureStatus() {
        return measureStatus;
    }

    public void setMeasureStatus(String measureStatus) {
        this.measureStatus = measureStatus;
    }

    public Double getMeasure() {
        return measure;
    }

    /**
     * Uses fudMeasure only when it is non-null and overwriteMeasure is exactly TRUE; a null or
     * FALSE flag falls back to measure. For example, measure 10.0 and fudMeasure 12.5 give 12.5
     * with the flag TRUE, but 10.0 with the flag null. Boolean.TRUE.equals avoids unboxing a null
     * flag.
     */
    public Double getFinalMeasure() {
        return fudMeasure != null && Boolean.TRUE.equals(overwriteMeasure) ? fudMeasure : measure;
    }

    public void setMeasure(Double measure) {
        this.measure = measure;
    }

    public Boolean getExtremeMeasure() {
        return extremeMeasure;
    }

    public void setExtremeMeasure(Boolean extremeMeasure) {
        this.extremeMeasure = extremeMeasure;
    }

    public Boolean getOverwriteMeasure() {
        return overwriteMeasure;
    }

    public void setOverwriteMeasure(Boolean overwriteMeasure) {
        this.overwriteMeasure = overwriteMeasure;
    }

    public Double getFudMeasure() {
        return fudMeasure;
    }

    public void setFudMeasure(Double fudMeasure) {
        this.fudMeasure = fudMeasure;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * True until the persistence provider assigns an id, so a clone from cloneWithDates reports
     * true until it is saved.
     */
    public boolean isTransient() {
        return id == null;
    }

    /**
     * Copies every descriptive and audit field except id, so the result is a new transient entity,
     * and shares the same Prm instance rather than a copy. The caller's measure replaces this
     * reading's measure, and the given period replaces the original dates. For example, splitting
     * a reading into two periods means calling this twice with each sub-period and its portion of
     * the measure.
     */
    public BilledMeterReading cloneWithDates(Date start, Date end, Double measure) {
        BilledMeterReading clone = new BilledMeterReading();
        clone.setPrm(getPrm());
        clone.setReason(getReason());
        clone.setPhysicalValue(getPhysicalValue());
        clone.setBusinessValue(getBusinessValue());
        clone.setBusinessStep(getBusinessStep());
        clone.setUnit(getUnit());
        clone.setCalendar(getCalendar());
        clone.setTemporalClass(getTemporalClass());
        clone.setMeasureName(getMeasureName());
        clone.setMeasureStatus(getMeasureStatus());
        clone.setExtremeMeasure(getExtremeMeasure());
        clone.setOverwriteMeasure(getOverwriteMeasure());
        clone.setFudMeasure(getFudMeasure());
        clone.setCreatedBy(getCreatedBy());
        clone.setMeasure(measure);
        // Fresh Date objects mean later changes to the caller's start or end Date cannot alter the
        // clone's period; a null bound stays null.
        clone.setStartDate(start != null ? new Date(start.getTime()) : null);
        clone.setEndDate(end != null ? new Date(end.getTime()) : null);
        // The clone gets its own creation time instead of inheriting the source's, while createdBy
        // and the update fields are carried over.
        clone.setCreatedAt(new Date());
        clone.setUpdatedBy(getUpdatedBy());
        clone.setUpdatedAt(getUpdatedAt() != null ? new Date(getUpdatedAt().getTime()) : null);
        return clone;
    }

    @Override
    public String toString() {
        // Shows only the temporal class, raw measure and dates, formatted year/month/day, with
        // "null" for a missing date. A new SimpleDateFormat is made on each call, so no formatter
        // instance is shared between calls.
        return "BMR[temporalClass=" + temporalClass + ", measure=" + measure + ", startDate=" + (startDate != null ? new SimpleDateFormat("yyyy/MM/dd").format(startDate) : null) + ", endDate="
                + (endDate != null ? new SimpleDateFormat("yyyy/MM/dd").format(endDate) : null) + "]";
    }
}
