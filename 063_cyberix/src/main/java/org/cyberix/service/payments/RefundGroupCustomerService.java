/*
 * Turns customer overpayments into a batch of refunds. For each customer account in the input map,
 * it records a refund line under one refund lot in custom tables, creates an automated refund
 * account operation, and matches that operation against the customer's credit operations. It then
 * hands the lot and its lines to a script that builds the refund file. refundGroupByCustomer runs
 * these steps in a fixed order: lot, then lines, then refund operations with matching, then the
 * file. The lot's generated id and file number feed every later step, and each line id is written
 * back into the customer's sub-map for the next step. matchOperations and matching form a general
 * debit-against-credit matching routine that records MatchingAmount and MatchingCode entities and
 * updates invoice statuses.
 */
package org.cyberix.service.payments;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.NoAllOperationUnmatchedException;
import org.cyberix.admin.exception.UnbalanceAmountException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.PersistenceUtils;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.MatchingReturnObject;
import org.cyberix.model.PartialMatchingOccToSelect;
import org.cyberix.model.billing.BankCoordinates;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceStatusEnum;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.AutomatedRefund;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDPaymentMethod;
import org.cyberix.model.payments.MatchingAmount;
import org.cyberix.model.payments.MatchingCode;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.OCCTemplate;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.PaymentMethod;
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
 * Container-managed stateless bean. The REQUIRED methods run in the caller's transaction or a new
 * one. Every custom-table row, account operation and matching record written during one
 * refundGroupByCustomer call therefore belongs to the same transaction.
 */
@Stateless
public class RefundGroupCustomerService {

    @Inject
    private AccountOperationService accountOperationService;

    @Inject
    private CalendarBankingService calendarBankingService;

    @Inject
    private CustomTableService customTableService;

    @Inject
    private ScriptInstanceService scriptInstanceService;

    @Inject
    private OCCTemplateService occTemplateService;

    @Inject
    private ParamBeanFactory paramBeanFactory;

    @Inject
    private MatchingCodeService matchingCodeService;

    @Inject
    private PaymentScheduleInstanceItemService paymentScheduleInstanceItemService;

    @Inject
    private Logger log;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    private static final String ID_AO = "id_ao";
    private static final String IBAN = "iban";
    private static final String BIC = "bic";
    private static final String CREATED = "created";
    private static final String CREATOR = "creator";
    /**
     * Credit operations whose code equals one of these two values are matched against a refund
     * before any other credit operation.
     */
    private static final String ECH_CRN = "ECH_CRN";
    private static final String INV_CRN = "INV_CRN";

    /**
     * Keys the caller must fill in each customer's sub-map. ACCOUNT_OPERATION holds a
     * List<AccountOperation> and DIFFERENCE holds the BigDecimal amount to refund. ID is added to
     * the same sub-map later by createRefundItems.
     */
    public static final String ACCOUNT_OPERATION = "account_operation";
    public static final String DIFFERENCE = "difference";

    /**
     * Column names of the lot and line custom tables. TOTAL_AMOUNT and NOMBRE_REMBOURSEMENTS are
     * filled from the sum and the count of the DIFFERENCE values.
     */
    public static final String ID = "id";
    public static final String ID_LOT = "id_lot";
    public static final String NUMERO_FICHIER = "numero_fichier";
    public static final String AMOUNT = "amount";
    public static final String TOTAL_AMOUNT = "total_amount";
    public static final String NOMBRE_REMBOURSEMENTS = "nombre_remboursements";
    public static final String DUE_DATE = "due_date";
    public static final String CUSTOMER_ACCOUNT = "customer_account";

    /**
     * Custom table codes. They are reused as context keys when the builder script is called,
     * passing the lot map and the list of line maps under them.
     */
    public static final String CT_REMBOURSEMENTS_LOT = "ct_remboursements_lot";
    public static final String CT_REMBOURSEMENTS = "ct_remboursements";
    public static final String PROVIDER = "provider";

    /**
     * Keys under which refundGroupByCustomer writes the success count and the report text into the
     * caller's context.
     */
    public static final String REPORT_NB_OK = "report_nb_ok";
    public static final String REPORT_MESSAGE = "report_message";

    /**
     * Boolean custom field on credit operations. updateAOCfValues sets it to false once the
     * customer's refund has been created and matched.
     */
    private static final String CF_AO_TO_REFUND = "cf_ao_to_refund";
    private static final String AO_DESCRIPTION_REMBOURSEMENT = "Remboursement - Trop percu";
    
    /**
     * Code of the script that receives the lot and its lines. It must resolve to an instance of
     * Script, or file generation fails with a BusinessException.
     */
    private static final String SCRIPT_BUILDER_DD_FILE_CODE = "com.obroto.payment.remboursement.DDBuilderRefundGroupCustomerScript";

    /**
     * Per-call state: reset at the start of refundGroupByCustomer, advanced by createAORefunds
     * once per customer processed, then copied into the context.
     */
    private long nbOK = 0L;
    private StringBuilder report = new StringBuilder();

