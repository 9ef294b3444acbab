/*
 * Runs a batch job that works through pending direct-debit lot operations and, for each one,
 * either builds debit request lots from payment plan instalments, creates payments or refunds for
 * an existing lot, or generates a lot's file. execute reads the run settings and the builder,
 * seller and payment-or-refund choice from the job instance. It then walks the pending operations,
 * marking each PROCESSED or ERROR and, when recurrent, queuing a fresh WAIT copy. For CREATE
 * operations, processCreation selects planned instalments by native SQL and keeps those whose
 * invoice operation passes the missing-field check. It splits them into lots, and after each lot
 * marks invoices, plan details and, when the last instalment is included, the plan header as paid.
 */
package org.cyberix.admin.sepa;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.admin.job.DateRange;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceStatusEnum;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.DDRequestLotOp;
import org.cyberix.model.payments.DDRequestOpEnum;
import org.cyberix.model.payments.DDRequestOpStatusEnum;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.payments.PaymentOrRefundEnum;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.model.scripts.ScriptInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.JobExecutionService;
import org.cyberix.service.payments.impl.AccountOperationService;
import org.cyberix.service.payments.impl.CustomDDRequestLOTService;
import org.cyberix.service.payments.impl.CustomerAccountService;
import org.cyberix.service.payments.impl.DDRequestBuilderFactory;
import org.cyberix.service.payments.impl.DDRequestBuilderInterface;
import org.cyberix.service.payments.impl.DDRequestBuilderService;
import org.cyberix.service.payments.impl.DDRequestItemService;
import org.cyberix.service.payments.impl.DDRequestLotOpService;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;
import org.cyberix.service.script.payment.AccountOperationFilterScript;
import org.cyberix.service.script.payment.DateRangeScript;
import org.cyberix.util.ApplicationProvider;
import org.slf4j.Logger;

/**
 * Stateless bean whose instance fields are only injected services and static constants, so nothing
 * carries over between job runs except what the services write to the database.
 */
@Stateless
public class SepaPlanDirectDebitJobBean extends BaseJobBean {

    @Inject
    private Logger log;


    @Inject
    private DDRequestLotOpService dDRequestLotOpService;

    @Inject
    private CustomDDRequestLOTService customDDRequestLOTService;

    @Inject
    private DDRequestItemService ddRequestItemService;

    @Inject
    private JobExecutionService jobExecutionService;

    @Inject
    private DDRequestBuilderService ddRequestBuilderService;

    @Inject
    private DDRequestBuilderFactory ddRequestBuilderFactory;

    @Inject
    private SellerService sellerService;

    @Inject
    @ApplicationProvider
    private Provider appProvider;

    @Inject
    private ScriptInstanceService scriptInstanceService;

    @Inject
    private ParamBeanFactory paramBeanFactory;


    @Inject
    private CustomerAccountService customerAccountService;

    @Inject
    private AccountOperationService accountOperationService;

    @Inject
    private CustomTableService customTableService;


    /**
     * Warning text registered on the job result when the builder, seller and payment-or-refund
     * filter select no lot operations.
     */
    private static final String AR_DDREQUEST_LOT_OP_IS_EMPTY = "ar_ddrequest_lot_op IS EMPTY!";

    /**
     * Warning text registered by processCreation when the instalment query returns no rows.
     */
    private static final String LIST_PPD_SEARCHED_IS_EMPTY= "No entries found in ct_billing_payment_plan_header.";

    /**
     * Keys of the maps handed to customTableService.update; ID selects the row and the other keys
     * name the columns to write.
     */
    private static final String ID = "id";

    /**
     * Keys of the per-instalment maps built by convertPPDLineDataTo. DDR_ITEM_ID is never put into
     * a map here, so any value updatePPDLineDataFrom reads back must come from addItems; otherwise
     * it reads null.
     */
    private static final String AO_ID = "ao_id";

    private static final String PPH_ID= "pph_id";

    private static final String PPD_ID= "ppd_id";

    private static final String AMOUNT= "amount";

    private static final String REFERENCE= "reference";

    private static final String DDR_ITEM_ID = "ddr_item_id";

    private static final String MONTHLY_PAYMENT_STATUS= "monthly_payment_status";

    private static final String PAYMENT_PLAN_STATUS= "payment_plan_status";

    private static final String UPDATED= "updated";

    private static final String UPDATER= "updater";

    /**
     * Table names passed to customTableService.update together with the column maps.
     */
    private static final String CT_BILLING_PAYMENT_PLAN_HEADER = "ct_billing_payment_plan_header";


    private static final String CT_BILLING_PAYMENT_PLAN_DETAIL = "ct_billing_payment_plan_detail";

    /**
     * Status value written both to a detail's monthly status and to a header's plan status.
     */
    private static final String PAID= "PAID";


    @Inject
    private InvoiceService invoiceService;


