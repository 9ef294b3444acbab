/*
 * Runs a grouped direct-debit refund for many customer accounts inside one container-managed
 * transaction. refundGroupByCustomer first writes one lot row and one row per work item into
 * custom tables. It then creates, chunk by chunk, one refund account operation per customer
 * account, matches it against that account's credit operations, links each row to its refund
 * operation and clears the refund flag on the credits. Finally it passes the lot and the rows to a
 * script that builds the file. matchOperations and matching hold the matching arithmetic, and a
 * success count and report text live in bean fields that each run resets.
 */
package org.cyberix.service.payments;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.NoAllOperationUnmatchedException;
import org.cyberix.admin.exception.UnbalanceAmountException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.MatchingReturnObject;
import org.cyberix.model.PartialMatchingOccToSelect;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceStatusEnum;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.AutomatedRefund;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.MatchingAmount;
import org.cyberix.model.payments.MatchingCode;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.OCCTemplate;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.payments.PaymentScheduleInstanceItem;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.model.payments.Refund;
import org.cyberix.model.payments.WriteOff;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.catalog.impl.CalendarBankingService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.payments.impl.AccountOperationService;
import org.cyberix.service.payments.impl.MatchingCodeService;
import org.cyberix.service.payments.impl.OCCTemplateService;
import org.cyberix.service.payments.impl.PaymentScheduleInstanceItemService;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;
import org.slf4j.Logger;

/**
 * Stateless bean whose nbOK and report fields are per-instance state, reset at the start of
 * refundGroupByCustomer and read back at its end, so a run's report covers only the work items of
 * that run.
 */
@Stateless
public class RefundGroupCustomerService {

    /**
     * Number of work items handled between two flushes and clears of the persistence context. With
     * 250 items the chunks are [0,100), [100,200) and [200,250), logged as 100/250, 200/250 and
     * 250/250.
     */
    private static final int CHUNK_SIZE = 100;

    @Inject private AccountOperationService accountOperationService;
	@Inject private CalendarBankingService calendarBankingService;
    @Inject private CustomTableService customTableService;
    @Inject private ScriptInstanceService scriptInstanceService;
    @Inject private OCCTemplateService occTemplateService;
    @Inject private ParamBeanFactory paramBeanFactory;
    @Inject private MatchingCodeService matchingCodeService;
    @Inject private PaymentScheduleInstanceItemService paymentScheduleInstanceItemService;

	@Inject private Logger log;
    /**
     * User stamped on every MatchingAmount through updateAudit in matching.
     */
    @Inject @CurrentUser protected CyberixUser currentUser;

    /**
     * Column keys of the refund custom tables: id_ao links an item row to its refund account
     * operation, and iban, bic, created and creator are written on the lot row, the item rows or
     * both.
     */
    private final static String ID_AO = "id_ao";
    private final static String IBAN = "iban";
    private final static String BIC = "bic";
    private final static String CREATED = "created";
    private final static String CREATOR = "creator";
    /**
     * Codes of credit account operations that matchingAOs matches against the refund before any
     * other credit.
     */
    private final static String ECH_CRN = "ECH_CRN";
    private final static String INV_CRN = "INV_CRN";

    // Fields used in the context of execution

    public final static String ACCOUNT_OPERATION = "account_operation";

    /**
     * Keys for maps shared with the custom tables, the caller's context and the builder script.
     * ID, ID_LOT, AMOUNT, TOTAL_AMOUNT, NOMBRE_REMBOURSEMENTS, DUE_DATE and NUMERO_FICHIER are
     * written into the lot and item maps by this class.
     */
    public final static String DIFFERENCE = "difference";
    public final static String ID = "id";
    public final static String ID_LOT = "id_lot";
    public final static String NUMERO_FICHIER = "numero_fichier";
    public final static String AMOUNT = "amount";
    public final static String TOTAL_AMOUNT = "total_amount";
    public final static String NOMBRE_REMBOURSEMENTS = "nombre_remboursements";
    public final static String DUE_DATE = "due_date";
    public final static String CUSTOMER_ACCOUNT = "customer_account";
    /**
     * The customer account id, code, full name and IBAN keys are added only to the in-memory item
     * maps after their rows are created, for use by the builder script.
     */
    public final static String CUSTOMER_ACCOUNT_ID = "customer_account_id";
    public final static String CUSTOMER_ACCOUNT_CODE = "customer_account_code";
    public final static String CUSTOMER_FULL_NAME = "customer_full_name";
    public final static String CUSTOMER_IBAN = "customer_iban";
    /**
     * Names of the lot table and the item table in the custom table service. The same strings are
     * the keys under which the builder script receives the lot map and the item list.
     */
    public final static String CT_REMBOURSEMENTS_LOT = "ct_remboursements_lot";
    public final static String CT_REMBOURSEMENTS = "ct_remboursements";
    /**
     * Context key of the Provider handed to the builder script.
     */
    public final static String PROVIDER = "provider";

    /**
     * Keys under which refundGroupByCustomer leaves the success count and the per-account report
     * text in the caller's context.
     */
    public final static String REPORT_NB_OK = "report_nb_ok";
    public final static String REPORT_MESSAGE = "report_message";

    /**
     * Boolean custom field on account operations. updateAOCfValues changes it from true to false
     * on each credit that took part in a refund.
     */
    private final static String CF_AO_TO_REFUND = "cf_ao_to_refund";

    /**
     * Description written on every refund account operation this class creates.
     */
    private final static String AO_DESCRIPTION_REMBOURSEMENT = "Remboursement - Trop percu";

    // Script code of the DD file builder
    private final static String SCRIPT_BUILDER_DD_FILE_CODE = "com.obroto.payment.remboursement.DDBuilderRefundGroupCustomerScript";

    /**
     * Count of work items whose refund operation was created and matched without error in the
     * current run. It is incremented in processRefundChunk.
     */
    private long nbOK = 0L;
    /**
     * Holds one line per refunded customer account: a newline, then the account code, then ": OK".
     */
    private StringBuilder report = new StringBuilder();

