/*
 * Records the outcome of sending an invoice to an external channel as invoice custom field values,
 * and generates one invoice for a billing account from a one-shot charge request. The two status
 * methods each build a new CustomFieldValues, attach it to the given invoice and persist the
 * invoice through the injected InvoiceService. generateInvoice calls InvoiceApi, then reloads the
 * created entity through the same InvoiceService.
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
     * Marks the invoice SENT and stores the payload and external id. The object passed to
     * setCfValues is built here and carries only these three keys.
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
     * Works like the sent variant, but sets status ERROR and stores the error message where that
     * method stores the external id.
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
        String billingAccountCode = reportRequestDto.getCustomerId();
        invoiceRequestDto.setTargetCode(billingAccountCode);
        // The invoicing date is the charge's operation date, and the last transaction date is the
        // value DateUtils.addDay derives from it.
        Date dateDuJour = oneShotChargeDto.getOperationDate();
        Date dateDemain = DateUtils.addDay(dateDuJour);
        invoiceRequestDto.setInvoicingDate(dateDuJour);
        invoiceRequestDto.setLastTransactionDate(dateDemain);
        // No XML, PDF or AO output is requested, only the invoice itself.
        invoiceRequestDto.setGenerateXML(false);
        invoiceRequestDto.setGeneratePDF(false);
        invoiceRequestDto.setGenerateAO(false);
        List<GenerateInvoiceResultDto> invoicesResult;
        try {
            invoicesResult = invoiceApi.generateInvoice(invoiceRequestDto);
        } catch (Exception e) {
            String errorMessage = "Unable to generate invoice for Billing Account : " + billingAccountCode;
            logger.log(Level.SEVERE, errorMessage);
            throw new IngenicoBusinessException(errorMessage);
        }

        // If the API generated no invoice, the result is null, so callers must check for it.
        if (invoicesResult.isEmpty()) {
            return null;
        }
        // Only the first result is used, and any further invoices the API returns are ignored. The
        // entity is reloaded by id so the caller gets the persisted Invoice rather than the result
        // DTO.
        Long invoiceId = invoicesResult.get(0).getInvoiceId();
        return invoiceService.findById(invoiceId);
    }

}
