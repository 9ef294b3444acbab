// Stand-in for the billing platform's wallet operation type enum.
package org.cyberix.model.billing;

public enum OperationTypeEnum {
    DEBIT, CREDIT
}
