/*
 * Sends invoices one at a time to BizTalk and records the outcome on each invoice. The inherited
 * iterator-based run first calls initJobAndGetDataToProcess, which reads the nbRuns setting and
 * asks ExportOrderService for an iterator of invoice ids. It then calls
 * createOrUpdateExportOrdersForCustomer with each id. For each invoice the flow is: load the
 * invoice, build a payload, post it, parse the reply, then mark the invoice as sent or as failed
 * according to the reply's global status. isProcessItemInNewTx returns true, and any exception for
 * one invoice is counted on the job result rather than thrown.
 */
package org.cyberix.admin.job.exportorder;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.admin.job.JobUtils;
import org.cyberix.dto.biztalk.response.BiztalkResponseDTO;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.biztalk.BiztalkService;
import org.cyberix.service.exportorder.ExportOrderService;
import org.cyberix.service.invoice.InvoiceServiceIngenico;

@Stateless
public class ExportOrderJobBean extends IteratorBasedJobBean<Long> {

    private static final long serialVersionUID = -1117556720357725853L;


    /**
     * Set on every run from the nbRuns parameter and defaults to 1; the value -1 becomes the
     * host's processor count, for example 8 on an eight-core machine.
     */
    private Long nbRuns;
    
    @Inject
    private ExportOrderService exportOrderService;

    @Inject
    private InvoiceService invoiceService;

    @Inject
    private BiztalkService biztalkService;

    @Inject
    private InvoiceServiceIngenico invoiceServiceIngenico;

    /**
     * NEVER means the container rejects a call made while a transaction is active, so execute must
     * be started outside one.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {

        super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::createOrUpdateExportOrdersForCustomer, null, null, null);

    }

    private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        nbRuns = (Long) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
        if (nbRuns == -1) {
            // Only the value -1 is translated; any other value, including 0, is kept as it was
            // read.
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }
        return exportOrderService.initJobAndGetDataToProcess();

    }


    private void createOrUpdateExportOrdersForCustomer(Long invoiceId, JobExecutionResultImpl jobExecutionResult) {
        try {
            // The casted entity feeds both the payload builder and the status updates below.
            Invoice invoice = (Invoice) invoiceService.findById(invoiceId, Arrays.asList("subscription", "tradingCountry"));
            // Prepare Biztalk payload
            String biztalkPayload = biztalkService.createBiztalkPayload(invoice);
            log.info("Preparing to send to Biztalk Invoice with ID: {} - Biztalk payload to send : {}", invoiceId, biztalkPayload);
            // Send payload to BizTalk
            HttpResponse httpResponse = biztalkService.sendPayloadToBiztalk(biztalkPayload);
            // Create Biztalk response DTO from API response
            BiztalkResponseDTO biztalkResponseDTO = JobUtils.createBiztalkResponseDto(httpResponse.body().toString());
            // Check if Biztalk response status is "S" (success)
            if (biztalkResponseDTO.getGlobalStatus().equals("S")) {
                // The internal reference comes from the first business feedback. If the reply has
                // no feedback, get(0) throws, and the catch below counts the invoice as failed.
                log.info("OK - The invoice {} has been sent to Biztalk. Biztalk Internal Reference is : {}", invoice.getId(), biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());
                invoiceServiceIngenico.updateInvoiceSentStatus(invoice, biztalkPayload, biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());
            } else {
                log.info("KO - The invoice {} has not been sent to Biztalk. Biztalk Internal Reference is : {}", invoice.getId(), biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());
                // The stored error text is the message of the first detail of the first feedback.
                invoiceServiceIngenico.updateInvoiceErrorStatus(invoice, biztalkPayload, biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getDetails().getDetail().get(0).getMessage());
            }
        } catch (Exception e) {
            // Only the message is logged, through the static JFree logger rather than the bean's
            // log field.
            Log.error(e.getMessage());
            // Swallowing the exception here lets the remaining ids still be processed, each
            // failure adding one error and one report line.
            jobExecutionResult.addNbItemsProcessedWithError(1);
            jobExecutionResult.addReport(e.getMessage());
        }
    }

    @Override
    protected boolean isProcessItemInNewTx() {
        return true;
    }
}
