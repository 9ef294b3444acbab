// Stand-in for the billing platform's payment-or-refund enum: each value names the account-operation category it processes.
package org.cyberix.model.payments;

public enum PaymentOrRefundEnum {
    PAYMENT(OperationCategoryEnum.DEBIT), REFUND(OperationCategoryEnum.CREDIT);

    private final OperationCategoryEnum operationCategoryToProcess;

    PaymentOrRefundEnum(OperationCategoryEnum operationCategoryToProcess) {
        this.operationCategoryToProcess = operationCategoryToProcess;
    }

    public OperationCategoryEnum getOperationCategoryToProcess() {
        return operationCategoryToProcess;
    }
}
