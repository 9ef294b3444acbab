/*
 * JPA entity for ao_inadmissibility_reasons. Each row records the reasons a Prm was judged
 * inadmissible within one IxnebexReturnRequest, together with a status, an optional end date and
 * audit fields. The named query InadmissibilityReason.countByPrm counts the rows of one Prm, and
 * the accessors are plain get/set pairs.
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
 * count(air) returns a Long, zero when no row matches. The :prm parameter is compared as an
 * entity, so it must be bound to a Prm instance rather than an id.
 */
@Entity
@Table(name = "ao_inadmissibility_reasons")
@NamedQuery(name = "InadmissibilityReason.countByPrm", query = "select count(air) from InadmissibilityReason air where air.prm = :prm")
public class InadmissibilityReason implements IEntity {

    /**
     * Each insert takes one value from ao_inadmissibility_reasons_seq, with no block of ids
     * preallocated.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_inadmissibility_reasons_seq_gen")
    @SequenceGenerator(name = "ao_inadmissibility_reasons_seq_gen", sequenceName = "ao_inadmissibility_reasons_seq", allocationSize = 1)
    @Column(name = "air_id")
    private Long id;

    /**
     * Each reason is tied to both a Prm and an IxnebexReturnRequest, and both are required by NOT
     * NULL join columns.
     */
    @ManyToOne
    @JoinColumn(name = "air_prm_id", nullable = false)
    private Prm prm;

    /**
     * All reasons sit in one unbounded text column rather than in child rows, so any splitting
     * into separate reasons is left to callers.
     */
    @Column(name = "air_inadmissibility_reasons", columnDefinition = "text")
    private String inadmissibilityReasons;

    @ManyToOne
    @JoinColumn(name = "air_enr_id", nullable = false)
    private IxnebexReturnRequest ixnebexReturnRequest;

    /**
     * New rows start with this status unless a caller replaces it. The column is NOT NULL, so
     * setting the status to null makes the insert or update fail.
     */
    @Column(name = "air_inadmissibility_status", nullable = false)
    private String inadmissibilityStatus = "NON RECEVABLE/NON PUBLIE";

    /**
     * Optional; nothing in this class fills it.
     */
    @Column(name = "air_inadmissibility_end_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date inadmissibilityEndDate;

    /**
     * Defaults to construction time. createdBy has no default and, being NOT NULL, must be set
     * before insert.
     */
    @Column(name = "air_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    @Column(name = "air_created_by", nullable = false, length = 100)
    private String createdBy;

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
     * True while no id has been assigned, that is, before persist.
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
        return inadmissibilityReasons;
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

    public String getInadmissibilityStatus() {
        return inadmissibilityStatus;
    }

    public void setInadmissibilityStatus(String inadmissibilityStatus) {
        this.inadmissibilityStatus = inadmissibilityStatus;
    }

    public Date getInadmissibilityEndDate() {
        return inadmissibilityEndDate;
    }

    public void setInadmissibilityEndDate(Date inadmissibilityEndDate) {
        this.inadmissibilityEndDate = inadmissibilityEndDate;
    }
}
