/*
 * Holds one result line as a mutable, serializable value object: a start/end period, a quantity,
 * the montantTtc and montantHtc amounts, a unit amount without tax, several dates and three
 * nullable simulation flags. Its three constructors each fill a different subset of fields and
 * leave the rest null, and subCat is set only through its setter. Fields are package-private, so
 * code in the same package can read and write them without the accessors.
 */
package org.cyberix.compta;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class ResultLine implements Serializable{
	

	/**
	 * Fixing the UID keeps previously serialized instances readable after compatible field
	 * changes; a change that breaks the serialized form needs a new value.
	 */
	private static final long serialVersionUID = 1L;
	
	Date startDate;
	Date endDate;
	BigDecimal quantity;
	BigDecimal montantTtc;
	BigDecimal montantHtc;
	Date creationDate;
	/**
	 * The three simulation flags are Boolean wrappers, so null is a possible third state besides
	 * true and false, and unboxing a null flag throws.
	 */
	Boolean simulationQuantity;
	Boolean simulationAmount;
	Boolean simulationDayNumberAbo;
	BigDecimal unitAmountWithoutTax;
	Date usageDate;
	Date invoiceDate;
	String subCat;
	
	
	
	public ResultLine() {
		super();
	}



	/**
	 * Sets usageDate and invoiceDate but leaves creationDate and subCat null; this eleven-argument
	 * form is distinguished from the ten-argument one below only by arity.
	 */
	public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc
			,BigDecimal montantHtc, Date usageDate, Date invoiceDate, Boolean simulationQuantity, Boolean simulationAmount, Boolean simulationDayNumberAbo,BigDecimal unitAmountWithoutTax) {
		super();
		this.startDate = startDate;
		this.endDate = endDate;
		this.quantity = quantity;
		this.montantTtc = montantTtc;
		this.montantHtc = montantHtc;
		this.usageDate = usageDate;
		this.invoiceDate = invoiceDate;
		this.simulationQuantity = simulationQuantity;
		this.simulationAmount = simulationAmount;
		this.simulationDayNumberAbo = simulationDayNumberAbo;
		this.unitAmountWithoutTax = unitAmountWithoutTax;
	}



	/**
	 * The ten-argument form sets creationDate instead, leaving usageDate, invoiceDate and subCat
	 * null.
	 */
	public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc
			,BigDecimal montantHtc, Date creationDate, Boolean simulationQuantity, Boolean simulationAmount, Boolean simulationDayNumberAbo,BigDecimal unitAmountWithoutTax) {
		super();
		this.startDate = startDate;
		this.endDate = endDate;
		this.quantity = quantity;
		this.montantTtc = montantTtc;
		this.montantHtc = montantHtc;
		this.creationDate = creationDate;
		this.simulationQuantity = simulationQuantity;
		this.simulationAmount = simulationAmount;
		this.simulationDayNumberAbo = simulationDayNumberAbo;
		this.unitAmountWithoutTax = unitAmountWithoutTax;
	}
	
	/**
	 * Omits the day-number flag and unitAmountWithoutTax, so those stay null along with usageDate,
	 * invoiceDate and subCat.
	 */
	public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc
			,BigDecimal montantHtc, Date creationDate, Boolean simulationQuantity, Boolean simulationAmount) {
		super();
		this.startDate = startDate;
		this.endDate = endDate;
		this.quantity = quantity;
		this.montantTtc = montantTtc;
		this.montantHtc = montantHtc;
		this.creationDate = creationDate;
		this.simulationQuantity = simulationQuantity;
		this.simulationAmount = simulationAmount;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Like the other date setters, it stores the caller's Date reference itself, so later changes
	 * to that object show through this line.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getMontantTtc() {
		return montantTtc;
	}

	public void setMontantTtc(BigDecimal montantTtc) {
		this.montantTtc = montantTtc;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Boolean getSimulationQuantity() {
		return simulationQuantity;
	}

	public void setSimulationQuantity(Boolean simulationQuantity) {
		this.simulationQuantity = simulationQuantity;
	}

	public Boolean getSimulationAmount() {
		return simulationAmount;
	}

	public void setSimulationAmount(Boolean simulationAmount) {
		this.simulationAmount = simulationAmount;
	}

	public BigDecimal getMontantHtc() {
		return montantHtc;
	}

	public void setMontantHtc(BigDecimal montantHtc) {
		this.montantHtc = montantHtc;
	}

	public Boolean getSimulationDayNumberAbo() {
		return simulationDayNumberAbo;
	}

	public void setSimulationDayNumberAbo(Boolean simulationDayNumberAbo) {
		this.simulationDayNumberAbo = simulationDayNumberAbo;
	}

	public BigDecimal getUnitAmountWithoutTax() {
		return unitAmountWithoutTax;
	}

	public void setUnitAmountWithoutTax(BigDecimal unitAmountWithoutTax) {
		this.unitAmountWithoutTax = unitAmountWithoutTax;
	}

	public Date getUsageDate() {
		return usageDate;
	}

	public void setUsageDate(Date usageDate) {
		this.usageDate = usageDate;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}



	public String getSubCat() {
		return subCat;
	}



	/**
	 * subCat is never set by any constructor, so it stays null until this is called.
	 */
	public void setSubCat(String subCat) {
		this.subCat = subCat;
	}

}
