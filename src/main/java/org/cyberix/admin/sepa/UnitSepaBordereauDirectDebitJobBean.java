/*
 * Processes one direct debit request item in its own new transaction. When the item carries no
 * error and a non-zero amount, it creates an automated payment or refund, links it to the item and
 * matches it against the item's account operations. Either way it reports to the job result when
 * one is given, and it always records a payment history entry for the item. createPaymentOrRefund
 * picks the template from configuration by the lot's operation category, persists the new
 * operation, flushes to obtain its id and then optionally runs automatic matching.
 * isPaymentAoFullyMatched checks a matching result, then the stored operation, for full matching.
 */
package org.cyberix.admin.sepa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.NoAllOperationUnmatchedException;
import org.cyberix.admin.exception.UnbalanceAmountException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.PersistenceUtils;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.MatchingReturnObject;
import org.cyberix.model.PartialMatchingOccToSelect;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.AutomatedPayment;
import org.cyberix.model.payments.AutomatedRefund;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDPaymentMethod;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.OCCTemplate;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.Payment;
import org.cyberix.model.payments.PaymentErrorTypeEnum;
import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.payments.PaymentStatusEnum;
import org.cyberix.model.payments.Refund;
import org.cyberix.service.payments.impl.AccountOperationService;
import org.cyberix.service.payments.impl.CustomerAccountService;
import org.cyberix.service.payments.impl.DDRequestItemService;
import org.cyberix.service.payments.impl.MatchingCodeService;
import org.cyberix.service.payments.impl.OCCTemplateService;
import org.cyberix.service.payments.impl.PaymentHistoryService;
import org.slf4j.Logger;

/**
 * The Class UnitSepaBordereauDirectDebitJobBean processes one DDRequestItem by creating its payment or refund.
 */
@Stateless
public class UnitSepaBordereauDirectDebitJobBean {

    /**
     * Supplies the ParamBean from which createPaymentOrRefund reads the template codes on each
     * call.
     */
    @Inject
    protected ParamBeanFactory paramBeanFactory;

    /** The payment history service. */
    @Inject
    private PaymentHistoryService paymentHistoryService;

    /** The O CC template service. */
    @Inject
    private OCCTemplateService oCCTemplateService;

    /** The account operation service. */
    @Inject
    private AccountOperationService accountOperationService;

    /** The matching code service. */
    @Inject
    private MatchingCodeService matchingCodeService;

    /** The dd request item service. */
    @Inject
    private DDRequestItemService dDRequestItemService;

    /** The customer account service. */
    @Inject
    private CustomerAccountService customerAccountService;

    /** The log. */
    @Inject
    private Logger log;

