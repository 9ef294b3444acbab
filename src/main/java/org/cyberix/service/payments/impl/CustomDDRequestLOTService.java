/*
 * Runs the direct-debit lot steps for SEPA jobs: it checks that an account operation can be
 * debited and creates lots (DDRequestLOT). It adds items from payment plan lines or groups
 * bordereaux into lots by seller and due date. It then creates the payment or refund of each item
 * and writes a semicolon-separated file for the lot. Item creation goes through
 * CustomDDRequestItemService. Payments go through UnitSepaBordereauDirectDebitJobBean for
 * bordereau lots and SepaPlanDirectDebitAsync for payment plan lots. Each payment and file step
 * reloads the lot with its items before working, so it can take a lot object from an earlier call.
 */
package org.cyberix.service.payments.impl;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.CustomDDRequestItemService;
import org.cyberix.admin.sepa.SepaPlanDirectDebitAsync;
import org.cyberix.admin.sepa.UnitSepaBordereauDirectDebitJobBean;
import org.cyberix.admin.sepa.bean.BordereauInfo;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.DDRequestLotOp;
import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.service.base.PersistenceService;
import org.slf4j.Logger;

/**
 * Direct-debit lots of the SEPA jobs: creates the lots and their items (bordereaux or payment plan
 * details), creates the payments or refunds of a lot's items and writes the lot's file.
 */
@Stateless
public class CustomDDRequestLOTService extends PersistenceService<DDRequestLOT> {

    @Inject
    private Logger log;

    @Inject
    private CustomDDRequestItemService customDDRequestItemService;

    @Inject
    private AccountOperationService accountOperationService;

    @Inject
    private CustomerAccountService customerAccountService;

    /**
     * Runs the payment or refund creation of a single bordereau item; called once per item.
     */
    @Inject
    private UnitSepaBordereauDirectDebitJobBean unitSepaBordereauDirectDebitJobBean;

    /**
     * Launches payment creation for a sub-list of payment plan items and returns a Future to wait
     * on.
     */
    @Inject
    private SepaPlanDirectDebitAsync sepaPlanDirectDebitAsync;

    @Inject
    private ParamBeanFactory paramBeanFactory;

    /**
     * Returns why the operation cannot be debited (no customer account, no direct-debit payment
     * method, no seller), or null when nothing is missing.
     */
    public String getMissingField(AccountOperation accountOperation, Seller seller, Provider appProvider, CustomerAccount customerAccount) throws BusinessException {
        // accessOperation must not be null: its id is read before any check.
        String prefix = "AO.id:" + accountOperation.getId() + " : ";
        // Checks run in this order, and only the first problem found is reported: customer
        // account, then seller, then payment method.
        if (customerAccount == null) {
            return prefix + "Missing customerAccount";
        }
        // A missing seller counts only when appProvider is also null, so a provider alone is
        // enough.
        if (seller == null && appProvider == null) {
            return prefix + "Missing seller";
        }
        // The preferred direct-debit method is looked up from the operation, not from the
        // customerAccount argument.
        PaymentMethod preferredPaymentMethod = customerAccountService.getPreferredPaymentMethod(accountOperation, PaymentMethodEnum.DIRECTDEBIT);
        if (preferredPaymentMethod == null) {
            return prefix + "Missing direct debit payment method for customerAccount " + customerAccount.getCode();
        }
        return null;
    }

    /**
     * Creates an empty lot for the lot operation, sent today.
     */
    public DDRequestLOT createDDRquestLot(DDRequestLotOp ddRequestLotOp, DDRequestBuilder ddRequestBuilder, JobExecutionResultImpl result) throws BusinessException {
        // Builds the lot from the operation's seller and payment-or-refund type and the given
        // builder, with today as send date.
        DDRequestLOT ddRequestLOT = new DDRequestLOT();
        ddRequestLOT.setDdRequestBuilder(ddRequestBuilder);
        ddRequestLOT.setSeller(ddRequestLotOp.getSeller());
        ddRequestLOT.setPaymentOrRefundEnum(ddRequestLotOp.getPaymentOrRefundEnum());
        ddRequestLOT.setSendDate(new Date());
        // Persisted before it is linked to the lot operation, so the operation refers to a stored
        // lot.
        create(ddRequestLOT);
        ddRequestLotOp.setDdrequestLOT(ddRequestLOT);
        return ddRequestLOT;
    }

