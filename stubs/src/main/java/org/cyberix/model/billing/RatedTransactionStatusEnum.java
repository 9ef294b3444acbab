// Stand-in for the billing platform's RatedTransactionStatusEnum: only the members this project uses.
package org.cyberix.model.billing;

public enum RatedTransactionStatusEnum {
    OPEN, BILLED, CANCELED
}
