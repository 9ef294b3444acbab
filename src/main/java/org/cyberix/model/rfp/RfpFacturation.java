/*
 * Maps one row of ao_rfp_facturation, pairing an Rfp with a FactFacturationType and an optional
 * nbFacturesMax limit, plus audit fields. The Rfp link is one-to-one and owned here. The type link
 * is many-to-one, so several rows can share one type. findByRfp finds the row for a given Rfp.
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
@Table(name = "ao_rfp_facturation")
@NamedQueries({
    // Compares the owned rfp link with the Rfp bound to :rfp, so callers pass the entity itself
    // rather than its id.
    @NamedQuery(
        name = "RfpFacturation.findByRfp",
        query = "SELECT o FROM RfpFacturation o WHERE o.rfp = :rfp"
    )
})
public class RfpFacturation implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_facturation_seq_gen")
    @SequenceGenerator(name = "ao_rfp_facturation_seq_gen", sequenceName = "ao_rfp_facturation_seq", allocationSize = 1)
    @Column(name = "arf_id", nullable = false)
    private Long id;

    // Owning side of the one-to-one: the required arf_rfp_id column holds the key. With no fetch
    // type given, JPA loads the Rfp eagerly.
    @OneToOne
    @JoinColumn(name = "arf_rfp_id", nullable = false)
    private Rfp rfp;

    // Many rows may point at the same FactFacturationType. The column is required, and JPA loads a
    // ManyToOne eagerly by default.
    @ManyToOne
    @JoinColumn(name = "arf_type_fact_id", nullable = false)
    private FactFacturationType typeFacturation;

    // An Integer, so a missing maximum is stored as null rather than zero.
    @Column(name = "arf_nb_factures_max")
    private Integer nbFacturesMax;

    @Column(name = "arf_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "arf_created_by", nullable = false)
    @Size(max = 100)
    private String createdBy;

    @Column(name = "arf_updated_at")
    private Date updatedAt;

    @Column(name = "arf_updated_by")
    @Size(max = 100)
    private String updatedBy;

    // Declared as Serializable although id is a Long, so callers that need the number must cast
    // it.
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

    // JPA uses this no-argument constructor when it loads rows.
    public RfpFacturation() {}

    // Copies all eight arguments into their fields without checks, so null required values are
    // caught only at flush.
    public RfpFacturation(Long id, Rfp rfp, FactFacturationType typeFacturation, Integer nbFacturesMax, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
        this.id = id;
        this.rfp = rfp;
        this.typeFacturation = typeFacturation;
        this.nbFacturesMax = nbFacturesMax;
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

    public FactFacturationType getTypeFacturation() {
        return typeFacturation;
    }

    public void setTypeFacturation(FactFacturationType typeFacturation) {
        this.typeFacturation = typeFacturation;
    }

    public Integer getNbFacturesMax() {
        return nbFacturesMax;
    }

    public void setNbFacturesMax(Integer nbFacturesMax) {
        this.nbFacturesMax = nbFacturesMax;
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
