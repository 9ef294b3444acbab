/*
 * Wraps a single Condition under the JSON key "Condition", giving the nesting {"Condition":
 * {...}}; it holds one condition, not a list.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Wrapper of one price condition of an order item.
 */
public class Conditions {

    @JsonProperty("Condition")
    private Condition condition;

    public Conditions() {
    }

    public Conditions(Condition condition) {
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Conditions)) return false;
        Conditions other = (Conditions) o;
        // Equal when the wrapped conditions match on type, amount and currency, or when both are
        // null.
        return Objects.equals(condition, other.condition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(condition);
    }
}