    /**
     * Each key of mapAOsByCa is a customer account, and its sub-map must hold DIFFERENCE and
     * ACCOUNT_OPERATION. Any exception from any step is rethrown wrapped in BusinessException, so
     * one bad customer stops the whole lot. Such failures include a missing OCC template, missing
     * bank data or a matching error.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refundGroupByCustomer(Map<CustomerAccount, Map<String, Object>> mapAOsByCa,
                                      Provider provider, String user, Date dateNow, Map<String, Object> context) throws BusinessException {
        try {
            nbOK = 0L;
            this.report = new StringBuilder();
            // With no input nothing is written. The method returns before the report keys are put
            // into the context, so only the internal report holds this message.
            if(MapUtils.isEmpty(mapAOsByCa)) {
                this.report.append("Liste AO groupé par CA vide.");
                return;
            }

            ParamBean param = paramBeanFactory.getInstance();
            // The OCC template code comes from the property occ.refund.dd, falling back to
            // REF_DDT. The template supplies the code, accounting codes and transaction category
            // of every refund operation.
            String occTemplateCode = param.getProperty("occ.refund.dd", "REF_DDT");
            OCCTemplate occTemplate = occTemplateService.findByCode(occTemplateCode);
            if (occTemplate == null) {
                throw new BusinessException("Cannot find OCC Template with code=" + occTemplateCode);
            }

            // Order matters. createRefundItems needs the lot id and stores each line id in the
            // sub-maps. createAORefunds then reads those ids together with the lot file number and
            // due date.
            Map<String, Object> refundLot = createRefundLot(mapAOsByCa, provider, user, dateNow);
            Long refundLotId = (Long) refundLot.get(ID);
            List<Map<String, Object>> refundItems = createRefundItems(mapAOsByCa,  refundLotId, user, dateNow);

            createAORefunds(mapAOsByCa, refundLot, dateNow, occTemplate);

            // The file is built only after every refund operation has been created and matched, so
            // a matching failure for any customer means no file is produced.
            generateDDRefundLotFilePain001(context, refundLot, refundItems, provider);

            // The report keys are written only on success. If an exception is thrown, the context
            // keeps whatever it held before.
            context.put(REPORT_NB_OK, nbOK);
            context.put(REPORT_MESSAGE, this.report.toString());

        } catch (Exception e) {
            throw new BusinessException(e);
        }

    } // refundGroupByCustomer

    /**
     * Inserts one lot row and returns its column map, completed with ID and NUMERO_FICHIER. The
     * row is first created with an empty file number because the number is derived from the
     * generated id, then updated once the id is known.
     */
    private Map<String, Object> createRefundLot(Map<CustomerAccount, Map<String, Object>> mapAOsByCa, Provider provider,
                                                String user, Date dateNow) throws BusinessException {

        Map<String, Object> newRefundLot = new HashMap<>();

        if(MapUtils.isEmpty(mapAOsByCa)) {
            return newRefundLot;
        }

        // Sums DIFFERENCE and counts customers over all entries. For example, differences of 10.50
        // and 4.50 give a total of 15.00 and a count of 2.
        BigDecimal totalAmount = BigDecimal.ZERO;
        Long countRefund = 0L;
        for (Map.Entry<CustomerAccount, Map<String, Object>> entry : mapAOsByCa.entrySet()) {
            Map<String, Object> subData = entry.getValue();

            BigDecimal diff = (BigDecimal) subData.get(DIFFERENCE);
            totalAmount = totalAmount.add(diff);

            countRefund++;
        }

        // The due date is one business day after dateNow according to the banking calendar, moved
        // to the end of that day.
        Date dueDate = calendarBankingService.addBusinessDaysToDate(dateNow, 1);
        dueDate = DateUtils.setDateToEndOfDay(dueDate);

        String iban = provider.getBankCoordinates().getIban();
        String bic = provider.getBankCoordinates().getBic();
        
        // Both IBAN and BIC of the provider are required. A null value throws a BusinessException
        // whose message starts with the provider code, then names the field.
        manageValueIsNotNull(iban, IBAN, provider.getCode());
        manageValueIsNotNull(bic, BIC, provider.getCode());

        newRefundLot.put(NUMERO_FICHIER, "");
        newRefundLot.put(TOTAL_AMOUNT, totalAmount);
        newRefundLot.put(NOMBRE_REMBOURSEMENTS, countRefund);
        newRefundLot.put(DUE_DATE, dueDate);
        newRefundLot.put(IBAN, iban);
        newRefundLot.put(BIC, bic);
        newRefundLot.put(CREATED, dateNow);
        newRefundLot.put(CREATOR, user);

        // create returns the generated id of the new lot row, which becomes the lot identifier
        // used by every later step.
        Long refundLotId = customTableService.create(CT_REMBOURSEMENTS_LOT, newRefundLot);

        String refundLotNumber = generateLotNumber(refundLotId);
        Map<String, Object> refundLotUpdateMap = new HashMap<>();
        // Only ID and NUMERO_FICHIER go into the update map, so the second write changes just the
        // file number of the row created above.
        refundLotUpdateMap.put(ID, refundLotId);

        refundLotUpdateMap.put(NUMERO_FICHIER, refundLotNumber);
        customTableService.update(CT_REMBOURSEMENTS_LOT, refundLotUpdateMap, true);
        // Merging back makes the returned map carry the id and the final file number, which
        // createAORefunds and the builder script read.
        newRefundLot.putAll(refundLotUpdateMap);

        return newRefundLot;
    }

