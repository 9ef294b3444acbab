// Stand-in for the billing platform's InvoiceModeEnum (how the lines of an invoice created through the API are given).
package org.cyberix.model.billing;

public enum InvoiceModeEnum {
    AGGREGATED, DETAILLED
}
