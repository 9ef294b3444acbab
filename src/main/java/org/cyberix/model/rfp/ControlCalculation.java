/*
 * Maps one row of ao_control_calculations to a JPA entity holding control figures computed for a
 * single Curve. These are null and zero counts over the whole history and the last year, a
 * minimum-history flag, seasonal consumption quotas and stability figures, and average base, peak
 * and off-peak power with their unit, plus audit columns. Most fields carry both Bean Validation
 * @NotNull and a not-null column, so when validation runs a missing value is rejected before it
 * reaches the database. This entity owns the foreign key to its curve; Curve.controlCalculations
 * only reads the link back, and the id comes from a sequence on insert.
 */
package org.cyberix.model.rfp;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_control_calculations")
public class ControlCalculation implements IEntity {
    /**
     * With allocationSize 1 there is one sequence call per insert, so the database sequence must
     * step by 1.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_control_calculations_id_gen")
    @SequenceGenerator(name = "ao_control_calculations_id_gen", sequenceName = "ao_control_calculations_seq", allocationSize = 1)
    @Column(name = "aca_id", nullable = false)
    private Long id;

    /**
     * Owning side of the link: setting this field is what writes aca_crv_id. The Curve is fetched
     * lazily, so it may not be loaded until one of its fields is read.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "aca_crv_id", nullable = false)
    private Curve curve;

    /**
     * The four null and zero counts are stored as Double although they count values, and each must
     * be set before persisting.
     */
    @NotNull
    @Column(name = "aca_null_total_number", nullable = false)
    private Double nullTotalNumber;

    @NotNull
    @Column(name = "aca_zero_total_number", nullable = false)
    private Double zeroTotalNumber;

    @NotNull
    @Column(name = "aca_null_last_year_number", nullable = false)
    private Double nullLastYearNumber;

    @NotNull
    @Column(name = "aca_zero_last_year_number", nullable = false)
    private Double zeroLastYearNumber;

    /**
     * Defaults to false, so a new calculation passes both not-null checks without an explicit
     * value.
     */
    @NotNull
    @Column(name = "aca_minimum_history", nullable = false)
    private Boolean minimumHistory = false;

    /**
     * The two consumption quotas are the only computed figures allowed to stay null, both in
     * validation and in the schema.
     */
    @Column(name = "aca_summer_consumption_quota")
    private Double summerConsumptionQuota;

    @Column(name = "aca_winter_consumption_quota")
    private Double winterConsumptionQuota;

    @NotNull
    @Column(name = "aca_base_average_power", nullable = false)
    private Double baseAveragePower;

    @NotNull
    @Column(name = "aca_peak_average_power", nullable = false)
    private Double peakAveragePower;

    @NotNull
    @Column(name = "aca_offpeak_average_power", nullable = false)
    private Double offpeakAveragePower;

    /**
     * The validation limit of 5 matches the column length, so an over-long unit fails validation
     * instead of reaching the database.
     */
    @Size(max = 5)
    @NotNull
    @Column(name = "aca_power_unity", nullable = false, length = 5)
    private String powerUnity;

    @NotNull
    @Column(name = "aca_summer_consumption_stability", nullable = false)
    private Double summerConsumptionStability;

    @NotNull
    @Column(name = "aca_christmas_consumption_stability", nullable = false)
    private Double christmasConsumptionStability;

    @Size(max = 100)
    @NotNull
    @Column(name = "aca_created_by", nullable = false, length = 100)
    private String createdBy;

