// Stand-in for the billing platform's Access entity: only the members this project uses.
package org.cyberix.model.mediation;

import org.cyberix.model.billing.Subscription;
import javax.persistence.*;

@Entity
@Table(name = "medina_access")
public class Access extends org.cyberix.model.EnableEntity implements org.cyberix.model.ICustomFieldEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "acces_user_id")
    private String accessUserId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    public String getAccessUserId() {
        return accessUserId;
    }

    public void setAccessUserId(String accessUserId) {
        this.accessUserId = accessUserId;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private java.util.Date startDate;

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private java.util.Date endDate;

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    @Column(name = "uuid", length = 60)
    private String uuid = java.util.UUID.randomUUID().toString();

    @org.hibernate.annotations.Type(type = "org.cyberix.model.crm.custom.CustomFieldValuesType")
    @Column(name = "cf_values", columnDefinition = "jsonb")
    private org.cyberix.model.crm.custom.CustomFieldValues cfValues;

    @org.hibernate.annotations.Type(type = "org.cyberix.model.crm.custom.CustomFieldValuesType")
    @Column(name = "cf_values_accum", columnDefinition = "jsonb")
    private org.cyberix.model.crm.custom.CustomFieldValues cfAccumulatedValues;

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public org.cyberix.model.crm.custom.CustomFieldValues getCfValues() {
        return cfValues;
    }

    @Override
    public void setCfValues(org.cyberix.model.crm.custom.CustomFieldValues cfValues) {
        this.cfValues = cfValues;
    }

    @Override
    public org.cyberix.model.crm.custom.CustomFieldValues getCfAccumulatedValues() {
        return cfAccumulatedValues;
    }

    @Override
    public void setCfAccumulatedValues(org.cyberix.model.crm.custom.CustomFieldValues cfAccumulatedValues) {
        this.cfAccumulatedValues = cfAccumulatedValues;
    }
}
