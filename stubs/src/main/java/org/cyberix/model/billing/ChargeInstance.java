// Stand-in for the billing platform's ChargeInstance entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;

@Entity
@Table(name = "billing_charge_instance")
public class ChargeInstance extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_instance_id")
    private ServiceInstance serviceInstance;

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

    public void setServiceInstance(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tax_class_id")
    private org.cyberix.model.tax.TaxClass taxClass;

    public org.cyberix.model.tax.TaxClass getTaxClass() {
        return taxClass;
    }

    public void setTaxClass(org.cyberix.model.tax.TaxClass taxClass) {
        this.taxClass = taxClass;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "charge_template_id")
    private org.cyberix.model.catalog.ChargeTemplate chargeTemplate;

    public org.cyberix.model.catalog.ChargeTemplate getChargeTemplate() {
        return chargeTemplate;
    }

    public void setChargeTemplate(org.cyberix.model.catalog.ChargeTemplate chargeTemplate) {
        this.chargeTemplate = chargeTemplate;
    }
}
