package com.obroto.api.enums;

/**
 * FROM table of the invoice queries: the invoice table under the alias "bi" that the joins start
 * from.
 */
public enum InvoiceDetailsFromEnum implements INativeQueryFromEnum {

    /**
     * Joins built on this FROM refer to the invoice table as "bi", so the alias must change
     * together with them.
     */
    BILLING_ACCOUNT("bi", "billing_invoice");

    private final String alias;
    private final String value;

    InvoiceDetailsFromEnum(String alias, String value) {
        this.alias = alias;
        this.value = value;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getValue() {
        return value;
    }
}
