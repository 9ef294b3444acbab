// Stand-in for the billing platform's invoices-to-process job option enum: only the constants this project uses.
package org.cyberix.admin.job;

public enum InvoicesToProcessEnum {
    FinalOnly, DraftOnly
}
