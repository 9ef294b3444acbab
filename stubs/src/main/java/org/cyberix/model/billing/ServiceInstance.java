// Stand-in for the billing platform's ServiceInstance entity: only the members this project uses.
package org.cyberix.model.billing;

import org.cyberix.model.catalog.ServiceTemplate;
import java.math.BigDecimal;
import java.util.List;
import javax.persistence.*;

@Entity
@Table(name = "billing_service_instance")
@NamedQuery(name = "ServiceInstance.findBySubscriptionIdLoadAttributes",
    query = "SELECT DISTINCT si FROM ServiceInstance si LEFT JOIN FETCH si.attributeInstances ai LEFT JOIN FETCH ai.attribute WHERE si.subscription.id = :subscriptionId")
public class ServiceInstance extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @OneToMany(mappedBy = "serviceInstance")
    private List<AttributeInstance> attributeInstances;

    public List<AttributeInstance> getAttributeInstances() {
        return attributeInstances;
    }

    public void setAttributeInstances(List<AttributeInstance> attributeInstances) {
        this.attributeInstances = attributeInstances;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_template_id")
    private ServiceTemplate serviceTemplate;

    @Column(name = "quantity")
    private BigDecimal quantity;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private InstanceStatusEnum status;

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public ServiceTemplate getServiceTemplate() {
        return serviceTemplate;
    }

    public void setServiceTemplate(ServiceTemplate serviceTemplate) {
        this.serviceTemplate = serviceTemplate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public InstanceStatusEnum getStatus() {
        return status;
    }

    public void setStatus(InstanceStatusEnum status) {
        this.status = status;
    }

    @OneToMany(mappedBy = "serviceInstance")
    private java.util.List<RecurringChargeInstance> recurringChargeInstances;

    public java.util.List<RecurringChargeInstance> getRecurringChargeInstances() {
        return recurringChargeInstances;
    }

    public void setRecurringChargeInstances(java.util.List<RecurringChargeInstance> recurringChargeInstances) {
        this.recurringChargeInstances = recurringChargeInstances;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "rate_until_date")
    private java.util.Date rateUntilDate;

    public java.util.Date getRateUntilDate() {
        return rateUntilDate;
    }

    public void setRateUntilDate(java.util.Date rateUntilDate) {
        this.rateUntilDate = rateUntilDate;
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
    @JoinColumn(name = "sub_termin_reason_id")
    private SubscriptionTerminationReason subscriptionTerminationReason;

    public SubscriptionTerminationReason getSubscriptionTerminationReason() {
        return subscriptionTerminationReason;
    }

    public void setSubscriptionTerminationReason(SubscriptionTerminationReason subscriptionTerminationReason) {
        this.subscriptionTerminationReason = subscriptionTerminationReason;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "subscription_date")
    private java.util.Date subscriptionDate;

    public java.util.Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(java.util.Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }
}
