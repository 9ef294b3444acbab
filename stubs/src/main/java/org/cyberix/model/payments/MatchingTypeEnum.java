// Stand-in for the billing platform's matching type enum: only the constants this project uses.
package org.cyberix.model.payments;

public enum MatchingTypeEnum {
    A, A_DERICT_DEBIT
}
