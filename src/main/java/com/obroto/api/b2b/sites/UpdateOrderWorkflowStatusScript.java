/*
 * Finds the order from the body, converts the workflowStatus text to an OrderStatusEnum constant
 * and sets it as the order's status.
 */
package com.obroto.api.b2b.sites;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderStatusEnum;

/**
 * Updates the workflow status of an order: body {"orderCode": order code, "workflowStatus": one of
 * the order statuses (ACKNOWLEDGED, IN_PROGRESS, COMPLETED, ...)}.
 */
public class UpdateOrderWorkflowStatusScript extends AbstractOrderActionScript {

    private static final long serialVersionUID = 1L;

    private static final String ERR_ORDER_002 = "ERR_ORDER_002";
    private static final String ERR_ORDER_002_MSG = "Unknown workflow status: ";

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Map<String, Object> body = readBody(context);
        OrderItem orderItem = findOrder(context, body);
        String workflowStatus = getMandatoryString(context, body, "workflowStatus");
        OrderStatusEnum status = null;
        try {
            // The text is upper-cased first, so "in_progress" and "In_Progress" both give
            // IN_PROGRESS. Underscores are still needed, since spaces and hyphens are not
            // converted.
            status = OrderStatusEnum.valueOf(workflowStatus.toUpperCase());
        } catch (IllegalArgumentException e) {
            // valueOf throws IllegalArgumentException for a name that is not a constant; the error
            // then quotes the text as sent, before upper-casing.
            fail(context, ERR_ORDER_002, ERR_ORDER_002_MSG + workflowStatus);
        }
        orderItem.setStatus(status);
    }
}
