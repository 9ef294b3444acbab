// Stand-in for the billing platform's OrderOffer entity (offer line of a commercial order): only the members this project uses.
package org.cyberix.model.cpq.commercial;

import javax.persistence.*;

import org.cyberix.model.AuditableCFEntity;

@Entity
@Table(name = "cpq_order_offer")
public class OrderOffer extends AuditableCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "order_id")
    private Long orderId;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "order_id", insertable = false, updatable = false)
    private CommercialOrder order;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private org.cyberix.model.billing.Subscription subscription;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_account_id")
    private org.cyberix.model.billing.UserAccount userAccount;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "delivery_date")
    private java.util.Date deliveryDate;

    public CommercialOrder getOrder() {
        return order;
    }

    public org.cyberix.model.billing.Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(org.cyberix.model.billing.Subscription subscription) {
        this.subscription = subscription;
    }

    public org.cyberix.model.billing.UserAccount getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(org.cyberix.model.billing.UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public java.util.Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(java.util.Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }
}
