/*
 * Holds the contractual data recorded for one Prm: address, off-peak and self-consumption codes,
 * power connection, supply status, technical change dates and audit stamps, plus four child
 * collections. A caller builds an instance, sets prm and the columns marked nullable = false, adds
 * children that each point back to it, then persists it. The insert cascades to the children, and
 * the sequence assigns the id at that moment. Before that, isTransient reports true, and createdAt
 * already holds the construction time. Nothing here validates values; column constraints are
 * applied only by the database at flush.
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
 * JPA entity persisted in table ao_ixnebex_contractual_data, one row per set of contractual data
 * linked to a Prm; it owns its time classes, contractual situations, meter informations and
 * production installations.
 */
@Entity
@Table(name = "ao_ixnebex_contractual_data")
public class IxnebexContractualData implements IEntity {

    /**
     * allocationSize = 1 makes every insert fetch one value from ao_ixnebex_contractual_data_seq;
     * the database sequence must increment by 1 to match, or ids will collide or skip.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_ixnebex_contractual_data_seq_gen")
    @SequenceGenerator(name = "ao_ixnebex_contractual_data_seq_gen", sequenceName = "ao_ixnebex_contractual_data_seq", allocationSize = 1)
    @Column(name = "ecd_id")
    private Long id;

    /**
     * Many rows may reference the same Prm; nullable = false on ecd_prm_id means a flush with prm
     * still null fails at the database, so prm must be set before persisting.
     */
    @ManyToOne
    @JoinColumn(name = "ecd_prm_id", nullable = false)
    private Prm prm;

    /**
     * columnDefinition replaces the generated column type, so unlike the other string columns no
     * length limit applies to this one.
     */
    @Column(name = "ecd_location", columnDefinition="text")
    private String location;

    /**
     * Required at flush like postalCode, municipality, breakdownTelephoneNumber and createdBy; the
     * setter accepts null and any length, so these limits surface only when the row is written.
     */
    @Column(name = "ecd_street", nullable = false, length = 120)
    private String street;

    /**
     * Kept as a String of at most 5 characters so leading zeros survive: "01000" stays five
     * characters, where a numeric type would turn it into 1000.
     */
    @Column(name = "ecd_postal_code", nullable = false, length = 5)
    private String postalCode;

    /**
     * Required column; a null municipality fails only at flush.
     */
    @Column(name = "ecd_municipality", nullable = false, length = 80)
    private String municipality;

    /**
     * Stored as free text of at most 12 characters; no set of accepted values is checked here.
     */
    @Column(name = "ecd_counting_type", length = 12)
    private String countingType;

    /**
     * The three off-peak columns hold text up to 50 characters each and are independent: any of
     * them may be null while the others are set.
     */
    @Column(name = "ecd_off_peak_time", length = 50)
    private String offPeakTime;

    @Column(name = "ecd_off_peak_low_season", length = 50)
    private String offPeakLowSeason;

    @Column(name = "ecd_off_peak_high_season", length = 50)
    private String offPeakHighSeason;

    /**
     * At most 4 characters; a longer code is refused or cut by the database, not by this class.
     */
    @Column(name = "ecd_rattachement_code", length = 4)
    private String rattachementCode;

    /**
     * The collective and individual self-consumption codes are separate nullable columns, so both,
     * one or neither may be filled.
     */
    @Column(name = "ecd_autoconsommation_collective_code", length = 50)
    private String autoconsommationCollectiveCode;

    @Column(name = "ecd_autoconsommation_individuelle_code", length = 50)
    private String autoconsommationIndividuelleCode;

    /**
     * Free text up to 50 characters, not an enum, so any value passes until the database length
     * check.
     */
    @Column(name = "ecd_injection_type", length = 50)
    private String injectionType;

