/*
 * Maps one revenue-recognition event row in ing_recognize_revenue_event, with a bill-to party, a
 * timestamp, an amount and an eagerly loaded seller. The named queries look events up by id, or by
 * event type and bill-to together with an exact date, a date window, or no date at all. Two of
 * them sort newest first, so a caller takes the first row as the latest. Lombok generates the
 * accessors, equals and hashCode that include superclass state, and the no-arg constructor the
 * persistence provider needs.
 */
package org.cyberix.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.javaparser.metamodel.OptionalProperty;

import java.util.Date;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.cyberix.model.admin.Seller;

/**
 * The three indexes cover event, bill_to and event_date, which are the columns the named queries
 * filter or sort on.
 */
@Entity
@Table(name = "ing_recognize_revenue_event", indexes = {
        @Index(name = "idx_ing_recognize_revenue_event_event", columnList = "event"),
        @Index(name = "idx_ing_recognize_revenue_event_bill_to", columnList = "bill_to"),
        @Index(name = "idx_ing_recognize_revenue_event_event_date", columnList = "event_date") })
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ing_recognize_revenue_event_seq") })
@NamedQueries({
        // In getLastEventByBillToAndPeriod the start date is excluded and the end date included,
        // so a window from Jan 31 to Feb 28 matches Feb 28 but not Jan 31. None of the queries
        // limits its rows, so "last" holds only if the caller reads the first result.
        @NamedQuery(name = "RecognizeRevenueEvent.getEventById", query = "SELECT rr FROM RecognizeRevenueEvent rr where rr.id = :recognizeRevenueEventId"),
        @NamedQuery(name = "RecognizeRevenueEvent.getEventByBillToAndEventDate", query = "select rr from RecognizeRevenueEvent rr where rr.event = :event and rr.billTo = :billTo and rr.eventDate = :eventDate"),
        @NamedQuery(name = "RecognizeRevenueEvent.getLastEventByBillToAndPeriod", query = "select rr from RecognizeRevenueEvent rr where rr.event = :event and rr.billTo = :billTo and rr.eventDate > :eventStartDate and rr.eventDate <= :eventEndDate order by rr.eventDate desc"),
        @NamedQuery(name = "RecognizeRevenueEvent.getLastEventByBillTo", query = "SELECT rr FROM RecognizeRevenueEvent rr where rr.event = :event and rr.billTo = :billTo order by rr.eventDate desc")
})
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class RecognizeRevenueEvent extends AuditableEntity implements IEntity{

    // Values come from the ing_recognize_revenue_event_seq sequence, and property access makes the
    // provider read and write the id through its getter and setter.
    @Id
    @GeneratedValue(generator = "ID_GENERATOR", strategy = GenerationType.AUTO)
    @Column(name = "id")
    @Access(AccessType.PROPERTY)
    @JsonProperty
    protected Long id;

    // Because this setter is declared, Lombok's @Data does not generate one.
    public void setId(Long id) {this.id = id;}

    // This returns false whatever the id is, so an event counts as not transient even before it is
    // persisted.
    public boolean isTransient() {
        return false;
    }

    @Column(name = "event")
    @OptionalProperty
    private String event;

    @Column(name = "event_key")
    @OptionalProperty
    private String eventKey;

    // The seller may be shared by other events, so persist and merge cascade here but removal
    // does not: removing the event or replacing the seller leaves the seller row in place.
    @OneToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @JoinColumn(name = "sales_org")
    private Seller salesOrg;

    @Column(name = "payer")
    @OptionalProperty
    private String payer;

    // Bean Validation requires bill-to, and every named query except the one by id filters on it.
    @Column(name = "bill_to")
    @NotNull
    private String billTo;

    @Column(name = "sold_to")
    @OptionalProperty
    private String soldTo;

    // Stored as a full timestamp, so the exact-date query matches only when the time of day is
    // equal too.
    @Column(name = "event_date")
    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    private Date eventDate;

    @Column(name = "amount")
    @NotNull
    private Double amount;

    @Column(name = "duration")
    private Long duration;

    @Column(name = "offer_type")
    @OptionalProperty
    private String offerType;

    // The version field is inherited and starts at 1 here, unlike with the no-arg constructor.
    public RecognizeRevenueEvent(String event, String eventKey, Seller salesOrg, String payer, String billTo, String soldTo, Date eventDate, Double amount, Long duration, String offerType) {
        this.event = event;
        this.eventKey = eventKey;
        this.salesOrg = salesOrg;
        this.payer = payer;
        this.billTo = billTo;
        this.soldTo = soldTo;
        this.eventDate = eventDate;
        this.amount = amount;
        this.duration = duration;
        this.offerType = offerType;
        this.version = 1;
    }
}
