/*
 * JPA entity for the ao_inadmissibility_reasons table that stores free-text refusal reasons. Each
 * row must point to both a Prm and an IxnebexReturnRequest, because both join columns are
 * non-nullable. The named query countByPrm counts the rows held for one Prm. Audit columns record
 * who created or updated a row and when.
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
 * Entity to store the reasons for the refusal or repudiation of a load curve requests to Ixnebex, associated with a {@code Prm}.
 *
 * <p>
 * This entity maintains a relationship with the {@code Prm} for which the request was refused by Ixnebex.
 * </p>
 */
@Entity
@Table(name = "ao_inadmissibility_reasons")
@NamedQuery(
        name = "InadmissibilityReason.countByPrm",
        query = "select count(air) from InadmissibilityReason air where air.prm = :prm")
public class InadmissibilityReason implements IEntity {

    /**
     * Ids come from ao_inadmissibility_reasons_seq with allocationSize 1, so each insert takes
     * exactly one value from the sequence. The field stays null until persist or setId assigns it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_inadmissibility_reasons_seq_gen")
    @SequenceGenerator(name = "ao_inadmissibility_reasons_seq_gen", sequenceName = "ao_inadmissibility_reasons_seq", allocationSize = 1)
    @Column(name = "air_id")
    private Long id;

    /**
     * Required owning side of the link to Prm, and the field that countByPrm filters on through
     * :prm.
     */
    @ManyToOne
    @JoinColumn(name = "air_prm_id", nullable = false)
    private Prm prm;

    /**
     * The text column definition leaves the reasons without a length bound. No nullable=false is
     * set, so a row may be saved without any reason text.
     */
    @Column(name = "air_inadmissibility_reasons", columnDefinition = "text")
    private String inadmissibilityReasons;

    /**
     * Required link to the return request that produced this refusal; persisting with it null
     * breaks the not-null column.
     */
    @ManyToOne
    @JoinColumn(name = "air_enr_id", nullable = false)
    private IxnebexReturnRequest ixnebexReturnRequest;

    /**
     * Set to the construction time, so a fresh instance already satisfies the not-null column.
     * Calling setCreatedAt(null) would make the insert fail.
     */
    @Column(name = "air_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    /**
     * Not null and at most 100 characters, with no default value, so it must be set before
     * persisting.
     */
    @Column(name = "air_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * Optional audit fields; nothing in this class fills them in.
     */
    @Column(name = "air_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Column(name = "air_updated_by", length = 100)
    private String updatedBy;

    @Override
    public Long getId() {
        return id;
    }

    /**
     * True while no id has been assigned, meaning the entity has not been persisted or given an id
     * by setId.
     */
    public boolean isTransient() {
        return id == null;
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

    public String getInadmissibilityReasons() {
        return this.inadmissibilityReasons;
    }

    public void setInadmissibilityReasons(String inadmissibilityReasons) {
        this.inadmissibilityReasons = inadmissibilityReasons;
    }

    public IxnebexReturnRequest getIxnebexReturnRequest() {
        return ixnebexReturnRequest;
    }

    public void setIxnebexReturnRequest(IxnebexReturnRequest ixnebexReturnRequest) {
        this.ixnebexReturnRequest = ixnebexReturnRequest;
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