    /**
     * Adds one item per payment plan detail line (keys amount, ao_id, ppd_id, reference) and puts
     * the new item's id in the line under ddr_item_id.
     */
    public void addItems(DDRequestLotOp ddRequestLotOp, DDRequestLOT ddRequestLOT, List<AccountOperation> listAOs, List<Map<String, Object>> ppdLines,
            DDRequestBuilder ddRequestBuilder, JobExecutionResultImpl result, Long nbRuns, Long waitingMillis) throws BusinessException {
        BigDecimal totalAmount = BigDecimal.ZERO;
        int nbItems = 0;
        // Each line is matched to its operations by scanning the whole listAOs, so the cost grows
        // as lines times operations.
        for (Map<String, Object> ppdLine : ppdLines) {
            // The cast requires ao_id to hold a Long; any other numeric type throws
            // ClassCastException.
            Long aoId = (Long) ppdLine.get("ao_id");
            List<AccountOperation> aos = new ArrayList<>();
            for (AccountOperation ao : listAOs) {
                if (ao.getId().equals(aoId)) {
                    aos.add(ao);
                }
            }
            // A line whose ao_id matches no operation is skipped: no item is created and the line
            // gets no ddr_item_id key.
            if (aos.isEmpty()) {
                continue;
            }
            // amount must be a non-null BigDecimal, or the cast or the add below throws.
            BigDecimal amount = (BigDecimal) ppdLine.get("amount");
            CustomerAccount customerAccount = aos.get(0).getCustomerAccount();
            // getOrDefault still returns null when the key exists with a null value, which is why
            // the next call maps null to "".
            String reference = (String) ppdLine.getOrDefault("reference", "");
            DDRequestItem ddRequestItem = customDDRequestItemService.createDDRequestItem(amount, ddRequestLOT,
                customerAccount == null ? null : customerAccount.getDescription(), null, aos, reference == null ? "" : reference);
            // Writes the new item's id back into the caller's map, so the payment plan step can
            // find which detail line each item came from.
            ppdLine.put("ddr_item_id", ddRequestItem.getId());
            totalAmount = totalAmount.add(amount);
            nbItems++;
        }
        // Overwrites, not adds to, the lot's counts: two lines of 10.00 and 5.50 give nbItemsOk 2
        // and totalAmount 15.50, whatever the lot held before.
        ddRequestLOT.setNbItemsOk(nbItems);
        ddRequestLOT.setTotalAmount(totalAmount);
        update(ddRequestLOT);
    }

