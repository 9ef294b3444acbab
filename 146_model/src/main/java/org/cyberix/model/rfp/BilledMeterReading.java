/*
 * Persists one billed meter reading per row of ao_billed_meter_readings, each tied to exactly one
 * Prm. Besides the raw measure, a reading can carry a second value, fudMeasure, and an
 * overwriteMeasure flag. getFinalMeasure combines these three to pick the value that applies.
 * Period dates are stored as dates only, while audit dates are stored as timestamps. createdAt is
 * filled in when the object is built.
 */
package org.cyberix.model.rfp;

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

@Entity
@Table(name = "ao_billed_meter_readings")
@NamedQuery(name = "BilledMeterReading.findAll", query = "SELECT b FROM BilledMeterReading b")
public class BilledMeterReading implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_billed_meter_readings_seq_gen")
    @SequenceGenerator(name = "ao_billed_meter_readings_seq_gen", sequenceName = "ao_billed_meter_readings_seq", allocationSize = 1)
    @Column(name = "bmr_id")
    private Long id;

    /**
     * A ManyToOne with no fetch attribute is eager by JPA default, so loading a reading also loads
     * its Prm. The join column is non-null, so prm must be set before persisting.
     */
    @ManyToOne
    @JoinColumn(name = "bmr_prm_id", nullable = false)
    private Prm prm;

    @Column(name = "bmr_reason")
    private String reason;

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
     * With TemporalType.DATE, any time-of-day part of the Date is dropped on write. A reading
     * reloaded from the database therefore has midnight times for startDate and endDate.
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

    /**
     * This is the raw measure. Callers wanting the effective value should use getFinalMeasure,
     * which may substitute fudMeasure.
     */
    @Column(name = "bmr_measure")
    private Double measure;

    @Column(name = "bmr_extreme_measure")
    private Boolean extremeMeasure;

    /**
     * This flag is a nullable Boolean. getFinalMeasure treats null the same as FALSE, because it
     * tests Boolean.TRUE.equals.
     */
    @Column(name = "bmr_overwrite_measure")
    private Boolean overwriteMeasure;

    @Column(name = "bmr_fud_measure")
    private Double fudMeasure;

    @Column(name = "bmr_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * The default is the moment the object is constructed, not the moment it is persisted. When an
     * entity is loaded, this value is replaced by the stored timestamp.
     */
    @Column(name = "bmr_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    @Column(name = "bmr_updated_by", length = 100)
    private String updatedBy;

    @Column(name = "bmr_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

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
     * Returns fudMeasure only when it is non-null and overwriteMeasure is exactly TRUE; otherwise
     * it returns measure. Take measure 10.0 and fudMeasure 12.5: with overwriteMeasure TRUE the
     * result is 12.5, and with null or FALSE it is 10.0. If fudMeasure is null and
     * overwriteMeasure is TRUE, the result falls back to measure. The result is null whenever the
     * chosen value is null.
     */
    public Double getFinalMeasure(){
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
     * A reading counts as transient until the sequence generator has assigned bmr_id, or until
     * setId is called.
     */
    public boolean isTransient() {
       return id == null;
    }
}
