/*
 * Maps one ao_projected_curve row, linking a Prm to a Curve through two foreign keys, with audit
 * fields that callers set. Ids come from ao_projected_curve_seq on persist. No equals or hashCode
 * is defined, so instances compare by identity.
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
 * JPA entity for table ao_projected_curve: the projected curve of one PRM.
 */
@Entity
@Table(name = "ao_projected_curve")
public class ProjectedCurve implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_projected_curve_seq_gen")
    @SequenceGenerator(name = "ao_projected_curve_seq_gen", sequenceName = "ao_projected_curve_seq", allocationSize = 1)
    @Column(name = "apc_id")
    private Long id;
    /**
     * Many-to-one without cascade, so the referenced Prm must already be persisted when this row
     * is flushed. By the JPA default it is loaded eagerly with this entity. Several projected
     * curves may point at the same Prm, and no unique constraint on the pair is declared here.
     */
    @ManyToOne
    @JoinColumn(name = "apc_prm_id")
    private Prm prm;
    /**
     * Same rules as prm: there is no cascade, loading is eager by default, and the Curve must
     * already exist in the database before this row is written.
     */
    @ManyToOne
    @JoinColumn(name = "apc_crv_id")
    private Curve curve;
    @Column(name = "apc_created_by")
    private String createdBy;
    /**
     * TIMESTAMP keeps both the date and the time of the java.util.Date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "apc_created_at")
    private Date createdAt;
    @Column(name = "apc_updated_by")
    private String updatedBy;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "apc_updated_at")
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

    public Curve getCurve() {
        return curve;
    }

    public void setCurve(Curve curve) {
        this.curve = curve;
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

    public boolean isTransient() {
        return this.id == null;
    }
}
