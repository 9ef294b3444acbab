// Stand-in for the billing platform's AttributeInstance entity (attribute value of a service instance): only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;

import org.cyberix.model.cpq.AttributeValue;

@Entity
@Table(name = "cpq_attribute_instance")
public class AttributeInstance extends AttributeValue {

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
}