    /**
     * Process one direct debit request item.
     *
     * @param jobExecutionResult the job execution result
     * @param ddrequestItem DDRequestItem
     * @throws BusinessException the business exception
     * @throws NoAllOperationUnmatchedException No all operations unmatched exception
     * @throws UnbalanceAmountException when unbalanced amount exception occurs
     */
    @JpaAmpNewTx
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(JobExecutionResultImpl jobExecutionResult, DDRequestItem ddrequestItem)
            throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {

        // Replaces the caller's instance with the one returned by refreshOrRetrieve, so every
        // later read and the setAutomatedPayment/setAutomatedRefund call use that returned
        // instance.
        ddrequestItem = (DDRequestItem) dDRequestItemService.refreshOrRetrieve(ddrequestItem);

        DDRequestLOT ddRequestLOT = ddrequestItem.getDdRequestLOT();

        // These defaults describe the success path; the error branch overwrites error, status and
        // errorMessage, while automatedPayment stays null when the amount is zero or the item has
        // an error.
        AccountOperation automatedPayment = null;
        PaymentErrorTypeEnum error = null;
        PaymentStatusEnum status = PaymentStatusEnum.ACCEPTED;
        String paymentInfo2 = null;
        String errorMessage = null;

        if (!ddrequestItem.hasError()) {
            // compareTo ignores scale, so both 0 and 0.00 count as zero; in that case nothing is
            // created, yet success is still registered and history is still written with neither a
            // payment nor a refund.
            if (BigDecimal.ZERO.compareTo(ddrequestItem.getAmount()) == 0) {
                log.info("invoice: {}  balanceDue:{}  no DIRECTDEBIT transaction", ddrequestItem.getReference(), BigDecimal.ZERO);
            } else {
                // Reference built from the item id, e.g. id 42 gives "ddItem42_BRDR".
                String ddRequestItemId = "ddItem" + ddrequestItem.getId() + "_BRDR";
                // Precondition: the item must have at least one account operation, since get(0)
                // throws on an empty list; the first operation also supplies the customer account.
                paymentInfo2 = ddrequestItem.getAccountOperations().get(0).getPaymentInfo2();
                // Deposit and bank collection dates both take the lot's send date, the transaction
                // date is the current time, and isToMatching is true so matching runs at once.
                automatedPayment = createPaymentOrRefund(ddrequestItem, PaymentMethodEnum.DIRECTDEBIT, ddrequestItem.getAmount(),
                    ddrequestItem.getAccountOperations().get(0).getCustomerAccount(), ddRequestItemId, paymentInfo2, ddRequestLOT.getFileName(),
                    ddRequestLOT.getSendDate(), ddRequestLOT.getSendDate(), ddrequestItem.getDueDate(), new Date(), ddrequestItem.getAccountOperations(),
                    true, MatchingTypeEnum.A_DERICT_DEBIT);

                // Same category test as in createPaymentOrRefund, so the cast matches the created
                // type: CREDIT gives an AutomatedRefund, anything else an AutomatedPayment.
                if (ddrequestItem.getDdRequestLOT().getPaymentOrRefundEnum().getOperationCategoryToProcess() == OperationCategoryEnum.CREDIT) {
                    ddrequestItem.setAutomatedRefund((AutomatedRefund) automatedPayment);
                } else {
                    ddrequestItem.setAutomatedPayment((AutomatedPayment) automatedPayment);
                }
            }

            // The job result may be null. On the zero-amount path paymentInfo2 is still null, so
            // the report reads "Bordereau numéro: null: OK".
            if (jobExecutionResult != null) {
                jobExecutionResult.registerSucces();
                jobExecutionResult.addReport("Bordereau numéro: " + paymentInfo2 + ": OK");
            }

        } else {

            // An item already flagged with an error gets no payment or refund; only the error and
            // the history entry are recorded.
            error = PaymentErrorTypeEnum.ERROR;
            status = PaymentStatusEnum.ERROR;
            errorMessage = ddrequestItem.getErrorMsg();
            if (jobExecutionResult != null) {
                jobExecutionResult.registerError(errorMessage);
            }
        }

        // Runs for every item, errored or not, so errored items also need at least one account
        // operation.
        PaymentMethod pmUsed = customerAccountService.getPreferredPaymentMethod(ddrequestItem.getAccountOperations().get(0),
            PaymentMethodEnum.DIRECTDEBIT);
        // A payment is passed only for an AutomatedPayment and a refund only for a Refund;
        // instanceof is false on null, so both are null when nothing was created. The amount is
        // scaled by 100 and truncated, e.g. 12.345 becomes 1234.
        paymentHistoryService.addHistoryAOs(ddrequestItem.getAccountOperations().get(0).getCustomerAccount(), automatedPayment instanceof AutomatedPayment ? (Payment) automatedPayment : null, automatedPayment instanceof Refund ? (Refund) automatedPayment : null, ddrequestItem.getAmount().multiply(new BigDecimal(100)).longValue(), status, errorMessage, errorMessage, error, ddrequestItem.getDdRequestLOT()
            .getPaymentOrRefundEnum().getOperationCategoryToProcess(), ddRequestLOT.getDdRequestBuilder().getCode(), (DDPaymentMethod) PersistenceUtils.initializeAndUnproxy(pmUsed), ddrequestItem.getAccountOperations());
    }