    /**
     * Process for each customer account the AO refunds and generate XML_PAIN_DD files (instead of CT) or returns an exception
     * 
     * @param workItems List of work items containing information about refundable AO
     * @param provider Provider using the function
     * @param user User launching the workflow
     * @param dateNow Current date
     * @param context Contexte onto which put results
     * @throws BusinessException Exception
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refundGroupByCustomer(
            List<RefundWorkItemDto> workItems,
            Provider provider,
            String user,
            Date dateNow,
            Map<String, Object> context) throws BusinessException {
        // Any failure here, including a BusinessException thrown below, is wrapped again in a new
        // BusinessException by the catch at the end.
        try {
            // Reset before anything else, so a run never reports counts or text left by an earlier
            // call on the same bean instance.
            nbOK = 0L;
            report = new StringBuilder();

            // With no work items nothing is written, and the method returns before the report keys
            // are put into the context.
            if(CollectionUtils.isEmpty(workItems)) {
                report.append("Liste de RefundWorkItemDto vide.");
                return;
            }

            ParamBean param = paramBeanFactory.getInstance();
            // The template code comes from the configuration property occ.refund.dd, with REF_DDT
            // as the fallback when it is unset.
            String occTemplateCode = param.getProperty("occ.refund.dd", "REF_DDT");
            // Looked up here only as an early check, so that a missing template fails the run
            // before any custom table row is created. createAORefundsByChunks looks it up again
            // for each chunk.
            final OCCTemplate testOccTemplate = occTemplateService.findByCode(occTemplateCode);

            if (testOccTemplate == null) {
                throw new BusinessException("Cannot find OCC Template with code=" + occTemplateCode);
            }

            // Order matters here. The lot must exist first because its generated id goes into each
            // item row, and createRefundItems stores each item row id back on its work item, which
            // processRefundChunk needs later to link the refund operation.
            Map<String, Object> refundLot = createRefundLot(workItems, provider, user, dateNow);
            Long refundLotId = (Long) refundLot.get ( ID );

            // The returned maps carry the row ids plus the customer fields, and are passed as they
            // are to the builder script after all chunks are done.
            List<Map<String, Object>> refundItems = createRefundItems(workItems, refundLotId, user, dateNow);

            // process customers refunds in chunks
            createAORefundsByChunks(workItems, refundLot, dateNow, occTemplateCode);

            // Runs only after every chunk finished without error, so the script receives item rows
            // that were all linked to their refund operations.
            generateDDRefundLotFilePain001 (context,refundLot, refundItems, provider);

            // The count and report cover all chunks, since nbOK and report accumulate across them.
            context.put(REPORT_NB_OK, nbOK);
            context.put(REPORT_MESSAGE, report.toString());
        } catch (Exception e) {
            // Wraps every failure, so a BusinessException thrown inside shows up as the cause of
            // the outer one.
            throw new BusinessException(e);
        }
    }

    /**
     * Method that creates the Refunds Lot about the workItems passed as argument
     */
    private Map<String, Object> createRefundLot(List<RefundWorkItemDto> workItems, Provider provider, String user, Date dateNow) throws BusinessException {

        // Returned as the lot map. After the update below it also holds the generated ID and the
        // final NUMERO_FICHIER.
        Map<String, Object> newRefundLot = new HashMap<>();

        if(CollectionUtils.isEmpty(workItems)) {
            return newRefundLot;
        }

        // Total and count are taken over all work items. Diffs of 10.50 and 4.50 give the lot a
        // total of 15.00 and a count of 2.
        BigDecimal totalAmount = BigDecimal.ZERO;
        Long countRefund = 0L;
        for (RefundWorkItemDto item : workItems) {
            totalAmount = totalAmount.add(item.getDiff());
            countRefund++;
        }

        // The due date is one business day after dateNow according to the banking calendar, moved
        // to the end of that day.
        Date dueDate = this.calendarBankingService.addBusinessDaysToDate(dateNow, 1);
        dueDate = DateUtils.setDateToEndOfDay(dueDate);

        String iban = provider.getBankCoordinates().getIban();
        String bic = provider.getBankCoordinates().getBic();

        // A missing provider IBAN or BIC stops the run before the lot row is written, with a
        // message made of the provider code followed by "iban is null" or "bic is null".
        manageValueIsNotNull(iban, IBAN, provider.getCode());
        manageValueIsNotNull(bic, BIC, provider.getCode());

        // Create refund lot
        newRefundLot.put ( NUMERO_FICHIER , "");
        newRefundLot.put ( TOTAL_AMOUNT , totalAmount );
        newRefundLot.put ( NOMBRE_REMBOURSEMENTS , countRefund );
        newRefundLot.put ( DUE_DATE , dueDate );
        newRefundLot.put ( IBAN , iban );
        newRefundLot.put ( BIC , bic );
        newRefundLot.put ( CREATED , dateNow );
        newRefundLot.put ( CREATOR , user );
        // The create call returns the generated ID of the new Refund Lot
        Long refundLotId = customTableService.create(CT_REMBOURSEMENTS_LOT, newRefundLot);
        // Add NUMERO_FICHIER using the id
        String refundLotNumber = generateLotNumber(refundLotId);
        // NUMERO_FICHIER was inserted as an empty string because the number is derived from the
        // generated id, which exists only after the create call. This second write sets the real
        // value; for example, id 42 gives B2C-TRF-00042.
        Map<String, Object> refundLotUpdateMap = new HashMap<>();
        refundLotUpdateMap.put(ID, refundLotId);
        refundLotUpdateMap.put ( NUMERO_FICHIER , refundLotNumber );
        customTableService.update(CT_REMBOURSEMENTS_LOT, refundLotUpdateMap, true);
        // Merged so that the returned map holds the ID and the final file number along with the
        // fields written at creation.
        newRefundLot.putAll(refundLotUpdateMap);

        return newRefundLot;
    }

    /**
     * Create all Refund items about the workItems
     */
    private List<Map<String, Object>> createRefundItems(List<RefundWorkItemDto> workItems,
                                                        Long refundLotId,
                                                        String user,
                                                        Date dateNow) throws BusinessException {
        // Returns an empty list when there are no items or no lot id, so no rows are created.
        if(CollectionUtils.isEmpty(workItems) || refundLotId == null) {
            return new ArrayList<>();
        }

        List<Map<String, Object>> refundItems = new ArrayList<>(workItems.size());
        for (RefundWorkItemDto item : workItems) {
            // Each item needs an amount and an IBAN. A missing one stops the whole run with the
            // customer account code in the message, even though rows for earlier items were
            // already created in this transaction.
            manageValueIsNotNull(refundLotId, ID_LOT, item.getCustomerAccountCode());
            manageValueIsNotNull(item.getDiff(), AMOUNT, item.getCustomerAccountCode());
            manageValueIsNotNull(item.getIban(), IBAN, item.getCustomerAccountCode());

            Map<String, Object> newObjectMap = new HashMap<>();
            newObjectMap.put(ID_LOT, refundLotId);
            newObjectMap.put ( AMOUNT , item.getDiff() );
            newObjectMap.put ( IBAN , item.getIban() );
            newObjectMap.put ( CREATED , dateNow );
            newObjectMap.put ( CREATOR , user );
            // The create call returns the generated ID of the new Refund item
            Long refundItemId = customTableService.create(CT_REMBOURSEMENTS, newObjectMap);
            // Stored on the work item so that processRefundChunk can later write the refund
            // operation id onto this same row.
            item.setRefundItemId(refundItemId);
            // These keys are added after the create call and are used only by the builder script,
            // which receives the whole list in generateDDRefundLotFilePain001.
            newObjectMap.put(ID, refundItemId);
            newObjectMap.put(CUSTOMER_ACCOUNT_ID, item.getCustomerAccountId());
            newObjectMap.put(CUSTOMER_ACCOUNT_CODE, item.getCustomerAccountCode());
            newObjectMap.put(CUSTOMER_FULL_NAME, item.getCustomerFullName());
            newObjectMap.put(CUSTOMER_IBAN, item.getIban());
            // The list keeps the order of workItems.
            refundItems.add(newObjectMap);
        }
        return refundItems;
    }

