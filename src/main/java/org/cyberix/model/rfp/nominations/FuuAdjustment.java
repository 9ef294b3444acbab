package org.cyberix.model.rfp.nominations;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;
import org.cyberix.model.rfp.Curve;

/**
 * <p>
 * FUU adjustment entity class.
 * </p>
 * 
 * @see org.cyberix.model.IEntity
 */
@Entity
@Table(name = "ao_fuu_adjustment")
@NamedQueries(value = {@NamedQuery(name = "FuuAdjustment.findBySubProfileAndDate",
        query = "SELECT f FROM FuuAdjustment f WHERE f.subProfile = :subProfile AND f.adjustmentDate = :date")})
public class FuuAdjustment implements IEntity {
    
    // Ids come from the ao_fuu_adjustment_seq database sequence one value per insert, since
    // allocationSize is 1; the sequence must step by 1 to match. The id stays null until the
    // entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_fuu_adjustment_seq_gen")
    @SequenceGenerator(name = "ao_fuu_adjustment_seq_gen", sequenceName = "ao_fuu_adjustment_seq", allocationSize = 1)
    @Column(name = "afa_id")
    private Long id;
    
    // Only the calendar date is stored, so any time of day is dropped; the named query compares
    // this column by equality with the :date parameter.
    @Temporal(TemporalType.DATE)
    @Column(name = "afa_adjustment_date", nullable = false)
    private Date adjustmentDate;
    
    // Required and loaded lazily; reading it outside an open persistence context may fail.
    // Together with the adjustment date it is the key of the findBySubProfileAndDate query.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "afa_sub_profile_id", nullable = false)
    private SubProfile subProfile;
    
    // Every operation cascades to the curve, so persisting or removing this adjustment also
    // persists or removes its adjusted curve. A curve shared with other rows would be removed
    // along with it.
    @ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = CascadeType.ALL)
    @JoinColumn(name = "afa_adjusted_crv_id", nullable = false)
    private Curve adjustedCurve;
    
    // Same cascade rule as the adjusted curve: saving or deleting the adjustment carries its input
    // curve along. Both curves are mandatory, so an adjustment cannot be saved without them.
    @ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = CascadeType.ALL)
    @JoinColumn(name = "afa_input_crv_id", nullable = false)
    private Curve inputCurve;
    
    // Must be set before persisting; the column is not nullable and accepts at most 100
    // characters.
    @Column(name = "afa_created_by", length = 100, nullable = false)
    private String createdBy;
    
    // Defaults to the moment the object is built, not the moment it is saved; an entity loaded
    // from the database gets the stored value instead.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "afa_created_at", nullable = false)
    private Date createdAt = new Date();
    
    // Null until the first update; nothing in this class fills it automatically.
    @Column(name = "afa_updated_by", length = 100)
    private String updatedBy;
    
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "afa_updated_at")
    private Date updatedAt;
    
    /**
     * <p>
     * Retrieve the id.
     * </p>
     * 
     * @return id value
     */
    @Override
    public Long getId() {
        return id;
    }
    
    /**
     * <p>
     * Set the id.
     * </p>
     * 
     * @param id
     *            id value to set.
     */
    public void setId(Long id) {
        this.id = id;
    }
    
    /**
     * Gets the adjustment date.
     * @return the adjustment date
     */
    public Date getAdjustmentDate() {
        return adjustmentDate;
    }
    
    /**
     * Sets the adjustment date.
     * @param adjustmentDate the adjustment date
     */
    public void setAdjustmentDate(Date adjustmentDate) {
        this.adjustmentDate = adjustmentDate;
    }
    
    /**
     * Gets the sub profile.
     * @return the sub profile
     */
    public SubProfile getSubProfile() {
        return subProfile;
    }
    
    /**
     * Sets the sub profile.
     * @param subProfile the sub profile to set
     */
    public void setSubProfile(SubProfile subProfile) {
        this.subProfile = subProfile;
    }
    
    /**
     * Gets the adjusted curve.
     * @return the adjusted curve
     */
    public Curve getAdjustedCurve() {
        return adjustedCurve;
    }
    
    /**
     * Sets the adjusted curve.
     * @param adjustedCurve the adjusted curve
     */
    public void setAdjustedCurve(Curve adjustedCurve) {
        this.adjustedCurve = adjustedCurve;
    }
    
    /**
     * Gets the input curve.
     * @return the input curve
     */
    public Curve getInputCurve() {
        return inputCurve;
    }
    
    /**
     * Sets the input curve.
     * @param inputCurve the input curve
     */
    public void setInputCurve(Curve inputCurve) {
        this.inputCurve = inputCurve;
    }
    
    /**
     * <p>
     * Retrieve the createdBy.
     * </p>
     * 
     * @return createdBy value
     */
    public String getCreatedBy() {
        return createdBy;
    }
    
    /**
     * <p>
     * Set the createdBy.
     * </p>
     * 
     * @param createdBy
     *            createdBy value to set.
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
    
    /**
     * <p>
     * Retrieve the createdAt.
     * </p>
     * 
     * @return createdAt value
     */
    public Date getCreatedAt() {
        return createdAt;
    }
    
    /**
     * <p>
     * Set the createdAt.
     * </p>
     * 
     * @param createdAt
     *            createdAt value to set.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
    
    /**
     * <p>
     * Retrieve the updatedBy.
     * </p>
     * 
     * @return updatedBy value
     */
    public String getUpdatedBy() {
        return updatedBy;
    }
    
    /**
     * <p>
     * Set the updatedBy.
     * </p>
     * 
     * @param updatedBy
     *            updatedBy value to set.
     */
    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
    
    /**
     * <p>
     * Retrieve the updatedAt.
     * </p>
     * 
     * @return updatedAt value
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }
    
    /**
     * <p>
     * Set the updatedAt.
     * </p>
     * 
     * @param updatedAt
     *            updatedAt value to set.
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    /**
     * Tells whether the entity has not been persisted yet.
     * 
     * @return true if no id is set
     */
    public boolean isTransient() {
        // Relies on the id staying null until the sequence assigns one, so a manually set id makes
        // a new entity look persisted.
        return id == null;
    }
    
}
