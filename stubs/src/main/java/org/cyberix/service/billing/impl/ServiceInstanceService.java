// Stand-in for the billing platform's ServiceInstanceService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.service.base.BusinessService;

@Stateless
public class ServiceInstanceService extends BusinessService<ServiceInstance> {

    /** The instances of the product code in the subscription of that code. */
    public java.util.List<ServiceInstance> findByCodeAndCodeSubscription(String code, String subscriptionCode) {
        return getEntityManager()
            .createQuery("select s from ServiceInstance s where s.code = :code and s.subscription.code = :subscriptionCode", ServiceInstance.class)
            .setParameter("code", code).setParameter("subscriptionCode", subscriptionCode).getResultList();
    }

    public java.util.List<ServiceInstance> findByCodeSubscriptionAndStatus(String code, String subscriptionCode,
            org.cyberix.model.billing.InstanceStatusEnum... statuses) {
        return getEntityManager()
            .createQuery("select s from ServiceInstance s where s.code = :code and s.subscription.code = :subscriptionCode and s.status in (:statuses)",
                ServiceInstance.class)
            .setParameter("code", code).setParameter("subscriptionCode", subscriptionCode)
            .setParameter("statuses", java.util.Arrays.asList(statuses)).getResultList();
    }

    public java.util.List<ServiceInstance> findBySubscription(org.cyberix.model.billing.Subscription subscription) {
        return getEntityManager().createQuery("select s from ServiceInstance s where s.subscription = :subscription", ServiceInstance.class)
            .setParameter("subscription", subscription).getResultList();
    }

    /** Suspends an active instance from that date. */
    public ServiceInstance serviceSuspension(ServiceInstance serviceInstance, java.util.Date suspensionDate) {
        if (serviceInstance.getStatus() != org.cyberix.model.billing.InstanceStatusEnum.ACTIVE) {
            throw new org.cyberix.admin.exception.BusinessException("Service instance " + serviceInstance.getCode() + " is " + serviceInstance.getStatus() + ", not active");
        }
        serviceInstance.setStatus(org.cyberix.model.billing.InstanceStatusEnum.SUSPENDED);
        serviceInstance.setRateUntilDate(suspensionDate);
        return update(serviceInstance);
    }

    /** Ends the instance at that date for that reason. */
    public ServiceInstance terminateService(ServiceInstance serviceInstance, java.util.Date terminationDate,
            org.cyberix.model.billing.SubscriptionTerminationReason terminationReason, String orderNumber) {
        serviceInstance.setTerminationDate(terminationDate);
        serviceInstance.setSubscriptionTerminationReason(terminationReason);
        serviceInstance.setStatus(org.cyberix.model.billing.InstanceStatusEnum.TERMINATED);
        return update(serviceInstance);
    }
}
