/*
 * Maps one row of ve_last_billed_period_pdl: a PDL identifier with the start and end of a billing
 * period and creation and update audit fields, with ids from sequence
 * ve_last_billed_period_pdl_seq. Unlike the Lombok entities beside it, its accessors are written
 * by hand, and each only reads or assigns its field.
 */
package org.cyberix.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Dernière période facturée d'un PDL, utilisée par la facturation simulée.
 */
@Entity
@Table(name = "ve_last_billed_period_pdl")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ve_last_billed_period_pdl_seq") })
public class LastBilledPeriodPdl extends BaseEntity {

    private static final long serialVersionUID = 1L;

    // Up to 50 characters; the mapping declares no unique constraint, so several rows may hold the
    // same PDL.
    @Column(name = "pdl", length = 50)
    private String pdl;

    // Nothing here checks that the start date comes before the end date.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "period_start_date")
    private Date periodStartDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "period_end_date")
    private Date periodEndDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    private Date created;

    // creator and updator are plain names of up to 100 characters, not links to a user entity.
    @Column(name = "creator", length = 100)
    private String creator;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated")
    private Date updated;

    @Column(name = "updator", length = 100)
    private String updator;

    public String getPdl() {
        return pdl;
    }

    public void setPdl(String pdl) {
        this.pdl = pdl;
    }

    // Date getters return the stored object itself, so a caller that mutates it changes this
    // entity.
    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    // Date setters keep the caller's reference as it is, so later changes to that Date show up
    // here.
    public void setPeriodStartDate(Date periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(Date periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getUpdator() {
        return updator;
    }

    public void setUpdator(String updator) {
        this.updator = updator;
    }
}