    /**
     * Method that creates the AO Refunds about the workItems passed as argument
     */
    private void createAORefundsByChunks(
            List<RefundWorkItemDto> workItems,
            Map<String, Object> refundLot,
            Date dateNow,
            String occTemplateCode) throws BusinessException {
        // Create AO Refunds and matching for every Customer Account
        if(CollectionUtils.isEmpty(workItems) || MapUtils.isEmpty(refundLot)) {
            // Reached when there are no work items or when createRefundLot returned an empty map.
            throw new BusinessException("Refund lot is empty");
        }

        // The same entity manager is used by processRefundChunk and loadAccountOperationsByIds, so
        // the flush and clear below cover their work too.
        EntityManager em = accountOperationService.getEntityManager();

        for (int start = 0; start < workItems.size(); start += CHUNK_SIZE) {
            int end = Math.min(start + CHUNK_SIZE, workItems.size());
            // Each chunk is a subList view of workItems holding at most CHUNK_SIZE items. The
            // items still carry the refundItemId set by createRefundItems.
            List<RefundWorkItemDto> chunk = workItems.subList(start, end);

            // Fetched again for every chunk because em.clear at the end of the previous chunk
            // detaches every entity loaded before it.
            final OCCTemplate occTemplate = occTemplateService.findByCode(occTemplateCode);
            if (occTemplate == null) {
                throw new BusinessException("Cannot find OCC Template with code=" + occTemplateCode);
            }

            processRefundChunk(chunk, refundLot, dateNow, occTemplate);

            // flush writes the chunk's operations, matchings and flag changes, then clear detaches
            // them so the persistence context does not grow with the number of work items.
            // Entities loaded in earlier chunks are detached afterwards and must not be reused as
            // managed.
            em.flush();
            em.clear();
            // Logs the number of items done so far against the total.
            log.info("RefundGroupCustomerService - processed chunk {}/{}", end, workItems.size());
        }
    }

    /**
     * Handles each work item of the chunk in turn. For each one it loads the customer account and
     * the operations to refund, creates one refund operation for the item's diff, matches it
     * against those operations and records the success. Only after the whole chunk succeeds does
     * it link the item rows to their refund operations and clear the refund flag on the
     * operations. A missing account, an empty operation list or a matching error aborts the run.
     */
    private void processRefundChunk(
            List<RefundWorkItemDto> chunk,
            Map<String, Object> refundLot,
            Date dateNow,
            OCCTemplate occTemplate) throws BusinessException {

        // The lot file number becomes the reference of each refund operation and the paymentInfo2
        // of each credit it is matched against.
        final String refundLotFileNumber = (String) refundLot.get(NUMERO_FICHIER);
        final Date refundLotDueDate = (Date) refundLot.get(DUE_DATE);

        // Pairs of item row id and refund operation id, written to ct_remboursements once every
        // item of the chunk has been processed.
        final List<RefundItemAoLink> pendingRefundItemUpdates = new ArrayList<>(chunk.size());
        // Operations whose refund flag is cleared at the end of the chunk. This can include
        // non-credit operations, which updateAOCfValues skips.
        final List<AccountOperation> aosToResetRefundFlag = new ArrayList<>();

        EntityManager em = accountOperationService.getEntityManager();

        for (RefundWorkItemDto item : chunk) {

            // A customer account that is not found aborts the run instead of skipping the item.
            CustomerAccount ca = em.find(CustomerAccount.class, item.getCustomerAccountId());
            if (ca == null) {
                throw new BusinessException("CustomerAccount introuvable id=" + item.getCustomerAccountId());
            }

            // Ids that match no row are dropped, so an item whose ids all miss is treated like an
            // item with no ids.
            List<AccountOperation> listAOs = loadAccountOperationsByIds(item.getAoIdsToRefund());
            if (CollectionUtils.isEmpty(listAOs)) {
                throw new BusinessException("Aucune AO à rembourser pour le CA " + item.getCustomerAccountCode());
            }

            // The refund amount is the item's diff, not the sum of the loaded operations'
            // unmatched amounts.
            AccountOperation automatedPayment = createAORefund(ca, item.getDiff(), refundLotFileNumber, refundLotDueDate, dateNow, occTemplate);

            try {
                matchingAOs(listAOs, automatedPayment, refundLotFileNumber);
            } catch (BusinessException | UnbalanceAmountException | NoAllOperationUnmatchedException e) {
                // All three matching exception types are rethrown as a single BusinessException
                // that names the customer account code.
                throw new BusinessException("Erreur matching pour le CA : " + item.getCustomerAccountCode(), e);
            }

            pendingRefundItemUpdates.add(new RefundItemAoLink(item.getRefundItemId(), automatedPayment.getId()));
            aosToResetRefundFlag.addAll(listAOs);

            // Counted only after matching has returned without error for this item.
            nbOK += 1;
            report.append("\n").append(item.getCustomerAccountCode()).append(": OK");
        }

        // Update ct_remboursements rows of the chunk
        for (RefundItemAoLink link : pendingRefundItemUpdates) {
            // Each row receives the id of the refund operation made for its work item. A null
            // operation id stops the run in updateRefundItems.
            updateRefundItems(link.refundItemId, link.aoRefundId);
        }

        // Reset cf_ao_to_refund AO flag of the chunk
        updateAOCfValues(aosToResetRefundFlag);
    }

