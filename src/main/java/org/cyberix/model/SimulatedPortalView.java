/*
 * Maps one row of the ve_simulated_portal_view table as a JPA entity with no logic beyond plain
 * accessors. The row carries a required simulationProvisionId, other optional reference ids and
 * codes, a dated period with a day count, quantities and a family of amount columns. Ids come from
 * a Hibernate sequence generator declared here as ID_GENERATOR over ve_simulated_portal_view_seq.
 * Every value, audit fields included, is set by callers, and only status has a default. Two
 * instances are equal only when they share a non-null persisted id.
 */
package org.cyberix.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Vue portail simulée.
 */
@Entity
@Table(name = "ve_simulated_portal_view")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ve_simulated_portal_view_seq") })
public class SimulatedPortalView extends BaseEntity {

    // Fixed Java serialization stamp; changing it makes instances serialized under the old value
    // unreadable.
    private static final long serialVersionUID = 1L;

    @Column(name = "subscription_code", length = 50)
    private String subscriptionCode;

    @Column(name = "pdl", length = 50)
    private String pdl;

    // Stored as text of up to 50 characters here. SimulatedProvision keeps a field of the same
    // name as a numeric column, so copying between the two needs a conversion.
    @Column(name = "processing_operation_id", length = 50)
    private String processingOperationId;

    // The only field in this class marked not nullable, so the column is NOT NULL. A row flushed
    // while this is still null is rejected instead of being saved with the link missing.
    @Column(name = "simulation_provision_id", nullable = false)
    private Long simulationProvisionId;

    @Column(name = "service_instance_id")
    private Long serviceInstanceId;

    @Column(name = "label", length = 255)
    private String label;

    @Column(name = "code", length = 80)
    private String code;

    @Column(name = "description", length = 80)
    private String description;

    @Column(name = "charge_instance_id")
    private Long chargeInstanceId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private Date endDate;

    // A stored count: nothing in this class derives it from startDate and endDate or checks that
    // it matches them.
    @Column(name = "period_days")
    private Long periodDays;

    // Precision 23 with scale 12 leaves 11 digits before the decimal point and 12 after. For
    // example, 12345678901.123456789012 fits, while a 12-digit integer part does not.
    @Column(name = "quantity", precision = 23, scale = 12)
    private BigDecimal quantity;

    @Column(name = "daily_quantity", precision = 23, scale = 12)
    private BigDecimal dailyQuantity;

    // The amount columns are independent values. This class never sums, rounds or checks
    // totalAmountTtc against the other amounts, so the caller that fills them must keep them
    // consistent.
    @Column(name = "amount_ttc", precision = 23, scale = 12)
    private BigDecimal amountTtc;

    @Column(name = "consumption_amount_ttc", precision = 23, scale = 12)
    private BigDecimal consumptionAmountTtc;

    @Column(name = "green_amount_ttc", precision = 23, scale = 12)
    private BigDecimal greenAmountTtc;

    @Column(name = "total_amount_ttc", precision = 23, scale = 12)
    private BigDecimal totalAmountTtc;

    @Column(name = "daily_amount_ttc", precision = 23, scale = 12)
    private BigDecimal dailyAmountTtc;

    @Column(name = "trv_amount_ttc", precision = 23, scale = 12)
    private BigDecimal trvAmountTtc;

    @Column(name = "trv_daily_amount_ttc", precision = 23, scale = 12)
    private BigDecimal trvDailyAmountTtc;

    // New instances start as DRAFT. Because the constant name is stored as text, renaming an enum
    // constant leaves existing rows holding a name that no longer maps.
    @Enumerated(EnumType.STRING)
    @Column(name = "status", length = 50)
    private SimulatedPortalViewStatusEnum status = SimulatedPortalViewStatusEnum.DRAFT;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    private Date created;

    @Column(name = "creator", length = 50)
    private String creator;

    // The Java field is named updated but the column is last_updated. JPQL must use the field
    // name, and native SQL must use the column name.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_updated")
    private Date updated;

    @Column(name = "updator", length = 50)
    private String updator;

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getPdl() {
        return pdl;
    }

    public void setPdl(String pdl) {
        this.pdl = pdl;
    }

    public String getProcessingOperationId() {
        return processingOperationId;
    }

    public void setProcessingOperationId(String processingOperationId) {
        this.processingOperationId = processingOperationId;
    }

    public Long getSimulationProvisionId() {
        return simulationProvisionId;
    }

    public void setSimulationProvisionId(Long simulationProvisionId) {
        this.simulationProvisionId = simulationProvisionId;
    }

    public Long getServiceInstanceId() {
        return serviceInstanceId;
    }

    public void setServiceInstanceId(Long serviceInstanceId) {
        this.serviceInstanceId = serviceInstanceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getChargeInstanceId() {
        return chargeInstanceId;
    }

    public void setChargeInstanceId(Long chargeInstanceId) {
        this.chargeInstanceId = chargeInstanceId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getPeriodDays() {
        return periodDays;
    }

    public void setPeriodDays(Long periodDays) {
        this.periodDays = periodDays;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getDailyQuantity() {
        return dailyQuantity;
    }

    public void setDailyQuantity(BigDecimal dailyQuantity) {
        this.dailyQuantity = dailyQuantity;
    }

    public BigDecimal getAmountTtc() {
        return amountTtc;
    }

    public void setAmountTtc(BigDecimal amountTtc) {
        this.amountTtc = amountTtc;
    }

    public BigDecimal getConsumptionAmountTtc() {
        return consumptionAmountTtc;
    }

    public void setConsumptionAmountTtc(BigDecimal consumptionAmountTtc) {
        this.consumptionAmountTtc = consumptionAmountTtc;
    }

    public BigDecimal getGreenAmountTtc() {
        return greenAmountTtc;
    }

    public void setGreenAmountTtc(BigDecimal greenAmountTtc) {
        this.greenAmountTtc = greenAmountTtc;
    }

    public BigDecimal getTotalAmountTtc() {
        return totalAmountTtc;
    }

    public void setTotalAmountTtc(BigDecimal totalAmountTtc) {
        this.totalAmountTtc = totalAmountTtc;
    }

    public BigDecimal getDailyAmountTtc() {
        return dailyAmountTtc;
    }

    public void setDailyAmountTtc(BigDecimal dailyAmountTtc) {
        this.dailyAmountTtc = dailyAmountTtc;
    }

    public BigDecimal getTrvAmountTtc() {
        return trvAmountTtc;
    }

    public void setTrvAmountTtc(BigDecimal trvAmountTtc) {
        this.trvAmountTtc = trvAmountTtc;
    }

    public BigDecimal getTrvDailyAmountTtc() {
        return trvDailyAmountTtc;
    }

    public void setTrvDailyAmountTtc(BigDecimal trvDailyAmountTtc) {
        this.trvDailyAmountTtc = trvDailyAmountTtc;
    }

    public SimulatedPortalViewStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SimulatedPortalViewStatusEnum status) {
        this.status = status;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getUpdator() {
        return updator;
    }

    public void setUpdator(String updator) {
        this.updator = updator;
    }

    // Identity on the persisted id, so a transient instance (id still null) equals only itself.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof rather than a class comparison lets a subclass instance, such as a Hibernate
        // proxy of this entity, still compare equal.
        if (!(obj instanceof SimulatedPortalView)) {
            return false;
        }
        SimulatedPortalView other = (SimulatedPortalView) obj;
        // Reads the other side through getId() instead of its field, so a lazy proxy returns its
        // real id rather than an uninitialised field value.
        return (id != null && id.equals(other.getId()));
    }
}
