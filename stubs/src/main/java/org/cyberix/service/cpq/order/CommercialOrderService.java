// Stand-in for the billing platform's CommercialOrderService: only the members this project uses.
package org.cyberix.service.cpq.order;

import org.cyberix.model.cpq.commercial.OrderProduct;
import org.cyberix.model.cpq.commercial.OrderAttribute;
import org.cyberix.model.cpq.Product;
import org.cyberix.model.billing.Subscription;
import java.util.List;
import java.util.Date;
import java.math.BigDecimal;
import javax.ejb.Stateless;

import org.cyberix.model.cpq.commercial.CommercialOrder;

@Stateless
public class CommercialOrderService extends org.cyberix.service.base.PersistenceService<CommercialOrder> {

    /**
     * Records the product ordered for the subscription (a new order product unless one is given)
     * with its quantity, delivery date and attributes.
     */
    public OrderProduct processProduct(Subscription subscription, Product product, BigDecimal quantity, List<OrderAttribute> orderAttributes, OrderProduct orderProduct,
            Date deliveryDate) {
        OrderProduct target = orderProduct != null ? orderProduct : new OrderProduct();
        target.setSubscription(subscription);
        target.setProduct(product);
        target.setQuantity(quantity);
        target.setDeliveryDate(deliveryDate);
        getEntityManager().persist(target);
        if (orderAttributes != null) {
            for (OrderAttribute orderAttribute : orderAttributes) {
                orderAttribute.setOrderProduct(target);
                getEntityManager().persist(orderAttribute);
            }
        }
        return target;
    }
}
