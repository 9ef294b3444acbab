/*
 * Order scripts call findOrder, which reads orderCode through getMandatoryString (ERR_SITE_002
 * when it is missing or blank) and looks the order item up by code.
 */
package com.obroto.api.b2b.sites;

import java.util.Map;

import org.cyberix.model.order.OrderItem;

/**
 * Shared lookup of the order scripts: the order item named by "orderCode" in the request body.
 */
public abstract class AbstractOrderActionScript extends AbstractSiteActionScript {

    private static final long serialVersionUID = 1L;

    protected static final String ERR_ORDER_001 = "ERR_ORDER_001";
    protected static final String ERR_ORDER_001_MSG = "Unknown order: ";

    protected OrderItem findOrder(Map<String, Object> context, Map<String, Object> body) {
        String orderCode = getMandatoryString(context, body, "orderCode");
        // getResultList followed by findFirst gives null instead of an exception when no item has
        // the code.
        OrderItem orderItem = getEntityManager()
                .createQuery("select oi from OrderItem oi where oi.code = :code", OrderItem.class)
                .setParameter("code", orderCode).getResultList().stream().findFirst().orElse(null);
        // fail records ERR_ORDER_001 in the context's errors and throws, so the return below only
        // ever gives a found item.
        if (orderItem == null) {
            fail(context, ERR_ORDER_001, ERR_ORDER_001_MSG + orderCode);
        }
        return orderItem;
    }
}