    /**
     * Entry point called by the job framework. It runs with no transaction (NEVER), so any
     * transaction is opened by the services it calls, and a failure on one operation leaves what
     * earlier operations already stored in place.
     */
    @Interceptors({JobLoggingInterceptor.class, PerformanceInterceptor.class})
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {

        // Defaults of one run and no wait, kept when the custom fields cannot be read.
        Long nbRuns = 1L;
        Long waitingMillis = 0L;

        // Captured once before any work so that every detail and header updated in this run
        // records the same updater name.
        CyberixUser lastCurrentUser= currentUser.unProxy();



        String user= getCyberixUser(lastCurrentUser);


        try {
            // Both values are cast to Long. A missing or wrongly typed value throws and lands in
            // the catch below; a null nbRuns also throws at the comparison with -1.
            nbRuns = (Long) getParamOrCFValue(jobInstance, "SepaJob_nbRuns");
            waitingMillis = (Long) getParamOrCFValue(jobInstance, "SepaJob_waitingMillis");
            // -1 means one run per available processor, for example 8 on an eight-core host.
            if (nbRuns == -1) {
                nbRuns = (long) Runtime.getRuntime().availableProcessors();
            }
        } catch (Exception e) {
            // Both values are reset even if only the second read failed, so the pair is always
            // either both configured or both default.
            nbRuns = 1L;
            waitingMillis = 0L;
            log.warn("Can't get nbRuns and waitingMillis customFields for :{} : {}", jobInstance.getCode(), e.getMessage());
        }

        try {
            DDRequestBuilder ddRequestBuilder = null;
            Seller seller = null;
            String ddRequestBuilderCode = null;
            String sellerCode = null;

            // The configured text is upper-cased and matched to an enum constant name. A missing
            // or unknown value throws before any operation is touched and only reaches the outer
            // catch, which logs it.
            PaymentOrRefundEnum paymentOrRefundEnum = PaymentOrRefundEnum.valueOf(((String)getParamOrCFValue(jobInstance, "SepaJob_paymentOrRefund")).toUpperCase());

            // A builder is required. An unset parameter or an unknown code raises a
            // BusinessException that stops the whole run through the outer catch.
            if (((EntityReferenceWrapper) getParamOrCFValue(jobInstance, "SepaJob_ddRequestBuilder")) != null) {
                ddRequestBuilderCode = ((EntityReferenceWrapper) getParamOrCFValue(jobInstance, "SepaJob_ddRequestBuilder")).getCode();
                ddRequestBuilder = ddRequestBuilderService.findByCode(ddRequestBuilderCode);
                if (ddRequestBuilder == null) {
                    throw new BusinessException("Can't find ddRequestBuilder by code:" + ddRequestBuilderCode);
                }

            } else {
                throw new BusinessException("Can't find ddRequestBuilder");
            }
            // The seller is optional and stays null when the parameter is unset.
            if (((EntityReferenceWrapper) getParamOrCFValue(jobInstance, "SepaJob_seller")) != null) {
                sellerCode = ((EntityReferenceWrapper) getParamOrCFValue(jobInstance, "SepaJob_seller")).getCode();
                seller = sellerService.findByCode(sellerCode);
            }

            // The builder implementation is used later to generate lot files for both CREATE and
            // FILE operations.
            DDRequestBuilderInterface ddRequestBuilderInterface = ddRequestBuilderFactory.getInstance(ddRequestBuilder);

            // we get the ddrequests operations to process that match the given builder/seller/paymnentorrefund
            List<DDRequestLotOp> ddRequestLotOps = dDRequestLotOpService.getDDRequestOps(ddRequestBuilder, seller, paymentOrRefundEnum);
            // The count is the number of operations here; processCreation later overwrites it with
            // the instalment count of each CREATE operation.
            if (CollectionUtils.isNotEmpty(ddRequestLotOps)) {
                log.debug("ddRequestLotOps found:{}", ddRequestLotOps.size());
                result.setNbItemsToProcess(ddRequestLotOps.size());
                for (DDRequestLotOp ddRequestLotOp : ddRequestLotOps) {
                    // Stops the loop as soon as the job is no longer running on this node;
                    // operations not reached keep their current status.
                    if (!jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
                        break;
                    }
                    try {
                        // Reloads each operation by id with its seller fetched, because the
                        // missing-field check in processCreation and the recurrent copy both read
                        // the seller.
                        ddRequestLotOp = dDRequestLotOpService.findById(ddRequestLotOp.getId(), Arrays.asList("seller"));
                        // When the operation carries a date-range script, its range is recomputed
                        // before processing, so CREATE selects instalments by the fresh dates.
                        DateRangeScript dateRangeScript = getDueDateRangeScript(ddRequestLotOp);
                        if (dateRangeScript != null) {
                            updateOperationDateRange(ddRequestLotOp, dateRangeScript);
                        }

                        // Each operation holds one enum value, so at most one of the three
                        // branches below does any work.
                        if (ddRequestLotOp.getDdrequestOp() == DDRequestOpEnum.CREATE) {
                            processCreation(result, ddRequestBuilder, ddRequestBuilderInterface, ddRequestLotOp, nbRuns, waitingMillis, user);
                        }

                        // payNonTreatedRequests
                        if (ddRequestLotOp.getDdrequestOp() == DDRequestOpEnum.PAYMENT) {
                            // No instalment lines exist for a plain PAYMENT operation, so the
                            // service receives an empty list and works from the lot already
                            // attached to the operation.
                            List<Map<String, Object>> mapPPDToPayOrRefundsToProcess= new ArrayList<>();

                            customDDRequestLOTService.createPaymentsOrRefundsForDDRequestLotPaymentPlan(ddRequestLotOp.getDdrequestLOT(),mapPPDToPayOrRefundsToProcess, nbRuns, waitingMillis, result);
                            result.registerSucces();
                        }
                        if (ddRequestLotOp.getDdrequestOp() == DDRequestOpEnum.FILE) {
                            customDDRequestLOTService.generateDDRquestLotFile(ddRequestLotOp.getDdrequestLOT(), ddRequestBuilderInterface, appProvider);
                            result.registerSucces();
                        }
                        // Reached only when the branch did not throw; an operation of any other
                        // enum value is also marked PROCESSED.
                        ddRequestLotOp.setStatus(DDRequestOpStatusEnum.PROCESSED);
                        dDRequestLotOpService.update(ddRequestLotOp);
                        // process next occurence
                        if (BooleanUtils.isTrue(ddRequestLotOp.getRecurrent())) {
                        	// The next occurrence is queued after success and also in the catch
                        	// below, so a recurrent schedule continues even when one run fails.
                        	createNewDdrequestLotOp(ddRequestLotOp);                            
                        }

                    } catch (Exception e) {
                        // Per-operation failures are contained here: the operation is marked ERROR
                        // and the loop moves on to the next one.
                        log.error("Failed to sepa direct debit for id {}", ddRequestLotOp.getId(), e);
                        // process next occurence
                        if (BooleanUtils.isTrue(ddRequestLotOp.getRecurrent())) {
                            createNewDdrequestLotOp(ddRequestLotOp);
                        }
                        ddRequestLotOp.setStatus(DDRequestOpStatusEnum.ERROR);
                        // The error cause is cut to 255 characters before it is stored.
                        ddRequestLotOp.setErrorCause(StringUtils.truncate(e.getMessage(), 255, true));
                        dDRequestLotOpService.update(ddRequestLotOp);
                        result.registerError(ddRequestLotOp.getId(), e.getMessage());
                        result.addReport("ddRequestLotOp id : " + ddRequestLotOp.getId() + " RejectReason : " + e.getMessage());
                    }
                }

            } else {
                log.debug("ddrequestOps IS EMPTY !");
                result.setNbItemsToProcess(0);
                result.registerWarning(AR_DDREQUEST_LOT_OP_IS_EMPTY);

            }

        } catch (Exception e) {
            // Only configuration failures and unexpected errors outside the per-operation catch
            // reach here; they are logged but not registered on the job result.
            log.error("Failed to sepa direct debit", e);
        }

    }



