// Stand-in for the billing platform's direct-debit request operation status enum: only the constants this project uses.
package org.cyberix.model.payments;

public enum DDRequestOpStatusEnum {
    WAIT, PROCESSED, ERROR
}
