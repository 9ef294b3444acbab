/*
 * Wraps exactly one Partner under the JSON key "Partner", producing {"Partner": {...}}; it holds
 * one partner, not a list.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Wrapper of one partner in the Biztalk order payload.
 */
public class Partners {

    @JsonProperty("Partner")
    private Partner partner;

    public Partners() {
    }

    public Partners(Partner partner) {
        this.partner = partner;
    }

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Partners)) return false;
        Partners other = (Partners) o;
        // Equal when the wrapped partners share role and id, or when both are null.
        return Objects.equals(partner, other.partner);
    }

    @Override
    public int hashCode() {
        return Objects.hash(partner);
    }
}
