/*
 * Maps one row of the ve_simulated_provision table as a JPA entity with no computation of its own,
 * only accessors. A line is located by subscription code, pdl and billing run, billing account,
 * service instance, charge instance and processing operation ids. It then holds two date pairs,
 * meter indexes with their types, tariff and green attributes as free text, and a quantity with
 * priceHt, taxRate and amountHt. Ids come from the generator ID_GENERATOR over
 * ve_simulated_provision_seq. Callers must keep derived-looking values such as amountHt and
 * periodDays consistent, and equality rests on the persisted id alone.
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
 * Ligne de provision simulée.
 */
@Entity
@Table(name = "ve_simulated_provision")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ve_simulated_provision_seq") })
public class SimulatedProvision extends BaseEntity {

    // Fixed Java serialization stamp; changing it makes instances serialized under the old value
    // unreadable.
    private static final long serialVersionUID = 1L;

    @Column(name = "subscription_code", length = 50)
    private String subscriptionCode;

    @Column(name = "pdl", length = 50)
    private String pdl;

    @Column(name = "billing_run_id")
    private Long billingRunId;

    @Column(name = "billing_account_id")
    private Long billingAccountId;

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

    // Numeric here, whereas SimulatedPortalView keeps a field of the same name as text of up to 50
    // characters, so values moved between the two entities need converting.
    @Column(name = "processing_operation_id")
    private Long processingOperationId;

