// Stand-in for the billing platform's account-operation category enum.
package org.cyberix.model.payments;

public enum OperationCategoryEnum {
    DEBIT, CREDIT
}
