// Stand-in for the billing platform's CustomerAccountStatusEnum enum: only the members this project uses.
package org.cyberix.model.payments;

public enum CustomerAccountStatusEnum {
    ACTIVE, CLOSE;
}