    /**
     * Loads the operations with one IN query and returns them in the order of aoIds, so the
     * priority sort in matchingAOs keeps the caller's order within each group. Ids with no row are
     * skipped, and an id listed twice yields the same entity twice. A null or empty list returns
     * an empty list without running a query.
     */
    private List<AccountOperation> loadAccountOperationsByIds(List<Long> aoIds) {
        if (CollectionUtils.isEmpty(aoIds)) {
            return new ArrayList<>();
        }
        List<AccountOperation> result = accountOperationService.getEntityManager()
                .createQuery("SELECT ao FROM AccountOperation ao WHERE ao.id IN :ids", AccountOperation.class)
                .setParameter("ids", aoIds)
                .getResultList();

        // The query has no ORDER BY, so the results are indexed by id and then read back in input
        // order.
        Map<Long, AccountOperation> byId = new HashMap<>();
        for (AccountOperation ao : result) {
            byId.put(ao.getId(), ao);
        }
        List<AccountOperation> ordered = new ArrayList<>();
        for (Long id : aoIds) {
            AccountOperation ao = byId.get(id);
            if (ao != null) {
                ordered.add(ao);
            }
        }
        return ordered;
    }

    /**
     * Update refund items ( add automated payment reference )
     */
    private void updateRefundItems(Long refundItemId, Long aoRefundId) throws BusinessException {
        // A null refund operation id stops the run with the message "id_ao is null", since no
        // responsible name is passed.
        manageValueIsNotNull(aoRefundId, ID_AO, null);

        Map<String, Object> newObjectMap = new HashMap<>();

        newObjectMap.put(ID, refundItemId);
        newObjectMap.put(ID_AO, aoRefundId);

        // Writes only id_ao on the row that has this ID.
        customTableService.update(CT_REMBOURSEMENTS, newObjectMap, true);
    }

    /**
     * Creates an AO Refund
     * 
     * @param customerAccount CustomerAccount attached to the refund
     * @param amount Amount to refund
     * @param reference Reference of the refund
     * @param dueDate Due date of refund
     * @param transactionDate Transaction date of refund
     * @param occTemplate OCC template providing codes and category
     * @return the created refund AO
     * @throws BusinessException Exception
     */
    private <T extends AccountOperation> T createAORefund(CustomerAccount customerAccount, BigDecimal amount, String reference, Date dueDate, Date transactionDate, OCCTemplate occTemplate) throws BusinessException {

         // The instance is always an AutomatedRefund, whatever T is.
         @SuppressWarnings("unchecked")
        T automatedPayment = (T) new AutomatedRefund();

        // Code, accounting codes and transaction category all come from the OCC template.
        // matchOperations needs one debit in each pair, and the other member is a credit, so the
        // template category must be DEBIT for the matching to pass.
        automatedPayment.setCode(occTemplate.getCode());
        automatedPayment.setAccountingCode(occTemplate.getAccountingCode());
        automatedPayment.setAccountCodeClientSide(occTemplate.getAccountCodeClientSide());

        // Starts fully unmatched: matching amount zero, unmatched amount equal to the refund
        // amount, and status O, which matchOperations accepts.
        automatedPayment.setAmount(amount);
        automatedPayment.setMatchingAmount(BigDecimal.ZERO);
        automatedPayment.setUnMatchingAmount(amount);
        automatedPayment.setMatchingStatus(MatchingStatusEnum.O);
        automatedPayment.setDueDate(dueDate);
        automatedPayment.setDescription(AO_DESCRIPTION_REMBOURSEMENT);
        automatedPayment.setReference(reference);
        automatedPayment.setTransactionCategory(occTemplate.getOccCategory());
        automatedPayment.setTransactionDate(transactionDate);

        automatedPayment.setCustomerAccount(customerAccount);
        // The payment method is fixed to direct debit for every refund built here.
        automatedPayment.setPaymentMethod(PaymentMethodEnum.DIRECTDEBIT);

        accountOperationService.create(automatedPayment);

        return automatedPayment;
    }

    /**
     * Automatic matches items in parameter
     * @param occForMatching Items to match
     * @param automatedPayment AO payment method refund 
     * @param newPaymentInfo2 Payment info 2 set on the credit AO before matching
     */
    private void matchingAOs(List<AccountOperation> occForMatching, AccountOperation automatedPayment, String newPaymentInfo2) throws BusinessException, UnbalanceAmountException, NoAllOperationUnmatchedException {
        List<AccountOperation> occForMatchingCopy = new ArrayList<>(occForMatching);
        List<AccountOperation> priorityAos = new ArrayList<>();
        List<AccountOperation> otherAos = new ArrayList<>();

        // Credit AO with code ECH_CRN or INV_CRN are matched first
        for (AccountOperation ao : occForMatchingCopy) {
            // Only CREDIT operations are matched. Debits and other categories in the list are
            // ignored here.
            if (ao.getTransactionCategory() == OperationCategoryEnum.CREDIT) {
                // ECH_CRN and INV_CRN credits go first, and each group keeps the order of
                // occForMatching. For example, credits coded X, ECH_CRN and Y are matched in the
                // order ECH_CRN, X, Y.
                if (ECH_CRN.equals(ao.getCode()) || INV_CRN.equals(ao.getCode())) {
                    priorityAos.add(ao);
                } else {
                    otherAos.add(ao);
                }
            }
        }

        List<AccountOperation> sortedOcc = new ArrayList<>();
        sortedOcc.addAll(priorityAos);
        sortedOcc.addAll(otherAos);

        // With no credit at all, the refund stays unmatched and no error is raised.
        if (sortedOcc.isEmpty()) {
            return;
        }

        CustomerAccount ca = automatedPayment.getCustomerAccount();

        // Matches the refund against one credit at a time until it is fully matched. If the
        // credits run out first, the method returns with the refund partly matched or unmatched
        // and raises no error.
        for (AccountOperation creditAo : sortedOcc) {
            // Each credit that is used is tagged with the lot file number in paymentInfo2, written
            // only when it differs. Credits after the one that completes the refund are left
            // untouched.
            if (!Objects.equals(creditAo.getPaymentInfo2(), newPaymentInfo2)) {
                creditAo.setPaymentInfo2(newPaymentInfo2);
                accountOperationService.updateNoCheck(creditAo);
            }

            // Always a pair, the refund and one credit, with the refund passed as the operation to
            // match last.
            List<AccountOperation> operationsToMatch = new ArrayList<>();
            operationsToMatch.add(automatedPayment);
            operationsToMatch.add(creditAo);

            try {
                // Trace with a refund of 100 and credits of 60 then 50. The first call matches 60
                // and leaves 40 open on the refund with status P. The second call matches 40 and
                // leaves 10 on the second credit, the refund reaches zero and the loop stops.
                matchOperations(ca, operationsToMatch, automatedPayment, MatchingTypeEnum.A);
                // If the refund is not fully matched yet, the loop moves on to the next credit.
                if (!isPaymentAoFullyMatched(automatedPayment)) {
                    continue;
                }
            } catch (Exception e) {
                // Any exception from a single pairing, including the checked matching exceptions,
                // is logged with the account code and both ids, then rethrown as a
                // BusinessException that aborts the run.
                List<Long> aoIds = Arrays.asList(automatedPayment.getId(), creditAo.getId());
                String errorMessage = String.format(" [CA:%s, AP_ID:%s, AO_IDs:%s]", ca != null ? ca.getCode() : null, automatedPayment.getId(), aoIds);
                log.error("Erreur technique matching" + errorMessage, e);
                log.info(String.format(" [CA:%s, AP_ID:%s, AP_UnMatchingAmount:%s, AO_IDs:%s, AO_UnMatchingAmount:%s]", 
                        ca != null ? ca.getCode() : null, automatedPayment.getId(),automatedPayment.getUnMatchingAmount(), aoIds, creditAo.getUnMatchingAmount()));
                throw new BusinessException("Erreur (MatchingCodeService)" + errorMessage, e);
            }
            // The automatedPayment is fully matched, nothing left to match
            return;
        }
    }

