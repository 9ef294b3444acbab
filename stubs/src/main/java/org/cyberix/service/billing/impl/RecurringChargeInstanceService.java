// Stand-in for the billing platform's RecurringChargeInstanceService: only the members this project uses.
package org.cyberix.service.billing.impl;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.service.base.BusinessService;

@Stateless
public class RecurringChargeInstanceService extends BusinessService<RecurringChargeInstance> {

    public List<RecurringChargeInstance> findRecurringChargeInstanceBySubscriptionId(Long subscriptionId) {
        return getEntityManager()
            .createQuery("select c from RecurringChargeInstance c where c.subscription.id = :subscriptionId", RecurringChargeInstance.class)
            .setParameter("subscriptionId", subscriptionId).getResultList();
    }
}
