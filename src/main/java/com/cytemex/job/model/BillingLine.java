/*
 * Mutable bean with a private field and a plain getter and setter pair for each of its sixteen
 * columns. No setter checks, converts or defaults its value, so every field stays null until set.
 * Every column is text except priority, so dates, amounts and quantities keep whatever format the
 * caller gives them.
 */
package com.cytemex.job.model;

/**
 * One billing line (section 10) of the SAP invoice export; priority orders the lines before lineId and printOrder are given.
 */
public class BillingLine {

    private String lineId;
    private String lineType;
    private String lineGroup;
    private String unit;
    private String label;
    /**
     * A boxed Integer and the only column that is not text, so it can stay null; anything that
     * sorts lines by it must handle a null priority itself, since nothing here supplies a default.
     */
    private Integer priority;
    private String termeFixeType;
    private String taxCode;
    /**
     * Dates are held as text with no parsing or range check, so startDate is never compared with
     * endDate here.
     */
    private String startDate;
    private String endDate;
    /**
     * Quantity, price and amountWithoutTax are independent texts: the bean does not compute the
     * amount from quantity times price, so the caller keeps the three consistent.
     */
    private String quantity;
    private String price;
    private String amountWithoutTax;
    private String accountingCode;
    private String notToAccount;
    /**
     * Text like lineId; any ordering by it must parse it first, since comparing texts puts "10"
     * before "9".
     */
    private String printOrder;

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public String getLineGroup() {
        return lineGroup;
    }

    public void setLineGroup(String lineGroup) {
        this.lineGroup = lineGroup;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getTermeFixeType() {
        return termeFixeType;
    }

    public void setTermeFixeType(String termeFixeType) {
        this.termeFixeType = termeFixeType;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public void setAmountWithoutTax(String amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public String getAccountingCode() {
        return accountingCode;
    }

    public void setAccountingCode(String accountingCode) {
        this.accountingCode = accountingCode;
    }

    public String getNotToAccount() {
        return notToAccount;
    }

    public void setNotToAccount(String notToAccount) {
        this.notToAccount = notToAccount;
    }

    public String getPrintOrder() {
        return printOrder;
    }

    public void setPrintOrder(String printOrder) {
        this.printOrder = printOrder;
    }
}
