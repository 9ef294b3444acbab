/*
 * Maps each row of ao_rfp_solidarite to a JPA entity that pairs an Rfp with a SolidariteType, with
 * audit fields. The Rfp side is many-to-one, so one Rfp can have several such rows, and findByRfp
 * returns all of them. Instances come from the provider through the no-argument constructor, or
 * from callers through the full constructor, which stores its arguments unchecked.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_rfp_solidarite")
@NamedQueries({
        // The :rfp parameter is compared by key, so it must be an Rfp with its id set.
        @NamedQuery(name = "RfpSolidarite.findByRfp", query = "SELECT o FROM RfpSolidarite o WHERE o.rfp = :rfp")
})
public class RfpSolidarite implements IEntity {

    // Ids come one at a time from ao_rfp_solidarite_seq because allocationSize is 1.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_solidarite_seq_gen")
    @SequenceGenerator(name = "ao_rfp_solidarite_seq_gen", sequenceName = "ao_rfp_solidarite_seq", allocationSize = 1)
    @Column(name = "ars_id", nullable = false)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "ars_rfp_id", nullable = false)
    private Rfp rfp;

    // Each row must name a SolidariteType; a null value fails at insert on the not-null join
    // column.
    @OneToOne
    @JoinColumn(name = "ars_type_solidarite_id", nullable = false)
    private SolidariteType solidariteType;

    // Both creation fields are not nullable and nothing in this class fills them, so the caller
    // sets them before persisting.
    @Column(name = "ars_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "ars_created_by", nullable = false)
    @Size(max = 100)
    private String createdBy;

    @Column(name = "ars_updated_at")
    private Date updatedAt;

    @Column(name = "ars_updated_by")
    @Size(max = 100)
    private String updatedBy;

    @Override
    public Serializable getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isTransient() {
		return false;
    }

    public RfpSolidarite() {
    }

    // Passing null for rfp, solidariteType, createdAt or createdBy still builds the object, but
    // its insert then fails on the not-null columns.
    public RfpSolidarite(Long id, Rfp rfp, SolidariteType solidariteType, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
        this.id = id;
        this.rfp = rfp;
        this.solidariteType = solidariteType;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.updatedAt = updatedAt;
        this.updatedBy = updatedBy;
    }

    public Rfp getRfp() {
        return rfp;
    }

    public void setRfp(Rfp rfp) {
        this.rfp = rfp;
    }

    public SolidariteType getSolidariteType() {
        return solidariteType;
    }

    public void setSolidariteType(SolidariteType solidariteType) {
        this.solidariteType = solidariteType;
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
}
