/*
 * JPA entity for the ao_fuu_adjustment table. Each row records one adjustment made for a
 * SubProfile on a given date: the input curve, the adjusted curve, a calculation method string of
 * up to 50 characters, and creation and update audit fields. The persistence provider assigns the
 * id from a database sequence when the entity is persisted. isTransient then reports whether that
 * has happened yet.
 */
package org.cyberix.model.rfp.nominations;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;
import org.cyberix.model.rfp.Curve;

@Entity
@Table(name = "ao_fuu_adjustment")
public class FuuAdjustment implements IEntity {

    /**
     * With allocationSize 1, each new row takes the next sequence value straight from the
     * database. A persisted entity therefore gets its id from the sequence itself, not from an
     * in-memory block.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_fuu_adjustment_seq_gen")
    @SequenceGenerator(name = "ao_fuu_adjustment_seq_gen", sequenceName = "ao_fuu_adjustment_seq", allocationSize = 1)
    @Column(name = "afa_id")
    private Long id;
    
    /**
     * TemporalType.DATE stores only the calendar day, so any time part of the Date is dropped when
     * saved.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "afa_adjustment_date", nullable = false)
    private java.util.Date adjustmentDate;
    
    /**
     * This association and both curve associations are required. Set all three before persisting,
     * or the insert fails. They load lazily, so reading them after the persistence context closes
     * may fail.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "afa_sub_profile_id", nullable = false)
    private SubProfile subProfile;
    
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "afa_adjusted_crv_id", nullable = false)
    private Curve adjustedCurve;
    
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "afa_input_crv_id", nullable = false)
    private Curve inputCurve;
    
    @Column(name = "afa_calcul_method", length = 50, nullable = false)
    private String calculMethod;
    
    @Column(name = "afa_created_by", length = 100, nullable = false)
    private String createdBy;
    
    /**
     * Defaults to the moment the object is constructed, not the moment it is inserted. An entity
     * built early and saved later keeps the earlier time unless it is overwritten.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "afa_created_at", nullable = false)
    private Date createdAt = new java.util.Date();
    
    /**
     * Both update fields may stay null. Nothing in this class fills them, so callers must set
     * them.
     */
    @Column(name = "afa_updated_by", length = 100)
    private String updatedBy;
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "afa_updated_at")
    private Date updatedAt;

    // Getters and Setters
    @Override
    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public java.util.Date getAdjustmentDate() {
        return adjustmentDate;
    }
    
    public void setAdjustmentDate(java.util.Date adjustmentDate) {
        this.adjustmentDate = adjustmentDate;
    }
    
    public SubProfile getSubProfile() {
        return subProfile;
    }
    
    public void setSubProfile(SubProfile subProfile) {
        this.subProfile = subProfile;
    }
    
    public Curve getAdjustedCurve() {
        return adjustedCurve;
    }
    
    public void setAdjustedCurve(Curve adjustedCurve) {
        this.adjustedCurve = adjustedCurve;
    }
    
    public Curve getInputCurve() {
        return inputCurve;
    }
    
    public void setInputCurve(Curve inputCurve) {
        this.inputCurve = inputCurve;
    }
    
    public String getCalculMethod() {
        return calculMethod;
    }
    
    public void setCalculMethod(String calculMethod) {
        this.calculMethod = calculMethod;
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
     * Returns true while id is null, which holds until the provider assigns a sequence value at
     * persist. Calling setId with a non-null value also makes this false.
     */
    public boolean isTransient() {
        return id == null;
    }
}
