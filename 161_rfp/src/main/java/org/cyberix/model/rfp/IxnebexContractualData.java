/*
 * JPA entity mapping one row of ao_ixnebex_contractual_data. The row is the contractual and
 * technical record attached to a Prm: its address, counting and off-peak settings,
 * self-consumption values, connection power, supply status fields, several dates kept as text, and
 * audit columns. Four child collections are mapped by each child's ixnebexContractualData field
 * and cascade every operation with orphan removal, so persisting, merging or removing this entity
 * carries its children along. The accessors are plain get/set pairs with no validation, so the
 * caller must fill the NOT NULL columns (prm, street, postalCode, municipality,
 * breakdownTelephoneNumber, createdBy) before the insert is flushed.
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

@Entity
@Table(name = "ao_ixnebex_contractual_data")
public class IxnebexContractualData implements IEntity {

    /**
     * Each insert draws one value from ao_ixnebex_contractual_data_seq. With allocationSize 1 the
     * provider reserves no block of ids in memory, so ids follow the sequence one by one.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_ixnebex_contractual_data_seq_gen")
    @SequenceGenerator(name = "ao_ixnebex_contractual_data_seq_gen", sequenceName = "ao_ixnebex_contractual_data_seq", allocationSize = 1)
    @Column(name = "ecd_id")
    private Long id;

    /**
     * Required owner of this record. The mapping lets several contractual data rows reference the
     * same Prm, and a ManyToOne with no fetch setting is loaded eagerly with this entity.
     */
    @ManyToOne
    @JoinColumn(name = "ecd_prm_id", nullable = false)
    private Prm prm;

    /**
     * Stored as an unbounded text column, unlike the address fields below, which have fixed
     * lengths.
     */
    @Column(name = "ecd_location", columnDefinition = "text")
    private String location;

    /**
     * Street, postal code and municipality are all NOT NULL, with lengths 120, 5 and 80. A longer
     * value, such as a six-character postal code, does not fit its column.
     */
    @Column(name = "ecd_street", nullable = false, length = 120)
    private String street;

    @Column(name = "ecd_postal_code", nullable = false, length = 5)
    private String postalCode;

    @Column(name = "ecd_municipality", nullable = false, length = 80)
    private String municipality;

    /**
     * Twelve characters at most, which the longest listed counting type just fits.
     */
    @Column(name = "ecd_counting_type", length = 12)
    private String countingType; // monoHT/bi_hphc/tr_hpoffpHPH

    /**
     * The three off-peak fields are free text of up to 50 characters, and nothing in this class
     * parses or checks their format.
     */
    @Column(name = "ecd_off_peak_time", length = 50)
    private String offPeakTime;

    @Column(name = "ecd_off_peak_low_season", length = 50)
    private String offPeakLowSeason;

    @Column(name = "ecd_off_peak_high_season", length = 50)
    private String offPeakHighSeason;

    /**
     * Optional code of at most four characters.
     */
    @Column(name = "ecd_rattachement_code", length = 4)
    private String rattachementCode;

    /**
     * Collective and individual self-consumption are stored as strings of up to 50 characters. The
     * autoconsumption and autoconsommationTotale fields further down are Boolean flags instead.
     */
    @Column(name = "ecd_autoconsommation_collective", length = 50)
    private String autoconsommationCollective;

    @Column(name = "ecd_autoconsommation_individuelle", length = 50)
    private String autoconsommationIndividuelle;

    @Column(name = "ecd_injection_type", length = 50)
    private String injectionType;

    /**
     * Stored as a full timestamp, in contrast to the last... dates below, which are kept as
     * strings.
     */
    @Column(name = "ecd_first_installation_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date firstInstallationDate;

    /**
     * Connection power is split into a whole-number value and a separate unit string of up to 10
     * characters, so the number has no meaning without its unit field.
     */
    @Column(name = "ecd_power_connexion_extraction_value")
    private Long powerConnexionExtractionValue;

    @Column(name = "ecd_power_connexion_extraction_unit", length = 10)
    private String powerConnexionExtractionUnit;

    /**
     * Boolean wrappers rather than primitives, so a NULL column reads back as null, which is
     * distinct from false. Unboxing that null into a boolean throws NullPointerException.
     */
    @Column(name = "ecd_autoconsumption")
    private Boolean autoconsumption;

    @Column(name = "ecd_autoconsommation_totale")
    private Boolean autoconsommationTotale;

    /**
     * Required, up to 15 characters.
     */
    @Column(name = "ecd_breakdown_telephone_number", nullable = false, length = 15)
    private String breakdownTelephoneNumber;

    /**
     * Optional descriptive texts: the interruption reason holds up to 160 characters and the power
     * supply status up to 120.
     */
    @Column(name = "ecd_interruption_reason", length = 160)
    private String interruptionReason;

    @Column(name = "ecd_power_supply_status", length = 120)
    private String powerSupplyStatus;

    /**
     * Nullable flag, so the same null-versus-false rule applies as for the other Boolean fields.
     */
    @Column(name = "ecd_teleoperability_status")
    private Boolean teleoperabilityStatus;

    @Column(name = "ecd_particularity_code", length = 30)
    private String particularityCode;

    @Column(name = "ecd_service_openness", length = 10)
    private String serviceOpenness;

    /**
     * These last... fields are strings of up to 50 characters, not Date columns, so the database
     * neither checks their format nor orders them as dates. Comparing them as strings orders them
     * by date only while every value keeps the year-month-day layout with zero padding.
     */
    @Column(name = "ecd_last_consumption_activation_date", length = 50)
    private String lastConsumptionActivationDate; // AAAA-MM-JJ

    /**
     * The format noted here is not enforced, so any string of up to 50 characters is accepted.
     */
    @Column(name = "ecd_last_tariff_formula_update_date", length = 50)
    private String lastTariffFormulaUpdateDate; // XX-YYYY ; xx: Numero de la colonne de la grille ; yyyy : annee application de la grille (AAAA)

    @Column(name = "ecd_last_contracted_power_increase", length = 50)
    private String lastContractedPowerIncrease; // AAAA-MM-JJ

    @Column(name = "ecd_last_supplier_calendar_modification_date", length = 50)
    private String lastSupplierCalendarModificationDate; // AAAA-MM-JJ

    @Column(name = "ecd_last_subscribed_power_decrease", length = 50)
    private String lastSubscribedPowerDecrease; // AAAA-MM-JJ

    /**
     * Set when the object is constructed, so a new entity records its construction time even if it
     * is persisted later. For loaded rows the provider overwrites it with the stored value.
     */
    @Column(name = "ecd_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    /**
     * Has no default and must be set before insert, because the column is NOT NULL.
     */
    @Column(name = "ecd_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * updatedAt and updatedBy are optional and this class does not maintain them, so whoever
     * modifies the entity must set them.
     */
    @Column(name = "ecd_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Column(name = "ecd_updated_by", length = 100)
    private String updatedBy;

    /**
     * The child side owns each relation through its ixnebexContractualData field. Children added to
     * these lists must also point back to this entity, or the foreign key is left unset. Removing
     * a child from a list deletes its row because of orphanRemoval.
     */
    @OneToMany(mappedBy = "ixnebexContractualData", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<TimeClass> timeClasses = new ArrayList<>();

    /**
     * The ownership and orphan-removal rules described for timeClasses apply to this list and to
     * the two below.
     */
    @OneToMany(mappedBy = "ixnebexContractualData", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ContractualSituation> contractualSituations = new ArrayList<>();

    @OneToMany(mappedBy = "ixnebexContractualData", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ElectricityMeterInformations> electricityMeterInformations = new ArrayList<>();

    @OneToMany(mappedBy = "ixnebexContractualData", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ProductionInstallation> productionInstallations = new ArrayList<>();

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

    public String getAutoconsommationCollective() {
        return autoconsommationCollective;
    }

    public void setAutoconsommationCollective(String autoconsommationCollective) {
        this.autoconsommationCollective = autoconsommationCollective;
    }

    public String getAutoconsommationIndividuelle() {
        return autoconsommationIndividuelle;
    }

    public void setAutoconsommationIndividuelle(String autoconsommationIndividuelle) {
        this.autoconsommationIndividuelle = autoconsommationIndividuelle;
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

    /**
     * Returns the managed list itself, not a copy, so adding or removing elements here decides
     * which children are cascaded or orphan-deleted on the next flush.
     */
    public List<TimeClass> getTimeClasses() {
        return timeClasses;
    }

    /**
     * Stores the given list as is without setting each child's back-reference, so every child must
     * already point to this entity.
     */
    public void setTimeClasses(List<TimeClass> timeClasses) {
        this.timeClasses = timeClasses;
    }

    public List<ContractualSituation> getContractualSituations() {
        return contractualSituations;
    }

    public void setContractualSituations(List<ContractualSituation> contractualSituations) {
        this.contractualSituations = contractualSituations;
    }

    public List<ElectricityMeterInformations> getElectricityMeterInformations() {
        return electricityMeterInformations;
    }

    public void setElectricityMeterInformations(List<ElectricityMeterInformations> electricityMeterInformations) {
        this.electricityMeterInformations = electricityMeterInformations;
    }

    public List<ProductionInstallation> getProductionInstallations() {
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

    /**
     * True while id is null, which holds from construction until the provider assigns a sequence
     * value at persist. Any loaded entity with an id reports false.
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
        return powerConnexionExtractionValue;
    }

    public void setPowerConnexionExtractionValue(Long powerConnexionExtractionValue) {
        this.powerConnexionExtractionValue = powerConnexionExtractionValue;
    }

    public Boolean getTeleoperabilityStatus() {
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
        return lastSubscribedPowerDecrease;
    }

    public void setLastSubscribedPowerDecrease(String lastSubscribedPowerDecrease) {
        this.lastSubscribedPowerDecrease = lastSubscribedPowerDecrease;
    }
}
