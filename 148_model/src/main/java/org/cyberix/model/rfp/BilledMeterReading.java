/*
 * Maps one row of ao_billed_meter_readings to a JPA entity attached to a required Prm. Each row
 * holds descriptive strings (reason, physical and business value, step, unit, calendar, temporal
 * class), a start and end date, and one named measure with its status and numeric value. It also
 * holds audit columns for creation and update. The named query BilledMeterReading.findAll loads
 * every row, with no filter or ordering. Ids come from a sequence on insert, and isTransient tells
 * whether that has happened yet.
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
    /**
     * One sequence value is fetched per insert because allocationSize is 1, so the increment of
     * the database sequence has to match.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_billed_meter_readings_seq_gen")
    @SequenceGenerator(name = "ao_billed_meter_readings_seq_gen", sequenceName = "ao_billed_meter_readings_seq", allocationSize = 1)
    @Column(name = "bmr_id")
    private Long id;

    /**
     * This is the only required association: persisting a reading without a Prm breaks the
     * not-null join column.
     */
    @ManyToOne
    @JoinColumn(name = "bmr_prm_id", nullable = false)
    private Prm prm;

    /**
     * No length is given, so the column takes the JPA default length of 255.
     */
    @Column(name = "bmr_reason")
    private String reason;

    /**
     * Only 5 characters fit in this column, the same limit as unit.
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

    /**
     * At most 10 characters fit here, while BilledCurve allows 50 for its temporal class column,
     * so values shared between the two must fit the shorter limit.
     */
    @Column(name = "bmr_temporal_class", length = 10)
    private String temporalClass;

    /**
     * TemporalType.DATE keeps only the calendar date, so any time of day in this Date, or in
     * endDate, is not stored.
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
     * A boxed Double, so a reading can exist with no measured value; the column has no not-null
     * rule.
     */
    @Column(name = "bmr_measure")
    private Double measure;

    @Column(name = "bmr_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * Set at construction, so a new reading passes the not-null check without a setter call. It
     * records when the object was built, not when it was inserted.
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

    public void setMeasure(Double measure) {

        this.measure = measure;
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
     * True while no id is set, that is, before the provider assigns one on persist.
     */
    public boolean isTransient() {
        return id == null;
    }

}