    /**
     * Builds lots for a CREATE operation. It selects instalments due in the operation's range,
     * keeps those whose invoice operation has every required field, and cuts them into chunks of
     * the builder's per-file size. For each chunk it creates a lot, adds items, creates payments
     * or refunds and writes the file, then marks invoices, details and headers. A failure outside
     * the per-header catch propagates to execute and marks the whole operation ERROR.
     */
    private void processCreation(JobExecutionResultImpl result,DDRequestBuilder ddRequestBuilder, DDRequestBuilderInterface ddRequestBuilderInterface, DDRequestLotOp ddRequestLotOp, Long nbRuns, Long waitingMillis, String userName) throws Exception{

        List<PPDToPayOrRefund> listPPDToPayOrRefundsTemp = filterPPDToPayOrRefund(ddRequestLotOp);


        // No instalments is treated as a warning rather than an error; the caller still marks the
        // operation PROCESSED.
        if (CollectionUtils.isEmpty(listPPDToPayOrRefundsTemp)) {
            log.debug("Search listPPDToPayOrRefundsTemp is null or empty.");
            result.setNbItemsToProcess(0);
            result.registerWarning(LIST_PPD_SEARCHED_IS_EMPTY);
            return ;
        }

        log.debug("end filterPPDToPayOrRefund listAoToPay.size:{}", listPPDToPayOrRefundsTemp.size());
        result.setNbItemsToProcess(listPPDToPayOrRefundsTemp.size());

        // By default every valid instalment goes into a single lot.
        int nbOpsByLot = listPPDToPayOrRefundsTemp.size();

        List<AccountOperation> listAOsValid= new ArrayList<>();

        List<PPDToPayOrRefund> listPPDToPayOrRefunds= new ArrayList<>();

        for (PPDToPayOrRefund ppdToPayOrRefund : listPPDToPayOrRefundsTemp) {


            // Each invoice operation is checked once and cached in listAOsValid, since several
            // instalments of one plan share it. For example, three instalments of a valid
            // operation cause one lookup and all three are kept. An operation that fails the check
            // is not cached, so it is checked again and reports one error per instalment.
            if (CollectionUtils.isEmpty(listAOsValid) || listAOsValid.stream().noneMatch( (AccountOperation ao) -> ao.getId().equals(ppdToPayOrRefund.getAoInvoiceId()))) {
                AccountOperation ao=accountOperationService.findById(ppdToPayOrRefund.getAoInvoiceId());

                // The customer account is reloaded with its payment methods fetched for the
                // missing-field check.
                CustomerAccount ca= customerAccountService.findById(ao.getCustomerAccount().getId(),Arrays.asList("paymentMethods"));

                // A null message means every field the lot needs is present.
                String errorMsg = customDDRequestLOTService.getMissingField(ao, sellerService.refreshOrRetrieve(ddRequestLotOp.getSeller()), appProvider, ca);

                if (errorMsg != null) {
                    result.registerError();
                    result.addReport(errorMsg);
                } else {
                    listAOsValid.add(ao);
                }
            }
            // An instalment is kept only when its invoice operation passed the check.
            if (listAOsValid.stream().anyMatch( (AccountOperation ao) -> ao.getId().equals(ppdToPayOrRefund.getAoInvoiceId()))) {
                listPPDToPayOrRefunds.add(ppdToPayOrRefund);
                log.info("" + listPPDToPayOrRefunds.size());
            }
        }
        log.debug("listAoToPay.size:{} without errors", listPPDToPayOrRefunds.size());

        // A positive per-file count from the builder overrides the single-lot default. For
        // example, 250 instalments with 100 per file give chunks of 100, 100 and 50, and three
        // lots.
        if (ddRequestBuilder.getNbOperationPerFile() != null && ddRequestBuilder.getNbOperationPerFile() > 0) {
            nbOpsByLot = ddRequestBuilder.getNbOperationPerFile();
        }

        for (List<PPDToPayOrRefund> listPPDToPayOrRefundsToProcess : ListUtils.partition(listPPDToPayOrRefunds, nbOpsByLot)) {

            // The lot can come back null. In that case no items are added and the invoice and plan
            // updates below are skipped for this chunk.
            DDRequestLOT ddRequestLOT = customDDRequestLOTService.createDDRquestLot(ddRequestLotOp, ddRequestBuilder, result);

            log.debug("end createDDRquestLot");
            // Items, payments and the file are built only when a lot was created and the
            // bayad.ddrequest.split property is "true", which is its default. The invoice, detail
            // and header updates below run whenever a lot was created, whatever the property gives.
            if (ddRequestLOT != null && "true".equals(paramBeanFactory.getInstance().getProperty("bayad.ddrequest.split", "true"))) {
                List<Map<String, Object>> mapPPDToPayOrRefundsToProcess= new ArrayList<>();

                // convertPPDLineDataTo returns an empty map only for a null row, so every real
                // instalment produces one line map.
                for(PPDToPayOrRefund ppdToPayOrRefund : listPPDToPayOrRefundsToProcess){
                    Map<String, Object> ppdLine= convertPPDLineDataTo(ppdToPayOrRefund, listAOsValid);
                    if(!ppdLine.isEmpty()) {
                        mapPPDToPayOrRefundsToProcess.add(ppdLine);
                    }
                }
                // addItems receives all valid invoice operations, not only this chunk's, together
                // with the chunk's line maps.
                customDDRequestLOTService.addItems(ddRequestLotOp, ddRequestLOT, listAOsValid, mapPPDToPayOrRefundsToProcess, ddRequestBuilder, result, nbRuns, waitingMillis);
                log.debug("end addItems");

                // Copies the request item ids from the line maps back onto the chunk's rows so
                // that getMatchedAOIds can find the payment or refund created for each instalment.
                updatePPDLineDataFrom(listPPDToPayOrRefundsToProcess, mapPPDToPayOrRefundsToProcess);

                // Reloads the lot with its items fetched so that the payment step sees the items
                // just added.
                ddRequestLOT= customDDRequestLOTService.findById(ddRequestLOT.getId(),Arrays.asList("ddrequestItems"));

                customDDRequestLOTService.createPaymentsOrRefundsForDDRequestLotPaymentPlan(ddRequestLOT,mapPPDToPayOrRefundsToProcess, nbRuns, waitingMillis, result);

                log.debug("end createPaymentsOrRefundsForDDRequestLot");

                customDDRequestLOTService.customGenerateDDRquestLotFile(ddRequestLOT, ddRequestBuilderInterface, appProvider);

                log.debug("end generateDDRquestLotFile");

                result.addReport(ddRequestLOT.getRejectedCause());
            }

            // Bundles the lot, the operation, this chunk's rows and the valid invoice operations
            // for the update steps below.
            DDRequestResponse ddRequestResponse= new DDRequestResponse();
            ddRequestResponse.setDdRequestLotOp(ddRequestLotOp);
            ddRequestResponse.setDdRequestLOT(ddRequestLOT);
            ddRequestResponse.getListPPDToPayOrRefund().addAll(listPPDToPayOrRefundsToProcess);
            ddRequestResponse.setListAOInvoice(listAOsValid);


            // Invoice and plan updates run only when a lot exists and the chunk has rows.
            if (ddRequestResponse != null && ddRequestResponse.getDdRequestLOT() != null && CollectionUtils.isNotEmpty(ddRequestResponse.getListPPDToPayOrRefund())) {

                // Every valid invoice operation is updated again for each lot, not only those of
                // this chunk. A failure here is outside the per-header catch and propagates to
                // execute.
                updateInvoice(ddRequestResponse.getListAOInvoice());

                // Groups this chunk's detail ids by their plan header id.
                Map<Long, List<Long>> pphIdMaps = getPPHFormatMapFrom(ddRequestResponse.getListPPDToPayOrRefund());

                if (MapUtils.isNotEmpty(pphIdMaps)) {

                    String reportMessageTitle = String.format("\nID du ar_ddrequest_lot: %s", ddRequestResponse.getDdRequestLOT().getId());

                    result.addReport(reportMessageTitle);

                    // Each header is handled in its own try, so a failed header is reported and
                    // the rest still proceed.
                    for (Long pphId : pphIdMaps.keySet()) {
                        List<Long> ppdIds = pphIdMaps.get(pphId);

                        if (CollectionUtils.isNotEmpty(ppdIds)) {
                            try {
                                // Details are marked before the header; the header is marked only
                                // when this chunk contains its last-due detail.
                                updatePaymentPlanDetail(ppdIds, userName);

                                updatePaymentPlanHeader(pphId, ppdIds, userName);

                                StringBuilder reportMessage = new StringBuilder();

                                    // Builds the report for one header: the detail ids updated and
                                    // the distinct invoice and payment or refund operation ids
                                    // linked to them.
                                    String listPPDIdAsString = getAsString(ppdIds);
                                    List<Long> listAOIdsMatched = getMatchedAOIds(pphId, ddRequestResponse.getListPPDToPayOrRefund());
                                    String listAOIdsMatchedAsString = getAsString(listAOIdsMatched);

                                    reportMessage.append("Pour ct_billing_payment_plan_header.id = " + pphId + ", ct_billing_payment_plan_detail mis \u00e0 jour : " + listPPDIdAsString);
                                    reportMessage.append(String.format("\nNombre d\u2019AOs lettr\u00e9s: %s, IDs: %s", listAOIdsMatched.size(), listAOIdsMatchedAsString));

                                    // One success is registered per detail updated, not per
                                    // header.
                                    for (Long ppdId : ppdIds) {
                                        result.registerSucces();
                                    }

                                result.addReport(reportMessage.toString());

                            } catch (Exception e) {
                                // Reports the message of the wrapped cause, which is where the
                                // update methods put the original exception.
                                Throwable cause = e.getCause();
                                if (result != null) {
                                    result.registerError(cause.getMessage());
                                    result.addReport(cause.getMessage());
                                }
                                log.error("Failed to execute async method", cause);
                            }
                        }
                    }
                }
            }
        }


    }


