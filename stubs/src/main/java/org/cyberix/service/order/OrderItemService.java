// Stand-in for the billing platform's OrderItemService: only the members this project uses.
package org.cyberix.service.order;

import javax.ejb.Stateless;

import org.cyberix.model.order.OrderItem;
import org.cyberix.service.base.BusinessService;

@Stateless
public class OrderItemService extends BusinessService<OrderItem> {
}
