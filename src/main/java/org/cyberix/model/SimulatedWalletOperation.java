
/*
 * Maps one simulated wallet operation to billing_wallet_simulated_operation, with ids drawn from
 * billing_wallet_simulated_operation_seq through the generator named ID_GENERATOR. Every link to
 * another record (wallet, charge instance, currency, tax, seller, price plan, EDR, subscription
 * and others) is a plain Long column, so loading a row never loads those records and this mapping
 * declares no foreign key. Amounts, dates, enums and custom field values are stored as set: no
 * method computes, rounds or checks one field against another.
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
import org.cyberix.model.billing.OperationTypeEnum;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * Opération de portefeuille simulée : copie d'une WalletOperation produite par la facturation simulée, les entités liées réduites à leurs identifiants.
 */
@Entity
@Table(name = "billing_wallet_simulated_operation")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "billing_wallet_simulated_operation_seq") })
public class SimulatedWalletOperation extends BaseEntity {

    private static final long serialVersionUID = 1L;

    // Code and description are strings with default column length; nothing here keeps the code
    // unique.
    @Column(name = "code")
    private String code;

    @Column(name = "description")
    private String description;

    // Bare id: nothing checks that the wallet exists, and null is allowed.
    @Column(name = "wallet_id")
    private Long walletId;