    /**
     * Selects invoice operations through the job's filter script or the builder, drops those
     * missing a required field (reporting each as an error), and groups the rest by customer
     * account. Grouping uses CustomerAccount equality, so operations of one account form one list.
     */
    private Map<CustomerAccount, List<AccountOperation>> getValidInvoicesAosByCustomerAccount(JobExecutionResultImpl result,JobInstance jobInstance,DDRequestBuilderInterface ddRequestBuilderInterface,DDRequestLotOp ddrequestLotOp){

        // we got the invoices aos
        List<AccountOperation> listAoToPayTemp= filterAoToPayOrRefund(ddRequestBuilderInterface,jobInstance,ddrequestLotOp);

        Seller currentSeller= ddrequestLotOp.getSeller();
        List<AccountOperation> listAoToPay= new ArrayList<>();
        // for each invoices Aos, we check if all the fields needed to process ddrequestlotop are set
        for(AccountOperation ao : listAoToPayTemp){
            String errorMsg= customDDRequestLOTService.getMissingField(ao, sellerService.refreshOrRetrieve(currentSeller), appProvider, ao.getCustomerAccount());

            if(errorMsg !=null){
                result.registerError();
                result.addReport(errorMsg);
            } else {
                listAoToPay.add(ao);
            }

        }

        // we will group by customerAccount Map<CustomerAccount, List<AccountOperation> listAo
        return listAoToPay
                .stream()
                .collect(Collectors.groupingBy(AccountOperation::getCustomerAccount));

    }


    /**
     * update fromDate toDate
     *
     * @param ddrequestLotOp ddrequestLotOp
     */
    private void updateOperationDateRange(DDRequestLotOp ddrequestLotOp, DateRangeScript dateRangeScript) {
        // Any error is logged and swallowed, leaving the operation with the dates it had.
        try {
            HashMap<String, Object> methodContext = new HashMap<>();
            DateRange dueDateRange = dateRangeScript.computeDateRange(methodContext);
            Date fromDueDate = dueDateRange.getFrom();
            // A missing start becomes one millisecond after the epoch, so effectively no lower
            // bound.
            if (fromDueDate == null) {
                fromDueDate = new Date(1L);
            }
            ddrequestLotOp.setFromDueDate(fromDueDate);
            Date toDueDate = dueDateRange.getTo();
            // A missing end becomes start plus 1000 years, so effectively no upper bound.
            if (toDueDate == null) {
                toDueDate = DateUtils.addYearsToDate(fromDueDate, 1000);
            }
            ddrequestLotOp.setToDueDate(toDueDate);
        } catch (Exception e) {
            log.error("Error on updateOperationDateRange {} ", e.getMessage(), e);
        }
    }

