// Stand-in for the billing platform's Subscription entity: only the members this project uses.
package org.cyberix.model.billing;

import org.cyberix.model.catalog.OfferTemplate;
import java.util.List;
import java.util.Date;
import javax.persistence.*;

@Entity
@Table(name = "billing_subscription")
public class Subscription extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "subscription_date")
    private Date subscriptionDate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_cycle")
    private BillingCycle billingCycle;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "offer_id")
    private OfferTemplate offer;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_account_id")
    private UserAccount userAccount;

    /** Group of subscriptions rated together (usage rating jobs select EDRs by it). */
    @Column(name = "rating_group")
    private String ratingGroup;

    public String getRatingGroup() {
        return ratingGroup;
    }

    public void setRatingGroup(String ratingGroup) {
        this.ratingGroup = ratingGroup;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private SubscriptionStatusEnum status;

    @OneToMany(mappedBy = "subscription")
    private List<ServiceInstance> serviceInstances;

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public BillingCycle getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(BillingCycle billingCycle) {
        this.billingCycle = billingCycle;
    }

    public OfferTemplate getOffer() {
        return offer;
    }

    public void setOffer(OfferTemplate offer) {
        this.offer = offer;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public SubscriptionStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SubscriptionStatusEnum status) {
        this.status = status;
    }

    public List<ServiceInstance> getServiceInstances() {
        return serviceInstances;
    }

    public void setServiceInstances(List<ServiceInstance> serviceInstances) {
        this.serviceInstances = serviceInstances;
    }

    @OneToMany(mappedBy = "subscription")
    private java.util.List<org.cyberix.model.mediation.Access> accessPoints = new java.util.ArrayList<>();

    public java.util.List<org.cyberix.model.mediation.Access> getAccessPoints() {
        return accessPoints;
    }

    public void setAccessPoints(java.util.List<org.cyberix.model.mediation.Access> accessPoints) {
        this.accessPoints = accessPoints;
    }

    @Column(name = "order_number")
    private String orderNumber;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "termination_date")
    private java.util.Date terminationDate;

    public java.util.Date getTerminationDate() {
        return terminationDate;
    }

    public void setTerminationDate(java.util.Date terminationDate) {
        this.terminationDate = terminationDate;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "seller_id")
    private org.cyberix.model.admin.Seller seller;

    public org.cyberix.model.admin.Seller getSeller() {
        return seller;
    }

    public void setSeller(org.cyberix.model.admin.Seller seller) {
        this.seller = seller;
    }
}
