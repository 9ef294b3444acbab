/*
 * Holds one history row of ereporting_period_history as three plain columns behind getters and
 * setters, with ids from its own sequence taken one value per insert.
 */
package org.cyberix.model.ereporting;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import java.util.Date;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.cyberix.model.AuditableEntity;

/**
 * One status change of an e-reporting period: the status reached, when, and what caused it. Linked
 * from EreportingPeriod through the ereporting_period_and_history join table.
 */
@Entity
@Table(name = "ereporting_period_history")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ereporting_period_history_seq"),
        @Parameter(name = "increment_size", value = "1") })
public class EreportingPeriodHistory extends AuditableEntity {

    private static final long serialVersionUID = 1L;

    // The length of 50 only shapes the column definition; the setter accepts any string.
    @Column(name = "status", length = 50)
    private String status;

    // TIMESTAMP keeps both the date and the time of day of the event.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "event_date")
    private Date eventDate;

    @Column(name = "origin", length = 255)
    private String origin;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getEventDate() {
        return eventDate;
    }

    // Stores the reference it is given, so later changes to that same Date object show through.
    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