    /**
     * Returns the operation's script only when it is a DateRangeScript. It returns null for no
     * script, no code, a different script type or any error, and callers then keep the stored
     * dates.
     */
    private DateRangeScript getDueDateRangeScript(DDRequestLotOp ddrequestLotOp) {
        try {
            ScriptInstance scriptInstance = ddrequestLotOp.getScriptInstance();
            if (scriptInstance == null) {
                return null;
            }
            // Reattaches the script entity if it is detached so that its code can be read.
            scriptInstance = scriptInstanceService.retrieveIfNotManaged(scriptInstance);
            String scriptCode = scriptInstance.getCode();
            if (scriptCode == null) {
                return null;
            }
            log.debug(" looking for ScriptInstance with code :  [{}] ", scriptCode);
            ScriptInterface si = scriptInstanceService.getScriptInstance(scriptCode);
            if (si == null || !(si instanceof DateRangeScript)) {
                return null;
            }
            return (DateRangeScript) si;
        } catch (Exception e) {
            log.error(" Error on getDueDateRangeScript : [{}]", e.getMessage());
            return null;
        }
    }

    /**
     * create new ddrequest
     *
     * @param ddrequestLotOp
     */
    private void createNewDdrequestLotOp(DDRequestLotOp ddrequestLotOp) {
        try {
            DDRequestLotOp newDDRequestLotOp = new DDRequestLotOp();
            newDDRequestLotOp.setPaymentOrRefundEnum(ddrequestLotOp.getPaymentOrRefundEnum());
            newDDRequestLotOp.setRecurrent(true);
            newDDRequestLotOp.setStatus(DDRequestOpStatusEnum.WAIT);
            newDDRequestLotOp.setSeller(ddrequestLotOp.getSeller());
            ScriptInstance scriptInstance = ddrequestLotOp.getScriptInstance();
            newDDRequestLotOp.setScriptInstance(scriptInstance);
            // Dates are copied only when there is no script, because with a script execute
            // recomputes them before the next run.
            if(scriptInstance == null) {
                newDDRequestLotOp.setFromDueDate(ddrequestLotOp.getFromDueDate());
                newDDRequestLotOp.setToDueDate(ddrequestLotOp.getToDueDate());
            }
            newDDRequestLotOp.setDdRequestBuilder(ddrequestLotOp.getDdRequestBuilder());
            newDDRequestLotOp.setFilter(ddrequestLotOp.getFilter());
            newDDRequestLotOp.setDdrequestOp(ddrequestLotOp.getDdrequestOp());
            dDRequestLotOpService.create(newDDRequestLotOp);
        } catch (Exception e) {
            log.error(" error on createNewDdrequestLotOp {} ", e.getMessage(), e);
        }
    }

    /**
     * Returns the invoice operations to pay or refund. A filter script configured on the job wins
     * over the builder's own selection.
     */
    private List<AccountOperation> filterAoToPayOrRefund(DDRequestBuilderInterface ddRequestBuilderInterface, JobInstance jobInstance, DDRequestLotOp ddRequestLotOp) {
        AccountOperationFilterScript aoFilterScript = getAOScriptInstance(jobInstance);
        List<AccountOperation> listAoToPayTemp ;
        // if a filter script is defined in jobInstance, la liste doit etre groupee
        if (aoFilterScript != null) {
            // Context handed to the filter script: the operation, its due-date bounds, the
            // direct-debit method, the operation category for payment or refund, and a flag asking
            // for a grouped result.
            HashMap<String, Object> methodContext = new HashMap<>();
            methodContext.put("DD_REQ_OP", ddRequestLotOp);
            methodContext.put("FROM_DUE_DATE", ddRequestLotOp.getFromDueDate());
            methodContext.put("TO_DUE_DATE", ddRequestLotOp.getToDueDate());
            methodContext.put("PAYMENT_METHOD", PaymentMethodEnum.DIRECTDEBIT);
            methodContext.put("CAT_TO_PROCESS", ddRequestLotOp.getPaymentOrRefundEnum().getOperationCategoryToProcess());
            methodContext.put("GROUPED", Boolean.TRUE);
            listAoToPayTemp= aoFilterScript.filterAoToPay(methodContext);


        } else {
            listAoToPayTemp = ddRequestBuilderInterface.findListAoToPay(ddRequestLotOp);
        }

        return listAoToPayTemp;

    }


    /**
     * Resolves the job's optional filter script by code. It returns null when the parameter is
     * unset, the script is not an AccountOperationFilterScript, or anything throws.
     */
    private AccountOperationFilterScript getAOScriptInstance(JobInstance jobInstance) {
        try {
            String aoFilterScriptCode = null;
            EntityReferenceWrapper entityReferenceWrapper = (EntityReferenceWrapper) getParamOrCFValue(jobInstance, "SepaJob_aoFilterScript");
            if (entityReferenceWrapper != null) {
                aoFilterScriptCode = entityReferenceWrapper.getCode();
            }
            if (aoFilterScriptCode == null) {
                return null;
            }
            log.debug(" looking for ScriptInstance with code :  [{}] ", aoFilterScriptCode);
            ScriptInterface si = scriptInstanceService.getScriptInstance(aoFilterScriptCode);
            if (si == null || !(si instanceof AccountOperationFilterScript)) {
                return null;
            }
            return (AccountOperationFilterScript) si;
        } catch (Exception e) {
            log.error(" Error on newAoFilterScriptInstance : [{}]", e.getMessage());
            return null;
        }
    }







