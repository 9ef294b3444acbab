package org.cyberix.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;

/**
 * History of a point of delivery: which subscription and billing account it belonged to, from
 * validFrom to validTo, with its status.
 */
@Entity
@Table(name = "pod_history")
public class PodHistory extends AuditableEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "point_of_delivery_id")
    private PointOfDelivery pointOfDelivery;

    @ManyToOne
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    @ManyToOne
    @JoinColumn(name = "billing_account_id")
    private BillingAccount billingAccount;

    @Temporal(TemporalType.DATE)
    @Column(name = "valid_from")
    private Date validFrom;

    @Temporal(TemporalType.DATE)
    @Column(name = "valid_to")
    private Date validTo;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private PodHistoryStatusEnum status;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "status_date")
    private Date statusDate;

    public PointOfDelivery getPointOfDelivery() {
        return pointOfDelivery;
    }

    public void setPointOfDelivery(PointOfDelivery pointOfDelivery) {
        this.pointOfDelivery = pointOfDelivery;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public void setBillingAccount(BillingAccount billingAccount) {
        this.billingAccount = billingAccount;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public PodHistoryStatusEnum getStatus() {
        return status;
    }

    public void setStatus(PodHistoryStatusEnum status) {
        this.status = status;
    }

    public Date getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(Date statusDate) {
        this.statusDate = statusDate;
    }
}