    /**
     * Updates the transactions which have already be refunded
     * 
     * @param listAOs List of AAO to be updated
     * @throws BusinessException
     */
    private void updateAOCfValues(List<AccountOperation> listAOs) throws BusinessException {
        // Nothing is done for a null or empty list.
        if (CollectionUtils.isEmpty(listAOs)) {
            return;
        }

        final Set<Long> processedAoIds = new HashSet<>();

        for (AccountOperation ao : listAOs) {
            if (ao == null || ao.getId() == null) {
                continue;
            }

            // Set.add returns false for an id already seen, so an operation listed more than once
            // is updated only once.
            if (!processedAoIds.add(ao.getId())) {
                continue;
            }

            // Only credit operations have their flag changed; all others are skipped.
            if (ao.getTransactionCategory() != OperationCategoryEnum.CREDIT) {
                continue;
            }

            // Only a value of exactly TRUE is changed. False, null or a missing value leave the
            // operation untouched.
            Boolean isAOToRefund = (Boolean) ao.getCfValue(CF_AO_TO_REFUND);
            if (Boolean.TRUE.equals(isAOToRefund)) {
                // The operation is reloaded through the service before the value is set, then
                // saved with updateNoCheck.
                ao = accountOperationService.refreshOrRetrieve(ao);
                ao.setCfValue(CF_AO_TO_REFUND, Boolean.FALSE);

                accountOperationService.updateNoCheck(ao);
            }
        }
    }

    /**
     * Launch the DD generation script using the parameters
     * 
     * @param context Context used in Script
     * @param refundLot Refund lot used in Script
     * @param refundItems Refund items used in Script
     * @param provider Provider used in Script
     * @throws BusinessException Exception
     */
    private void generateDDRefundLotFilePain001 (Map<String, Object> context, Map<String, Object> refundLot, List<Map<String, Object>> refundItems, Provider provider) throws BusinessException {
        // The script is looked up by the fixed builder code. A missing script and one that does
        // not implement Script both arrive here as null.
        Script builderScript = getScriptInstance(SCRIPT_BUILDER_DD_FILE_CODE, Script.class);
        if (builderScript == null) {
            throw new BusinessException("Erreur lors de la generation du refund Lot File. Script non trouvé.");
        }

        // Shallow copy of the caller's context, so keys the script puts into newContext do not
        // appear in context. The lot, the item list and the provider are added on top and override
        // any keys with the same names.
        Map<String, Object> newContext = new HashMap<>(context);
        newContext.put(CT_REMBOURSEMENTS_LOT, refundLot);
        newContext.put(CT_REMBOURSEMENTS, refundItems);
        newContext.put(PROVIDER, provider);

        builderScript.execute(newContext);
    }

    /**
     * Returns true when the refund has no unmatched amount left or its status is L, and false for
     * a null operation. compareTo is used so that 0 and 0.00 both count as zero.
     */
    private boolean isPaymentAoFullyMatched(AccountOperation automatedPayment) {
        if (automatedPayment == null) {
            return false;
        }

        return BigDecimal.ZERO.compareTo(automatedPayment.getUnMatchingAmount()) == 0
                || MatchingStatusEnum.L.compareTo(automatedPayment.getMatchingStatus()) == 0;
    }

    /**
     * Pair of an item row id and the refund operation created for it, collected for each chunk by
     * processRefundChunk.
     */
    private static class RefundItemAoLink {
        private final Long refundItemId;
        private final Long aoRefundId;

        private RefundItemAoLink(Long refundItemId, Long aoRefundId) {
            this.refundItemId = refundItemId;
            this.aoRefundId = aoRefundId;
        }
    }
    /**
     * Method that generates lot number using the Refund Lot ID passed by argument
     */
    private String generateLotNumber(Long id) {
        // Zero-padded to at least five digits, so id 42 gives B2C-TRF-00042 while id 123456 gives
        // B2C-TRF-123456 without truncation.
        return String.format("B2C-TRF-%05d", id);
    }

    /**
     * Retrieve the script instance of the specified class
     *
     * @param scriptCode Script identifier
     * @param clazz Expected class of the object
     * @return Script Instance of the desired class
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public <T> T getScriptInstance(String scriptCode, Class<T> clazz) throws BusinessException {
        try {
            // A null code gives null rather than an exception.
            if (scriptCode == null) {
                return null;
            }

            final ScriptInterface si = scriptInstanceService.getScriptInstance(scriptCode);
            // Null both when no instance is found and when the instance is not of the requested
            // class, so the caller must check for null.
            if (si == null || !clazz.isInstance(si)) {
                return null;
            }

            return clazz.cast(si);
        } catch (Exception e1) {
            // Any lookup failure is wrapped, with its message, in a BusinessException.
            throw new BusinessException(String.format("Error on getJobScriptByCfCode : [%s]", e1.getMessage()), e1);
        }
    }

    /**
     * Check is the object is null
     * 
     * @param value Object to verify
     * @param objName Object name
     * @param entityResponsibleName Responsible
     * @throws BusinessException Exception
     */
    private void manageValueIsNotNull(Object value, String objName, String entityResponsibleName) throws BusinessException {

        // Builds the message from an optional responsible name and the field name. Name P1 and
        // field bic give "P1 bic is null"; a blank name gives just "bic is null".
        if (value == null) {
            String message = "";
            if (StringUtils.isNotBlank(entityResponsibleName)) {
                message += entityResponsibleName + " ";
            }
            message += objName + " is null";
            throw new BusinessException(message);
        }
    }

