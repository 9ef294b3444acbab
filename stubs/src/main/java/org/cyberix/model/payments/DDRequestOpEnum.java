// Stand-in for the billing platform's direct-debit request operation enum: only the constants this project uses.
package org.cyberix.model.payments;

public enum DDRequestOpEnum {
    CREATE, PAYMENT, FILE
}
