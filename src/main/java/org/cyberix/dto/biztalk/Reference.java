/*
 * Holds one order reference as a type under the JSON key "@type" and a value under "Value". equals
 * and hashCode both use type and value, which lets References keep them in a Set without
 * duplicates.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A reference of the order: its type (e.g. ServiceContract) and value; equal references are kept once.
 */
public class Reference {

    @JsonProperty("@type")
    private String type;

    @JsonProperty("Value")
    private String value;

    public Reference() {
    }

    public Reference(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Reference)) return false;
        Reference other = (Reference) o;
        // A Reference changed after it has been added to a hash set keeps its old bucket, so set
        // type and value before adding it.
        return Objects.equals(type, other.type) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }
}
