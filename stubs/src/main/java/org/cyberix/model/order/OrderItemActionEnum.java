// Stand-in for the billing platform's OrderItemActionEnum enum: only the members this project uses.
package org.cyberix.model.order;

public enum OrderItemActionEnum {
    ADD, MODIFY, DELETE;
}