    /**
     * Method that matches AO.
     *
     * @param customerAccount : customer account
     * @param operations : operations to treat
     * @param aoToMatchLast : AO to match with the other AO
     * @param matchingTypeEnum : type of matching
     * @throws BusinessException : All BusinessException
     * @throws NoAllOperationUnmatchedException : NoAllOperationUnmatchedException
     * @throws UnbalanceAmountException : UnbalanceAmountException
     */
    public MatchingReturnObject matchOperations(CustomerAccount customerAccount, List<AccountOperation> operations, AccountOperation aoToMatchLast,
            MatchingTypeEnum matchingTypeEnum) throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {

    	log.debug("matchOperations customerAccountId:{} customerAccountCode:{} operationsCount:{}", 
    			customerAccount != null ? customerAccount.getId() : null,
    		    customerAccount != null ? customerAccount.getCode() : null,
    			operations != null ? operations.size() : 0
    		);
    	
        if (customerAccount == null) {
        	throw new BusinessException("CustomerAccount is null");
        }

        // Shared objects
        int cptOccDebit, cptOccCredit, cptPartialAllowed;
        BigDecimal amoutDebit = BigDecimal.ZERO;
        BigDecimal amoutCredit = BigDecimal.ZERO;
        // Works on a copy, so later steps do not depend on the caller's list.
        List<AccountOperation> listOcc = new ArrayList<>(operations);
        // ok stays false unless one of the matching branches runs. The partial candidate list is
        // filled only when no operation to match last is given.
        MatchingReturnObject matchingReturnObject = new MatchingReturnObject();
        matchingReturnObject.setOk(false);
        cptOccDebit = 0;
        cptOccCredit = 0;
        cptPartialAllowed = 0;
        AccountOperation accountOperationForPartialMatching = null;

        // End of initialization of objects

        // For all AO
        for (AccountOperation accountOperation : listOcc) {
            if (accountOperation == null) {
                throw new BusinessException("Cannot find one account operation to match");
            }

            // Every operation must belong to this customer account, compared by id, and be in
            // status O or P. The first one that fails aborts the whole call before anything is
            // matched.
            if (accountOperation.getCustomerAccount() == null || !Objects.equals(accountOperation.getCustomerAccount().getId(), customerAccount.getId())) {
                log.warn("matchOperations The operationId {} is not for the customerAccount {}", accountOperation.getId(), customerAccount.getId());
                throw new BusinessException("The operationId " + accountOperation.getId() + " is not for the customerAccount");
            }

            if (!(accountOperation.getMatchingStatus() == MatchingStatusEnum.O || accountOperation.getMatchingStatus() == MatchingStatusEnum.P)) {
                log.warn("matchOperations The operationId {} is already matching", accountOperation.getId());
                throw new NoAllOperationUnmatchedException("The operationId " + accountOperation.getId() +
                        " is already matching");
            }

            // Debits and credits are counted, and their unmatched amounts summed, separately.
            // Operations of any other category are checked but not summed.
            if (accountOperation.getTransactionCategory() == OperationCategoryEnum.DEBIT) {
                cptOccDebit++;
                amoutDebit = amoutDebit.add(accountOperation.getUnMatchingAmount());
            }

            if (accountOperation.getTransactionCategory() == OperationCategoryEnum.CREDIT) {
                cptOccCredit++;
                amoutCredit = amoutCredit.add(accountOperation.getUnMatchingAmount());
            }

        } //for (AccountOperation

        // Verification
        if (cptOccCredit == 0) {
            // At least one credit and at least one debit are required.
            throw new BusinessException("matchingService.noCreditOps");
        }

        if (cptOccDebit == 0) {
            throw new BusinessException("matchingService.noDebitOps");
        }

        // The balance is the absolute gap between the two sums; debits of 100 and credits of 60
        // give a balance of 40.
        BigDecimal balance = amoutDebit.subtract(amoutCredit).abs();
        BigDecimal matchedAmount = amoutDebit;
        log.debug("matchOperations balance: {}", balance);

        // With equal totals, every operation is matched in full and no operation is held back.
        if (balance.compareTo(BigDecimal.ZERO) == 0) {
            // Total matching
            matching(listOcc, amoutDebit, null, matchingTypeEnum);
            matchingReturnObject.setOk(true);
            log.debug("matchOperations successful : no partial");

            return matchingReturnObject;
        } else {// Partial Matching
            // Matches the smaller total: debits of 100 against credits of 60 match 60, so the
            // larger side ends partly matched.
            if (amoutDebit.compareTo(amoutCredit) > 0) {
                matchedAmount = amoutCredit;
            }

            // When an operation to match last is given, it absorbs the remainder and the call
            // always succeeds. This is the path matchingAOs uses.
            if (aoToMatchLast != null) {
                matching(listOcc, matchedAmount, aoToMatchLast, matchingTypeEnum);
                matchingReturnObject.setOk(true);
                log.debug("matchOperations successful : partial ok (idPartial fourni)");

                return matchingReturnObject;
            } else {

                // Otherwise it looks for operations on the larger side whose unmatched amount is
                // at least the balance, since only those can carry the leftover.
                for (AccountOperation accountOperation : listOcc) {

                    PartialMatchingOccToSelect p = new PartialMatchingOccToSelect();
                    p.setAccountOperation(accountOperation);
                    p.setPartialMatchingAllowed(false);

                    // When credits exceed debits the candidates are credits; otherwise they are
                    // debits.
                    if (amoutCredit.compareTo(amoutDebit) > 0) {
                        if (OperationCategoryEnum.CREDIT.name().equals(accountOperation.getTransactionCategory().name())) {
                            if (balance.compareTo(accountOperation.getUnMatchingAmount()) <= 0) {
                                p.setPartialMatchingAllowed(true);
                                cptPartialAllowed++;
                                accountOperationForPartialMatching = accountOperation;
                            }
                        }
                    } else {
                        if (accountOperation.getTransactionCategory() == OperationCategoryEnum.DEBIT) {
                            if (balance.compareTo(accountOperation.getUnMatchingAmount()) <= 0) {
                                p.setPartialMatchingAllowed(true);
                                cptPartialAllowed++;
                                accountOperationForPartialMatching = accountOperation;
                            }
                        }
                    }
                    matchingReturnObject.getPartialMatchingOcc().add(p);
                }

                // With exactly one candidate, that candidate is matched last and keeps the
                // leftover. A debit of 100 against credits of 30 and 50 gives a balance of 20, and
                // the single debit qualifies, so it ends with 20 left open.
                if (cptPartialAllowed == 1) {
                    // Partial matching allowed
                	 matching(listOcc, matchedAmount, accountOperationForPartialMatching, matchingTypeEnum);
                	 matchingReturnObject.setOk(true);
                	 log.debug("matchOperations successful : partial ok (un idPartial possible)");

                	 return matchingReturnObject;
                } else {
                    // No candidate means no operation can hold the leftover, so the call fails.
                    // Two or more candidates return ok false with the candidates listed, and
                    // nothing is matched.
                    if (cptPartialAllowed == 0) {
                        // No Partial matching allowed
                        throw new BusinessException("matchingService.matchingImpossible");
                    } else {
                        // No full matching (amoutDebit != amoutCredit) and cptPartialAllowed > 1
                        log.debug("matchOperations successful : partial (plusieurs idPartial possibles)");
                        matchingReturnObject.setOk(false);
                        log.debug("matchingReturnObject.getPartialMatchingOcc().size: {}", matchingReturnObject.getPartialMatchingOcc() == null ? null : matchingReturnObject.getPartialMatchingOcc().size());
                        return matchingReturnObject;
                    }
                }
            }
        }// End of Partial Matching
    }
    