    /**
     * Creates a Payment/Refund.
     *
     * @param ddRequestItem DDRequestItem
     * @param paymentMethodEnum payment method enum
     * @param amount amount
     * @param customerAccount CA
     * @param reference reference
     * @param paymentInfo2 payment information 2 , used to bing back link between Payment and AO
     * @param bankLot bank lot
     * @param depositDate deposit date
     * @param bankCollectionDate bank collection date
     * @param dueDate due date
     * @param transactionDate transaction date
     * @param occForMatching list of Account Operations to match
     * @param isToMatching is matching now
     * @param matchingTypeEnum matching type
     * @return payment or refund
     * @throws BusinessException business exception.
     * @throws NoAllOperationUnmatchedException no all operations unmatched exception.
     * @throws UnbalanceAmountException unbalance amount exception.
     */
    public <T extends AccountOperation> T createPaymentOrRefund(DDRequestItem ddRequestItem, PaymentMethodEnum paymentMethodEnum, BigDecimal amount,
            CustomerAccount customerAccount, String reference, String paymentInfo2, String bankLot, Date depositDate, Date bankCollectionDate,
            Date dueDate, Date transactionDate, List<AccountOperation> occForMatching, boolean isToMatching, MatchingTypeEnum matchingTypeEnum)
            throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {

        // The template code comes from configuration key "occ.refund.dd" (default "REF_DDT") for a
        // CREDIT lot, or "occ.payment.dd" (default "PAY_DDT") otherwise.
        ParamBean paramBean = paramBeanFactory.getInstance();
        String occTemplateCode = null;
        T accountOperation = null;
        // The casts to T are unchecked, so the caller must expect the type that matches the lot
        // category, as execute does.
        if (ddRequestItem.getDdRequestLOT().getPaymentOrRefundEnum().getOperationCategoryToProcess() == OperationCategoryEnum.CREDIT) {
            occTemplateCode = paramBean.getProperty("occ.refund.dd", "REF_DDT");
            accountOperation = (T) new AutomatedRefund();
        } else {
            occTemplateCode = paramBean.getProperty("occ.payment.dd", "PAY_DDT");
            accountOperation = (T) new AutomatedPayment();
        }

        OCCTemplate occTemplate = (OCCTemplate) oCCTemplateService.findByCode(occTemplateCode);

        // Fails before anything is persisted when the template code resolves to no template.
        if (occTemplate == null) {
            throw new BusinessException("Cannot find OCC Template with code=" + occTemplateCode);
        }

        accountOperation.setPaymentMethod(paymentMethodEnum);
        accountOperation.setAmount(amount);
        // The new operation starts open: its whole amount unmatched, zero matched and status O.
        accountOperation.setUnMatchingAmount(amount);
        accountOperation.setMatchingAmount(BigDecimal.ZERO);
        accountOperation.setAccountingCode(occTemplate.getAccountingCode());
        accountOperation.setCode(occTemplate.getCode());
        accountOperation.setDescription(occTemplate.getDescription());
        accountOperation.setTransactionCategory(occTemplate.getOccCategory());
        accountOperation.setAccountCodeClientSide(occTemplate.getAccountCodeClientSide());
        accountOperation.setCustomerAccount(customerAccount);
        accountOperation.setReference(reference);
        accountOperation.setBankLot(bankLot);
        accountOperation.setDepositDate(depositDate);
        accountOperation.setBankCollectionDate(bankCollectionDate);
        accountOperation.setDueDate(dueDate);
        accountOperation.setTransactionDate(transactionDate);
        accountOperation.setMatchingStatus(MatchingStatusEnum.O);
        accountOperation.setUnMatchingAmount(amount);
        accountOperation.setMatchingAmount(BigDecimal.ZERO);
        accountOperation.setDdRequestItem(ddRequestItem);
        accountOperation.setSeller(ddRequestItem.getDdRequestLOT().getSeller());
        accountOperation.setPaymentInfo2(paymentInfo2);

        accountOperationService.create(accountOperation);
        accountOperationService.getEntityManager().flush(); // ensure sequence increment is done before getting aoId
        // The id is read only after the flush, and it is both added to the ids to match and passed
        // to matching.
        Long apId = accountOperation.getId();

        if (isToMatching) {

            // Iterates over a copy, so the caller's list is only read here.
            List<AccountOperation> occForMatchingCopy = new ArrayList<AccountOperation>(occForMatching);

            List<Long> aoIds = new ArrayList<Long>();
            int cptOccDebit = 0;
            int cptOccCredit = 0;
            // Collects every operation id and counts the DEBIT and CREDIT operations, which
            // decides the matching call below.
            for (AccountOperation ao : occForMatchingCopy) {
                aoIds.add(ao.getId());
                if (ao.getTransactionCategory() == OperationCategoryEnum.DEBIT) {
                    cptOccDebit++;
                }
                if (ao.getTransactionCategory() == OperationCategoryEnum.CREDIT) {
                    cptOccCredit++;
                }
            }

            aoIds.add(apId); // we add the payment/refund id to the list || credit: that make one refund, debit:that make one payment

            // If the operations are all of one category, or the list is empty, no operation id is
            // passed; mixed categories pass the new operation's id. Example: two DEBIT invoices
            // give cptOccCredit 0, so null is passed; one DEBIT and one CREDIT pass apId.
            if (cptOccDebit == 0 || cptOccCredit == 0) {
                matchingCodeService.matchOperations(null, customerAccount.getCode(), aoIds, null, MatchingTypeEnum.A);
            } else {
                matchingCodeService.matchOperations(null, customerAccount.getCode(), aoIds, apId, MatchingTypeEnum.A);

            }
        }
        // The returned operation is still fully unmatched when isToMatching is false.
        return accountOperation;
    }

    /**
     * True when apId appears in the result's partial list with status L. Otherwise the operation
     * is reloaded by id and counts as fully matched if its unmatched amount is zero or its status
     * is L; an operation that is not found gives false.
     */
    private boolean isPaymentAoFullyMatched(MatchingReturnObject matchingResult, Long apId) {
        if (matchingResult != null) {
            List<PartialMatchingOccToSelect> partialMatchingOcc = matchingResult.getPartialMatchingOcc();
            if (CollectionUtils.isNotEmpty(partialMatchingOcc)) {
                for (PartialMatchingOccToSelect matchingRes : partialMatchingOcc) {
                    AccountOperation accountOperation = matchingRes.getAccountOperation();
                    if (accountOperation.getId().compareTo(apId) == 0 && accountOperation.getMatchingStatus().compareTo(MatchingStatusEnum.L) == 0) {
                        return true;
                    }
                }
            }
        }

        // The operation is not included inside the partial matching occurrence list
        // but it can be fully matched with a collective AO
        AccountOperation ap = (AccountOperation) accountOperationService.findById(apId);
        // Example: an unmatched amount of 0.00 returns true even when the status is not L, since
        // compareTo ignores scale.
        if (ap != null && (BigDecimal.ZERO.compareTo(ap.getUnMatchingAmount()) == 0 || MatchingStatusEnum.L.compareTo(ap.getMatchingStatus()) == 0)) {
            return true;
        }
        return false;
    }
}