    /**
     * Groups the bordereaux by due date: one lot per seller key and due date (kept in
     * lotsBySellerByDate under "sellerKey_yyyyMMdd"), one item per bordereau.
     */
    public void createDdRequestItems(JobExecutionResultImpl result, Long nbRuns, Long waitingMillis, DDRequestBuilder ddRequestBuilder, DDRequestLotOp ddRequestLotOp,
            List<BordereauInfo> bordereaux, String sellerKey, Map<String, DDRequestLOT> lotsBySellerByDate, String paymentInfo2Suffix) throws BusinessException {
        // A local formatter per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        for (BordereauInfo bordereauInfo : bordereaux) {
            // A bordereau with no due date is grouped under today.
            Date dueDate = bordereauInfo.getDateEcheance() == null ? new Date() : bordereauInfo.getDateEcheance();
            // Key is seller key plus day, e.g. "S1_" followed by the yyyyMMdd day. Two bordereaux
            // of the same seller due the same day share one lot, and the caller's map lets later
            // calls reuse lots made earlier.
            String key = sellerKey + "_" + dayFormat.format(dueDate);
            DDRequestLOT ddRequestLOT = lotsBySellerByDate.get(key);
            if (ddRequestLOT == null) {
                // createDDRquestLot stamps today as send date; it is then replaced by the due date
                // so the lot goes out on that day.
                ddRequestLOT = createDDRquestLot(ddRequestLotOp, ddRequestBuilder, result);
                ddRequestLOT.setSendDate(dueDate);
                lotsBySellerByDate.put(key, ddRequestLOT);
            }
            CustomerAccount customerAccount = bordereauInfo.getCustomerAccount();
            // Uses the bordereau number as the item reference and number plus "_" plus
            // paymentInfo2Suffix as the second reference.
            customDDRequestItemService.createDDRequestItem(bordereauInfo.getMontantTTC(), ddRequestLOT,
                customerAccount == null ? null : customerAccount.getDescription(), null, bordereauInfo.getAccountOperations(), bordereauInfo.getNumero(),
                bordereauInfo.getNumero() + "_" + paymentInfo2Suffix);
            // Starts from 0 when the count is still null. The counts are changed on the lot
            // object, and this method makes no update call.
            ddRequestLOT.setNbItemsOk((ddRequestLOT.getNbItemsOk() == null ? 0 : ddRequestLOT.getNbItemsOk()) + 1);
            ddRequestLOT.setTotalAmount((ddRequestLOT.getTotalAmount() == null ? BigDecimal.ZERO : ddRequestLOT.getTotalAmount()).add(bordereauInfo.getMontantTTC()));
        }
    }

    /**
     * Creates the payment or refund of every item of a bordereau lot, each in its own transaction.
     */
    public void createPaymentsOrRefundsForDDRequestLotBordereau(DDRequestLOT ddRequestLOT, Long nbRuns, Long waitingMillis, JobExecutionResultImpl result) throws BusinessException {
        // Reloads the lot with ddrequestItems fetched, so the loop below does not depend on the
        // passed object's state.
        DDRequestLOT lot = findById(ddRequestLOT.getId(), java.util.Arrays.asList("ddrequestItems"));
        for (DDRequestItem ddRequestItem : lot.getDdrequestItems()) {
            // Each item runs in its own try, so one failing item is logged and recorded while the
            // others still run.
            try {
                unitSepaBordereauDirectDebitJobBean.execute(result, ddRequestItem);
            } catch (Exception e) {
                log.warn("Error on createPaymentsOrRefundsForDDRequestLotBordereau", e);
                // result may be null; errors are then only logged.
                if (result != null) {
                    result.registerError(e.getMessage());
                }
            }
        }
        // Set after the loop whether or not items failed.
        lot.setPaymentCreated(true);
        update(lot);
    }

    /**
     * Creates the payment or refund of every item of a payment plan lot, in nbRuns parallel sub-lists.
     */
    public void createPaymentsOrRefundsForDDRequestLotPaymentPlan(DDRequestLOT ddRequestLOT, List<Map<String, Object>> ppdLines, Long nbRuns, Long waitingMillis,
            JobExecutionResultImpl result) throws BusinessException {
        DDRequestLOT lot = findById(ddRequestLOT.getId(), java.util.Arrays.asList("ddrequestItems"));
        // Copied into a new list before being split into sub-lists.
        List<DDRequestItem> items = new ArrayList<>(lot.getDdrequestItems());
        // With no items, the method returns before paymentCreated is set, so the lot stays
        // unmarked.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        // Splits the items into nbRuns work sets, one when nbRuns is null.
        SubListCreator<DDRequestItem> subListCreator = new SubListCreator<>(items, nbRuns == null ? 1 : nbRuns.intValue());
        List<Future<String>> futures = new ArrayList<>();
        while (subListCreator.isHasNext()) {
            futures.add(sepaPlanDirectDebitAsync.launchAndForgetPaymentCreation(subListCreator.getNextWorkSet(), ppdLines, result));
            // Sleeps only between launches, never after the last one, and only for a positive
            // waitingMillis.
            if (subListCreator.isHasNext() && waitingMillis != null && waitingMillis > 0) {
                try {
                    Thread.sleep(waitingMillis);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and goes on launching instead of stopping.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Waits for every launched task before the lot is marked, so paymentCreated is set only
        // after all sub-lists finished or failed.
        for (Future<String> future : futures) {
            try {
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // Logs and records the task's cause, not the wrapping ExecutionException.
                log.error("Failed to execute async method", e.getCause());
                if (result != null) {
                    result.registerError(e.getCause().getMessage());
                }
            }
        }
        lot.setPaymentCreated(true);
        update(lot);
    }

    /**
     * Writes the lot's file, one line per item without error: reference;amount;due date;debtor.
     */
    public void generateDDRquestLotFile(DDRequestLOT ddRequestLOT, DDRequestBuilderInterface ddRequestBuilderInterface, Provider appProvider) throws BusinessException {
        DDRequestLOT lot = findById(ddRequestLOT.getId(), java.util.Arrays.asList("ddrequestItems"));
        // Directory comes from property sepa.ddrequest.outputDir, falling back to the JVM
        // temporary directory.
        String outputDir = paramBeanFactory.getInstance().getProperty("sepa.ddrequest.outputDir", System.getProperty("java.io.tmpdir"));
        // Name is DDREQUEST_, then the provider code and "_" when a provider is given, then the
        // lot id, a yyyyMMdd'T'HHmmss timestamp and .csv.
        String fileName = "DDREQUEST_" + (appProvider == null ? "" : appProvider.getCode() + "_") + lot.getId() + "_"
                + new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()) + ".csv";
        File file = new File(outputDir, fileName);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        // PrintWriter creates or truncates the file in UTF-8; a missing directory surfaces as an
        // IOException. Try-with-resources closes it before the lot is updated.
        try (PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            writer.println("reference;amount;dueDate;debtor");
            for (DDRequestItem item : lot.getDdrequestItems()) {
                // Items with an error get no line, so the file can hold fewer lines than the lot
                // has items.
                if (item.hasError()) {
                    continue;
                }
                // Values are joined as they are. A null due date gives an empty column, and a null
                // reference or debtor prints as "null".
                writer.println(item.getReference() + ";" + item.getAmount() + ";" + (item.getDueDate() == null ? "" : dayFormat.format(item.getDueDate())) + ";"
                        + item.getBillingAccountName());
            }
        } catch (IOException e) {
            // Wraps the IOException with the full path, so the lot's fileName is not set when
            // writing fails.
            throw new BusinessException("Cannot write " + file.getAbsolutePath(), e);
        }
        // Stores only the file name, not the directory, on the lot.
        lot.setFileName(fileName);
        update(lot);
        log.info("DDRequest lot {} file {}", lot.getId(), file.getAbsolutePath());
    }

    /**
     * The payment plan job's form of generateDDRquestLotFile.
     */
    public void customGenerateDDRquestLotFile(DDRequestLOT ddRequestLOT, DDRequestBuilderInterface ddRequestBuilderInterface, Provider appProvider) throws BusinessException {
        // Delegates unchanged, so both job types produce the same file format.
        generateDDRquestLotFile(ddRequestLOT, ddRequestBuilderInterface, appProvider);
    }
}
