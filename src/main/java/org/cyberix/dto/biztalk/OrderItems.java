/*
 * Holds the order's items as a list under the singular JSON key "OrderItem", so they are written
 * as a JSON array inside this wrapper.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

/**
 * Wrapper of the order items of the Biztalk order.
 */
public class OrderItems {

    @JsonProperty("OrderItem")
    private List<OrderItem> orderItem;

    public OrderItems() {
    }

    public OrderItems(List<OrderItem> orderItem) {
        this.orderItem = orderItem;
    }

    public List<OrderItem> getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(List<OrderItem> orderItem) {
        this.orderItem = orderItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderItems)) return false;
        OrderItems other = (OrderItems) o;
        // List equality depends on order: the same items in a different order make two wrappers
        // unequal, and a null list equals only another null list.
        return Objects.equals(orderItem, other.orderItem);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderItem);
    }
}
