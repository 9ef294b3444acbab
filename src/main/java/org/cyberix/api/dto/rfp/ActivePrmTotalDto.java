/*
 * Holds one active PRM total for a temporal class and consumption date as a serializable value
 * object. Equality and hashing use all three fields together, so instances can serve as map keys
 * or be deduplicated in sets.
 */
package org.cyberix.api.dto.rfp;

import java.io.Serializable;
import java.util.Objects;

import javax.validation.constraints.NotNull;

public class ActivePrmTotalDto implements Serializable {

    @NotNull
    private String temporalClass;
    @NotNull
    private String consommationDate;
    @NotNull
    private Long activePrmTotal;

    public ActivePrmTotalDto(String temporalClass, String consommationDate, Long activePrmTotal) {
        this.temporalClass = temporalClass;
        this.consommationDate = consommationDate;
        this.activePrmTotal = activePrmTotal;
    }

    public ActivePrmTotalDto() {
    }

    public String getTemporalClass() {
        return temporalClass;
    }

    public void setTemporalClass(String temporalClass) {
        this.temporalClass = temporalClass;
    }

    public String getConsommationDate() {
        return consommationDate;
    }

    public void setConsommationDate(String consommationDate) {
        this.consommationDate = consommationDate;
    }

    public Long getActivePrmTotal() {
        return activePrmTotal;
    }

    public void setActivePrmTotal(Long activePrmTotal) {
        this.activePrmTotal = activePrmTotal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ActivePrmTotalDto entity = (ActivePrmTotalDto) o;
        // Objects.equals treats two nulls as equal, so two instances built with the no-arg
        // constructor compare equal.
        return Objects.equals(temporalClass, entity.temporalClass) && Objects.equals(consommationDate, entity.consommationDate) && Objects.equals(activePrmTotal, entity.activePrmTotal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(temporalClass, consommationDate, activePrmTotal);
    }

    @Override
    public String toString() {
        // Only temporalClass is wrapped in quotes; the date and total are printed bare.
        return "ActivePrmTotalDto{" + "temporalClass='" + temporalClass + '\'' + ", consommationDate=" + consommationDate + ", activePrmTotal=" + activePrmTotal + '}';
    }
}
