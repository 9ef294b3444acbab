/*
 * Maps each field of an invoice detail result row to its column index and expected Java type.
 * Indexes 0 to 25 follow the declaration order of InvoiceDetailsSelectEnum, so a select added or
 * moved there needs the same change here.
 */
package com.obroto.api.enums;

import java.time.LocalDate;

public enum InvoiceDetailsResultEnum implements INativeQueryResultEnum {
    LEGAL_NAME(0, String.class),
    BILLED_COMPANY(1, String.class),
    SIREN(2, String.class),
    SIRET(3, String.class),
    CUSTOMER_TVA(4, String.class),
    CUSTOMER_NUMBER(5, String.class),
    CONTRACT_NUMBER(6, String.class),
    INVOICE_NUMBER(7, String.class),
    /**
     * Dates are LocalDate here, while the line result uses LocalDateTime for the rated transaction
     * dates.
     */
    INVOICE_DATE(8, LocalDate.class),
    DUE_DATE(9, LocalDate.class),
    DELIVERY_POINT(10, String.class),
    BILLING_COMPANY(11, String.class),
    FTA(12, String.class),
    SEGMENT(13, String.class),
    /**
     * String because the select builds multi-line text or raw JSON text for this column.
     */
    SUBSCRIBED_POWER(14, String.class),
    ORDER_NUMBER(15, String.class),
    CUSTOMER_ACCOUNT_NUMBER(16, String.class),
    BILLING_ACCOUNT_NUMBER(17, String.class),
    USER_ACCOUNT_NUMBER(18, String.class),
    STATUS(19, String.class),
    PAYMENT_METHOD(20, String.class),
    TOTAL_AMOUNT_EXCL_TAX(21, Double.class),
    TVA_AMOUNT(22, Double.class),
    TOTAL_AMOUNT_INCL_TAX(23, Double.class),
    CONSUMPTION_QUANTITY(24, Double.class),
    CONSUMPTION_UNIT(25, String.class);

    private final int columnNumber;
    private final Object valueType;

    InvoiceDetailsResultEnum(int columnNumber, Object valueType) {
        this.columnNumber = columnNumber;
        this.valueType = valueType;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public Object getValueType() {
        return valueType;
    }
}