    /**
     * @param refundLotId
     * @return la liste sont chaque ligne est une map dont la cle est le nom de la colone
     * @throws BusinessException
     */
    private List<Map<String, Object>> createRefundItems(Map<CustomerAccount, Map<String, Object>> mapAOsByCa,
                                                        Long refundLotId, String user, Date dateNow) throws BusinessException {
        // Returns an empty list without writing anything when there is no input or no lot id.
        if(MapUtils.isEmpty(mapAOsByCa) || refundLotId == null) {
            return new ArrayList<>();
        }

        List<Map<String, Object>> refundItems = new ArrayList<>();

        for (Map.Entry<CustomerAccount, Map<String, Object>> entry : mapAOsByCa.entrySet()) {
            CustomerAccount ca = entry.getKey();
            Map<String, Object> subData = entry.getValue();

            BigDecimal diff = (BigDecimal) subData.get(DIFFERENCE);

            // The IBAN comes only from a preferred payment method that is a DDPaymentMethod with
            // bank coordinates. Any other case leaves it null, and the check below then throws
            // with the customer account code.
            String iban = null;
            PaymentMethod pm = ca.getPreferredPaymentMethod();
            if (pm != null) {
                // The payment method is unwrapped before the instanceof test so that the test sees
                // its concrete class.
                pm = (PaymentMethod) PersistenceUtils.initializeAndUnproxy(pm);
                if (pm instanceof DDPaymentMethod) {
                    DDPaymentMethod ddPaymentMethod = (DDPaymentMethod) pm;
                    BankCoordinates bankCoordinates = ddPaymentMethod.getBankCoordinates();
                    if (bankCoordinates != null) {
                        iban = bankCoordinates.getIban();
                    }
                }
            }

            // Every line needs a lot id, an amount and an IBAN. A missing one throws a message
            // made of the customer account code, a space, and for example "iban is null".
            manageValueIsNotNull(refundLotId, ID_LOT, ca.getCode());
            manageValueIsNotNull(diff, AMOUNT, ca.getCode());
            manageValueIsNotNull(iban, IBAN, ca.getCode());

            Map<String, Object> newObjectMap = new HashMap<>();
            newObjectMap.put(ID_LOT, refundLotId);
            newObjectMap.put(AMOUNT, diff);
            newObjectMap.put(IBAN, iban);
            newObjectMap.put(CREATED, dateNow);
            newObjectMap.put(CREATOR, user);

            Long refundItemId = customTableService.create(CT_REMBOURSEMENTS, newObjectMap);

            // The generated id and the CustomerAccount entity are added after the row is created,
            // and they travel with the line to the builder script.
            newObjectMap.put(ID, refundItemId);
            newObjectMap.put(CUSTOMER_ACCOUNT, ca);

            refundItems.add(newObjectMap);

            // Writing the line id into the caller's sub-map is how createAORefunds later finds the
            // line to link to each refund operation.
            subData.put(ID, refundItemId);

        }

        return refundItems;
    }

    private void updateRefundItems(Long refundItemId, Long aoRefundId) throws BusinessException {
        // Links a refund line to the account operation created for it by writing ID_AO on that
        // row. A null operation id throws "id_ao is null", since no responsible name is passed.
        manageValueIsNotNull(aoRefundId, ID_AO, null);

        Map<String, Object> newObjectMap = new HashMap<>();

        newObjectMap.put(ID, refundItemId);
        newObjectMap.put(ID_AO, aoRefundId);
        customTableService.update(CT_REMBOURSEMENTS, newObjectMap, true);
    }

    /**
     * @param mapAOsByCa  --> map["CA"]["différence AO"]
     * @param refundLot
     * @throws BusinessException
     */
    private void createAORefunds(Map<CustomerAccount, Map<String, Object>> mapAOsByCa,
                                 Map<String, Object> refundLot, Date dateNow, OCCTemplate occTemplate) throws BusinessException {
        // Unlike the earlier steps, empty input or an empty lot map is an error here rather than a
        // no-op.
        if(MapUtils.isEmpty(mapAOsByCa) || MapUtils.isEmpty(refundLot)) {
            throw new BusinessException("Refund lot is empty");
        }

        // Every refund operation of the lot uses the lot file number as its reference and the lot
        // due date as its due date.
        String refundLotFileNumber = (String) refundLot.get(NUMERO_FICHIER);
        Date refundLotDueDate = (Date) refundLot.get(DUE_DATE);

        for (Map.Entry<CustomerAccount, Map<String, Object>> entry : mapAOsByCa.entrySet()) {
            CustomerAccount ca = entry.getKey();
            Map<String, Object> subData = entry.getValue();

            BigDecimal diff = (BigDecimal) subData.get(DIFFERENCE);
            // ID was put into this sub-map by createRefundItems, which must have run for this
            // customer first.
            Long refundItemId = (Long) subData.get(ID);
            List<AccountOperation> listAOs = (List<AccountOperation>) subData.get(ACCOUNT_OPERATION);

            AccountOperation automatedPayment = createAORefund(ca, diff, refundLotFileNumber, refundLotDueDate, dateNow, occTemplate);

            // A failure of any of the three matching exception types is rethrown with the customer
            // account code, so the error identifies the customer.
            try{
                matchingAOs(listAOs, automatedPayment, refundLotFileNumber);
            } catch (BusinessException | UnbalanceAmountException | NoAllOperationUnmatchedException e) {
                throw new BusinessException("Erreur matching pour le CA : " + ca.getCode(), e);
            }

            // The line is linked and the to-refund flags are cleared only after matching succeeds.
            // A failing customer therefore stops the loop before these writes for it.
            updateRefundItems(refundItemId, automatedPayment.getId());

            updateAOCfValues(listAOs);

            this.nbOK ++;
            // Adds one report line per customer, for example "\nCA001: OK".
            this.report.append("\n").append(ca.getCode()).append(": OK");
        }

    }

