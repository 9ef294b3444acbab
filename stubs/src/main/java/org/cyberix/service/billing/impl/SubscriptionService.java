// Stand-in for the billing platform's SubscriptionService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.Subscription;
import org.cyberix.service.base.BusinessService;

@Stateless
public class SubscriptionService extends BusinessService<Subscription> {

    /** The subscriptions of the user account. */
    public java.util.List<Subscription> listByUserAccount(org.cyberix.model.billing.UserAccount userAccount) {
        return getEntityManager().createQuery("select s from Subscription s where s.userAccount = :userAccount order by s.id", Subscription.class)
            .setParameter("userAccount", userAccount).getResultList();
    }
}
