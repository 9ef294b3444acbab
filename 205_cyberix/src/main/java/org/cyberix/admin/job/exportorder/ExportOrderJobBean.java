/*
 * Sends invoices one at a time to a remote endpoint through BiztalkService and records the outcome
 * in each invoice's custom fields. execute hands the parent IteratorBasedJobBean two callbacks.
 * The first reads nbRuns and gets the iterator of invoice ids from ExportOrderService. The second
 * loads one invoice, builds and sends its payload, parses the JSON reply, and writes either SENT
 * with the returned reference or ERROR with the first detail message. isProcessItemInNewTx returns
 * true for every item, and any exception inside the per-item callback is caught there and recorded
 * as one error item.
 */
package org.cyberix.admin.job.exportorder;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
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
import org.cyberix.dto.biztalk.response.BiztalkResponseDTO;
import org.cyberix.dto.biztalk.response.BusinessFeedback;
import org.cyberix.dto.biztalk.response.Detail;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.biztalk.BiztalkService;
import org.cyberix.service.exportorder.ExportOrderService;

@Stateless
public class ExportOrderJobBean extends IteratorBasedJobBean<Long> {

    private static final long serialVersionUID = -1117556720357725853L;

    private static final String BIZTALK_SEND_STATUS = "BIZTALK_SEND_STATUS";
    private static final String SENT = "SENT";
    private static final String ERROR = "ERROR";
    private static final String BIZTALK_ID = "BIZTALK_ID";
    private static final String BIZTALK_ERROR_MESSAGE = "BIZTALK_ERROR_MESSAGE";
    private static final String BIZTALK_DTO_PAYLOAD = "BIZTALK_DTO_PAYLOAD";

    /**
     * Holds the job's "nbRuns" value; it is only assigned in initJobAndGetDataToProcess, and this
     * class does not read it afterwards.
     */
    private Long nbRuns;

    @Inject
    private ExportOrderService exportOrderService;

    @Inject
    private InvoiceService invoiceService;

    @Inject
    private BiztalkService biztalkService;

    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        // NEVER keeps execute itself outside any transaction; the parent drives the iteration, and
        // the last two arguments are passed as null.
        super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::createOrUpdateExportOrdersForCustomer, null, null);
    }

    private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        // Falls back to 1 when neither a parameter nor a custom field is set; the cast expects a
        // Long, so a value stored as another type throws ClassCastException here.
        nbRuns = (Long) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
        // -1 means "use the machine's processor count", so on an 8-processor host nbRuns becomes
        // 8.
        if (nbRuns == -1)
            nbRuns = (long) Runtime.getRuntime().availableProcessors();

        return exportOrderService.initJobAndGetDataToProcess();
    }

    /**
     * Runs once per invoice id from the iterator; every failure path ends in the catch block, so
     * the exception never reaches the parent.
     */
    private void createOrUpdateExportOrdersForCustomer(Long invoiceId, JobExecutionResultImpl jobExecutionResult) {
        try {
            final Invoice invoice = invoiceService.findById(invoiceId, Arrays.asList("subscription"));

            // A missing invoice raises a business exception, which the catch below turns into one
            // error item with its message in the report.
            if (null == invoice) {
                throw new IngenicoBusinessException("The invoice with id {} is not found", invoiceId.toString());
            }
            // The payload is built once and the same string is both sent and stored on the
            // invoice, so the stored copy matches exactly what was sent.
            final String biztalkPayload = biztalkService.createBiztalkPayload(invoice);
            log.info("Preparing to send to Biztalk Invoice with ID: {} - Biztalk payload to send : {}", invoiceId, biztalkPayload);
            final HttpResponse<String> httpResponse = biztalkService.sendPayloadToBiztalk(biztalkPayload);

            final BiztalkResponseDTO biztalkResponseDTO = createBiztalkResponseDto(httpResponse.body().toString());

            // Only a global status of exactly "S" counts as success; any other value takes the
            // error branch.
            if (biztalkResponseDTO.getGlobalStatus().equals("S")) {
                log.info("OK - The invoice {} has been sent to Biztalk. Biztalk Internal Reference is : {}", invoice.getId(),
                    biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());
                // The internal reference of the first business feedback is saved as BIZTALK_ID.
                updateInvoiceSentStatus(invoice, biztalkPayload, biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());
            } else {
                log.info("KO - The invoice {} has not been sent to Biztalk. Biztalk Internal Reference is : {}", invoice.getId(),
                    biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getInternalReference());
                // The stored error text is the message of the first detail in the first business
                // feedback; an empty feedback or detail list throws here and lands in the catch
                // block instead.
                updateInvoiceErrorStatus(invoice, biztalkPayload,
                    biztalkResponseDTO.getBusinessFeedbacks().getBusinessFeedback().get(0).getDetails().getDetail().get(0).getMessage());
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
            // Counts the item as failed and adds the exception message to the job report, so the
            // run carries on with the next id.
            jobExecutionResult.addNbItemsProcessedWithError(1L);
            jobExecutionResult.addReport(e.getMessage());
        }
    }

    /**
     * Parses the reply with a new ObjectMapper; on IOException it prints the stack trace and
     * returns the default-constructed DTO created just above.
     */
    private BiztalkResponseDTO createBiztalkResponseDto(String json) {
        log.info("Biztalk response : {}", json);
        BiztalkResponseDTO biztalkResponseDTO = new BiztalkResponseDTO();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            biztalkResponseDTO = objectMapper.readValue(json, BiztalkResponseDTO.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return biztalkResponseDTO;
    }

    private void updateInvoiceSentStatus(Invoice invoice, String payloadBiztalkDTO, String biztalkId) {
        // The invoice's CustomFieldValues, created if absent, receive the status, the payload and the
        // Biztalk id.
        final CustomFieldValues customFieldValues = invoice.getCfValues() != null ? invoice.getCfValues() : new CustomFieldValues();
        customFieldValues.setValue(BIZTALK_SEND_STATUS, SENT);
        customFieldValues.setValue(BIZTALK_DTO_PAYLOAD, payloadBiztalkDTO);
        customFieldValues.setValue(BIZTALK_ID, biztalkId);
        invoice.setCfValues(customFieldValues);
        // Persists the custom field changes within the per-item call.
        invoiceService.update(invoice);
    }

    private void updateInvoiceErrorStatus(Invoice invoice, String payloadBiztalkDTO, String biztalkErrorMessage) {
        // The invoice's CustomFieldValues, created if absent, receive the status, the payload and the
        // error message.
        final CustomFieldValues customFieldValues = invoice.getCfValues() != null ? invoice.getCfValues() : new CustomFieldValues();
        customFieldValues.setValue(BIZTALK_SEND_STATUS, ERROR);
        customFieldValues.setValue(BIZTALK_DTO_PAYLOAD, payloadBiztalkDTO);
        customFieldValues.setValue(BIZTALK_ERROR_MESSAGE, biztalkErrorMessage);
        invoice.setCfValues(customFieldValues);
        invoiceService.update(invoice);
    }

    /**
     * Returns true for every item, so the parent is asked to process each invoice id in its own
     * new transaction.
     */
    @Override
    protected boolean isProcessItemInNewTx() {
        return true;
    }
}