    /**
     * Builds and persists an AutomatedRefund with the full amount still open: matching amount
     * zero, unmatching amount equal to amount, status O. This is the state matchOperations
     * accepts. The category comes from the OCC template. matchOperations needs one debit and one
     * credit, so pairing with a credit in matchingAOs works only when that category is DEBIT.
     */
    private <T extends AccountOperation> T createAORefund(CustomerAccount customerAccount, BigDecimal amount, String reference, Date dueDate, Date transactionDate, OCCTemplate occTemplate) throws BusinessException {

        T automatedPayment = (T) new AutomatedRefund();

        /* Set OCC values */
        automatedPayment.setCode(occTemplate.getCode());
        automatedPayment.setAccountingCode(occTemplate.getAccountingCode());
        automatedPayment.setAccountCodeClientSide(occTemplate.getAccountCodeClientSide());
        /* *************** */

        automatedPayment.setAmount(amount);
        // Must start at zero rather than null, because matching adds each matched amount to it.
        automatedPayment.setMatchingAmount(BigDecimal.ZERO);
        automatedPayment.setUnMatchingAmount(amount);
        automatedPayment.setMatchingStatus(MatchingStatusEnum.O);

        automatedPayment.setDueDate(dueDate);
        automatedPayment.setDescription(AO_DESCRIPTION_REMBOURSEMENT);
        automatedPayment.setReference(reference);
        automatedPayment.setTransactionCategory(occTemplate.getOccCategory());

        automatedPayment.setTransactionDate(transactionDate);
        automatedPayment.setCustomerAccount(customerAccount);

        automatedPayment.setPaymentMethod(PaymentMethodEnum.DIRECTDEBIT);

        accountOperationService.create(automatedPayment);

        return automatedPayment;
    }