    // Both operation and invoicing dates keep the time of day; either may stay null.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "operation_date")
    private Date operationDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "invoicing_date")
    private Date invoicingDate;

    // Stored by constant name, so renaming an OperationTypeEnum constant makes existing rows fail
    // to load.
    @Enumerated(EnumType.STRING)
    @Column(name = "type")
    private OperationTypeEnum type;

    // chargeInstanceId, currencyId and taxId are bare ids, kept without any join or cascade.
    @Column(name = "charge_instance_id")
    private Long chargeInstanceId;

    @Column(name = "currency_id")
    private Long currencyId;

    @Column(name = "tax_id")
    private Long taxId;

    // Held at scale 12, so 20 reads back as 20.000000000000; nothing here derives it from taxId.
    @Column(name = "tax_percent", precision = 23, scale = 12)
    private BigDecimal taxPercent;

    // taxClassId is a separate bare id from taxId; no method checks that the two agree.
    @Column(name = "tax_class_id")
    private Long taxClassId;

    // Unit amounts with tax, without tax and of tax are three separate columns; no method checks
    // them against each other, e.g. 12 with tax and 10 without agree only if 2 is stored as the
    // tax.
    @Column(name = "unit_amount_without_tax", precision = 23, scale = 12)
    private BigDecimal unitAmountWithoutTax;

    @Column(name = "unit_amount_with_tax", precision = 23, scale = 12)
    private BigDecimal unitAmountWithTax;

    @Column(name = "unit_amount_tax", precision = 23, scale = 12)
    private BigDecimal unitAmountTax;

    // Quantity uses the same numeric(23,12) as the amounts, so at most 11 integer digits fit.
    @Column(name = "quantity", precision = 23, scale = 12)
    private BigDecimal quantity;

    // Totals are stored as set; nothing multiplies unit amount by quantity, so a unit amount of
    // 2.5 and a quantity of 4 give a total of 10 only if the writer stores 10.
    @Column(name = "amount_without_tax", precision = 23, scale = 12)
    private BigDecimal amountWithoutTax;

    @Column(name = "amount_with_tax", precision = 23, scale = 12)
    private BigDecimal amountWithTax;

    @Column(name = "amount_tax", precision = 23, scale = 12)
    private BigDecimal amountTax;

    // Bare counter id with no join.
    @Column(name = "counter_id")
    private Long counterId;

    @Column(name = "parameter1")
    private String parameter1;

    @Column(name = "parameter2")
    private String parameter2;

    @Column(name = "parameter3")
    private String parameter3;

    // TEXT, so any length fits, unlike parameter1 to parameter3, which take the default column
    // length.
    @Column(name = "parameter_extra", columnDefinition = "TEXT")
    private String parameterExtra;

    // startDate and endDate keep the time of day; nothing here checks that start precedes end.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private Date endDate;

    // subscriptionDate sits next to subscriptionId, so the date is read from this row without
    // loading the subscription.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "subscription_date")
    private Date subscriptionDate;

    // offerCode and offerTemplateId are stored independently; nothing here checks that the code
    // matches the template.
    @Column(name = "offer_code")
    private String offerCode;

    // sellerId and priceplanId are bare ids, loaded and saved as numbers only.
    @Column(name = "seller_id")
    private Long sellerId;

    @Column(name = "priceplan_id")
    private Long priceplanId;

    // Input and rating unit descriptions are plain text, separate from the unit-of-measure ids
    // below.
    @Column(name = "input_unit_description")
    private String inputUnitDescription;

    @Column(name = "rating_unit_description")
    private String ratingUnitDescription;

    // Bare unit-of-measure ids for input and rating; nothing converts between them.
    @Column(name = "input_unit_of_measure_id")
    private Long inputUnitOfMeasureId;

    @Column(name = "rating_unit_of_measure_id")
    private Long ratingUnitOfMeasureId;

    // inputQuantity and quantity are separate columns with the same scale; no method converts one
    // into the other, e.g. an input of 1500 and a quantity of 1.5 are both stored as given.
    @Column(name = "input_quantity", precision = 23, scale = 12)
    private BigDecimal inputQuantity;

    // Bare EDR id, with no join or existence check.
    @Column(name = "edr_id")
    private Long edrId;

    // A free string, not an id.
    @Column(name = "order_number")
    private String orderNumber;

    // Raw amounts are separate columns from amountWithoutTax and amountWithTax; no method relates
    // the two pairs.
    @Column(name = "raw_amount_without_tax", precision = 23, scale = 12)
    private BigDecimal rawAmountWithoutTax;

    @Column(name = "raw_amount_with_tax", precision = 23, scale = 12)
    private BigDecimal rawAmountWithTax;

    // invoiceSubCategoryId, subscriptionId, serviceInstanceId and offerTemplateId are bare ids
    // with no join, cascade or existence check.
    @Column(name = "invoice_sub_category_id")
    private Long invoiceSubCategoryId;

    @Column(name = "subscription_id")
    private Long subscriptionId;

    @Column(name = "service_instance_id")
    private Long serviceInstanceId;

    @Column(name = "offer_template_id")
    private Long offerTemplateId;

    // Stored by constant name, so renaming a WalletOperationStatusEnum constant makes existing
    // rows fail to load; null until set.
    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private WalletOperationStatusEnum status;

    // Custom field values use CustomFieldValuesType over a jsonb column, a PostgreSQL type, while
    // the point-of-delivery entities use "cfjson" over text; a schema generated from this mapping
    // needs a database that knows jsonb.
    @Type(type = "org.cyberix.model.crm.custom.CustomFieldValuesType")
    @Column(name = "cf_values", columnDefinition = "jsonb")
    private CustomFieldValues cfValues;

    @Type(type = "org.cyberix.model.crm.custom.CustomFieldValuesType")
    @Column(name = "cf_values_accum", columnDefinition = "jsonb")
    private CustomFieldValues cfAccumulatedValues;

    // Bare accounting code id with no join.
    @Column(name = "accounting_code_id")
    private Long accountingCodeId;

    // An Integer, so null stays distinct from 0.
    @Column(name = "sort_index")
    private Integer sortIndex;

    // With no length given, JPA schema generation uses 255 characters here, unlike the TEXT reject
    // reason of SimulatedCdr and SimulatedEdr.
    @Column(name = "reject_reason")
    private String rejectReason;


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

    public Long getWalletId() {
        return walletId;
    }

    public void setWalletId(Long walletId) {
        this.walletId = walletId;
    }

    public Date getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(Date operationDate) {
        this.operationDate = operationDate;
    }

    public Date getInvoicingDate() {
        return invoicingDate;
    }

    public void setInvoicingDate(Date invoicingDate) {
        this.invoicingDate = invoicingDate;
    }

    public OperationTypeEnum getType() {
        return type;
    }

    public void setType(OperationTypeEnum type) {
        this.type = type;
    }

    public Long getChargeInstanceId() {
        return chargeInstanceId;
    }

    public void setChargeInstanceId(Long chargeInstanceId) {
        this.chargeInstanceId = chargeInstanceId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getTaxId() {
        return taxId;
    }

    public void setTaxId(Long taxId) {
        this.taxId = taxId;
    }

    // Returns the stored scale; compare with compareTo, since 20 and 20.000000000000 differ by
    // equals.
    public BigDecimal getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(BigDecimal taxPercent) {
        this.taxPercent = taxPercent;
    }

    public Long getTaxClassId() {
        return taxClassId;
    }

    public void setTaxClassId(Long taxClassId) {
        this.taxClassId = taxClassId;
    }

    public BigDecimal getUnitAmountWithoutTax() {
        return unitAmountWithoutTax;
    }

    public void setUnitAmountWithoutTax(BigDecimal unitAmountWithoutTax) {
        this.unitAmountWithoutTax = unitAmountWithoutTax;
    }

    public BigDecimal getUnitAmountWithTax() {
        return unitAmountWithTax;
    }

    public void setUnitAmountWithTax(BigDecimal unitAmountWithTax) {
        this.unitAmountWithTax = unitAmountWithTax;
    }

    public BigDecimal getUnitAmountTax() {
        return unitAmountTax;
    }

    public void setUnitAmountTax(BigDecimal unitAmountTax) {
        this.unitAmountTax = unitAmountTax;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    // Returns the stored value as is; nothing computes it from unit amount and quantity on read.
    public BigDecimal getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
    }

    public BigDecimal getAmountTax() {
        return amountTax;
    }

    public void setAmountTax(BigDecimal amountTax) {
        this.amountTax = amountTax;
    }

    public Long getCounterId() {
        return counterId;
    }

    public void setCounterId(Long counterId) {
        this.counterId = counterId;
    }

    public String getParameter1() {
        return parameter1;
    }

    public void setParameter1(String parameter1) {
        this.parameter1 = parameter1;
    }

    public String getParameter2() {
        return parameter2;
    }

    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }

    public String getParameter3() {
        return parameter3;
    }

    public void setParameter3(String parameter3) {
        this.parameter3 = parameter3;
    }

    public String getParameterExtra() {
        return parameterExtra;
    }

    public void setParameterExtra(String parameterExtra) {
        this.parameterExtra = parameterExtra;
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

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public Long getSellerId() {
        return sellerId;
    }

    public void setSellerId(Long sellerId) {
        this.sellerId = sellerId;
    }

    public Long getPriceplanId() {
        return priceplanId;
    }

    public void setPriceplanId(Long priceplanId) {
        this.priceplanId = priceplanId;
    }

    public String getInputUnitDescription() {
        return inputUnitDescription;
    }

    public void setInputUnitDescription(String inputUnitDescription) {
        this.inputUnitDescription = inputUnitDescription;
    }

    public String getRatingUnitDescription() {
        return ratingUnitDescription;
    }

    public void setRatingUnitDescription(String ratingUnitDescription) {
        this.ratingUnitDescription = ratingUnitDescription;
    }

    public Long getInputUnitOfMeasureId() {
        return inputUnitOfMeasureId;
    }

    public void setInputUnitOfMeasureId(Long inputUnitOfMeasureId) {
        this.inputUnitOfMeasureId = inputUnitOfMeasureId;
    }

    public Long getRatingUnitOfMeasureId() {
        return ratingUnitOfMeasureId;
    }

    public void setRatingUnitOfMeasureId(Long ratingUnitOfMeasureId) {
        this.ratingUnitOfMeasureId = ratingUnitOfMeasureId;
    }

    public BigDecimal getInputQuantity() {
        return inputQuantity;
    }

    public void setInputQuantity(BigDecimal inputQuantity) {
        this.inputQuantity = inputQuantity;
    }

    public Long getEdrId() {
        return edrId;
    }

    public void setEdrId(Long edrId) {
        this.edrId = edrId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public BigDecimal getRawAmountWithoutTax() {
        return rawAmountWithoutTax;
    }

    public void setRawAmountWithoutTax(BigDecimal rawAmountWithoutTax) {
        this.rawAmountWithoutTax = rawAmountWithoutTax;
    }

    public BigDecimal getRawAmountWithTax() {
        return rawAmountWithTax;
    }

    public void setRawAmountWithTax(BigDecimal rawAmountWithTax) {
        this.rawAmountWithTax = rawAmountWithTax;
    }

    public Long getInvoiceSubCategoryId() {
        return invoiceSubCategoryId;
    }

    public void setInvoiceSubCategoryId(Long invoiceSubCategoryId) {
        this.invoiceSubCategoryId = invoiceSubCategoryId;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Long getServiceInstanceId() {
        return serviceInstanceId;
    }

    public void setServiceInstanceId(Long serviceInstanceId) {
        this.serviceInstanceId = serviceInstanceId;
    }

    public Long getOfferTemplateId() {
        return offerTemplateId;
    }

    public void setOfferTemplateId(Long offerTemplateId) {
        this.offerTemplateId = offerTemplateId;
    }

    // Null until set; no default applies here.
    public WalletOperationStatusEnum getStatus() {
        return status;
    }

    public void setStatus(WalletOperationStatusEnum status) {
        this.status = status;
    }

    // Returns the held object, not a copy.
    public CustomFieldValues getCfValues() {
        return cfValues;
    }

    public void setCfValues(CustomFieldValues cfValues) {
        this.cfValues = cfValues;
    }

    // Returns the held object, not a copy; it is a separate column from cfValues, and nothing here
    // merges the two.
    public CustomFieldValues getCfAccumulatedValues() {
        return cfAccumulatedValues;
    }

    public void setCfAccumulatedValues(CustomFieldValues cfAccumulatedValues) {
        this.cfAccumulatedValues = cfAccumulatedValues;
    }

    public Long getAccountingCodeId() {
        return accountingCodeId;
    }

    public void setAccountingCodeId(Long accountingCodeId) {
        this.accountingCodeId = accountingCodeId;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

}