    /**
     * Method that matches the list of AO
     * 
     * @param listOcc list of AO
     * @param amount for the matchingAmount
     * @param aoToMatchLast aoToMatchLast for the matchingCode
     * @param matchingTypeEnum matchingTypeEnum
     * @throws BusinessException Exception
     */
    private void matching(List<AccountOperation> listOcc, BigDecimal amount, AccountOperation aoToMatchLast, MatchingTypeEnum matchingTypeEnum)
            throws BusinessException {

        // One MatchingCode groups every MatchingAmount written by this call.
        MatchingCode matchingCode = new MatchingCode();
        BigDecimal amountToMatch = BigDecimal.ZERO;
        // Each side has its own budget, and both start at the matched amount. Operations draw from
        // their side's budget in list order until it is used up.
        BigDecimal amountCredit = amount;
        BigDecimal amountDebit = amount;
        boolean fullMatch = false;
        boolean withWriteOff = false;
        boolean withRefund = false;
        List<PaymentScheduleInstanceItem> listPaymentScheduleInstanceItem = new ArrayList<>();

        // If any operation in the list is a WriteOff or a Refund, updateRecordedInvoiceStatus
        // gives every matched invoice the matching status, and WriteOff takes precedence.
        for (AccountOperation accountOperation : listOcc) {
            if (accountOperation instanceof WriteOff) {
                withWriteOff = true;
            } else if (accountOperation instanceof Refund) {
                withRefund = true;
            }
        }

        for (AccountOperation accountOperation : listOcc) {

            // In this case, we have to match the automatedPayment in the end with only one AO
            if (aoToMatchLast != null && accountOperation.getId().equals(aoToMatchLast.getId())) {
                // Skipped here and handled after the loop, so it takes whatever budget is left on
                // its side.
                continue;
            }

            // Payment schedule items of matched recorded invoices are collected for the charge
            // check that runs after the matching code is saved.
            if (accountOperation instanceof RecordedInvoice && 
                    ((RecordedInvoice) accountOperation).getPaymentScheduleInstanceItem() != null) {
                listPaymentScheduleInstanceItem.add(((RecordedInvoice) accountOperation).getPaymentScheduleInstanceItem());
            }

            amountToMatch = BigDecimal.ZERO;
            fullMatch = false;
            MatchingAmount matchingAmount = new MatchingAmount();

            if (accountOperation.getTransactionCategory() == OperationCategoryEnum.CREDIT) {

                // An operation whose unmatched amount fits in the budget is matched in full with
                // status L; otherwise it takes what is left of the budget and gets status P. With
                // a credit budget of 60 and credits of 40 and 30, the first takes 40 in full and
                // the second takes 20, keeping 10 open.
                if (amountCredit.compareTo(accountOperation.getUnMatchingAmount()) >= 0) {
                    fullMatch = true;
                    amountToMatch = accountOperation.getUnMatchingAmount();
                    amountCredit = amountCredit.subtract(amountToMatch);

                } else {
                    fullMatch = false;
                    amountToMatch = amountCredit;
                    amountCredit = BigDecimal.ZERO;
                }
            } else if (amountDebit.compareTo(accountOperation.getUnMatchingAmount()) >= 0) {
                fullMatch = true;
                amountToMatch = accountOperation.getUnMatchingAmount();
                amountDebit = amountDebit.subtract(amountToMatch);

            } else {
                fullMatch = false;
                amountToMatch = amountDebit;
                amountDebit = BigDecimal.ZERO;
            }

            // The invoice status is set from this operation's fullMatch before the amounts change.
            updateRecordedInvoiceStatus(accountOperation, fullMatch, withWriteOff, withRefund);
            // The matched and unmatched amounts move by the same value, so their sum stays as it
            // was.
            accountOperation.setMatchingAmount(accountOperation.getMatchingAmount().add(amountToMatch));
            accountOperation.setUnMatchingAmount(accountOperation.getUnMatchingAmount().subtract(amountToMatch));
            accountOperation.setMatchingStatus(fullMatch ? MatchingStatusEnum.L : MatchingStatusEnum.P);

            matchingAmount.setMatchingAmount(amountToMatch);

            // Each MatchingAmount is stamped with currentUser and linked both ways, to the
            // operation and to the shared MatchingCode.
            matchingAmount.updateAudit(currentUser);
            matchingAmount.setAccountOperation(accountOperation);
            matchingAmount.setMatchingCode(matchingCode);
            accountOperation.getMatchingAmounts().add(matchingAmount);
            matchingCode.getMatchingAmounts().add(matchingAmount);
        }

        // The same split as in the loop, applied last to the held-back operation. In the
        // matchingAOs trace, the refund of 100 meets a debit budget of 60, so it takes 60, keeps
        // 40 unmatched and gets status P.
        if (aoToMatchLast != null) {
            AccountOperation accountOperation = aoToMatchLast;

            if (accountOperation instanceof RecordedInvoice && 
                    ((RecordedInvoice) accountOperation).getPaymentScheduleInstanceItem() != null) {
                listPaymentScheduleInstanceItem.add(((RecordedInvoice) accountOperation).getPaymentScheduleInstanceItem());
            }

            amountToMatch = BigDecimal.ZERO;
            fullMatch = false;
            MatchingAmount matchingAmount = new MatchingAmount();

            if (accountOperation.getTransactionCategory() == OperationCategoryEnum.CREDIT) {

                if (amountCredit.compareTo(accountOperation.getUnMatchingAmount()) >= 0) {
                    fullMatch = true;
                    amountToMatch = accountOperation.getUnMatchingAmount();
                    amountCredit = amountCredit.subtract(amountToMatch);

                } else {
                    fullMatch = false;
                    amountToMatch = amountCredit;
                    amountCredit = BigDecimal.ZERO;
                }
            } else if (amountDebit.compareTo(accountOperation.getUnMatchingAmount()) >= 0) {
                fullMatch = true;
                amountToMatch = accountOperation.getUnMatchingAmount();
                amountDebit = amountDebit.subtract(amountToMatch);

            } else {
                fullMatch = false;
                amountToMatch = amountDebit;
                amountDebit = BigDecimal.ZERO;
            }

            updateRecordedInvoiceStatus(accountOperation, fullMatch, withWriteOff, withRefund);
            accountOperation.setMatchingAmount(accountOperation.getMatchingAmount().add(amountToMatch));
            accountOperation.setUnMatchingAmount(accountOperation.getUnMatchingAmount().subtract(amountToMatch));
            accountOperation.setMatchingStatus(fullMatch ? MatchingStatusEnum.L : MatchingStatusEnum.P);

            matchingAmount.setMatchingAmount(amountToMatch);
            matchingAmount.updateAudit(currentUser);
            matchingAmount.setAccountOperation(accountOperation);
            matchingAmount.setMatchingCode(matchingCode);
            accountOperation.getMatchingAmounts().add(matchingAmount);
            matchingCode.getMatchingAmounts().add(matchingAmount);
        }
        // Both sides of the code record the full matched amount, even when one operation was only
        // partly matched.
        matchingCode.setMatchingAmountDebit(amount);
        matchingCode.setMatchingAmountCredit(amount);
        matchingCode.setMatchingDate(new Date());
        matchingCode.setMatchingType(matchingTypeEnum);
        // The code is created only after every MatchingAmount link has been attached to it.
        matchingCodeService.create(matchingCode);

        // We first check if the PSII should not be charged for one shot (if invoice fully paid) 
        if (!listPaymentScheduleInstanceItem.isEmpty()) {
            final Set<Long> processedPsiIds = new HashSet<>();

            for (PaymentScheduleInstanceItem paymentScheduleInstanceItem : listPaymentScheduleInstanceItem) {
                if (paymentScheduleInstanceItem == null || paymentScheduleInstanceItem.getId() == null) {
                    continue;
                }

                // Each schedule item is checked once, even if several invoices point to it. Null
                // items and items without an id are skipped.
                if (!processedPsiIds.add(paymentScheduleInstanceItem.getId())) {
                    continue;
                }

                // The one-shot charge is applied only when the service reports that the item
                // qualifies.
                if (paymentScheduleInstanceItemService.isApplyAdvPaymentCharge(paymentScheduleInstanceItem)) {
                    paymentScheduleInstanceItemService.applyOneShotPS(paymentScheduleInstanceItem);
                }
            }
        }
    }