    /**
     * Writes the request item id from each line map onto the rows with the same detail id. The
     * nested scan costs rows times maps; for example, 100 maps over 100 rows make 10,000
     * comparisons. Rows with no matching map keep a null item id.
     */
    private void updatePPDLineDataFrom(List<PPDToPayOrRefund> listPPDToPayOrRefund, List<Map<String, Object>> mapPPDToPayOrRefunds){

        if(CollectionUtils.isEmpty(listPPDToPayOrRefund) || CollectionUtils.isEmpty(mapPPDToPayOrRefunds)){
            return ;
        }

        for(Map<String, Object> itemPPDToPayOrRefunds : mapPPDToPayOrRefunds){

            Long ppdIdFromMap= (Long) itemPPDToPayOrRefunds.get(PPD_ID);
            Long ddRequestItemId=(Long) itemPPDToPayOrRefunds.get(DDR_ITEM_ID);

            for(PPDToPayOrRefund ppdToPayOrRefund : listPPDToPayOrRefund){
                // Called with the detail id from the row first; a row whose detail id is null
                // would throw here.
                if(ppdToPayOrRefund.getPpdId().equals(ppdIdFromMap)){
                    ppdToPayOrRefund.setDDRequestItemId(ddRequestItemId);
                }
            }
        }


    }


    /***
     * Update ct_billing_payment_plan_detail lines
     *
     * @param listPPDIds
     */
    private void updatePaymentPlanDetail(List<Long> listPPDIds, String userName){
        try{

            List<Map<String,Object>> linesToUpdate= new ArrayList<>();

            Map<String,Object> objectMap;

            for(Long id : listPPDIds){
                objectMap= new HashMap<>();

                objectMap.put(ID, id);
                objectMap.put(MONTHLY_PAYMENT_STATUS, PAID);
                objectMap.put(UPDATED, new Date());
                objectMap.put(UPDATER, userName);

                linesToUpdate.add(objectMap);
            }

            if(CollectionUtils.isNotEmpty(linesToUpdate)) {
                customTableService.update(CT_BILLING_PAYMENT_PLAN_DETAIL, linesToUpdate);
            }
        }catch(Exception e){
            String listPPDIdAsString = listPPDIds.stream()
                    .map(String::valueOf)
                    .collect(Collectors.joining(","));
            log.error("Failed to update ct_billing_payment_plan_detail ids: {}", listPPDIdAsString, e);
            throw new BusinessException(String.format("MAJ ct_billing_payment_plan_detail: ids: %s. Message: %s", listPPDIdAsString, e.getLocalizedMessage()), e);
        }

    }


    /***
     * Update ct_billing_payment_plan_header line
     *
     * @param pphId
     * @param listPPDIds
     */
    private void updatePaymentPlanHeader(Long pphId, List<Long> listPPDIds, String userName ){

        Long lastPPDId=getLastPPDetailIdLinkedToPPHeader(pphId);

        if(lastPPDId != null && listPPDIds.contains(lastPPDId)){

            try {

                Map<String, Object> objectMap = new HashMap<>();

                objectMap.put(ID, pphId);
                objectMap.put(PAYMENT_PLAN_STATUS, PAID);
                objectMap.put(UPDATED, new Date());
                objectMap.put(UPDATER, userName);

                customTableService.update(CT_BILLING_PAYMENT_PLAN_HEADER, objectMap);
            }catch(Exception e){
                log.error("Failed to update ct_billing_payment_plan_header id: {}", pphId, e);
                throw new BusinessException(String.format("MAJ ct_billing_payment_plan_header id: %s. Message: %s", pphId, e.getLocalizedMessage()), e);
            }
        }

    }


    /**
     * Returns the id of the header's detail with the latest due date, or null when the header has
     * no details. Other errors are wrapped in a BusinessException.
     */
    private Long getLastPPDetailIdLinkedToPPHeader(Long pphId){

        try{
            final String QUERY_GET_LAST_PPD_LINE_LINKED_PPH="SELECT " +
                "    ppd.id AS ppd_id " +
                "FROM ct_billing_payment_plan_header pph " +
                "JOIN ct_billing_payment_plan_detail ppd " +
                "    ON pph.id = ppd.payment_plan_id " +
                "WHERE pph.id = :p_pph_id " +
                "ORDER BY ppd.monthly_payment_due_date DESC " +
                "LIMIT 1";


            // LIMIT 1 makes getSingleResult return one row or throw NoResultException; details
            // sharing the latest due date leave the choice of row to the database.
            Query query= customTableService.getEntityManager().createNativeQuery(QUERY_GET_LAST_PPD_LINE_LINKED_PPH).setParameter("p_pph_id", pphId);

            // The native query returns the bigint id as BigInteger, which is narrowed to long.
            return ((BigInteger)query.getSingleResult()).longValue();

        }catch(NoResultException e){
            log.error(e.getLocalizedMessage(), e);

            return null;
        }catch(Exception e){
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(String.format("Récupération de la dernière ligne ppd liée à pph: %s. Message: %s.", pphId, e.getLocalizedMessage()), e);
        }
    }

    /**
     * Groups detail ids by header id, skipping rows where either id is null. The HashMap gives no
     * order, so headers are processed in no fixed sequence.
     */
    private Map<Long, List<Long>> getPPHFormatMapFrom(List<PPDToPayOrRefund> listPPDToPayOrRefund){
        Map<Long,List<Long>> listMap= new HashMap<>();

        if(CollectionUtils.isNotEmpty(listPPDToPayOrRefund)){

            Long pphId;

            Long ppdId;

            for(PPDToPayOrRefund ppdToPayOrRefund : listPPDToPayOrRefund){
                pphId= ppdToPayOrRefund.getPphId();

                ppdId= ppdToPayOrRefund.getPpdId();

                if(ppdId != null && pphId != null) {

                    listMap.computeIfAbsent(pphId, k -> new ArrayList<>())
                            .add(ppdId);
                }
            }
        }

        return listMap;

    }


    /**
     * Sets each invoice behind a recorded-invoice operation to PPAID when some amount is still
     * unmatched and to PAID otherwise. For example, an unmatched 20.00 gives PPAID and 0.00 gives
     * PAID. Other operation types are skipped, and the first failure stops the loop and is
     * rethrown.
     */
    private void updateInvoice(List<AccountOperation>  listAO){

        try{

            Invoice invoice=null;

            for(AccountOperation ao : listAO){

                if(ao instanceof RecordedInvoice) {

                    invoice = ((RecordedInvoice) ao).getInvoice();
                    invoice = invoiceService.refreshOrRetrieve(invoice);
                } else {
                    continue;
                }
                if(ao.getUnMatchingAmount().compareTo(BigDecimal.ZERO) > 0){
                    invoice.setStatus(InvoiceStatusEnum.PPAID);
                } else {
                    invoice.setStatus(InvoiceStatusEnum.PAID);
                }

                invoiceService.update(invoice);
            }
        }catch(Exception e){
            log.error("Failed to update invoice: ", e);
            throw new BusinessException(String.format("MAJ invoice: lié aux AOs: %s. Message: %s", listAO, e.getMessage()), e);
        }

    }

