/*
 * Bills self-declared terminals listed in SLM files, with one custom table record per file.
 * initJobAndGetDataToProcess sets nbRuns and gets the records from TerminalService, and the
 * inherited execute receives createOrUpdateTerminalsForCustomer as the per-record callback. That
 * method parses and checks the file, splits the terminals with SubListCreator, runs the parts
 * through AsyncSelfDeclarationJobBean and waits for them. It then raises the SELF service quantity
 * by the terminal count, applies a one-shot charge priced by calculateExceptionalCharge, and
 * writes the file status. nbRuns is instance state, so initialization has to run before any record
 * is processed.
 */
package org.cyberix.admin.job.selfdeclaration;

import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.admin.job.JobUtils;
import org.cyberix.admin.job.selfdeclaration.async.AsyncSelfDeclarationJobBean;
import org.cyberix.api.billing.SubscriptionApi;
import org.cyberix.api.dto.account.ApplyOneShotChargeInstanceRequestDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.dto.biztalk.response.BiztalkResponseDTO;
import org.cyberix.dto.biztalk.response.BusinessFeedback;
import org.cyberix.dto.biztalk.response.Detail;
import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.biztalk.BiztalkService;
import org.cyberix.service.invoice.InvoiceServiceIngenico;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;

@Stateless
public class SelfDeclarationJobBean extends IteratorBasedJobBean<CustomTableRecordDto> {

    private static final long serialVersionUID = -1117556720357725851L;

    /**
     * Takes one terminal sublist per launchAndForget call and returns a Future for it, which the
     * job waits on before billing.
     */
    @Inject
    private AsyncSelfDeclarationJobBean asyncSelfDeclarationJobBean;

    @Inject
    private TerminalService terminalService;

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private SubscriptionApi subscriptionApi;

    @Inject
    private InvoiceServiceIngenico invoiceServiceIngenico;
    @Inject
    private BiztalkService biztalkService;

    @Inject
    private ServiceInstanceService serviceInstanceService;

    /**
     * Set in initJobAndGetDataToProcess and read when terminals are split. It must be assigned
     * before nbRuns.intValue() is reached.
     */
    private Long nbRuns;