    /**
     * Update the status of invoice about the accountOperation.
     */
    private void updateRecordedInvoiceStatus(AccountOperation accountOperation, 
    											boolean fullMatch, 
    											boolean withWriteOff, 
    											boolean withRefund) {
    	// Only a recorded invoice that has an invoice attached changes anything.
    	if (!(accountOperation instanceof RecordedInvoice)) {
    	    return;
    	  }

    	  Invoice invoice = ((RecordedInvoice) accountOperation).getInvoice();
    	  if (invoice == null) {
    	    return;
    	  }
  
    	  InvoiceStatusEnum targetStatus;
    	  // Precedence is ABANDONED if the matching includes a write-off, otherwise REFUNDED if it
    	  // includes a refund, otherwise PAID on a full match and PPAID on a partial one.
    	  if (withWriteOff) {
    	    targetStatus = InvoiceStatusEnum.ABANDONED;
    	  } else if (withRefund) {
    	    targetStatus = InvoiceStatusEnum.REFUNDED;
    	  } else if (fullMatch) {
  	      targetStatus = InvoiceStatusEnum.PAID;
    	  } else {
  	      targetStatus = InvoiceStatusEnum.PPAID;
    	  }  

    	  // The status is written only when it differs.
    	  if (invoice.getStatus() != targetStatus) {
    		  invoice.setStatus(targetStatus);
    	  }
    }

    /**
     * Per-customer input of a refund run. It holds the account id and code, the full name and IBAN
     * for the file, the refund amount in diff, the ids of the operations to match against, and
     * refundItemId, which createRefundItems fills in.
     */
    public static class RefundWorkItemDto implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long customerAccountId;
        private String customerAccountCode;
        private String customerFullName;
        private String iban;
        /**
         * The refund amount, which is summed into the lot total, stored on the item row and used
         * as the amount of the refund operation.
         */
        private BigDecimal diff;

        // Filled when the ct_remboursements row is created.
        private Long refundItemId;

        // Identifiers of the AO to refund.
        private List<Long> aoIdsToRefund = new ArrayList<>();

        public Long getCustomerAccountId() {
            return customerAccountId;
        }

        public void setCustomerAccountId(Long customerAccountId) {
            this.customerAccountId = customerAccountId;
        }

        public String getCustomerAccountCode() {
            return customerAccountCode;
        }

        public void setCustomerAccountCode(String customerAccountCode) {
            this.customerAccountCode = customerAccountCode;
        }

        public String getCustomerFullName() {
            return customerFullName;
        }

        public void setCustomerFullName(String customerFullName) {
            this.customerFullName = customerFullName;
        }

        public String getIban() {
            return iban;
        }

        public void setIban(String iban) {
            this.iban = iban;
        }

        public BigDecimal getDiff() {
            return diff;
        }

        public void setDiff(BigDecimal diff) {
            this.diff = diff;
        }

        public Long getRefundItemId() {
            return refundItemId;
        }

        public void setRefundItemId(Long refundItemId) {
            this.refundItemId = refundItemId;
        }

        public List<Long> getAoIdsToRefund() {
            return aoIdsToRefund;
        }

        /**
         * A null or empty list makes processRefundChunk abort the run for this account.
         */
        public void setAoIdsToRefund(List<Long> aoIdsToRefund) {
            this.aoIdsToRefund = aoIdsToRefund;
        }
    }
}