    /**
     * Matches the new refund against the customer's credit operations, one pair at a time. Only
     * CREDIT operations are kept, those coded ECH_CRN or INV_CRN first, each group in list order.
     * Other categories in the list are ignored. If no credit remains, the method returns and the
     * refund stays fully open.
     */
    private void matchingAOs(List<AccountOperation> occForMatching, AccountOperation automatedPayment, String newPaymentInfo2) throws BusinessException, UnbalanceAmountException, NoAllOperationUnmatchedException {
        List<AccountOperation> occForMatchingCopy = new ArrayList<>(occForMatching);

        List<AccountOperation> priorityAos = new ArrayList<>();
        List<AccountOperation> otherAos = new ArrayList<>();

        for (AccountOperation ao : occForMatchingCopy) {
            if(ao.getTransactionCategory() == OperationCategoryEnum.CREDIT) {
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

        if(sortedOcc.isEmpty()) {
            return;
        }

        CustomerAccount ca = automatedPayment.getCustomerAccount();

        for (AccountOperation creditAo : sortedOcc) {
            // Each credit used is tagged with the lot file number in paymentInfo2, and it is saved
            // only when the value actually changes.
            if(!Objects.equals(creditAo.getPaymentInfo2(), newPaymentInfo2)) {
                creditAo.setPaymentInfo2(newPaymentInfo2);
                accountOperationService.updateNoCheck(creditAo);
            }

            // Each pair is matched with the refund passed as the operation to match last, so the
            // refund absorbs what remains. Example: a refund of 100 against a credit of 30 matches
            // 30; the credit becomes L and the refund P with 70 open. A next credit of 80 then
            // matches 70; the refund becomes L and that credit P with 10 open.
            List<AccountOperation> operationsToMatch = new ArrayList<>();
            operationsToMatch.add(automatedPayment);
            operationsToMatch.add(creditAo);

            try {
                matchOperations(ca, operationsToMatch, automatedPayment, MatchingTypeEnum.A);
                // Stops once the refund has nothing left open. Credits after that point are
                // neither tagged nor matched.
                if (isPaymentAoFullyMatched(automatedPayment)) {
                    break;
                }

            } catch (Exception e) {
                // A failure is logged with the customer code, the refund id and both operation
                // ids, plus both open amounts at info level, then rethrown as a BusinessException.
                List<Long> aoIds = Arrays.asList(automatedPayment.getId(), creditAo.getId());

                String errorMessage = String.format(" [CA:%s, AP_ID:%s, AO_IDs:%s]",
                        ca != null ? ca.getCode() : null,
                        automatedPayment.getId(),
                        aoIds);

                log.error("Erreur technique matching" + errorMessage, e);
                log.info(String.format(" [CA:%s, AP_ID:%s, AP_UnMatchingAmount:%s, AO_IDs:%s, AO_UnMatchingAmount:%s]",
                        ca != null ? ca.getCode() : null,
                        automatedPayment.getId(),
                        automatedPayment.getUnMatchingAmount(),
                        aoIds,
                        creditAo.getUnMatchingAmount()));

                throw new BusinessException("Erreur (MatchingCodeService)" + errorMessage, e);
            }
        }
    }

    private void updateAOCfValues(List<AccountOperation> listAOs ) throws BusinessException {
        // Clears cf_ao_to_refund on each CREDIT operation in the customer's list where the flag is
        // true, whether or not that operation took part in matching.
        if (CollectionUtils.isEmpty(listAOs)) {
            return;
        }

        for (AccountOperation ao : listAOs) {
            if(ao.getTransactionCategory() == OperationCategoryEnum.CREDIT){
                Boolean isAOToRefund = (Boolean) ao.getCfValue(CF_AO_TO_REFUND);
                if(isAOToRefund != null && isAOToRefund) {
                    // The flag is read from the list's instance, but the refreshed or retrieved
                    // instance is the one changed and saved.
                    ao = accountOperationService.refreshOrRetrieve(ao);
                    ao.setCfValue(CF_AO_TO_REFUND, false);
                    accountOperationService.updateNoCheck(ao);
                }
            }
        }
    }

    private void generateDDRefundLotFilePain001(Map<String, Object> context, Map<String, Object> refundLot,
                                                List<Map<String, Object>> refundItems, Provider provider) throws BusinessException {
        // Runs the builder script with a copy of the caller's context plus the lot map, the line
        // list and the provider. The copy keeps those three keys out of the caller's map.
        Script builderScript = getScriptInstance(SCRIPT_BUILDER_DD_FILE_CODE, Script.class);
		if (builderScript == null) {
			throw new BusinessException("Erreur lors de la generation du refund Lot File. Script non trouvé.");
		}

        Map<String, Object> newContext = new HashMap<>(context);
        newContext.put(CT_REMBOURSEMENTS_LOT, refundLot);
        newContext.put(CT_REMBOURSEMENTS, refundItems);
        newContext.put(PROVIDER, provider);

		builderScript.execute(newContext);
    }

    private boolean isPaymentAoFullyMatched(AccountOperation automatedPayment) {

        if (automatedPayment == null) {
            return false;
        }

        // True when the refund has zero open amount or status L. compareTo on an enum returns zero
        // only for the same constant, so the second test is an equality check.
        return BigDecimal.ZERO.compareTo(automatedPayment.getUnMatchingAmount()) == 0
                || MatchingStatusEnum.L.compareTo(automatedPayment.getMatchingStatus()) == 0;
    }

    private String generateLotNumber(Long id) {
        // Zero-pads the id to at least five digits: 42 gives B2C-TRF-00042, while 123456 gives
        // B2C-TRF-123456.
        return String.format("B2C-TRF-%05d", id);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public <T> T getScriptInstance(String scriptCode, Class<T> clazz) throws BusinessException {
        // Returns null rather than throwing when the code is null, no script is found, or the
        // script is not an instance of clazz. Only exceptions raised during the lookup are
        // wrapped, and the wrapper carries the cause's message.
        try {
            if (scriptCode == null) {
                return null;
            }

            ScriptInterface scriptInterface = scriptInstanceService.getScriptInstance(scriptCode);

            if (scriptInterface == null || !clazz.isInstance(scriptInterface)) {
                return null;
            }

            return clazz.cast(scriptInterface);
        } catch (Exception e) {
            throw new BusinessException(String.format("Error on getJobScriptByCfCode : [%s]", e.getMessage()), e);
        }

    }

    private void manageValueIsNotNull(Object value, String objName, String entityResponsibleName) throws BusinessException {
        // Throws a BusinessException when value is null. The message is the optional responsible
        // code plus a space, then the field name, for example "id_ao is null" when the code is
        // null or blank.
        if(value == null) {
            String message = "";
            if(StringUtils.isNotBlank(entityResponsibleName)) {
                message += entityResponsibleName + " ";
            }
            message += objName + " is null";
            throw new BusinessException(message);
        }
    }

    /**
     * @param customerAccount
     * @param operations      list of account operations related to to the same customer account
     * @param aoToMatchLast   operation matched last, possibly partially
     * @return
     * @throws BusinessException
     * @throws NoAllOperationUnmatchedException
     * @throws UnbalanceAmountException
     */
    public MatchingReturnObject matchOperations(CustomerAccount customerAccount, List<AccountOperation> operations, AccountOperation aoToMatchLast, MatchingTypeEnum matchingTypeEnum)
            throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {
        log.debug("matchOperations customerAccountId:{} customerAccountCode:{} operationsCount:{}", customerAccount != null ? customerAccount.getId() : null,
                customerAccount != null ? customerAccount.getCode() : null, operations != null ? operations.size() : 0);

        // A null customer account is rejected before any operation is examined.
        if (customerAccount == null) {
            throw new BusinessException("CustomerAccount is null");
        }

        BigDecimal amoutDebit = BigDecimal.ZERO;
        BigDecimal amoutCredit = BigDecimal.ZERO;

        List<AccountOperation> listOcc = new ArrayList<>(operations);

        MatchingReturnObject matchingReturnObject = new MatchingReturnObject();
        matchingReturnObject.setOk(false);

        int cptOccDebit = 0;
        int cptOccCredit = 0;
        int cptPartialAllowed = 0;
        AccountOperation accountOperationForPartialMatching = null;

        // Each operation must be non-null, belong to the same customer account by id, and have
        // status O or P. The first two failures throw BusinessException and a wrong status throws
        // NoAllOperationUnmatchedException. Open amounts are summed per side, and operations of
        // any other category are counted on neither side.
        for (AccountOperation accountOperation : listOcc) {
            if (accountOperation == null) {
                throw new BusinessException("Cannot find one account operation to match");
            }
            // vérifier que le status est à "open" ou partial et
            // le client est celui de la ligne de santé
            if (accountOperation.getCustomerAccount() == null || !Objects.equals(accountOperation.getCustomerAccount().getId(), customerAccount.getId())) {
                // "custAcc is different"
                log.warn("matchOperations The operationId {} is not for the customerAccount {}", accountOperation.getId(), customerAccount.getId());
                throw new BusinessException("The operationId " + accountOperation.getId() + " is not for the customerAccount");
            }

            if (accountOperation.getMatchingStatus() != MatchingStatusEnum.O && accountOperation.getMatchingStatus() != MatchingStatusEnum.P) {
                // "TO_MATCH is already matching"
                log.warn("matchOperations The operationId {} is already matching", accountOperation.getId());
                throw new NoAllOperationUnmatchedException("The operationId " + accountOperation.getId() + " is already matching");
            }

            if (accountOperation.getTransactionCategory() == OperationCategoryEnum.DEBIT) {
                cptOccDebit++;
                amoutDebit = amoutDebit.add(accountOperation.getUnMatchingAmount());
            }
            if (accountOperation.getTransactionCategory() == OperationCategoryEnum.CREDIT) {
                cptOccCredit++;
                amoutCredit = amoutCredit.add(accountOperation.getUnMatchingAmount());
            }
        }

        // At least one credit and one debit are required, otherwise these message keys are thrown.
        if (cptOccCredit == 0) {
            throw new BusinessException("matchingService.noCreditOps");
        }
        if (cptOccDebit == 0) {
            throw new BusinessException("matchingService.noDebitOps");
        }

        // balance is the absolute gap between the two totals. matchedAmount starts as the debit
        // total and becomes the credit total when debits are larger, so it is always the smaller
        // side.
        BigDecimal balance = amoutDebit.subtract(amoutCredit).abs();
        BigDecimal matchedAmount = amoutDebit;
        log.debug("matchOperations balance: {}", balance);

        // pas de matching partiel
        if (balance.compareTo(BigDecimal.ZERO) == 0) {
            // With equal totals, every operation is fully matched for the debit total and none is
            // held back, so aoToMatchLast is not used.
            matching(listOcc, amoutDebit, null, matchingTypeEnum);
            matchingReturnObject.setOk(true);
            log.debug("matchOperations successful : no partial");
            return matchingReturnObject;
        }

        if (amoutDebit.compareTo(amoutCredit) > 0) {
            matchedAmount = amoutCredit;
        }

        // il y a un code de partial (l'écriture de partial est opérée après l'appel du matching)
        if (aoToMatchLast != null) {
            // With a given last operation, the smaller total is spread over the others first. That
            // operation then receives what remains of its side and may end up only partially
            // matched.
            matching(listOcc, matchedAmount, aoToMatchLast, matchingTypeEnum);
            matchingReturnObject.setOk(true);
            log.debug("matchOperations successful : partial ok (idPartial fourni)");
            return matchingReturnObject;
        }

        // ici : partial && plus de "balance" sur les operations
        // partial matching à la main
        // calcul des occ avec la dernière qui est une partial

        for (AccountOperation accountOperation : listOcc) {
            // Without one, each operation on the larger side whose open amount covers the balance
            // is a candidate to stay partially matched. Example: a debit of 100 against credits of
            // 60 and 70 gives a balance of 30; both credits cover 30, so there are two candidates.
            PartialMatchingOccToSelect partialMatchingOcc = new PartialMatchingOccToSelect();
            partialMatchingOcc.setAccountOperation(accountOperation);
            partialMatchingOcc.setPartialMatchingAllowed(false);

            if (amoutCredit.compareTo(amoutDebit) > 0) {
                if (OperationCategoryEnum.CREDIT.name().equals(accountOperation.getTransactionCategory().name())
                        && balance.compareTo(accountOperation.getUnMatchingAmount()) <= 0) {
                    partialMatchingOcc.setPartialMatchingAllowed(true);
                    cptPartialAllowed++;
                    accountOperationForPartialMatching = accountOperation;
                }
            } else {
                if (accountOperation.getTransactionCategory() == OperationCategoryEnum.DEBIT && balance.compareTo(accountOperation.getUnMatchingAmount()) <= 0) {
                    partialMatchingOcc.setPartialMatchingAllowed(true);
                    cptPartialAllowed++;
                    accountOperationForPartialMatching = accountOperation;
                }
            }

            matchingReturnObject.getPartialMatchingOcc().add(partialMatchingOcc);
        }

        // With exactly one candidate, that operation is matched last. With none, matching is
        // refused. With several, nothing is written and ok stays false, and the candidate list is
        // returned so one can be chosen.
        if (cptPartialAllowed == 1) {
            matching(listOcc, matchedAmount, accountOperationForPartialMatching, matchingTypeEnum);
            matchingReturnObject.setOk(true);
            log.debug("matchOperations successful : partial ok (un idPartial possible)");
        } else if (cptPartialAllowed == 0) {
            throw new BusinessException("matchingService.matchingImpossible");
        } else {
            log.debug("matchOperations successful : partial (plusieurs idPartial possibles)");
            matchingReturnObject.setOk(false);
            log.debug("matchingReturnObject.getPartialMatchingOcc().size: {}", matchingReturnObject.getPartialMatchingOcc() == null ? null : matchingReturnObject.getPartialMatchingOcc().size());
        }
        return matchingReturnObject;
    }

    /**
     * @param listOcc           liste des écritures à associer
     * @param amount            montant
     * @param aoToMatchLast   si !=null, c'est l'occ partiel
     * @param matchingTypeEnum
     * @throws BusinessException
     */
    private void matching(List<AccountOperation> listOcc, BigDecimal amount, AccountOperation aoToMatchLast, MatchingTypeEnum matchingTypeEnum) throws BusinessException {

        // Allocates amount on each side in list order, skipping aoToMatchLast and handling it
        // after the loop. A credit takes the lesser of its open amount and the credit budget left,
        // and a debit likewise takes from the debit budget. Taking the whole open amount sets
        // status L, otherwise P.
        MatchingCode matchingCode = new MatchingCode();
        // le montant de balance à affecter puisqu'il opération par opération
        BigDecimal amountToMatch = BigDecimal.ZERO;
        // matching partiel du credit
        BigDecimal amountCredit = amount;
        // matching partiel du debit
        BigDecimal amountDebit = amount;

        boolean fullMatch = false;

        boolean withWriteOff = false;
        boolean withRefund = false;

        List<PaymentScheduleInstanceItem> listPaymentScheduleInstanceItem = new ArrayList<PaymentScheduleInstanceItem>();

        // A WriteOff or a Refund anywhere in the list decides the status of every invoice touched,
        // ahead of the paid or partly paid status.
        for (AccountOperation accountOperation : listOcc) {
            if (accountOperation instanceof WriteOff) {
                withWriteOff = true;
            } else if (accountOperation instanceof Refund) {
                withRefund = true;
            }
        }

        for (AccountOperation accountOperation : listOcc) {

            // la dernière traitée est la partial
            if (aoToMatchLast != null && accountOperation.getId().equals(aoToMatchLast.getId())) {
                // The comparison is by id, so the held-back operation must already have one. It is
                // processed after the loop.
                continue;
            }

            // Payment schedule items of recorded invoices are collected here for the charge check
            // done after the matching code is saved.
            if (accountOperation instanceof RecordedInvoice && ((RecordedInvoice) accountOperation).getPaymentScheduleInstanceItem() != null) {
                listPaymentScheduleInstanceItem.add(((RecordedInvoice) accountOperation).getPaymentScheduleInstanceItem());
            }
            // si plusieurs occ pour un meme compte client, ça permet de recalculer
            // un matchingAtmount par compte client
            amountToMatch = BigDecimal.ZERO;
            fullMatch = false;

            MatchingAmount matchingAmount = new MatchingAmount();

            if (accountOperation.getTransactionCategory() == OperationCategoryEnum.CREDIT) {
                // Example: with a credit budget of 30, a credit with 30 open takes all of it and
                // becomes L, leaving 0 for any later credit. A credit with 50 open would instead
                // take 30 and stay P with 20 open.
                if (amountCredit.compareTo(accountOperation.getUnMatchingAmount()) >= 0) {
                    fullMatch = true;
                    amountToMatch = accountOperation.getUnMatchingAmount();
                    amountCredit = amountCredit.subtract(amountToMatch);
                } else {
                    fullMatch = false;
                    amountToMatch = amountCredit;
                    amountCredit = BigDecimal.ZERO;
                }
            } else {
                if (amountDebit.compareTo(accountOperation.getUnMatchingAmount()) >= 0) {
                    fullMatch = true;
                    amountToMatch = accountOperation.getUnMatchingAmount();
                    amountDebit = amountDebit.subtract(amountToMatch);
                } else {
                    fullMatch = false;
                    amountToMatch = amountDebit;
                    amountDebit = BigDecimal.ZERO;
                }
            }

            if (accountOperation instanceof RecordedInvoice) {
                Invoice invoice = ((RecordedInvoice) accountOperation).getInvoice();

                // Invoice status priority: a write-off gives ABANDONED, otherwise a refund gives
                // REFUNDED, otherwise PAID on a full match and PPAID on a partial one.
                if (withWriteOff && invoice != null) {
                    invoice.setStatus(InvoiceStatusEnum.ABANDONED);
                } else if (withRefund && invoice != null) {
                    invoice.setStatus(InvoiceStatusEnum.REFUNDED);
                } else if (fullMatch && invoice != null) {
                    invoice.setStatus(InvoiceStatusEnum.PAID);
                } else if (!fullMatch && invoice != null) {
                    invoice.setStatus(InvoiceStatusEnum.PPAID);
                }
            }

            // The matched total grows and the open amount shrinks by the same amountToMatch, so
            // their sum stays unchanged.
            accountOperation.setMatchingAmount(accountOperation.getMatchingAmount().add(amountToMatch));
            accountOperation.setUnMatchingAmount(accountOperation.getUnMatchingAmount().subtract(amountToMatch));
            accountOperation.setMatchingStatus(fullMatch ? MatchingStatusEnum.L : MatchingStatusEnum.P);

            // --------- matchingAmount
            matchingAmount.setMatchingAmount(amountToMatch);
            // Each MatchingAmount is linked both to its operation and to the shared MatchingCode
            // before the code is persisted below.
            matchingAmount.updateAudit(currentUser);
            matchingAmount.setAccountOperation(accountOperation);
            matchingAmount.setMatchingCode(matchingCode);

            // mise à jour montant match dans account opération traité
            accountOperation.getMatchingAmounts().add(matchingAmount);

            // mise à jour liste des montants traités
            matchingCode.getMatchingAmounts().add(matchingAmount);
        }

        // traitement de aoToMatchLast
        if (aoToMatchLast != null) {
            // Same allocation as in the loop, applied to the held-back operation with whatever
            // budget is left for its side.
            AccountOperation accountOperation = aoToMatchLast;

            if (accountOperation instanceof RecordedInvoice && ((RecordedInvoice) accountOperation).getPaymentScheduleInstanceItem() != null) {
                listPaymentScheduleInstanceItem.add(((RecordedInvoice) accountOperation).getPaymentScheduleInstanceItem());
            }

            // si plusieurs occ pour un meme compte client, ça permet de recalculer
            // un matchingAmount par compte client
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
            } else {
                if (amountDebit.compareTo(accountOperation.getUnMatchingAmount()) >= 0) {
                    fullMatch = true;
                    amountToMatch = accountOperation.getUnMatchingAmount();
                    amountDebit = amountDebit.subtract(amountToMatch);
                } else {
                    fullMatch = false;
                    amountToMatch = amountDebit;
                    amountDebit = BigDecimal.ZERO;
                }
            }

            if (accountOperation instanceof RecordedInvoice) {
                Invoice invoice = ((RecordedInvoice) accountOperation).getInvoice();

                if (withWriteOff && invoice != null) {
                    invoice.setStatus(InvoiceStatusEnum.ABANDONED);
                } else if (withRefund && invoice != null) {
                    invoice.setStatus(InvoiceStatusEnum.REFUNDED);
                } else if (fullMatch && invoice != null) {
                    invoice.setStatus(InvoiceStatusEnum.PAID);
                } else if (!fullMatch && invoice != null) {
                    invoice.setStatus(InvoiceStatusEnum.PPAID);
                }
            }

            accountOperation.setMatchingAmount(accountOperation.getMatchingAmount().add(amountToMatch));
            accountOperation.setUnMatchingAmount(accountOperation.getUnMatchingAmount().subtract(amountToMatch));
            accountOperation.setMatchingStatus(fullMatch ? MatchingStatusEnum.L : MatchingStatusEnum.P);

            // --------- matchingAmount
            matchingAmount.setMatchingAmount(amountToMatch);
            matchingAmount.updateAudit(currentUser);
            matchingAmount.setAccountOperation(accountOperation);
            matchingAmount.setMatchingCode(matchingCode);

            // mise à jour montant match dans account opération traité
            accountOperation.getMatchingAmounts().add(matchingAmount);

            // mise à jour liste des montants traités
            matchingCode.getMatchingAmounts().add(matchingAmount);
        }

        // mise à jour du matchingCode
        matchingCode.setMatchingAmountDebit(amount);
        // Both sides of the code record the same amount: the smaller total chosen by
        // matchOperations, or the debit total when the totals are equal.
        matchingCode.setMatchingAmountCredit(amount);
        matchingCode.setMatchingDate(new Date());
        matchingCode.setMatchingType(matchingTypeEnum);
        // Only the MatchingCode is created here. The MatchingAmounts reach it through its list and
        // through their operations.
        matchingCodeService.create(matchingCode);

        // ---- PaymentScheduleInstanceItem
        if (!listPaymentScheduleInstanceItem.isEmpty()) {
            for (PaymentScheduleInstanceItem paymentScheduleInstanceItem : listPaymentScheduleInstanceItem) {
                // For each collected schedule item, the one-shot charge is applied only when the
                // service reports that the advance-payment charge applies.
                if (paymentScheduleInstanceItemService.isApplyAdvPaymentCharge(paymentScheduleInstanceItem)) {
                    paymentScheduleInstanceItemService.applyOneShotPS(paymentScheduleInstanceItem);
                }
            }
        }
    }
}