    /**
     * Unlike the billed entities, there is no default here, so createdAt must be set before
     * persisting or validation rejects it.
     */
    @NotNull
    @Column(name = "aca_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    /**
     * The update audit fields are optional; only the 100-character limit on updatedBy is checked.
     */
    @Size(max = 100)
    @Column(name = "aca_updated_by", length = 100)
    private String updatedBy;

    @Column(name = "aca_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Override
    public Long getId() {

        return id;
    }

    public void setId(Long id) {

        this.id = id;
    }

    public Curve getCurve() {

        return curve;
    }

    /**
     * Setting a curve here does not add this object to that Curve's controlCalculations list in
     * memory.
     */
    public void setCurve(Curve acaCrv) {

        this.curve = acaCrv;
    }

    public Double getNullTotalNumber() {

        return nullTotalNumber;
    }

    public void setNullTotalNumber(Double acaNullTotalNumber) {

        this.nullTotalNumber = acaNullTotalNumber;
    }

    public Double getZeroTotalNumber() {

        return zeroTotalNumber;
    }

    public void setZeroTotalNumber(Double acaZeroTotalNumber) {

        this.zeroTotalNumber = acaZeroTotalNumber;
    }

    public Double getNullLastYearNumber() {

        return nullLastYearNumber;
    }

    public void setNullLastYearNumber(Double acaNullLastYearNumber) {

        this.nullLastYearNumber = acaNullLastYearNumber;
    }

    public Double getZeroLastYearNumber() {

        return zeroLastYearNumber;
    }

    public void setZeroLastYearNumber(Double acaZeroLastYearNumber) {

        this.zeroLastYearNumber = acaZeroLastYearNumber;
    }

    public Boolean getMinimumHistory() {

        return minimumHistory;
    }

    public void setMinimumHistory(Boolean acaMinimumHistory) {

        this.minimumHistory = acaMinimumHistory;
    }

    public Double getSummerConsumptionQuota() {

        return summerConsumptionQuota;
    }

    public void setSummerConsumptionQuota(Double acaSummerConsumptionQuota) {

        this.summerConsumptionQuota = acaSummerConsumptionQuota;
    }

    public Double getWinterConsumptionQuota() {

        return winterConsumptionQuota;
    }

    public void setWinterConsumptionQuota(Double acaWinterConsumptionQuota) {

        this.winterConsumptionQuota = acaWinterConsumptionQuota;
    }

    public Double getBaseAveragePower() {

        return baseAveragePower;
    }

    public void setBaseAveragePower(Double acaBaseAveragePower) {

        this.baseAveragePower = acaBaseAveragePower;
    }

    public Double getPeakAveragePower() {

        return peakAveragePower;
    }

    public void setPeakAveragePower(Double acaPeakAveragePower) {

        this.peakAveragePower = acaPeakAveragePower;
    }

    public Double getOffpeakAveragePower() {

        return offpeakAveragePower;
    }

    public void setOffpeakAveragePower(Double acaOffpeakAveragePower) {

        this.offpeakAveragePower = acaOffpeakAveragePower;
    }

    public String getPowerUnity() {

        return powerUnity;
    }

    public void setPowerUnity(String acaPowerUnity) {

        this.powerUnity = acaPowerUnity;
    }

    public Double getSummerConsumptionStability() {

        return summerConsumptionStability;
    }

    public void setSummerConsumptionStability(Double acaSummerConsumptionStability) {

        this.summerConsumptionStability = acaSummerConsumptionStability;
    }

    public Double getChristmasConsumptionStability() {

        return christmasConsumptionStability;
    }

    public void setChristmasConsumptionStability(Double acaChristmasConsumptionStability) {

        this.christmasConsumptionStability = acaChristmasConsumptionStability;
    }

    public String getCreatedBy() {

        return createdBy;
    }

    public void setCreatedBy(String acaCreatedBy) {

        this.createdBy = acaCreatedBy;
    }

    public Date getCreatedAt() {

        return createdAt;
    }

    public void setCreatedAt(Date acaCreatedAt) {

        this.createdAt = acaCreatedAt;
    }

    public String getUpdatedBy() {

        return updatedBy;
    }

    public void setUpdatedBy(String acaUpdatedBy) {

        this.updatedBy = acaUpdatedBy;
    }

    public Date getUpdatedAt() {

        return updatedAt;
    }

    public void setUpdatedAt(Date acaUpdatedAt) {

        this.updatedAt = acaUpdatedAt;
    }


    /**
     * True until the provider has assigned an id, which happens on persist.
     */
    public boolean isTransient() {
        return id == null;
    }

}
