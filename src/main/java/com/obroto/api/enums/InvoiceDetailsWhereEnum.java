/*
 * Holds WHERE fragments for the invoice detail queries; IN_INVOICE_NUMBER filters on a list bound
 * to the named parameter invoice_number, whose name getParam returns for binding.
 */
package com.obroto.api.enums;

public enum InvoiceDetailsWhereEnum implements INativeQueryWhereEnum {
    IN_INVOICE_NUMBER(InvoiceDetailsFromEnum.BILLING_ACCOUNT.getAlias() + ".invoice_number IN (:invoice_number)", "invoice_number"),
    ;

    private final String value;
    private final String param;

    // Constructor
    InvoiceDetailsWhereEnum(String value, String param) {
        this.value = value;
        this.param = param;
    }

    public String getParam() {
        return this.param;
    }
    public String getValue() {
        return this.value;
    }
}
