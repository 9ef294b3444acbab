/*
 * Maps each row of mv_obroto_conformite_valorisation as a read-only entity. A row holds ids of
 * related records, amounts and tax figures, timestamps, free-form parameter columns, two
 * custom-field text columns, and the counters nb_date_debut, nb_date_fin and nb_bloc, which
 * ConfoCount maps under the same column names in its own table. Every column is insertable = false
 * and updatable = false, so Hibernate leaves them out of the INSERT and UPDATE statements it
 * generates, and the setters change only the object in memory. Rows are read through the cacheable
 * named query ConfoView.findByOt, which selects by parameter_5.
 */
package org.cyberix.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;
import org.cyberix.model.crm.custom.CustomFieldValues;

@Entity
@Cacheable
@Table(name = "mv_obroto_conformite_valorisation")
@NamedQueries({
	// Binds :ot against parameter5, the field mapped to column parameter_5. That field is not the
	// @Id, so nothing here limits a match to one row. The org.hibernate.cacheable hint lets the
	// result list for a repeated ot value come from Hibernate's query cache.
	@NamedQuery(
		name = "ConfoView.findByOt",
		query = "select confoView from ConfoView confoView where parameter5=:ot",
		hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")
	)
})
public class ConfoView implements Serializable {
	
	// A fixed serialVersionUID keeps instances serialized by one build readable by another, as
	// long as the fields stay compatible.
	private static final long serialVersionUID = 1L;
	
