/*
 * Maps one row of ao_load_curve to a JPA entity, tying a load curve to its Prm and, optionally, to
 * a Curve and a status row. The id comes from a database sequence when the entity is persisted,
 * and isTransient reports whether that has happened yet. The status column is mapped twice:
 * locStatusId is the field that gets written, and locStatus only reads the same column. Several
 * columns are declared not-null, so callers must fill them before persisting. The named query
 * fetches the curves of one Prm for one business step.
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

/**
 * Both parameters must be bound; the comparison uses JPQL equality, so a null businessStep matches
 * no row.
 */
@Entity
@Table(name = "ao_load_curve")
@NamedQuery(name = "LoadCurve.getLoadCurveByPrmAndBusinessStep", query = "SELECT lc "+
																		   "FROM LoadCurve lc " +
																		   "WHERE lc.prm = :prm "+
																		   "AND lc.businessStep = :businessStep")
public class LoadCurve implements IEntity {

	
	
	
    /**
     * With allocationSize 1, each insert draws its own value from ao_load_curve_seq instead of
     * reserving a block in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_load_curve_seq_gen")
    @SequenceGenerator(name = "ao_load_curve_seq_gen", sequenceName = "ao_load_curve_seq", allocationSize = 1)
    @Column(name = "loc_id")
    private Long id;

    /**
     * Required, because the join column is not nullable; the one-argument constructor is the only
     * place that sets it at creation.
     */
    @ManyToOne
    @JoinColumn(name = "loc_prm_id" ,nullable = false)
    private Prm prm;

    @ManyToOne
    @JoinColumn(name = "loc_crv_id")
    private Curve curve;

    /**
     * This is the writable side of loc_status_id: to change a row's status, set this id, because
     * changes made through locStatus are never written.
     */
    @Column(name = "loc_status_id")
    private Long locStatusId;

    // Read-only view of the same column as the status row, as the load curve queries name it.
    @ManyToOne
    @JoinColumn(name = "loc_status_id", insertable = false, updatable = false)
    private AoStatus locStatus;

    @Column(name = "loc_business_step", length = 10)
    private String businessStep;

    /**
     * This column and the next three are declared not-null, so each must be set before persisting
     * or the insert fails.
     */
    @Column(name = "loc_calculation_mode", length = 10, nullable = false)
    private String calculationMode;

    @Column(name = "loc_business_size", length = 10, nullable = false)
    private String businessSize;

    @Column(name = "loc_physical_value", length = 5, nullable = false)
    private String physicalValue;

    @Column(name = "loc_unit", length = 5, nullable = false)
    private String unit;

    @Column(name = "loc_point_nature", length = 3)
    private String pointNature;

    @Column(name = "loc_probability_index")
    private Long probabilityIndex;

    @Column(name = "loc_supplementary_statement")
    private Long supplementaryStatement;

    /**
     * Nothing in this class fills in createdAt or createdBy, so the caller must set both before
     * the first persist.
     */
    @Column(name = "loc_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    @Column(name = "loc_created_by", length = 100, nullable = false)
    private String createdBy;

    /**
     * Nullable, so it stays empty on rows that have never been updated.
     */
    @Column(name = "loc_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Column(name = "loc_updated_by", length = 100)
    private String updatedBy;

    // Getters and setters

    public boolean isTransient() {
        // Stays true until persisting assigns an id from the sequence.
        return (id == null);
    }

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

    public Curve getCurve() {
        return curve;
    }

    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    public Long getLocStatusId() {
        return locStatusId;
    }

    public void setLocStatusId(Long locStatusId) {
        this.locStatusId = locStatusId;
    }

    public String getBusinessStep() {
        return businessStep;
    }

    public void setBusinessStep(String businessStep) {
        this.businessStep = businessStep;
    }

    public String getCalculationMode() {
        return calculationMode;
    }

    public void setCalculationMode(String calculationMode) {
        this.calculationMode = calculationMode;
    }

    public String getBusinessSize() {
        return businessSize;
    }

    public void setBusinessSize(String businessSize) {
        this.businessSize = businessSize;
    }

    public String getPhysicalValue() {
        return physicalValue;
    }

    public void setPhysicalValue(String physicalValue) {
        this.physicalValue = physicalValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPointNature() {
        return pointNature;
    }

    public void setPointNature(String pointNature) {
        this.pointNature = pointNature;
    }

    public Long getProbabilityIndex() {
        return probabilityIndex;
    }

    public void setProbabilityIndex(Long probabilityIndex) {
        this.probabilityIndex = probabilityIndex;
    }

    public Long getSupplementaryStatement() {
        return supplementaryStatement;
    }

    public void setSupplementaryStatement(Long supplementaryStatement) {
        this.supplementaryStatement = supplementaryStatement;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * JPA needs a no-argument constructor to create instances when it loads rows.
     */
    public LoadCurve() {
    }

    /**
     * Sets only prm, so the other not-null columns must still be set before persisting.
     */
    public LoadCurve(Prm prm) {
        this.prm = prm;
    }
}
