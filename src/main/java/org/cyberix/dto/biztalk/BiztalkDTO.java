/*
 * Top-level JSON object of an outgoing order payload, holding one Order under the key "Order";
 * Jackson builds it through the no-argument constructor and setter, and equality and hashing
 * delegate to the contained order.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Root of the Biztalk order payload.
 */
public class BiztalkDTO {

    @JsonProperty("Order")
    private Order order;

    public BiztalkDTO() {
    }

    public BiztalkDTO(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BiztalkDTO)) return false;
        BiztalkDTO other = (BiztalkDTO) o;
        // Two roots are equal when their orders are equal, and also when both orders are null.
        return Objects.equals(order, other.order);
    }

    @Override
    public int hashCode() {
        return Objects.hash(order);
    }
}
