// Stand-in for the billing platform's SubscriptionTerminationReasonService: only the members this project uses.
package org.cyberix.service.crm.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.SubscriptionTerminationReason;

@Stateless
public class SubscriptionTerminationReasonService extends org.cyberix.service.base.BusinessService<SubscriptionTerminationReason> {

    /** The termination reason of that code. */
    public SubscriptionTerminationReason findByCodeReason(String codeReason) {
        return findByCode(codeReason);
    }
}
