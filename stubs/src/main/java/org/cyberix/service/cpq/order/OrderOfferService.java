// Stand-in for the billing platform's OrderOfferService: only the members this project uses.
package org.cyberix.service.cpq.order;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class OrderOfferService extends PersistenceService<OrderOffer> {
}