    /**
     * Collects, for one header, the invoice operation ids of its rows and the id of the payment or
     * refund operation created for each row's request item. A Set removes duplicates, so the
     * returned order is not fixed; a null header or an empty list gives an empty list.
     */
    private List<Long> getMatchedAOIds(Long pphId, List<PPDToPayOrRefund> ppdToPayOrRefunds){

        if(pphId != null && !CollectionUtils.isEmpty(ppdToPayOrRefunds)){

            Set<Long> aoIds= new HashSet<>();

            DDRequestItem ddRequestItem;

            Long aoPaymentOrRefundId;

            for(PPDToPayOrRefund ppd : ppdToPayOrRefunds){

                if(!pphId.equals(ppd.getPphId())){
                    continue;
                }

                if(ppd.getAoInvoiceId() !=null){
                    aoIds.add(ppd.getAoInvoiceId());
                }

                if(ppd.getDDRequestItemId() !=null){
                    ddRequestItem= ddRequestItemService.findById(ppd.getDDRequestItemId());

                    aoPaymentOrRefundId= getAOPaymentOrRefundIdFrom(ddRequestItem);

                    if(aoPaymentOrRefundId !=null){
                        aoIds.add(aoPaymentOrRefundId);
                    }
                }
            }

            return new ArrayList<>(aoIds);
        }

        return Collections.emptyList();
    }

    /**
     * Picks the automated refund when the lot's category to process is CREDIT and the automated
     * payment otherwise. It returns null when the item is null or has none.
     */
    private Long getAOPaymentOrRefundIdFrom(DDRequestItem ddRequestItem){

        if(ddRequestItem !=null){

            ddRequestItem= ddRequestItemService.refreshOrRetrieve(ddRequestItem);

            if(ddRequestItem.getDdRequestLOT().getPaymentOrRefundEnum().getOperationCategoryToProcess() == OperationCategoryEnum.CREDIT) {
                if (ddRequestItem.getAutomatedRefund() != null) {
                    return ddRequestItem.getAutomatedRefund().getId();
                }
            } else {
                if (ddRequestItem.getAutomatedPayment() != null) {
                    return ddRequestItem.getAutomatedPayment().getId();
                }
            }
        }

        return null;
    }


    /**
     * Joins ids with a comma and a space; for example, 3 and 7 give "3, 7".
     */
    private String getAsString(List<Long> list){
        if(list.isEmpty()){
            return "";
        }

        return list.stream()
                .map(String::valueOf)
                .collect(Collectors.joining(", "));
    }


    /**
     * Turns one instalment into the line map passed to addItems: amount, invoice operation id,
     * detail id and a reference text. The reference ends with the invoice number, with NA when the
     * operation is not a recorded invoice, and with nothing when the operation is not in the valid
     * list or has no invoice.
     */
    private Map<String, Object> convertPPDLineDataTo(PPDToPayOrRefund ppdToPayOrRefund, List<AccountOperation> listAOsValid) {
        Map<String, Object> mapPDDLine= new HashMap<>();


        if (ppdToPayOrRefund != null) {
            mapPDDLine.put(AMOUNT, ppdToPayOrRefund.getAmount());
            mapPDDLine.put(AO_ID, ppdToPayOrRefund.getAoInvoiceId());
            mapPDDLine.put(PPD_ID, ppdToPayOrRefund.getPpdId());

            String reference= "Facture globale associée à cette échéance de plan de paiement : ";

            String referencePart= "";

            Optional<AccountOperation> accountOperationOpt= listAOsValid.stream().filter(ao -> ao.getId().equals(ppdToPayOrRefund.getAoInvoiceId())).findFirst();
            if( accountOperationOpt.isPresent()){

                AccountOperation ao = accountOperationOpt.get();
                if(ao instanceof RecordedInvoice) {
                    Invoice invoice = ((RecordedInvoice) ao).getInvoice();
                    if (invoice != null) {
                        invoice = invoiceService.refreshOrRetrieve(invoice);
                        referencePart = invoice.getInvoiceNumber();
                    }
                } else {
                    referencePart="NA";
                }
            }

            reference+=referencePart;

            mapPDDLine.put(REFERENCE,reference);
        }

        return mapPDDLine;

    }

    /***
     * get list of pph lines to filter and then pay
     *
     * @param ddRequestLotOp
     * @return
     */
    private List<PPDToPayOrRefund> filterPPDToPayOrRefund(DDRequestLotOp ddRequestLotOp){
        try{
            List<Object[]> queryResult= filterPPDToPayOrRefundQuery(ddRequestLotOp.getFromDueDate(), ddRequestLotOp.getToDueDate());
            List<PPDToPayOrRefund> ppdToPayOrRefunds= new ArrayList<>();

            if(CollectionUtils.isNotEmpty(queryResult)){

                for(Object[] row :queryResult){
                    if(row != null && row.length >= 4){
                        // Columns arrive in SELECT order (header id, detail id, amount, due date,
                        // operation id), with bigint ids returned as BigInteger.
                        PPDToPayOrRefund ppdToPayOrRefund= new PPDToPayOrRefund(((BigInteger)row[0]).longValue(), ((BigInteger) row[1]).longValue(), (BigDecimal) row[2], (Date) row[3], ((BigInteger) row[4]).longValue());
                        ppdToPayOrRefunds.add(ppdToPayOrRefund);
                    }
                }
            }

            return ppdToPayOrRefunds;
        }catch(Exception e){
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(String.format("Récupération des lignes ppd. Message: %s", e.getLocalizedMessage()), e);
        }
    }


