/*
 * Immutable request payload that carries a four-digit supply year and a prospect name, both
 * checked by bean validation, with equality, hashing and toString all built from those two fields.
 */
package org.cyberix.api.dto.rfp;

import java.io.Serializable;
import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class RfpDto implements Serializable {

    /**
     * The pattern demands exactly four digits, so "1234" passes while "123" or "12a4" fail.
     */
    @NotNull
    @Size(max = 4)
    @Pattern(regexp="^\\d{4}$")
    private final String supplyYear;

    @NotNull
    @Size(max = 120)
    private final String prospectName;

    public RfpDto(final String supplyYear, final String prospectName) {
        this.supplyYear = supplyYear;
        this.prospectName = prospectName;
    }
    /**
     * Both fields become empty strings instead of null, so the getters never return null for an
     * instance built this way.
     */
    public RfpDto() {
        this.supplyYear = "";
        this.prospectName = "";
    }

    public String getSupplyYear() {
        return supplyYear;
    }

    public String getProspectName() {
        return prospectName;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals an
        // RfpDto, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final RfpDto entity = (RfpDto) o;
        return Objects.equals(supplyYear, entity.supplyYear) &&
                Objects.equals(prospectName, entity.prospectName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(supplyYear, prospectName);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" +
                "supplyYear = " + supplyYear + ", " +
                "prospectName = " + prospectName + ")";
    }
}
