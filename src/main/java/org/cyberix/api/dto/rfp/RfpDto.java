/*
 * Describes an RFP identified by a supply year and prospect name, with an optional account
 * manager, commercial status and list of ActivePrmTotalDto entries. The year and name are final
 * and set only through a constructor, while the other fields have setters. Equality, hashing and
 * the string form rest solely on the year and name.
 */
package org.cyberix.api.dto.rfp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class RfpDto implements Serializable {

    /**
     * The pattern requires exactly four digits: "2024" passes, while "24" and "20245" fail. A
     * value that passes therefore already meets the size limit.
     */
    @NotNull
    @Size(max = 4)
    @Pattern(regexp = "^\\d{4}$")
    private final String supplyYear;
    @NotNull
    @Size(max = 120)
    private final String prospectName;

    private String accountManager;
    private String commercialStatus;
    private List<ActivePrmTotalDto> activePrmTotals;

    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * show up here. It may be null, since the field has no constraint.
     */
    public RfpDto(String supplyYear, String prospectName, List<ActivePrmTotalDto> activePrmTotals) {
        this.supplyYear = supplyYear;
        this.prospectName = prospectName;
        this.activePrmTotals = activePrmTotals;
    }

    public RfpDto() {
        this.supplyYear = "";
        this.prospectName = "";
        // The empty ArrayList keeps the getter from returning null and lets entries be added
        // through it.
        this.activePrmTotals = new ArrayList<>();
    }

    public String getSupplyYear() {
        return supplyYear;
    }

    public String getProspectName() {
        return prospectName;
    }

    public List<ActivePrmTotalDto> getActivePrmTotals() {
        return activePrmTotals;
    }

    public void setActivePrmTotals(List<ActivePrmTotalDto> activePrmTotals) {
        this.activePrmTotals = activePrmTotals;
    }

    public void setAccountManager(String accountManager) {
        this.accountManager = accountManager;
    }

    public String getCommercialStatus() {
        return commercialStatus;
    }

    public void setCommercialStatus(String commercialStatus) {
        this.commercialStatus = commercialStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        RfpDto entity = (RfpDto) o;
        // Account manager, status and totals are ignored, so two RFPs for the same year and
        // prospect are equal even when their totals differ.
        return Objects.equals(supplyYear, entity.supplyYear) && Objects.equals(prospectName, entity.prospectName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(supplyYear, prospectName);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(supplyYear = " + supplyYear + ", prospectName = " + prospectName + ")";
    }

    public String getAccountManager() {
        return accountManager;
    }
}
