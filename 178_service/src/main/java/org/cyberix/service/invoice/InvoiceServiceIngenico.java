/*
 * Records in invoice custom fields the outcome of sending an invoice payload, and generates an
 * invoice for a billing account from a report request and a one-shot charge. The two status
 * methods build a fresh custom-field set, while updateJsonPayload keeps the invoice's existing set
 * and changes only the payload value. generateInvoice fills a generation request, delegates it to
 * InvoiceApi and reloads the first resulting invoice through InvoiceService.
 */
package org.cyberix.service.invoice;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.api.dto.account.ApplyOneShotChargeInstanceRequestDto;
import org.cyberix.api.dto.billing.GenerateInvoiceResultDto;
import org.cyberix.api.dto.invoice.GenerateInvoiceRequestDto;
import org.cyberix.api.invoice.InvoiceApi;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.billing.BillingEntityTypeEnum;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.utils.DateUtils;

@Stateless
public class InvoiceServiceIngenico extends PersistenceService<Invoice> {

    private static final Logger logger = Logger.getLogger(InvoiceServiceIngenico.class.getName());

    @Inject
    InvoiceService invoiceService;

    @Inject
    private InvoiceApi invoiceApi;

    /**
     * Passes setCfValues a new set holding only the SENT status, the payload and the external id,
     * so values from the invoice's current set are not carried over.
     */
    public void updateInvoiceSentStatus(Invoice invoice, String payloadBiztalkDTO, String biztalkId) {
        CustomFieldValues customFieldValues = new CustomFieldValues();
        customFieldValues.setValue("BIZTALK_SEND_STATUS", "SENT");
        customFieldValues.setValue("BIZTALK_DTO_PAYLOAD", payloadBiztalkDTO);
        customFieldValues.setValue("BIZTALK_ID", biztalkId);
        invoice.setCfValues(customFieldValues);
        invoiceService.update(invoice);
    }
    
    /**
     * Reuses the existing set when there is one; on null it starts an empty set, so the payload
     * becomes its only value.
     */
    public void updateJsonPayload(Invoice invoice, String json) {
        CustomFieldValues cfv = invoice.getCfValues();
        if(cfv == null) {
            cfv = new CustomFieldValues();
        }
        cfv.setValue("BIZTALK_DTO_PAYLOAD", json);
        invoice.setCfValues(cfv);
        invoiceService.update(invoice);
    }

    /**
     * Works like updateInvoiceSentStatus but stores the ERROR status and the error message, with
     * no external id in the new set.
     */
    public void updateInvoiceErrorStatus(Invoice invoice, String payloadBiztalkDTO, String biztalkErrorMessage) {
        CustomFieldValues customFieldValues = new CustomFieldValues();
        customFieldValues.setValue("BIZTALK_SEND_STATUS", "ERROR");
        customFieldValues.setValue("BIZTALK_DTO_PAYLOAD", payloadBiztalkDTO);
        customFieldValues.setValue("BIZTALK_ERROR_MESSAGE", biztalkErrorMessage);
        invoice.setCfValues(customFieldValues);
        invoiceService.update(invoice);
    }

    public Invoice generateInvoice(ReportRequestDTO reportRequestDto, ApplyOneShotChargeInstanceRequestDto oneShotChargeDto) throws IngenicoBusinessException {

        GenerateInvoiceRequestDto invoiceRequestDto = new GenerateInvoiceRequestDto();
        invoiceRequestDto.setTargetType(BillingEntityTypeEnum.BILLINGACCOUNT.toString());
        // The report's customer id is used directly as the billing account code that the invoice
        // targets.
        String billingAccountCode = reportRequestDto.getCustomerId();
        invoiceRequestDto.setTargetCode(billingAccountCode);

        // The invoicing date is the charge's operation date, and the last transaction date is
        // derived from it by DateUtils.addDay.
        Date dateDuJour = oneShotChargeDto.getOperationDate();
        Date dateDemain = DateUtils.addDay(dateDuJour);
        invoiceRequestDto.setInvoicingDate(dateDuJour);
        invoiceRequestDto.setLastTransactionDate(dateDemain);
        // XML, PDF and AO generation are all turned off for this request.
        invoiceRequestDto.setGenerateXML(false);
        invoiceRequestDto.setGeneratePDF(false);
        invoiceRequestDto.setGenerateAO(false);

        List<GenerateInvoiceResultDto> invoicesResult;
        // Any exception from the API becomes an IngenicoBusinessException naming the billing
        // account code; only that message is logged, not the original exception.
        try {
            invoicesResult = invoiceApi.generateInvoice(invoiceRequestDto);
        } catch (Exception e) {
            String errorMessage = "Unable to generate invoice for Billing Account : "+billingAccountCode;
            logger.log(Level.SEVERE, errorMessage);
            throw new IngenicoBusinessException(errorMessage);
        }

        // An empty result returns null, so callers must handle a missing invoice.
        if (invoicesResult.isEmpty()) {
            return null;
        }

        // Only the first result is used; if the API returns several invoices, the rest are not
        // returned.
        Long invoiceId = invoicesResult.get(0).getInvoiceId();

        return invoiceService.findById(invoiceId);
    }

}
