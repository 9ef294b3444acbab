/*
 * Maps each field of a line result row to its column index and expected Java type. Indexes 0 to 12
 * line up with the declaration order of InvoiceDetailsLinesSelectEnum, so reordering either enum
 * shifts every later column.
 */
package com.obroto.api.enums;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public enum InvoiceDetailsLinesResultEnum implements INativeQueryResultEnum {
    INVOICE_NUMBER(0, String.class),
    QUANTITY_UNIT(1, String.class),
    CHARGE_LABEL(2, String.class),
    START_DATE(3, LocalDateTime.class),
    END_DATE(4, LocalDateTime.class),
    DIAL(5, String.class),
    START_INDEX(6, String.class),
    END_INDEX(7, String.class),
    QUANTITY(8, BigDecimal.class),
    UNIT_PRICE(9, BigDecimal.class),
    PRICE_UNIT(10, String.class),
    TOTAL_BEFORE_TAX(11, BigDecimal.class),
    TVA_RATE(12, BigDecimal.class);

    private final int columnNumber;
    /**
     * Holds a Class object typed as Object; START_INDEX and END_INDEX are String because their
     * select reads them with #>>, which yields text.
     */
    private final Object valueType;

    InvoiceDetailsLinesResultEnum(int columnNumber, Object valueType) {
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
