// Stand-in for the billing platform's EdrService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.rating.EDR;

@Stateless
public class EdrService extends org.cyberix.service.base.PersistenceService<EDR> {
}
