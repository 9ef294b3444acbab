/*
 * Describes one order partner as a role string under the JSON key "@role" and an identifier under
 * "Id"; the role is free text, and nothing here checks it against a fixed set.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A partner of the order: its role (Sold-To, Bill-To, Payer) and its identifier.
 */
public class Partner {

    @JsonProperty("@role")
    private String role;

    @JsonProperty("Id")
    private String id;

    public Partner() {
    }

    public Partner(String role, String id) {
        this.role = role;
        this.id = id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Partner)) return false;
        Partner other = (Partner) o;
        // Both role and id must match, so the same id in two roles gives two distinct partners.
        return Objects.equals(role, other.role) && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(role, id);
    }
}
