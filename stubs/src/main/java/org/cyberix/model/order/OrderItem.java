// Stand-in for the billing platform's OrderItem entity: only the members this project uses.
package org.cyberix.model.order;

import javax.persistence.*;

@Entity
@Table(name = "ord_order_item")
// The project's native SQL reads cf_values as text (compares it with '', casts it to json).
@AttributeOverride(name = "cfValues", column = @Column(name = "cf_values", columnDefinition = "text"))
public class OrderItem extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "source", columnDefinition = "text")
    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "action", length = 10)
    private OrderItemActionEnum action;

    @Enumerated(EnumType.STRING)
    @Column(name = "status", length = 20)
    private OrderStatusEnum status;

    public OrderItemActionEnum getAction() {
        return action;
    }

    public void setAction(OrderItemActionEnum action) {
        this.action = action;
    }

    public OrderStatusEnum getStatus() {
        return status;
    }

    public void setStatus(OrderStatusEnum status) {
        this.status = status;
    }

    // Saving an order item saves the changes made to its subscription (jobs set its date, then update the order item).
    @ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.MERGE)
    @JoinColumn(name = "subscription_id")
    private org.cyberix.model.billing.Subscription subscription;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_account_id")
    private org.cyberix.model.billing.UserAccount userAccount;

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
}
