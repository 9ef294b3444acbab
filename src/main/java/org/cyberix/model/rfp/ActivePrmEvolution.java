/*
 * Maps one row of ao_active_prm_evolution linking an Rfp to a Curve for a temporal class, with
 * creator and updater names and timestamps held in its own columns; nothing in the class fills
 * those audit fields, so callers set them.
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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

/**
 * JPA entity for table ao_active_prm_evolution: the active PRM evolution curve of one Rfp for a temporal class.
 */
@Entity
@Table(name = "ao_active_prm_evolution")
public class ActivePrmEvolution implements IEntity {

    /**
     * Each insert takes one value from ao_active_prm_evolution_seq, as allocationSize 1 reserves
     * no block of ids in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_active_prm_evolution_seq_gen")
    @SequenceGenerator(name = "ao_active_prm_evolution_seq_gen", sequenceName = "ao_active_prm_evolution_seq", allocationSize = 1)
    @Column(name = "ape_id")
    private Long id;
    /**
     * Many-to-one defaults to eager fetching, so loading this row also loads its Rfp; the join
     * column may be null.
     */
    @ManyToOne
    @JoinColumn(name = "ape_rfp_id")
    private Rfp rfp;
    /**
     * Also eager by default: the linked Curve is read with the row.
     */
    @ManyToOne
    @JoinColumn(name = "ape_crv_id")
    private Curve curve;
    /**
     * Plain string; no list of allowed values is enforced here.
     */
    @Column(name = "ape_temporal_class")
    private String temporalClass;
    @Column(name = "ape_created_by")
    private String createdBy;
    /**
     * TIMESTAMP keeps date and time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ape_created_at")
    private Date createdAt;
    @Column(name = "ape_updated_by")
    private String updatedBy;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ape_updated_at")
    private Date updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Rfp getRfp() {
        return rfp;
    }

    public void setRfp(Rfp rfp) {
        this.rfp = rfp;
    }

    public Curve getCurve() {
        return curve;
    }

    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    public String getTemporalClass() {
        return temporalClass;
    }

    public void setTemporalClass(String temporalClass) {
        this.temporalClass = temporalClass;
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
     * True until persist assigns an id from the sequence, so it tells new rows from stored ones.
     */
    public boolean isTransient() {
        return this.id == null;
    }
}
