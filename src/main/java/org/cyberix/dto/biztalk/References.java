/*
 * Collects the order's references in a Set under the JSON key "Reference". Because Reference
 * compares type and value, adding an equal pair again leaves the set unchanged. Iteration order,
 * and so the order in which references are written, depends on the Set implementation in use.
 */
package org.cyberix.dto.biztalk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.Set;

/**
 * References of the Biztalk order, each one kept once.
 */
public class References {

    @JsonProperty("Reference")
    private Set<Reference> reference;

    public References() {
    }

    public References(Set<Reference> reference) {
        this.reference = reference;
    }

    public Set<Reference> getReference() {
        return reference;
    }

    public void setReference(Set<Reference> reference) {
        this.reference = reference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof References)) return false;
        References other = (References) o;
        return Objects.equals(reference, other.reference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reference);
    }
}
