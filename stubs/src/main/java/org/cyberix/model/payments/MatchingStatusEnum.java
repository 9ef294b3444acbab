// Stand-in for the billing platform's account-operation matching status enum (O open, L matched, P partly matched, I litigation).
package org.cyberix.model.payments;

public enum MatchingStatusEnum {
    O, L, P, I
}
