/*
 * Holds one serializable result line: a start and end date, a quantity, two amounts and a unit
 * amount without tax, plus date stamps and Boolean flags that mark simulated values. Three
 * constructors fill different subsets of the fields, and setters cover the rest. Nothing is
 * validated, so any field may be null and callers must check before use.
 */
package org.cyberix.compta;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class ResultLine implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized instances still load after compatible field
	 * changes, under default Java serialization rules.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields have package access, so other classes in org.cyberix.compta can read and write them
	 * directly without the accessors.
	 */
	Date startDate;

	Date endDate;

	BigDecimal quantity;

	BigDecimal montantTtc;
	
	BigDecimal montantHtc;

	Date creationDate;

	// Indicates if the quantity is simulated.
	Boolean simulationQuantity;

	// Indicates if the amount is simulated.
	Boolean simulationAmount;
	
	/**
	 * Like the other flags this is a Boolean wrapper, so it stays null unless the 11- or
	 * 10-argument constructor or its setter sets it; unboxing a null into boolean throws
	 * NullPointerException.
	 */
	Boolean simulationDayNumberAbo;
	
	BigDecimal unitAmountWithoutTax;
	
	Date usageDate;
	
	Date invoiceDate;

	/**
	 * Leaves every field null, for callers that fill the line through setters.
	 */
	public ResultLine() {

	}

	/**
	 * Sets usageDate and invoiceDate but leaves creationDate null. Both trailing dates have type
	 * Date, so passing them in the wrong order still compiles and silently swaps them.
	 */
	public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc, BigDecimal montantHtc,
			Date usageDate, Date invoiceDate, Boolean simulationQuantity, Boolean simulationAmount, Boolean simulationDayNumberAbo, BigDecimal unitAmountWithoutTax) {		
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
	 * Mirrors the previous constructor with creationDate in place of usageDate and invoiceDate.
	 * Java tells the two apart only by argument count, 10 here against 11 there.
	 */
	public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc, BigDecimal montantHtc,
			Date creationDate, Boolean simulationQuantity, Boolean simulationAmount, Boolean simulationDayNumberAbo, BigDecimal unitAmountWithoutTax) {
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
	 * Leaves simulationDayNumberAbo, unitAmountWithoutTax, usageDate and invoiceDate all null.
	 */
	public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc, BigDecimal montantHtc,
			Date creationDate, Boolean simulationQuantity, Boolean simulationAmount) {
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
}
