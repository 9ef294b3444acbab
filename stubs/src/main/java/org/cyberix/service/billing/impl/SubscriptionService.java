// Stand-in for the billing platform's SubscriptionService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.Subscription;
import org.cyberix.service.base.BusinessService;

@Stateless
public class SubscriptionService extends BusinessService<Subscription> {
}
