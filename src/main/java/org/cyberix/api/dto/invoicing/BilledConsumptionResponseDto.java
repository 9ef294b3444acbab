/*
 * Flattens an invoice and consumption figures supplied by the caller into one response row. Dates
 * become strings through DateUtils.formatAsDate, and amounts and quantity are kept as BigDecimal.
 * One constructor reads the number, type code, dates and amounts from an Invoice. The other takes
 * each value separately and yields the same fields. No no-arg constructor is declared, so an
 * instance can only be built through one of these two, and the setters only adjust fields
 * afterwards.
 */
package org.cyberix.api.dto.invoicing;

import java.math.BigDecimal;
import java.util.Date;

import org.cyberix.api.dto.BaseEntityDto;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.shared.DateUtils;

public class BilledConsumptionResponseDto extends BaseEntityDto {

    private String subscriptionCode;
    private String invoiceNumber;
    private String invoiceType;
    /**
     * These two strings and the three dates below hold the formatted forms of dates passed in; no
     * minimum or maximum is computed in this class.
     */
    private String minStartDates;
    private String maxEndDates;
    private String invoiceDate;
    private String dueDate;
    private BigDecimal quantity;
    private BigDecimal amountWithoutTax;
    private BigDecimal amountWithTax;
    private String invoiceStatus;

    /**
     * Needs a non-null inv whose getInvoiceType() is also non-null, or the dereference below
     * throws NullPointerException. Quantity and invoiceStatus come from the arguments, not from
     * the invoice.
     */
    public BilledConsumptionResponseDto(String subscriptionCode, Invoice inv, Date minStartDates, Date maxEndDates,
            BigDecimal quantity, String invoiceStatus) {
        this.subscriptionCode = subscriptionCode;
        this.invoiceNumber = inv.getInvoiceNumber();
        // Only the code of the invoice type is kept, so the response carries no reference to the
        // type entity.
        this.invoiceType = inv.getInvoiceType().getCode();
        // Null handling for all four dates is whatever DateUtils.formatAsDate does with a null
        // Date; this class adds no check of its own.
        this.minStartDates = DateUtils.formatAsDate(minStartDates);
        this.maxEndDates = DateUtils.formatAsDate(maxEndDates);
        this.invoiceDate = DateUtils.formatAsDate(inv.getInvoiceDate());
        this.dueDate = DateUtils.formatAsDate(inv.getDueDate());
        this.quantity = quantity;
        // BigDecimal is immutable, so sharing the invoice's amount instances cannot let later
        // arithmetic on them change this response.
        this.amountWithoutTax = inv.getAmountWithoutTax();
        this.amountWithTax = inv.getAmountWithTax();
        this.invoiceStatus = invoiceStatus;
    }


    /**
     * Fills the same fields as the Invoice constructor but dereferences nothing itself, so null
     * arguments are stored as they are, except dates, which still pass through
     * DateUtils.formatAsDate.
     */
    public BilledConsumptionResponseDto(String subscriptionCode, String invoiceNumber, String invoiceType, Date minStartDates,
            Date maxEndDates, Date invoiceDate, Date dueDate, BigDecimal quantity, BigDecimal amountWithoutTax,
            BigDecimal amountWithTax, String invoiceStatus) {
        this.subscriptionCode = subscriptionCode;
        this.invoiceNumber = invoiceNumber;
        this.invoiceType = invoiceType;
        this.minStartDates = DateUtils.formatAsDate(minStartDates);
        this.maxEndDates = DateUtils.formatAsDate(maxEndDates);
        this.invoiceDate = DateUtils.formatAsDate(invoiceDate);
        this.dueDate = DateUtils.formatAsDate(dueDate);
        this.quantity = quantity;
        this.amountWithoutTax = amountWithoutTax;
        this.amountWithTax = amountWithTax;
        this.invoiceStatus = invoiceStatus;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getMinStartDates() {
        return minStartDates;
    }

    public void setMinStartDates(String minStartDates) {
        this.minStartDates = minStartDates;
    }

    public String getMaxEndDates() {
        return maxEndDates;
    }

    public void setMaxEndDates(String maxEndDates) {
        this.maxEndDates = maxEndDates;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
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

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }
}