    // operationStartDate/operationEndDate and startDate/endDate are separate columns. No code here
    // relates the two pairs or checks that a start precedes its end.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "operation_start_date")
    private Date operationStartDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "operation_end_date")
    private Date operationEndDate;

    // Precision 23 and scale 12 give 11 integer digits and 12 decimals, the same shape as every
    // decimal column in this class.
    @Column(name = "subscribed_power", precision = 23, scale = 12)
    private BigDecimal subscribedPower;

    // These tariff and green attributes are unconstrained strings sized to 50 characters. No enum
    // or lookup limits which values are accepted, so spelling must match whatever the readers of
    // these rows expect.
    @Column(name = "tariff_option", length = 50)
    private String tariffOption;

    @Column(name = "fta", length = 50)
    private String fta;

    @Column(name = "price_level", length = 50)
    private String priceLevel;

    @Column(name = "green_level", length = 50)
    private String greenLevel;

    @Column(name = "green_origin", length = 50)
    private String greenOrigin;

    @Column(name = "green_technology", length = 50)
    private String greenTechnology;

    @Column(name = "time_slot", length = 50)
    private String timeSlot;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private Date endDate;

    // Stored as given; it is not computed from startDate and endDate, and nothing checks that it
    // agrees with them.
    @Column(name = "period_days")
    private Long periodDays;

    // The quantity is set independently of the indexes. With startIndex 1000 and endIndex 1250,
    // this entity still stores whatever quantity the caller supplies, not 250.
    @Column(name = "quantity", precision = 23, scale = 12)
    private BigDecimal quantity;

    @Column(name = "start_index")
    private Long startIndex;

    @Column(name = "end_index")
    private Long endIndex;

    // amountHt is not derived from priceHt and quantity in this class. A caller changing one of
    // them must recompute and set the others itself.
    @Column(name = "price_ht", precision = 23, scale = 12)
    private BigDecimal priceHt;

    @Column(name = "tax_rate", precision = 23, scale = 12)
    private BigDecimal taxRate;

    @Column(name = "amount_ht", precision = 23, scale = 12)
    private BigDecimal amountHt;

    // Free-text labels for how each index was obtained; they are stored as given with no
    // validation.
    @Column(name = "start_index_type", length = 50)
    private String startIndexType;

    @Column(name = "end_index_type", length = 50)
    private String endIndexType;

    // The Boolean wrapper allows three states, so a null column stays null instead of becoming
    // false. Readers must handle null separately, and JPQL refers to it as frontData although the
    // column is is_front_data.
    @Column(name = "is_front_data")
    private Boolean frontData;

    // New lines start as DRAFT. The constant name is stored as text, so renaming DRAFT, VALIDATED
    // or CANCELLED orphans existing rows holding the old name.
    @Enumerated(EnumType.STRING)
    @Column(name = "status", length = 50)
    private SimulatedProvisionStatusEnum status = SimulatedProvisionStatusEnum.DRAFT;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    private Date created;

    @Column(name = "creator", length = 50)
    private String creator;

    // The field is updated but the column is last_updated; use the field name in JPQL and the
    // column name in native SQL.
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

    public Long getBillingRunId() {
        return billingRunId;
    }

    public void setBillingRunId(Long billingRunId) {
        this.billingRunId = billingRunId;
    }

    public Long getBillingAccountId() {
        return billingAccountId;
    }

    public void setBillingAccountId(Long billingAccountId) {
        this.billingAccountId = billingAccountId;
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

    public Long getProcessingOperationId() {
        return processingOperationId;
    }

    public void setProcessingOperationId(Long processingOperationId) {
        this.processingOperationId = processingOperationId;
    }

    public Date getOperationStartDate() {
        return operationStartDate;
    }

    public void setOperationStartDate(Date operationStartDate) {
        this.operationStartDate = operationStartDate;
    }

    public Date getOperationEndDate() {
        return operationEndDate;
    }

    public void setOperationEndDate(Date operationEndDate) {
        this.operationEndDate = operationEndDate;
    }

    public BigDecimal getSubscribedPower() {
        return subscribedPower;
    }

    public void setSubscribedPower(BigDecimal subscribedPower) {
        this.subscribedPower = subscribedPower;
    }

    public String getTariffOption() {
        return tariffOption;
    }

    public void setTariffOption(String tariffOption) {
        this.tariffOption = tariffOption;
    }

    public String getFta() {
        return fta;
    }

    public void setFta(String fta) {
        this.fta = fta;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(String priceLevel) {
        this.priceLevel = priceLevel;
    }

    public String getGreenLevel() {
        return greenLevel;
    }

    public void setGreenLevel(String greenLevel) {
        this.greenLevel = greenLevel;
    }

    public String getGreenOrigin() {
        return greenOrigin;
    }

    public void setGreenOrigin(String greenOrigin) {
        this.greenOrigin = greenOrigin;
    }

    public String getGreenTechnology() {
        return greenTechnology;
    }

    public void setGreenTechnology(String greenTechnology) {
        this.greenTechnology = greenTechnology;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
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

    public Long getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Long startIndex) {
        this.startIndex = startIndex;
    }

    public Long getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(Long endIndex) {
        this.endIndex = endIndex;
    }

    public BigDecimal getPriceHt() {
        return priceHt;
    }

    public void setPriceHt(BigDecimal priceHt) {
        this.priceHt = priceHt;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getAmountHt() {
        return amountHt;
    }

    public void setAmountHt(BigDecimal amountHt) {
        this.amountHt = amountHt;
    }

    public String getStartIndexType() {
        return startIndexType;
    }

    public void setStartIndexType(String startIndexType) {
        this.startIndexType = startIndexType;
    }

    public String getEndIndexType() {
        return endIndexType;
    }

    public void setEndIndexType(String endIndexType) {
        this.endIndexType = endIndexType;
    }

    public Boolean getFrontData() {
        return frontData;
    }

    public void setFrontData(Boolean frontData) {
        this.frontData = frontData;
    }

    public SimulatedProvisionStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SimulatedProvisionStatusEnum status) {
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

    // Equality on the persisted id, so unsaved instances (id null) are equal only to themselves.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof accepts subclass instances, which lets a Hibernate proxy of this entity
        // compare equal to the loaded object.
        if (!(obj instanceof SimulatedProvision)) {
            return false;
        }
        SimulatedProvision other = (SimulatedProvision) obj;
        // getId() is called on the other object rather than reading its field, so a lazy proxy
        // yields its real id.
        return (id != null && id.equals(other.getId()));
    }
}
