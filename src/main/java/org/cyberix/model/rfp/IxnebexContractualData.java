/*
 * Maps one row of ao_ixnebex_contractual_data, tied to a Prm through the required ecd_prm_id
 * foreign key, and acts as parent of its TimeClass and ContractualSituation rows. Both child lists
 * are mapped by the child's ixnebexContractualData field, so a child is linked only when that
 * field references this record. The id is drawn from a sequence on persist, and isTransient tells
 * whether that has happened. The creation time is stamped at construction, while the creator and
 * update fields are left to the caller.
 */
package org.cyberix.model.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

/**
 * <p> Entity holding the Ixnebex contractual data of a PRM. </p>
 */
@Entity
@Table(name = "ao_ixnebex_contractual_data")
public class IxnebexContractualData implements IEntity {

    /**
     * Ids come from the ao_ixnebex_contractual_data_seq sequence one value per call (allocationSize
     * = 1), matching a database sequence that increments by 1.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_ixnebex_contractual_data_seq_gen")
    @SequenceGenerator(name = "ao_ixnebex_contractual_data_seq_gen", sequenceName = "ao_ixnebex_contractual_data_seq", allocationSize = 1)
    @Column(name = "ecd_id")
    private Long id;

    /**
     * Required many-to-one link: several of these records may point to the same Prm, and one must
     * be set before insert because ecd_prm_id is not nullable.
     */
    @ManyToOne
    @JoinColumn(name = "ecd_prm_id", nullable = false)
    private Prm prm;

    /**
     * Mapped to an unbounded text column, unlike the length-capped address fields that follow.
     */
    @Column(name = "ecd_location", columnDefinition = "text")
    private String location;

    /**
     * Street, postal code and municipality are all required; the postal code is capped at 5
     * characters.
     */
    @Column(name = "ecd_street", nullable = false, length = 120)
    private String street;

    @Column(name = "ecd_postal_code", nullable = false, length = 5)
    private String postalCode;

    @Column(name = "ecd_municipality", nullable = false, length = 80)
    private String municipality;

    /**
     * Optional, at most 12 characters.
     */
    @Column(name = "ecd_counting_type", length = 12)
    private String countingType;

    @Column(name = "ecd_off_peak_time", length = 50)
    private String offPeakTime;

    @Column(name = "ecd_first_installation_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date firstInstallationDate;

    /**
     * Whole-number value whose unit is kept in powerConnexionExtractionUnit; both are optional.
     */
    @Column(name = "ecd_power_connexion_extraction_value")
    private Long powerConnexionExtractionValue;

    @Column(name = "ecd_power_connexion_extraction_unit", length = 10)
    private String powerConnexionExtractionUnit;

    /**
     * Boxed Boolean, so null (not known) stays apart from false.
     */
    @Column(name = "ecd_autoconsumption")
    private Boolean autoconsumption;

    /**
     * Required, at most 15 characters.
     */
    @Column(name = "ecd_breakdown_telephone_number", nullable = false, length = 15)
    private String breakdownTelephoneNumber;

    @Column(name = "ecd_interruption_reason", length = 160)
    private String interruptionReason;

    @Column(name = "ecd_power_supply_status", length = 120)
    private String powerSupplyStatus;

    /**
     * Stamped when the object is built rather than when it is saved; a loaded instance carries the
     * stored value.
     */
    @Column(name = "ecd_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    /**
     * No default, so it must be set before the first persist.
     */
    @Column(name = "ecd_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * Update fields stay null until the caller sets them.
     */
    @Column(name = "ecd_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Column(name = "ecd_updated_by", length = 100)
    private String updatedBy;

    /**
     * Owned by this record: saves, merges and deletes cascade to the time classes, and removing
     * one from the list deletes its row. The child's ixnebexContractualData field is the owning
     * side and must point back here.
     */
    @OneToMany(
            mappedBy = "ixnebexContractualData",
            cascade = CascadeType.ALL,
            orphanRemoval = true
    )
    private List<TimeClass> timeClasses = new ArrayList<>();


    /**
     * Same lifecycle as timeClasses: cascaded for all operations and orphans deleted. Add a
     * situation only after setting its ixnebexContractualData to this record, or the foreign key is
     * left unset.
     */
    @OneToMany(
            mappedBy = "ixnebexContractualData",
            cascade = CascadeType.ALL,
            orphanRemoval = true
    )
    private List<ContractualSituation> contractualSituations = new ArrayList<>();

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Prm getPrm() {
        return prm;
    }

    public void setPrm(Prm prm) {
        this.prm = prm;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getCountingType() {
        return countingType;
    }

    public void setCountingType(String countingType) {
        this.countingType = countingType;
    }

    public String getOffPeakTime() {
        return offPeakTime;
    }

    public void setOffPeakTime(String offPeakTime) {
        this.offPeakTime = offPeakTime;
    }

    public Date getFirstInstallationDate() {
        return firstInstallationDate;
    }

    public void setFirstInstallationDate(Date firstInstallationDate) {
        this.firstInstallationDate = firstInstallationDate;
    }

    public String getBreakdownTelephoneNumber() {
        return breakdownTelephoneNumber;
    }

    public void setBreakdownTelephoneNumber(String breakdownTelephoneNumber) {
        this.breakdownTelephoneNumber = breakdownTelephoneNumber;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * Returns the field itself, not a copy, so additions and removals made on it are what the
     * cascade and orphan removal act on.
     */
    public List<TimeClass> getTimeClasses() {
        return timeClasses;
    }

    /**
     * Replaces the whole list reference; every TimeClass in the new list still needs its
     * ixnebexContractualData pointing here to be linked.
     */
    public void setTimeClasses(List<TimeClass> timeClasses) {
        this.timeClasses = timeClasses;
    }

    /**
     * Returns the held list, not a copy; set a situation's back reference before adding it here.
     */
    public List<ContractualSituation> getContractualSituations() {
        return contractualSituations;
    }

    /**
     * Replaces the list reference; the situations in it are linked only through their own
     * ixnebexContractualData field.
     */
    public void setContractualSituations(List<ContractualSituation> contractualSituations) {
        this.contractualSituations = contractualSituations;
    }

    public String getInterruptionReason() {
        return interruptionReason;
    }

    public void setInterruptionReason(String interruptionReason) {
        this.interruptionReason = interruptionReason;
    }

    public String getPowerSupplyStatus() {
        return powerSupplyStatus;
    }

    public void setPowerSupplyStatus(String powerSupplyStatus) {
        this.powerSupplyStatus = powerSupplyStatus;
    }

    /**
     * True only while id is null, i.e. before the sequence value is assigned on persist.
     */
    public boolean isTransient() {
        return id == null;
    }

    public Boolean getAutoconsumption() {
        return autoconsumption;
    }

    public void setAutoconsumption(Boolean autoconsumption) {
        this.autoconsumption = autoconsumption;
    }

    public String getPowerConnexionExtractionUnit() {
        return powerConnexionExtractionUnit;
    }

    public void setPowerConnexionExtractionUnit(String powerConnexionExtractionUnit) {
        this.powerConnexionExtractionUnit = powerConnexionExtractionUnit;
    }

    public Long getPowerConnexionExtractionValue() {
        return powerConnexionExtractionValue;
    }

    public void setPowerConnexionExtractionValue(Long powerConnexionExtractionValue) {
        this.powerConnexionExtractionValue = powerConnexionExtractionValue;
    }
}
