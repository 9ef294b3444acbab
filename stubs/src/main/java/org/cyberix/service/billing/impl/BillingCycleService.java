// Stand-in for the billing platform's BillingCycleService: only the members this project uses (find by code, inherited).
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.BillingCycle;
import org.cyberix.service.base.BusinessService;

@Stateless
public class BillingCycleService extends BusinessService<BillingCycle> {
}
