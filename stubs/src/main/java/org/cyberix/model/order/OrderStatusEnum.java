// Stand-in for the billing platform's OrderStatusEnum enum: only the members this project uses.
package org.cyberix.model.order;

public enum OrderStatusEnum {
    ACKNOWLEDGED, IN_PROGRESS, CANCELLED, COMPLETED, REJECTED, PENDING, HELD, FAILED, PARTIAL;
}
