/*
 * Maps one row of ing_history, with ids from sequence ing_history_seq. Each row optionally links
 * to a billing account and a subscription and carries an action type, processed and rejected
 * counts, a text payload and creation and update timestamps. Lombok makes the fields private and
 * generates accessors.
 */
package org.cyberix.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * History of one terminal action (creation, decommissioning, recommissioning...) for one
 * subscription of a billing account: how many terminals were processed and rejected, and their
 * serial numbers as JSON in content.
 */
@Entity
@Table(name = "ing_history")
@GenericGenerator(
        name = "ID_GENERATOR",
        strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator",
        parameters = {@Parameter(name = "sequence_name", value = "ing_history_seq") })
@Getter
@Setter
@FieldDefaults(level = AccessLevel.PRIVATE)
public class History extends BaseEntity {

    static final long serialVersionUID = 1L;

    // Both links are lazy and their join columns are nullable, so a row may point to a billing
    // account, a subscription, both or neither.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_account_id")
    BillingAccount billingAccount;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    Subscription subscription;

    // Action type, limited to 50 characters by the column length.
    @Column(name = "type", length = 50)
    String type;

    // Boxed Long counts that may be null; nothing here checks that the rejected count stays at or
    // below the processed count.
    @Column(name = "nbr_item_processed")
    Long nbrItemProcessed;

    @Column(name = "nbr_item_rejected")
    Long nbrItemRejected;

    // TEXT column, so the serial-number payload is not capped by a varchar length.
    @Column(name = "content", columnDefinition = "TEXT")
    String content;

    // Timestamps are only written through the generated setters.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    Date created;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated")
    Date updated;
}
