/*
 * Holds one revenue roll-forward row per bill-to and period in ing_recognize_revenue: an opening
 * balance, plus new orders and order events, minus billed and decommissioned amounts, gives the
 * closing balance. Each row can link to the previous period's row, which forms a backward chain.
 * The named queries fetch rows for a bill-to that are latest, at or before a period, strictly
 * before a period, exactly at a period, or all in ascending order. Callers add amounts with the
 * add methods and then call setClosing to work out the closing balance.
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
import javax.persistence.ManyToOne;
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

import org.cyberix.model.billing.BillingAccount;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "ing_recognize_revenue", indexes = {
        @Index(name = "idx_ing_recognize_revenue_period", columnList = "period"),
        @Index(name="CT_UniqueConstraint_ing_reco_revenue_period_bill_to", columnList = "bill_to")})
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ing_recognize_revenue_seq") })
@NamedQueries({
        // Rows are sorted by period descending except in the all-rows query. The up-to-period
        // query includes the given period while the previous query excludes it, and no query
        // limits its rows, so any "last" or "two" count is up to the caller.
        @NamedQuery(name = "RecognizeRevenue.getLastRecognizeRevenueByBillTo", query = "SELECT rr FROM RecognizeRevenue rr where rr.billTo = :billTo order by rr.period desc"),
        @NamedQuery(name = "RecognizeRevenue.getLastTwoByBillToUpToPeriod", query = "SELECT rr FROM RecognizeRevenue rr where rr.billTo = :billTo and rr.period <= :period order by rr.period desc"),
        @NamedQuery(name = "RecognizeRevenue.getPreviousRecognizeRevenueByBillToAndPeriod", query = "SELECT rr FROM RecognizeRevenue rr where rr.billTo = :billTo and rr.period < :period order by rr.period desc"),
        @NamedQuery(name = "RecognizeRevenue.getRecognizeRevenueById", query = "SELECT rr FROM RecognizeRevenue rr where rr.id = :recognizeRevenueId"),
        @NamedQuery(name = "RecognizeRevenue.getRecognizeRevenueByBillToAndPeriod", query = "select rr from RecognizeRevenue rr where rr.billTo = :billTo and rr.period = :period"),
        @NamedQuery(name = "RecognizeRevenue.getAllRecognizeRevenueByBillTo", query = "SELECT rr FROM RecognizeRevenue rr where rr.billTo = :billTo order by rr.period")
})
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class RecognizeRevenue extends AuditableEntity implements IEntity {

    // Values come from the ing_recognize_revenue_seq sequence and are accessed through the getter
    // and setter.
    @Id
    @GeneratedValue(generator = "ID_GENERATOR", strategy = GenerationType.AUTO)
    @Column(name = "id")
    @Access(AccessType.PROPERTY)
    @JsonProperty
    protected Long id;

    // This returns false even before the row is persisted.
    public boolean isTransient() {
        return false;
    }

    // Stored as a timestamp, so the exact-period query needs an equal time of day as well as an
    // equal date.
    @Column(name = "period")
    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    private Date period;

    @Column(name = "bill_to")
    @NotNull
    private String billTo;

    @Column(name = "opening")
    @NotNull
    private Double opening;

    @Column(name = "new_order")
    @NotNull
    private Double newOrder;

    @Column(name = "new_order_event")
    @NotNull
    private Double newOrderEvent;

    @Column(name = "decommissioned")
    @NotNull
    private Double decommissioned;

    @Column(name = "billed")
    @NotNull
    private Double billed;

    @Column(name = "closing")
    @NotNull
    private Double closing;

    // Links to the previous period's row; persisting or merging this row does the same to that
    // row, while removing this row leaves that row in place.
    @OneToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "previous_period_id")
    private RecognizeRevenue previousPeriod;

    // The billing account is loaded lazily, only when it is first accessed.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_account_id")
    private BillingAccount billingAccount;

    @Override
    public String toString() {
        // This prints only the previous row's id, not the row itself, because that row eagerly
        // links to its own predecessor and printing it would walk the whole chain. The lazy
        // billing account is left out as well.
        return "RecognizeRevenue{" +
                "id=" + id +
                ", period=" + period +
                ", billTo=" + billTo +
                ", opening=" + opening +
                ", newOrder=" + newOrder +
                ", newOrderEvent=" + newOrderEvent +
                ", decommissioned=" + decommissioned +
                ", billed=" + billed +
                ", closing=" + closing +
                ", previousPeriodId=" + (previousPeriod == null ? null : previousPeriod.getId().toString()) +
                '}';
    }

    public RecognizeRevenue(Date period, String billTo, Double opening, Double newOrder, Double newOrderEvent, Double decommissioned, Double billed, Double closing, RecognizeRevenue previousPeriod) {
        this.period = period;
        this.billTo = billTo;
        this.opening = opening;
        this.newOrder = newOrder;
        this.newOrderEvent = newOrderEvent;
        this.decommissioned = decommissioned;
        this.billed = billed;
        this.closing = closing;
        this.previousPeriod = previousPeriod;
    }

    // When opening is null the closing is 0 whatever the other amounts are. Otherwise it is
    // opening + newOrder + newOrderEvent - billed - decommissioned, so 100 + 50 + 20 - 30 - 10 =
    // 130. Those four fields must then be non-null, or unboxing throws.
    public void setClosing() {
        this.closing = opening == null ? 0 : opening + newOrder + newOrderEvent - getBilled() - getDecommissioned();
    }

    public void addNewOrder(Double newOrder) {
        // A null running total counts as 0, so null plus 25 gives 25. A null argument throws on
        // unboxing.
        this.newOrder = (this.newOrder == null ? 0D : this.newOrder) + newOrder;
    }

    public void addBilled(Double billed) {
        // Works like addNewOrder: a null total starts from 0, and the amount is added so that
        // setClosing subtracts it.
        this.billed = (this.billed == null ? 0D : this.billed) + billed;
    }

    public void addDecommissioned(Double decommissioned) {
        // The same null-as-zero accumulation applies, and setClosing subtracts the total.
        this.decommissioned = (this.decommissioned == null ? 0D : this.decommissioned) + decommissioned;
    }
}
