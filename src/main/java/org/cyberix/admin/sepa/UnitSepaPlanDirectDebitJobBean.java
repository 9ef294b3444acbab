package org.cyberix.admin.sepa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.NoAllOperationUnmatchedException;
import org.cyberix.admin.exception.UnbalanceAmountException;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.AutomatedPayment;
import org.cyberix.model.payments.AutomatedRefund;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.service.payments.impl.AccountOperationService;
import org.cyberix.service.payments.impl.DDRequestItemService;
import org.slf4j.Logger;

/**
 * The Class UnitSepaPlanDirectDebitJobBean processes one DDRequestItem of a payment plan by creating its payment or
 * refund, matched with the invoice account operation of the payment plan detail.
 */
@Stateless
public class UnitSepaPlanDirectDebitJobBean {

    /** The dd request item service. */
    @Inject
    private DDRequestItemService dDRequestItemService;

    /** Finds the detail's invoice operation, whichever item of the plan holds its link. */
    @Inject
    private AccountOperationService accountOperationService;

    /** Builds the payment or refund the same way as for a bordereau. */
    @Inject
    private UnitSepaBordereauDirectDebitJobBean unitSepaBordereauDirectDebitJobBean;

    /** The log. */
    @Inject
    private Logger log;

    /**
     * Process one direct debit request item of a payment plan.
     *
     * @param jobExecutionResult the job execution result (may be null)
     * @param ddrequestItem DDRequestItem
     * @param aoInvoiceId id of the invoice account operation of the payment plan detail, null to match all the item's operations
     * @param ppdId id of the payment plan detail (ct_billing_payment_plan_detail)
     * @throws BusinessException the business exception
     * @throws NoAllOperationUnmatchedException No all operations unmatched exception
     * @throws UnbalanceAmountException when unbalanced amount exception occurs
     */
    @JpaAmpNewTx
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(JobExecutionResultImpl jobExecutionResult, DDRequestItem ddrequestItem, Long aoInvoiceId, Long ppdId)
            throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {

        // This method runs in its own transaction, so the item is reloaded here. The setters at
        // the end act on the returned instance, not on the object the caller passed in.
        ddrequestItem = (DDRequestItem) dDRequestItemService.refreshOrRetrieve(ddrequestItem);

        // An item already in error is reported and not paid. It returns without throwing, and when
        // there is no job result the error is not recorded at all.
        if (ddrequestItem.hasError()) {
            if (jobExecutionResult != null) {
                jobExecutionResult.registerError(ddrequestItem.getErrorMsg());
            }
            return;
        }

        // compareTo is used rather than equals, so an amount of 0.00 also counts as zero. A zero
        // item gets no payment or refund linked to it.
        if (BigDecimal.ZERO.compareTo(ddrequestItem.getAmount()) == 0) {
            log.info("ddRequestItem: {} ppd: {} no DIRECTDEBIT transaction", ddrequestItem.getId(), ppdId);
        } else {
            DDRequestLOT ddRequestLOT = ddrequestItem.getDdRequestLOT();
            List<AccountOperation> occForMatching = new ArrayList<AccountOperation>();
            // With no invoice id, every operation of the item is matched by one payment.
            if (aoInvoiceId == null) {
                occForMatching.addAll(ddrequestItem.getAccountOperations());
            } else {
                // found by its id: details of one invoice share its operation, which links to one item only
                AccountOperation aoInvoice = accountOperationService.findById(aoInvoiceId);
                if (aoInvoice != null) {
                    occForMatching.add(aoInvoice);
                }
            }
            // Thrown when the given id finds no operation, or when the item has no operations.
            if (occForMatching.isEmpty()) {
                throw new BusinessException("No account operation " + aoInvoiceId + " on DDRequestItem " + ddrequestItem.getId());
            }
            // For example, item id 42 of detail 7 gives the reference "ddItem42_PPD7".
            String reference = "ddItem" + ddrequestItem.getId() + "_PPD" + ppdId;
            // Customer account and payment info come from the first operation only. The lot send
            // date is used for both of the first two dates.
            AccountOperation automatedPayment = unitSepaBordereauDirectDebitJobBean.createPaymentOrRefund(ddrequestItem, PaymentMethodEnum.DIRECTDEBIT,
                ddrequestItem.getAmount(), occForMatching.get(0).getCustomerAccount(), reference, occForMatching.get(0).getPaymentInfo2(),
                ddRequestLOT.getFileName(), ddRequestLOT.getSendDate(), ddRequestLOT.getSendDate(), ddrequestItem.getDueDate(), new Date(), occForMatching,
                true, MatchingTypeEnum.A_DERICT_DEBIT);

            // A CREDIT lot yields a refund, anything else a payment. Each cast must match what
            // createPaymentOrRefund returned for that category.
            if (ddRequestLOT.getPaymentOrRefundEnum().getOperationCategoryToProcess() == OperationCategoryEnum.CREDIT) {
                ddrequestItem.setAutomatedRefund((AutomatedRefund) automatedPayment);
            } else {
                ddrequestItem.setAutomatedPayment((AutomatedPayment) automatedPayment);
            }
        }
        // Successes are counted by the job, once per paid payment plan detail.
    }
}
