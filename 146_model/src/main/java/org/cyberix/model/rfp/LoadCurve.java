/*
 * Maps one row of ao_load_curve as a JPA entity tied to a required Prm and an optional Curve. It
 * holds text columns for step, calculation mode, size, physical value, unit and point nature, plus
 * audit columns. Instances are found through the named query on prm and business step. The owning
 * side of the Prm link is the prm field here, so Prm.loadCurves reflects only what is stored
 * through this field. Callers fill the non-nullable columns and the audit fields before
 * persisting, since nothing in the class sets them.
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
 * The named query compares by entity and string equality, so a null businessStep argument matches
 * no rows even where the column is null. Several curves sharing the same prm and step all come
 * back.
 */
@Entity
@Table(name = "ao_load_curve")
@NamedQuery(name = "LoadCurve.getLoadCurveByPrmAndBusinessStep", query = "SELECT lc FROM LoadCurve lc WHERE lc.prm = :prm AND lc.businessStep = :businessStep")
public class LoadCurve implements IEntity {

    /**
     * Left null until persist. The provider then draws one value per insert from
     * ao_load_curve_seq, because allocationSize 1 keeps no block of ids in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_load_curve_seq_gen")
    @SequenceGenerator(name = "ao_load_curve_seq_gen", sequenceName = "ao_load_curve_seq", allocationSize = 1)
    @Column(name = "loc_id")
    private Long id;

    /**
     * Owning side of the Prm relationship: this join column, not Prm.loadCurves, decides which Prm
     * a row belongs to when saved.
     */
    @ManyToOne
    @JoinColumn(name = "loc_prm_id", nullable = false)
    private Prm prm;


    /**
     * The join column is nullable, so a load curve may be saved with no Curve.
     */
    @ManyToOne
    @JoinColumn(name = "loc_crv_id")
    private Curve curve;

    @Column(name = "loc_business_step", length = 10)
    private String businessStep;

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

    @Column(name = "loc_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    @Column(name = "loc_created_by", length = 100, nullable = false)
    private String createdBy;

    @Column(name = "loc_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Column(name = "loc_updated_by", length = 100)
    private String updatedBy;


    /**
     * True while the entity has no id, that is, before the first persist assigns one from the
     * sequence. An id set by hand through setId also makes this false.
     */
    public boolean isTransient() {
        return id == null;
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

    public LoadCurve() {
    }

    /**
     * Sets only prm. calculationMode, businessSize, physicalValue, unit, createdAt and createdBy
     * still need values before flush, because their columns are declared not null.
     */
    public LoadCurve(Prm prm) {
        this.prm = prm;
    }
}