    /***
     * requete recuperation des lignes ppd
     *
     * @param fromDueDate
     * @param toDueDate
     * @return
     */
    private List<Object[]> filterPPDToPayOrRefundQuery(Date fromDueDate, Date toDueDate){
        try{
            // The plan id is read from the operation's custom-field JSON with the PostgreSQL #>>
            // path operator and must equal the header id. DISTINCT removes the duplicate rows
            // produced when an account holds several direct-debit tokens.
            final String QUERY_FILTER_PPD_LINE_TO_PAY = "SELECT DISTINCT " +
                    "    pph.id AS pph_id, " +
                    "    ppd.id AS ppd_id, " +
                    "    ppd.monthly_payment_amount AS ppd_monthly_payment_amount, " +
                    "    ppd.monthly_payment_due_date AS ppd_monthly_payment_due_date, " +
                    "    ao.id AS ao_id " +
                    "FROM ct_billing_payment_plan_header pph " +
                    "JOIN ct_billing_payment_plan_detail ppd " +
                    "    ON pph.id = ppd.payment_plan_id " +
                    "JOIN ar_account_operation ao " +
                    "    ON pph.account_operation_id = ao.id " +
                    "JOIN ar_customer_account ca " +
                    "    ON ao.customer_account_id = ca.id " +
                    "JOIN ar_payment_token pt " +
                    "    ON pt.customer_account_id = ca.id " +
                    "WHERE pph.payment_plan_status = 'ACTIVE' " +
                    "  AND ppd.monthly_payment_status = 'PLANNED' " +
                    "  AND ppd.monthly_payment_due_date >= :p_dd_request_lot_op_from_due_date " +
                    "  AND ppd.monthly_payment_due_date < :p_dd_request_lot_op_to_due_date " +
                    "  AND ao.payment_method = 'DIRECTDEBIT' " +
                    "  AND ao.transaction_type IN ('I', 'OCC') " +
                    "  AND ao.matching_status IN ('I', 'O', 'P') " +
                    "  AND CAST(CAST(ao.cf_values AS json)#>>'{cf_ao_payment_plan_id,0,long}' AS bigint) IS NOT NULL" +
                    "  AND CAST(CAST(ao.cf_values AS json)#>>'{cf_ao_payment_plan_id,0,long}' AS bigint) = pph.id" +
                    "  AND ao.amount > 0 " +
                    "  AND ca.excluded_from_payment = 0 " +
                    "  AND pt.token_type = 'DIRECTDEBIT' ";


            Query query= customTableService.getEntityManager().createNativeQuery(QUERY_FILTER_PPD_LINE_TO_PAY)
                    .setParameter("p_dd_request_lot_op_from_due_date", fromDueDate)
                    .setParameter("p_dd_request_lot_op_to_due_date", toDueDate);

            return query.getResultList();

        }catch (Exception e){
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(String.format("Récupération des lignes ppd, requête SQL. Message: %s", e.getLocalizedMessage()), e);
        }
    }


    /**
     * Returns the user name, falling back to the full name when it is blank, and an empty string
     * for a null user.
     */
    private String getCyberixUser(CyberixUser cyberixUser) {

        String cyberixUserName= "";
        if (cyberixUser != null) {

            cyberixUserName= cyberixUser.getUserName();

            // if username empty try to call getFullName
            if (org.apache.commons.lang3.StringUtils.isBlank(cyberixUserName)) {
                cyberixUserName= cyberixUser.getFullName();
            }
        }

        return cyberixUserName;
    }



    /**
     * One selected instalment: header and detail ids, amount, due date and invoice operation id
     * from the query. It also carries the request item id that updatePPDLineDataFrom sets after
     * addItems.
     */
    private class PPDToPayOrRefund {

        private Long pphId;

        private Long ppdId;

        private BigDecimal amount;

        private Date dueDate;

        private Long aoInvoiceId;

        private Long ddRequestItemId;

        public java.lang.Long getPphId() {
            return pphId;
        }

        public void setPphId(java.lang.Long pphId) {
            this.pphId = pphId;
        }

        public java.lang.Long getPpdId() {
            return ppdId;
        }

        public void setPpdId(java.lang.Long ppdId) {
            this.ppdId = ppdId;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public Date getDueDate() {
            return dueDate;
        }

        public void setDueDate(Date dueDate) {
            this.dueDate = dueDate;
        }

        public java.lang.Long getAoInvoiceId() {
            return aoInvoiceId;
        }

        public void setAoInvoiceId(java.lang.Long aoInvoiceId) {
            this.aoInvoiceId = aoInvoiceId;
        }

        public java.lang.Long getDDRequestItemId() {
            return ddRequestItemId;
        }

        public void setDDRequestItemId(java.lang.Long ddRequestItemId) {
            this.ddRequestItemId = ddRequestItemId;
        }

        public PPDToPayOrRefund(){

        }

        public PPDToPayOrRefund(Long pphId, Long ppdId, BigDecimal amount, Date dueDate, Long aoInvoiceId ){
            this.pphId= pphId;

            this.ppdId= ppdId;

            this.amount= amount;

            this.dueDate= dueDate;

            this.aoInvoiceId= aoInvoiceId;
        }
    }



    /**
     * Per-chunk holder that carries the created lot, its operation, the chunk's rows and the valid
     * invoice operations into the update steps of processCreation.
     */
    private class DDRequestResponse{

        private DDRequestLOT ddRequestLOT;


        private DDRequestLotOp ddRequestLotOp;

        private List<AccountOperation> listAOInvoice=new ArrayList<>();

        private List<PPDToPayOrRefund> listPPDToPayOrRefund=new ArrayList<>();


        public DDRequestLOT getDdRequestLOT() {
            return ddRequestLOT;
        }

        public void setDdRequestLOT(DDRequestLOT ddRequestLOT) {
            this.ddRequestLOT = ddRequestLOT;
        }

        public DDRequestLotOp getDdRequestLotOp() {
            return ddRequestLotOp;
        }

        public void setDdRequestLotOp(DDRequestLotOp ddRequestLotOp) {
            this.ddRequestLotOp = ddRequestLotOp;
        }

        public List<AccountOperation> getListAOInvoice() {
            return listAOInvoice;
        }

        public void setListAOInvoice(List<AccountOperation> listAOInvoice) {
            this.listAOInvoice = listAOInvoice;
        }

        public List<PPDToPayOrRefund> getListPPDToPayOrRefund() {
            return listPPDToPayOrRefund;
        }

        public void setListPPDToPayOrRefund(List<PPDToPayOrRefund> listPPDToPayOrRefund) {
            this.listPPDToPayOrRefund = listPPDToPayOrRefund;
        }
    }
}
