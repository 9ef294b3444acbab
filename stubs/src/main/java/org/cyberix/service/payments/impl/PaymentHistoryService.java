// Stand-in for the billing platform's PaymentHistoryService: records (logs) the history line of a payment or refund.
package org.cyberix.service.payments.impl;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.Payment;
import org.cyberix.model.payments.PaymentErrorTypeEnum;
import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.model.payments.PaymentStatusEnum;
import org.cyberix.model.payments.Refund;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class PaymentHistoryService {

    private static final Logger log = LoggerFactory.getLogger(PaymentHistoryService.class);

    public void addHistoryAOs(CustomerAccount customerAccount, Payment payment, Refund refund, Long amountCts, PaymentStatusEnum status, String errorCode,
            String errorMessage, PaymentErrorTypeEnum errorType, OperationCategoryEnum operationCategory, String paymentGatewayCode, PaymentMethod paymentMethod,
            List<AccountOperation> aoToPay) throws BusinessException {
        log.info("Payment history: customerAccount={} payment={} refund={} amountCts={} status={} error={} {} category={} gateway={} aos={}",
            customerAccount == null ? null : customerAccount.getCode(), payment == null ? null : payment.getId(), refund == null ? null : refund.getId(), amountCts,
            status, errorType, errorMessage, operationCategory, paymentGatewayCode, aoToPay == null ? 0 : aoToPay.size());
    }
}