    /**
     * TIMESTAMP keeps both date and time of day, unlike the string-typed dates further down.
     */
    @Column(name = "ecd_first_installation_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date firstInstallationDate;

    /**
     * Read together with powerConnexionExtractionUnit: the number alone has no unit, and Long
     * allows null when no value is known.
     */
    @Column(name = "ecd_power_connexion_extraction_value")
    private Long powerConnexionExtractionValue;

    /**
     * Qualifies powerConnexionExtractionValue; the two are set by separate setters and nothing
     * keeps them consistent.
     */
    @Column(name = "ecd_power_connexion_extraction_unit", length = 10)
    private String powerConnexionExtractionUnit;

    /**
     * A Boolean wrapper, so null means "not known" and is distinct from false; callers unboxing it
     * to boolean get a NullPointerException on null.
     */
    @Column(name = "ecd_autoconsumption")
    private Boolean autoconsumption;

    /**
     * Same three-state rule as autoconsumption: null, true or false.
     */
    @Column(name = "ecd_autoconsommation_totale")
    private Boolean autoconsommationTotale;

    /**
     * Required and stored as text up to 15 characters, so formatting characters and leading zeros
     * are kept as given.
     */
    @Column(name = "ecd_breakdown_telephone_number", nullable = false, length = 15)
    private String breakdownTelephoneNumber;

    /**
     * Optional text up to 160 characters.
     */
    @Column(name = "ecd_interruption_reason", length = 160)
    private String interruptionReason;

    /**
     * Free-text status up to 120 characters, nullable.
     */
    @Column(name = "ecd_power_supply_status", length = 120)
    private String powerSupplyStatus;
    
    /**
     * Three-state Boolean like autoconsumption; null is not treated as false.
     */
    @Column(name = "ecd_teleoperability_status")
    private Boolean teleoperabilityStatus;
    
    /**
     * Optional code up to 30 characters.
     */
    @Column(name = "ecd_particularity_code", length = 30)
    private String particularityCode;
    
    // Technical fields
    @Column(name = "ecd_service_openness", length = 10)
    private String serviceOpenness;
    
    /**
     * This and the next four technical fields are dates held as plain strings of up to 50
     * characters; they are never parsed, so any format is stored as received.
     */
    @Column(name = "ecd_last_consumption_activation_date", length = 50)
    private String lastConsumptionActivationDate;
    
    @Column(name = "ecd_last_tariff_formula_update_date", length = 50)
    private String lastTariffFormulaUpdateDate;
    
    @Column(name = "ecd_last_contracted_power_increase", length = 50)
    private String lastContractedPowerIncrease;
    
    @Column(name = "ecd_last_supplier_calendar_modification_date", length = 50)
    private String lastSupplierCalendarModificationDate;
    
    @Column(name = "ecd_last_subscribed_power_decrease", length = 50)
    private String lastSubscribedPowerDecrease;
    
    // Audit fields
    @Column(name = "ecd_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    /**
     * Has no default, unlike createdAt, so every new instance needs createdBy set before the
     * insert.
     */
    @Column(name = "ecd_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * Nothing in this class sets updatedAt or updatedBy; both stay null until a caller fills them
     * through their setters.
     */
    @Column(name = "ecd_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Column(name = "ecd_updated_by", length = 100)
    private String updatedBy;

    // Relationships
    @OneToMany(mappedBy = "ixnebexContractualData", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<TimeClass> timeClasses = new ArrayList<>();

    /**
     * Same ownership rule as timeClasses: children are saved and deleted with this entity, and
     * each child must point back through its ixnebexContractualData field, because that side holds
     * the foreign key.
     */
    @OneToMany(mappedBy = "ixnebexContractualData", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ContractualSituation> contractualSituations = new ArrayList<>();

    /**
     * Cascaded and orphan-removed like timeClasses; removing an element from this list deletes its
     * row on flush.
     */
    @OneToMany(mappedBy = "ixnebexContractualData", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ElectricityMeterInformations> electricityMeterInformations = new ArrayList<>();

    /**
     * Children here are stored and deleted with this entity; each must reference it through its
     * ixnebexContractualData field for the foreign key to be written.
     */
    @OneToMany(mappedBy = "ixnebexContractualData", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ProductionInstallation> productionInstallations= new ArrayList<>();

    // Getters and Setters
    @Override
    public Long getId() {
        // Returns null until the entity is persisted, when the sequence supplies a value.
        return this.id;
    }

    public void setId(Long id) {
        // Setting a non-null id makes isTransient return false even if no matching row exists.
        this.id = id;
    }

    public Prm getPrm() {
        // The Prm is loaded with this entity, since a many-to-one association is fetched eagerly
        // by default under JPA.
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

    public String getOffPeakLowSeason() {
        return offPeakLowSeason;
    }

    public void setOffPeakLowSeason(String offPeakLowSeason) {
        this.offPeakLowSeason = offPeakLowSeason;
    }

    public String getOffPeakHighSeason() {
        return offPeakHighSeason;
    }

    public void setOffPeakHighSeason(String offPeakHighSeason) {
        this.offPeakHighSeason = offPeakHighSeason;
    }

    public String getRattachementCode() {
        return rattachementCode;
    }

    public void setRattachementCode(String rattachementCode) {
        this.rattachementCode = rattachementCode;
    }

    public String getAutoconsommationCollectiveCode() {
        return autoconsommationCollectiveCode;
    }

    public void setAutoconsommationCollectiveCode(String autoconsommationCollectiveCode) {
        this.autoconsommationCollectiveCode = autoconsommationCollectiveCode;
    }

    public String getAutoconsommationIndividuelleCode() {
        return autoconsommationIndividuelleCode;
    }

    public void setAutoconsommationIndividuelleCode(String autoconsommationIndividuelleCode) {
        this.autoconsommationIndividuelleCode = autoconsommationIndividuelleCode;
    }

    public String getInjectionType() {
        return injectionType;
    }

    public void setInjectionType(String injectionType) {
        this.injectionType = injectionType;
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

    public List<TimeClass> getTimeClasses() {
        // Returns the mapped list itself, so adding to or removing from it changes what is saved
        // or deleted on the next flush.
        return timeClasses;
    }

    public void setTimeClasses(List<TimeClass> timeClasses) {
        // Replaces the whole list reference; elements in the new list still need their
        // back-reference set to be linked in the database.
        this.timeClasses = timeClasses;
    }

    public List<ContractualSituation> getContractualSituations() {
        // Returns the live collection; changes made through it follow the cascade and
        // orphan-removal rules.
        return contractualSituations;
    }

    public void setContractualSituations(List<ContractualSituation> contractualSituations) {
        this.contractualSituations = contractualSituations;
    }

    public List<ElectricityMeterInformations> getElectricityMeterInformations() {
        // Returns the live collection rather than a copy.
        return electricityMeterInformations;
    }

    public void setElectricityMeterInformations(List<ElectricityMeterInformations> electricityMeterInformations) {
        this.electricityMeterInformations = electricityMeterInformations;
    }

    public List<ProductionInstallation> getProductionInstallations() {
        // Returns the mapped list directly; callers mutate the persisted state through it.
        return productionInstallations;
    }

    public void setProductionInstallations(List<ProductionInstallation> productionInstallations) {
        this.productionInstallations = productionInstallations;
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

	@Override
	public boolean isTransient() {
		// An entity counts as transient exactly while id is null. With sequence generation the id
		// is assigned at persist time, so this turns false as soon as persist runs, before any
		// commit.
		return id == null;
	}

	public Boolean getAutoconsumption() {
		// May return null, which callers must handle before unboxing.
		return autoconsumption;
	}

	public void setAutoconsumption(Boolean autoconsumption) {
		this.autoconsumption = autoconsumption;
	}

	public Boolean getAutoconsommationTotale() {
		return autoconsommationTotale;
	}

	public void setAutoconsommationTotale(Boolean autoconsommationTotale) {
		this.autoconsommationTotale = autoconsommationTotale;
	}

	public String getPowerConnexionExtractionUnit() {
		return powerConnexionExtractionUnit;
	}

	public void setPowerConnexionExtractionUnit(String powerConnexionExtractionUnit) {
		this.powerConnexionExtractionUnit = powerConnexionExtractionUnit;
	}

	public Long getPowerConnexionExtractionValue() {
		// Null when no power value is recorded; check it before arithmetic.
		return powerConnexionExtractionValue;
	}

	public void setPowerConnexionExtractionValue(Long powerConnexionExtractionValue) {
		this.powerConnexionExtractionValue = powerConnexionExtractionValue;
	}

	public Boolean getTeleoperabilityStatus() {
		// Null means the status is unknown, not false.
		return teleoperabilityStatus;
	}

	public void setTeleoperabilityStatus(Boolean teleoporabilityStatus) {
		this.teleoperabilityStatus = teleoporabilityStatus;
	}

	public String getParticularityCode() {
		return particularityCode;
	}

	public void setParticularityCode(String particularityCode) {
		this.particularityCode = particularityCode;
	}

	public String getServiceOpenness() {
		return serviceOpenness;
	}

	public void setServiceOpenness(String serviceOpenness) {
		this.serviceOpenness = serviceOpenness;
	}

	public String getLastConsumptionActivationDate() {
		// Returned as stored; the text is never converted to a Date here.
		return lastConsumptionActivationDate;
	}

	public void setLastConsumptionActivationDate(String lastConsumptionActivationDate) {
		this.lastConsumptionActivationDate = lastConsumptionActivationDate;
	}

	public String getLastTariffFormulaUpdateDate() {
		return lastTariffFormulaUpdateDate;
	}

	public void setLastTariffFormulaUpdateDate(String lastTariffFormulaUpdateDate) {
		this.lastTariffFormulaUpdateDate = lastTariffFormulaUpdateDate;
	}

	public String getLastContractedPowerIncrease() {
		return lastContractedPowerIncrease;
	}

	public void setLastContractedPowerIncrease(String lastContractedPowerIncrease) {
		this.lastContractedPowerIncrease = lastContractedPowerIncrease;
	}

	public String getLastSupplierCalendarModificationDate() {
		return lastSupplierCalendarModificationDate;
	}

	public void setLastSupplierCalendarModificationDate(String lastSupplierCalendarModificationDate) {
		this.lastSupplierCalendarModificationDate = lastSupplierCalendarModificationDate;
	}

	public String getLastSubscribedPowerDecrease() {
		// Like the other technical fields, the returned string is in whatever format it was
		// written in.
		return lastSubscribedPowerDecrease;
	}

	public void setLastSubscribedPowerDecrease(String lastSubscribedPowerDecrease) {
		this.lastSubscribedPowerDecrease = lastSubscribedPowerDecrease;
	}
}