	// Hibernate identifies and caches instances by this column alone, so each id must match
	// exactly one row of the table.
	@Id
	@Column(name = "id", insertable = false, updatable = false)
	private Long id;
	// This is a plain Integer column with no @Version annotation, so Hibernate does no optimistic
	// locking with it.
	@Column(name = "version", insertable = false, updatable = false)
	private Integer version;                
	@Column(name = "code", insertable = false, updatable = false)
	private String code;                    
	// columnDefinition = TEXT only shapes the column type when Hibernate generates the schema;
	// reading it works like any other String column.
	@Column(name = "description", columnDefinition = "TEXT", insertable = false, updatable = false)
	private String description;             
	// TemporalType.TIMESTAMP keeps both the date and the time of day in the Date, where
	// TemporalType.DATE would drop the time part. The same holds for every timestamp field below.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "created", insertable = false, updatable = false)
	private Date created;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "updated", insertable = false, updatable = false)
	private Date updated;
	@Column(name = "wallet_id", insertable = false, updatable = false)
	private Long walletId;                
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "operation_date", insertable = false, updatable = false)
	private Date operationDate;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "invoicing_date", insertable = false, updatable = false)
	private Date invoicingDate;                
	// The flag is read as the raw stored string; nothing in this class limits it to a fixed set of
	// values.
	@Column(name = "credit_debit_flag", insertable = false, updatable = false)
	private String creditDebitFlag;         
	@Column(name = "charge_instance_id", insertable = false, updatable = false)
	private Long chargeInstanceId;         
	@Column(name = "currency_id", insertable = false, updatable = false)
	private Long currencyId;                
	@Column(name = "tax_id", insertable = false, updatable = false)
	private Long taxId;                     
	// taxPercent and the amounts below are BigDecimal, so decimal values come back exactly as
	// stored, with no binary floating-point rounding.
	@Column(name = "tax_percent", insertable = false, updatable = false)
	private BigDecimal taxPercent;          
	@Column(name = "tax_class_id", insertable = false, updatable = false)
	private Long taxClassId;                
	@Column(name = "unit_amount_without_tax", insertable = false, updatable = false)
	private BigDecimal unitAmountWithoutTax;
	@Column(name = "unit_amount_with_tax", insertable = false, updatable = false)
	private BigDecimal unitAmountWithTax;   
	@Column(name = "unit_amount_tax", insertable = false, updatable = false)
	private BigDecimal unitAmountTax;       
	// quantity, inputQuantity and the amounts may each be null when the column holds null, since
	// they are object types.
	@Column(name = "quantity", insertable = false, updatable = false)
	private BigDecimal quantity;             
	// Each amount is read as stored. This class neither computes nor checks how the without-tax,
	// tax and with-tax figures relate; a row with 100, 20 and 130 loads just as a row with 100, 20
	// and 120 does.
	@Column(name = "amount_without_tax", insertable = false, updatable = false)
	private BigDecimal amountWithoutTax;    
	@Column(name = "amount_with_tax", insertable = false, updatable = false)
	private BigDecimal amountWithTax;       
	@Column(name = "amount_tax", insertable = false, updatable = false)
	private BigDecimal amountTax;
	@Column(name = "counter_id", insertable = false, updatable = false)
	private Long counterId;             
	@Column(name = "parameter_1", insertable = false, updatable = false)
	private String parameter1;              
	@Column(name = "parameter_2", insertable = false, updatable = false)
	private String parameter2;              
	@Column(name = "parameter_3", insertable = false, updatable = false)
	private String parameter3;              
	// This is a second TEXT column, like description; columnDefinition again affects only
	// generated schema.
	@Column(name = "parameter_extra", columnDefinition = "TEXT", insertable = false, updatable = false)
	private String parameterExtra;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "start_date", insertable = false, updatable = false)
	private Date startDate;
	// startDate and endDate are separate columns; nothing here checks that one comes before the
	// other.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "end_date", insertable = false, updatable = false)
	private Date endDate;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "subscription_date", insertable = false, updatable = false)
	private Date subscriptionDate;
	@Column(name = "offer_code", insertable = false, updatable = false)
	private String offerCode;          
	@Column(name = "seller_id", insertable = false, updatable = false)
	private Long sellerId;
	@Column(name = "priceplan_id", insertable = false, updatable = false)
	private Long priceplanId;
	// The column name reratedwalletoperation_id has no underscores between its words, so any
	// change to this mapping must keep that exact spelling.
	@Column(name = "reratedwalletoperation_id", insertable = false, updatable = false)
	private Long reratedWalletOperationId;
	@Column(name = "input_unit_description", insertable = false, updatable = false)
	private String inputUnitDescription; 
	@Column(name = "rating_unit_description", insertable = false, updatable = false)
	private String ratingUnitDescription;
	// This field name ends in Id, while rating_unitofmeasure below maps to a field without that
	// suffix. Getter and setter names follow the field names, not the column names.
	@Column(name = "input_unitofmeasure", insertable = false, updatable = false)
	private Long inputUnitOfMeasureId;
	@Column(name = "rating_unitofmeasure", insertable = false, updatable = false)
	private Long ratingUnitOfMeasure;                  
	@Column(name = "input_quantity", insertable = false, updatable = false)
	private BigDecimal inputQuantity;
	@Column(name = "edr_id", insertable = false, updatable = false)
	private Long edrId;
	@Column(name = "order_number", insertable = false, updatable = false)
	private String orderNumber;          
	@Column(name = "raw_amount_without_tax", insertable = false, updatable = false)
	private BigDecimal rawAmountWithoutTax;  
	@Column(name = "raw_amount_with_tax", insertable = false, updatable = false)
	private BigDecimal rawAmountWithTax;          
	@Column(name = "invoice_sub_category_id", insertable = false, updatable = false)
	private Long invoiceSubCategoryId;
	@Column(name = "subscription_id", insertable = false, updatable = false)
	private Long subscriptionId;
	@Column(name = "service_instance_id", insertable = false, updatable = false)
	private Long serviceInstanceId;
	// Column offer_id is exposed as offerTemplateId, so JPQL must use offerTemplateId and native
	// SQL must use offer_id.
	@Column(name = "offer_id", insertable = false, updatable = false)
	private Long offerTemplateId;                 
	@Column(name = "rated_transaction_id", insertable = false, updatable = false)
	private Long ratedTransactionId;
	@Column(name = "status", insertable = false, updatable = false)
	private String status;
	// Hibernate uses the type registered under the name cfjson to convert between this text column
	// and a CustomFieldValues object, so the stored text must be in the form that type reads.
	@Type(type = "cfjson")
	@Column(name = "cf_values", columnDefinition = "text", insertable = false, updatable = false)
	private CustomFieldValues cfValues;
	// cf_values_accum is a separate text column read through the same cfjson type as cfValues.
	@Type(type = "cfjson")
	@Column(name = "cf_values_accum", columnDefinition = "text", insertable = false, updatable = false)
	private CustomFieldValues cfAccumulatedValues;
	// The uuid is kept as a plain String; no format check is done here.
	@Column(name = "uuid", insertable = false, updatable = false)
	private String uuid;                    
	@Column(name = "accounting_code_id", insertable = false, updatable = false)
	private Long accountingCodeId;
	// sortIndex is an Integer rather than an int, so a null column stays null instead of becoming
	// zero.
	@Column(name = "sort_index", insertable = false, updatable = false)
	private Integer sortIndex;
	@Column(name = "reject_reason", columnDefinition = "text", insertable = false, updatable = false)
	private String rejectReason;               
	@Column(name = "operation_type", insertable = false, updatable = false)
	private String operationType;             
	@Column(name = "reservation_id", insertable = false, updatable = false)
	private Long reservationId;
	// The named query ConfoView.findByOt filters on this field. JPQL refers to the field name
	// parameter5, not to the column, so renaming the field also requires changing that query
	// string.
	@Column(name = "parameter_5", insertable = false, updatable = false)
	private String parameter5;              
	@Column(name = "parameter_6", insertable = false, updatable = false)
	private String parameter6;
	// JPQL refers to this column as dateParam3 and SQL as date_parameter_3; the same split applies
	// to dateParam4 and the decimal parameters below.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "date_parameter_3", insertable = false, updatable = false)
	private Date dateParam3;          
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "date_parameter_4", insertable = false, updatable = false)
	private Date dateParam4;
	@Column(name = "decimal_parameter_1", insertable = false, updatable = false)
	private BigDecimal decimalParam1;        
	@Column(name = "decimal_parameter_2", insertable = false, updatable = false)
	private BigDecimal decimalParam2;
	// edr_parameter_2 and edr_parameter_3 are columns distinct from parameter_2 and parameter_3
	// above.
	@Column(name = "edr_parameter_2", insertable = false, updatable = false)
	private String edrParameter2;
	@Column(name = "edr_parameter_3", insertable = false, updatable = false)
	private String edrParameter3;
	@Column(name = "parameter_4", insertable = false, updatable = false)
	private String parameter4;
	// Column edr_parameter_8 is exposed here as parameter8, while ConfoCount exposes the same
	// column name as edrParameter8. A JPQL query must use the field name of whichever entity it
	// targets.
	@Column(name = "edr_parameter_8", insertable = false, updatable = false)
	private String parameter8;               
	// These three counters share column names with ConfoCount but are read from this entity's own
	// table. They are Long rather than long, so a null column stays null in the object.
	@Column(name = "nb_date_debut", insertable = false, updatable = false)
    private Long nbDateDebut;
	@Column(name = "nb_date_fin", insertable = false, updatable = false)
	private Long nbDateFin;
	@Column(name = "nb_bloc", insertable = false, updatable = false)
	private Long nbBloc;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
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

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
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

	public String getCreditDebitFlag() {
		return creditDebitFlag;
	}

	public void setCreditDebitFlag(String creditDebitFlag) {
		this.creditDebitFlag = creditDebitFlag;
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

	public Long getReratedWalletOperationId() {
		return reratedWalletOperationId;
	}

	public void setReratedWalletOperationId(Long reratedWalletOperationId) {
		this.reratedWalletOperationId = reratedWalletOperationId;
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

	public Long getRatingUnitOfMeasure() {
		return ratingUnitOfMeasure;
	}

	public void setRatingUnitOfMeasure(Long ratingUnitOfMeasure) {
		this.ratingUnitOfMeasure = ratingUnitOfMeasure;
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

	public Long getRatedTransactionId() {
		return ratedTransactionId;
	}

	public void setRatedTransactionId(Long ratedTransactionId) {
		this.ratedTransactionId = ratedTransactionId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public CustomFieldValues getCfValues() {
		return cfValues;
	}

	// This replaces only the reference held by this object; the change stays in memory because
	// cf_values is not updatable.
	public void setCfValues(CustomFieldValues cfValues) {
		this.cfValues = cfValues;
	}

	public CustomFieldValues getCfAccumulatedValues() {
		return cfAccumulatedValues;
	}

	public void setCfAccumulatedValues(CustomFieldValues cfAccumulatedValues) {
		this.cfAccumulatedValues = cfAccumulatedValues;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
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

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public Long getReservationId() {
		return reservationId;
	}

	public void setReservationId(Long reservationId) {
		this.reservationId = reservationId;
	}

	public String getParameter5() {
		return parameter5;
	}

	// Changing parameter5 on a loaded instance does not change which rows ConfoView.findByOt
	// returns later, because the query reads the column and the column is never updated from here.
	public void setParameter5(String parameter5) {
		this.parameter5 = parameter5;
	}

	public String getParameter6() {
		return parameter6;
	}

	public void setParameter6(String parameter6) {
		this.parameter6 = parameter6;
	}

	public Date getDateParam3() {
		return dateParam3;
	}

	public void setDateParam3(Date dateParam3) {
		this.dateParam3 = dateParam3;
	}

	public Date getDateParam4() {
		return dateParam4;
	}

	public void setDateParam4(Date dateParam4) {
		this.dateParam4 = dateParam4;
	}

	public BigDecimal getDecimalParam1() {
		return decimalParam1;
	}

	public void setDecimalParam1(BigDecimal decimalParam1) {
		this.decimalParam1 = decimalParam1;
	}

	public BigDecimal getDecimalParam2() {
		return decimalParam2;
	}

	public void setDecimalParam2(BigDecimal decimalParam2) {
		this.decimalParam2 = decimalParam2;
	}

	public String getEdrParameter2() {
		return edrParameter2;
	}

	public void setEdrParameter2(String edrParameter2) {
		this.edrParameter2 = edrParameter2;
	}

	public String getEdrParameter3() {
		return edrParameter3;
	}

	public void setEdrParameter3(String edrParameter3) {
		this.edrParameter3 = edrParameter3;
	}

	public String getParameter4() {
		return parameter4;
	}

	public void setParameter4(String parameter4) {
		this.parameter4 = parameter4;
	}

	// Returns the value of column edr_parameter_8, not of a parameter_8 column.
	public String getParameter8() {
		return parameter8;
	}

	public void setParameter8(String parameter8) {
		this.parameter8 = parameter8;
	}

	public Long getNbDateDebut() {
		return nbDateDebut;
	}

	public void setNbDateDebut(Long nbDateDebut) {
		this.nbDateDebut = nbDateDebut;
	}

	public Long getNbDateFin() {
		return nbDateFin;
	}

	public void setNbDateFin(Long nbDateFin) {
		this.nbDateFin = nbDateFin;
	}

	public Long getNbBloc() {
		return nbBloc;
	}

	// Like every setter in this class, this changes only the in-memory value; nb_bloc is left out
	// of any UPDATE that Hibernate generates.
	public void setNbBloc(Long nbBloc) {
		this.nbBloc = nbBloc;
	}
	
}
