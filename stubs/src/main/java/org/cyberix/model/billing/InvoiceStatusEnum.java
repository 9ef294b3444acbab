// Stand-in for the billing platform's invoice status enum: only the constants this project uses.
package org.cyberix.model.billing;

public enum InvoiceStatusEnum {
    DRAFT, SUSPECT, REJECTED, VALIDATED, PPAID, PAID, REFUNDED, ABANDONED, CANCELED
}
