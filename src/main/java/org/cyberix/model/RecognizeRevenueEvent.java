/*
 * Maps a revenue-recognition event (what happened, for which bill-to party, when, in what quantity
 * and at what unit price) to the ing_recognize_revenue_event table, with ids drawn from the
 * ing_recognize_revenue_event_seq sequence. The named queries look events up by id, by an exact
 * event/billTo/timestamp match, or take the latest event for an event and billTo, either overall
 * or within a period. Lombok generates the remaining accessors, and its equals and hashCode also
 * include the parent entity's fields.
 */
package org.cyberix.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.javaparser.metamodel.OptionalProperty;

import java.util.Date;

import javax.persistence.Access;
import javax.persistence.AccessType;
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

@Entity
@Table(name = "ing_recognize_revenue_event", indexes = { @Index(columnList = "event", name = "idx_ing_recognize_revenue_event_event"),
													@Index(columnList = "bill_to", name = "idx_ing_recognize_revenue_event_bill_to"), 
									                @Index(columnList = "event_date", name = "idx_ing_recognize_revenue_event_event_date") })
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
		@Parameter(name = "sequence_name", value = "ing_recognize_revenue_event_seq")})
@NamedQueries({
		// In the period query the start is exclusive and the end inclusive, so with start January
		// 31 00:00 and end February 28 00:00 an event at exactly January 31 00:00 is skipped while
		// one at February 28 00:00 is kept; descending order puts the latest match first.
		@NamedQuery(name = "RecognizeRevenueEvent.getEventById",
				    query = "SELECT rr FROM RecognizeRevenueEvent rr where rr.id = :recognizeRevenueEventId"),
		@NamedQuery(name = "RecognizeRevenueEvent.getEventByBillToAndEventDate",
		            query = "select rr from RecognizeRevenueEvent rr where rr.event = :event and rr.billTo = :billTo and rr.eventDate = :eventDate"),
		@NamedQuery(name = "RecognizeRevenueEvent.getLastEventByBillToAndPeriod",
		            query = "select rr from RecognizeRevenueEvent rr where rr.event = :event and rr.billTo = :billTo and rr.eventDate > :eventStartDate and rr.eventDate <= :eventEndDate order by rr.eventDate desc"),
		@NamedQuery(name = "RecognizeRevenueEvent.getLastEventByBillTo",
		            query = "SELECT rr FROM RecognizeRevenueEvent rr where rr.event = :event and rr.billTo = :billTo order by rr.eventDate desc")
})
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class RecognizeRevenueEvent extends AuditableEntity implements IEntity { 
	
	// Property access makes Hibernate read and write the id through getId and setId rather than
	// the field, and the id is left null until the sequence generator assigns it on persist.
	protected @Id @GeneratedValue(generator = "ID_GENERATOR", strategy = GenerationType.AUTO) @Column(name = "id") @Access(AccessType.PROPERTY) @JsonProperty Long id;
	
    // Has no NotNull constraint, so the column may hold null.
    @OptionalProperty
    @Column(name = "event")
    private String event;
    
    @OptionalProperty
    @Column(name = "event_key")
    private String eventKey;
    
    // The event only references the seller row: deleting the event, or replacing or clearing
    // salesOrg, leaves the referenced Seller in place.
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "sales_org")
    private Seller salesOrg;
    
    @OptionalProperty
    @Column(name = "payer")
    private String payer;
    
    // Required by Bean Validation and used as a filter by every named query except the lookup by
    // id.
    @NotNull
    @Column(name = "bill_to")
    private String billTo;
    
    @OptionalProperty
    @Column(name = "sold_to")
    private String soldTo;
    
    // TIMESTAMP keeps the time of day, so the exact-date query only matches when the stored time
    // equals the parameter down to the stored precision.
    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "event_date")
    private Date eventDate;
    
    @NotNull
    @Column(name = "quantity")
    private Long quantity;
    
    @NotNull
    @Column(name = "unit_price")
    private Double unitPrice;
    
    // Unlike quantity and unitPrice, this has no NotNull constraint and may be null.
    @Column(name = "duration")
    private Long duration;
    
	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isTransient() {
		return false;
	}
	
	// Fills every mapped column except id, and sets the inherited version to 1 for a new record.
	public RecognizeRevenueEvent(String event, String eventKey, Seller salesOrg, String payer,
			String billTo, String soldTo, Date eventDate, Long quantity, Double unitPrice, 
			Long duration) {
		super();
		this.event = event;
		this.eventKey = eventKey;
		this.salesOrg = salesOrg;
		this.payer = payer;
		this.billTo = billTo;
		this.soldTo = soldTo;
		this.eventDate = eventDate;
		this.quantity = quantity;
		this.unitPrice = unitPrice;
		this.duration = duration;
		this.version = 1;
	}
}
