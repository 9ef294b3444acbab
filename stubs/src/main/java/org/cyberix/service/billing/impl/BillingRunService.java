// Stand-in for the billing platform's BillingRunService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.BillingRun;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class BillingRunService extends PersistenceService<BillingRun> {
}
