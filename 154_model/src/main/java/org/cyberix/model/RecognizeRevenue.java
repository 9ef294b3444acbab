/*
 * JPA entity holding one revenue-recognition record for a period and bill-to, with the new-order,
 * decommissioned, billed and opening amounts, its billing account and its invoice. Each record
 * points to an earlier record through previousPeriod, so records form a chain running back through
 * earlier periods. The named queries look records up by billing account, bill-to, id, or bill-to
 * plus period. Lombok supplies the remaining getters, setters, equals and hashCode.
 */
package org.cyberix.model;

import com.fasterxml.jackson.annotation.JsonProperty;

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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;

@Entity
@Table(name = "ing_recognize_revenue", indexes = {
        @Index(columnList = "period", name = "idx_ing_recognize_revenue_period"),
        @Index(columnList = "billing_account_id", name = "CT_UniqueConstraint_ing_reco_revenue_period_billing_account_id")
})
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {@Parameter(name = "sequence_name", value = "ing_recognize_revenue_seq")})
@NamedQueries({
        // Both "Last" queries order by period descending, so the latest period comes first; the
        // query text itself sets no row limit.
        @NamedQuery(name = "RecognizeRevenue.getLastRecognizeRevenueByBillingAccount", query = "SELECT rr FROM RecognizeRevenue rr where rr.billingAccount = :billingAccount order by rr.period desc"),
        @NamedQuery(name = "RecognizeRevenue.getLastRecognizeRevenueByBillTo", query = "SELECT rr FROM RecognizeRevenue rr where rr.billTo = :billTo order by rr.period desc"),
        @NamedQuery(name = "RecognizeRevenue.getRecognizeRevenueById", query = "SELECT rr FROM RecognizeRevenue rr where rr.id = :recognizeRevenueId"),
        @NamedQuery(name = "RecognizeRevenue.getRecognizeRevenueByBillToAndPeriod", query = "select rr from RecognizeRevenue rr where rr.billTo = :billTo and rr.period = :period")
})
@Getter
@Setter
@EqualsAndHashCode
public class RecognizeRevenue extends AuditableEntity implements IEntity {
    // Ids come from the ing_recognize_revenue_seq sequence through the ID_GENERATOR declared on
    // the class; property access makes Hibernate go through getId and setId.
    @Id
    @GeneratedValue(generator = "ID_GENERATOR", strategy = GenerationType.AUTO)
    @Column(name = "id")
    @Access(AccessType.PROPERTY)
    @JsonProperty
    protected Long id;

    @Override
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    // Returns false whether or not an id has been assigned.
    public boolean isTransient() {
        return false;
    }

    // Stored as a full timestamp, so the bill-to-and-period query matches only when the time part
    // is equal too.
    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "period")
    private Date period;

    // With cascade ALL and orphanRemoval, persisting or deleting this record does the same to its
    // billing account, and replacing the account deletes the old one.
    @OneToOne(fetch = FetchType.EAGER, orphanRemoval = true, cascade = CascadeType.ALL)
    @JoinColumn(name = "billing_account_id")
    private BillingAccount billingAccount;

    // @NotNull here and on the other amounts makes bean validation reject the record when the
    // value is null.
    @NotNull
    @Column(name = "new_order")
    private Double newOrder;

    @NotNull
    @Column(name = "decommissioned")
    private Double decommissioned;

    // Reference to the invoice
    @NotNull
    @OneToOne(fetch = FetchType.EAGER, orphanRemoval = true, cascade = CascadeType.ALL)
    @JoinColumn(name = "invoice_id")
    private Invoice invoice;

    @NotNull
    @Column(name = "billed")
    private Double billed;

    @NotNull
    @Column(name = "opening")
    private Double opening;

    // foreign key
    @OneToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "previous_period_id")
    private RecognizeRevenue previousPeriod;

    @NotNull
    @Column(name = "bill_to")
    private String billTo;

    @Override
    public String toString() {
        // Related entities are printed by id only, so printing a record does not walk the
        // previous-period chain.
        final StringBuffer sb = new StringBuffer("RecognizeRevenue{");
        sb.append("id=").append(id);
        sb.append(", period=").append(period);
        sb.append(", billingAccount=").append(billingAccount == null ? null : billingAccount.getId());
        sb.append(", newOrder=").append(newOrder);
        sb.append(", decommissioned=").append(decommissioned);
        sb.append(", invoiceId='").append(invoice.getId()).append('\'');
        sb.append(", opening=").append(opening);
        sb.append(", previousPeriodId=").append(previousPeriod == null ? null : previousPeriod.getId());
        sb.append(", billTo=").append(billTo);
        sb.append('}');
        return sb.toString();
    }

    // Sets every mapped field except id, which stays null until the sequence assigns it on
    // persist.
    public RecognizeRevenue(Date period, BillingAccount billingAccount, Double newOrder, Double decommissioned, Invoice invoice, Double billed, Double opening, RecognizeRevenue lastRecognizeRevenue, String billTo) {
        this.period = period;
        this.billingAccount = billingAccount;
        this.newOrder = newOrder;
        this.decommissioned = decommissioned;
        this.invoice = invoice;
        this.billed = billed;
        this.opening = opening;
        // The previous-period cascade leaves out REMOVE and orphan removal, so deleting this
        // record keeps the earlier one.
        this.previousPeriod = lastRecognizeRevenue;
        this.billTo = billTo;
    }

    // No-argument constructor that JPA uses to build instances when loading rows.
    public RecognizeRevenue() {}
}