    /**
     * NEVER makes the container reject a call made inside an existing transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        super.execute(jobExecutionResult, jobInstance,
                this::initJobAndGetDataToProcess,
                this::createOrUpdateTerminalsForCustomer,
                null, null, null);
    }

    private Optional<Iterator<CustomTableRecordDto>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        // The value must be a Long and defaults to 1. A value of -1 asks for one run per available
        // processor, so on an 8-core host nbRuns becomes 8.
        nbRuns = (Long) getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
        if (nbRuns == -1L) {
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }
        // The Optional iterator from TerminalService is returned unchanged, with true passed
        // through as is.
        return terminalService.initJobAndGetDataToProcess(true);
    }

    /**
     *  Import SLM File and update or create terminals
     * @param customEntityInstance record holding the filename and the billing account code
     * @param jobExecutionResult JobExecutionResultImpl
     */
    private void createOrUpdateTerminalsForCustomer(CustomTableRecordDto customEntityInstance, JobExecutionResultImpl jobExecutionResult) {
        // completed and errorHistory are filled by checkDataCoherence. They live outside the try,
        // so the catch block can still write whatever they hold into the file status.
        List<Boolean> completed = new ArrayList<>();
        StringBuilder errorHistory = new StringBuilder();
        try {
            // Both filename and billing_account_code must be present in the record values. A
            // missing key makes toString throw, and the record ends in the catch block.
            ReportRequestDTO reportRequestDTO = terminalService.generateJson(
                    terminalService.getPathForSLMFile(customEntityInstance.getValues().get("filename").toString(),
                            customEntityInstance.getValues().get("billing_account_code").toString())
            );
            List<TerminalDTO> terminalDTOList = terminalService.checkDataCoherence(reportRequestDTO, true, completed, jobExecutionResult, errorHistory);
            // Coherence errors reach the job report before any terminal is launched.
            jobExecutionResult.addReport(errorHistory.toString());
            List<Future<String>> futures = new ArrayList<>();
            SubListCreator subListCreator = new SubListCreator(terminalDTOList, nbRuns.intValue());
            // When reportRequestDTO is null, no sublist is launched. Otherwise each sublist from
            // SubListCreator is sent off with the report's month and gidate, and its Future is
            // kept.
            while (null != reportRequestDTO && subListCreator.isHasNext()) {
                futures.add(asyncSelfDeclarationJobBean.launchAndForget(
                        subListCreator.getNextWorkSet(), jobExecutionResult, reportRequestDTO.getMonth(), reportRequestDTO.getGidate()));
            }

            // Waiting here means the async work has finished before the quantity and the charge
            // below are computed.
            JobUtils.waitForFuturesToComplete(futures, jobExecutionResult, this.getClass().getName());
            // The subscription comes from the first terminal, so the whole file is billed to it.
            // An empty list makes get(0) throw IndexOutOfBoundsException, which lands in the catch
            // block.
            Subscription subscription = subscriptionService.findByCode(terminalDTOList.get(0).getSubscriptionCode());
            List<ServiceInstance> serviceInstanceList = subscription.getServiceInstances();
            // The first service instance whose code contains SELF receives the terminal count: a
            // quantity of 5 with 3 terminals becomes 8. If none matches, get() throws
            // NoSuchElementException and the record counts as an error.
            Optional<ServiceInstance> serviceInstance = serviceInstanceList.stream()
                    .filter(si-> si.getCode().contains("SELF"))
                    .findFirst();
            serviceInstance.get().setQuantity(serviceInstance.get().getQuantity().add(new BigDecimal(terminalDTOList.size())));
            serviceInstanceService.update(serviceInstance.get());
            // The charge is applied only after the quantity update is saved, and the file status
            // is written only after both succeed.
            ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = getShotChargeInstanceRequestDto(subscription);
            subscriptionApi.applyOneShotChargeInstance(oneShotChargeInstanceRequestDto);
            terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString());
        } catch (Exception e) {
            // Any failure counts as one error item for the record, and its message goes into the
            // report. The file status is still updated with the partial completed list and error
            // history.
            Log.error(e.getMessage());
            jobExecutionResult.addNbItemsProcessedWithError(1);
            jobExecutionResult.addReport(e.getMessage());
            terminalService.updateSlmFileStatus(completed, customEntityInstance, errorHistory.toString());
        }
    }

    /**
     * Creating request to apply one shot charge with parameter
     * to terminal using subscriptionApi
     * @param subscription to apply charge to
     * @return ApplyOneShotChargeInstanceRequestDto request
     */
    private static ApplyOneShotChargeInstanceRequestDto getShotChargeInstanceRequestDto(Subscription subscription) {

        // Quantity is one and both amounts are set to the same computed value, so the whole charge
        // is a single unit: a computed 30.0 yields a 30.0 charge with and without tax.
        double billedAmount = calculateExceptionalCharge(subscription);
        ApplyOneShotChargeInstanceRequestDto oneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
        oneShotChargeInstanceRequestDto.setQuantity(BigDecimal.ONE);
        oneShotChargeInstanceRequestDto.setCreateWallet(true);
        oneShotChargeInstanceRequestDto.setOneShotCharge("OS_CH_SELF_DECLARATION");
        oneShotChargeInstanceRequestDto.setSubscription(subscription.getCode());
        oneShotChargeInstanceRequestDto.setAmountWithoutTax(BigDecimal.valueOf(billedAmount));
        oneShotChargeInstanceRequestDto.setAmountWithTax(BigDecimal.valueOf(billedAmount));
        // The operation date is the moment the request is built.
        oneShotChargeInstanceRequestDto.setOperationDate(new Date());
        return oneShotChargeInstanceRequestDto;
    }

    /**
     * Create Biztalk payload and send it to Biztalk
     *
     * @param invoice          invoice
     */
    private void sendInvoiceToBiztalk(Invoice invoice,
                                      JobExecutionResultImpl jobExecutionResult) {
        Map<String, String> materialMap = biztalkService.getAllMaterialsFromSeller(invoice.getSeller(), jobExecutionResult);
        String biztalkPayload = biztalkService.createBiztalkPayload(invoice, materialMap, jobExecutionResult);

        // Send Biztalk request
        HttpResponse httpResponse = biztalkService.sendPayloadToBiztalk(biztalkPayload);
        BiztalkResponseDTO biztalkResponseDTO = JobUtils.createBiztalkResponseDto(httpResponse.body().toString());
        if (biztalkResponseDTO.getGlobalStatus().equals("S")) {
            log.info("OK - The invoice {} has been sent to Biztalk. Biztalk Internal Reference is : {}", invoice.getId(), biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());
            invoiceServiceIngenico.updateInvoiceSentStatus(invoice, biztalkPayload, biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());
        } else {
            log.info("KO - The invoice {} has not been sent to Biztalk. Biztalk Internal Reference is : {}", invoice.getId(), biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());
            invoiceServiceIngenico.updateInvoiceErrorStatus(invoice, biztalkPayload, biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getDetails().getDetail().get(0).getMessage());
        }
    }

    /**
     * Calculate the exceptional charge based on monthly amount per service,
     * the initial quantity of the self declaration service
     * and the months left until the next invoice date
     * @param subscription       subscription
     */
    private static double calculateExceptionalCharge(Subscription subscription) {
        // The charge is the unit amount times the initial quantity times the months from now to
        // the billing account's next invoice date, as DateUtils counts them. For example, a unit
        // amount of 2.5, an initial quantity of 4 and 3 months give 30.0. Here the instance must
        // be coded exactly PR_SELF_DECLARATION, whereas the quantity update picks any code
        // containing SELF.
        Double unitAmount = getUnitAmount(subscription);
        Date nextInvoiceDate = subscription.getUserAccount().getBillingAccount().getNextInvoiceDate();
        LocalDateTime billingDate = LocalDateTime.now();
        LocalDateTime nextInvoiceLocalDate = DateUtils.toLocalDateTime(nextInvoiceDate);
        int monthBetween = DateUtils.getMonthBetween(billingDate, nextInvoiceLocalDate);
        ServiceInstance serviceInstance = subscription.getServiceInstances().stream().filter(si -> si.getCode().equals("PR_SELF_DECLARATION")).findFirst().get();
        // CF_SI_INITIAL_QUANTITY must hold a Long, since the cast unboxes it. Another type throws
        // ClassCastException, and null throws NullPointerException.
        long initialQuantity = (long) serviceInstance.getCfValues().getValue("CF_SI_INITIAL_QUANTITY");
        return initialQuantity * unitAmount * monthBetween;
    }

    /**
     * If there is no PR_SELF_DECLARATION instance, get() throws NoSuchElementException before the
     * attribute lookup starts.
     */
    private static Double getUnitAmount(Subscription subscription) {
        List<ServiceInstance> serviceInstanceList = subscription.getServiceInstances();
        // The unit amount comes from the "ZA01" attribute of the "PR_SELF_DECLARATION" service instance. When that
        // attribute is absent it is 0.0, which makes the charge zero.
        Optional<AttributeInstance> attributeInstance = serviceInstanceList.stream().filter(si -> si.getCode().equals("PR_SELF_DECLARATION")).findFirst().get().getAttributeInstances().stream().filter(attr -> attr.getAttribute().getCode().equals("ZA01")).findFirst();
        Double unitAmount = attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0.0;
        return unitAmount;
    }

    /**
     * Answers true on every call to the inherited hook named for processing each record in a new
     * transaction.
     */
    @Override
    protected boolean isProcessItemInNewTx() {
        return true;
    }
}
