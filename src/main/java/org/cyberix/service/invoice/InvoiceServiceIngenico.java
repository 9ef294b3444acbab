/*
 * Records the outcome of sending an invoice to an external system in the invoice's custom fields,
 * asks the invoice API to generate an invoice for a billing account, and finds invoice ids with a
 * native PostgreSQL query. The three update methods write custom field values onto the given
 * invoice and persist it through the injected InvoiceService. generateInvoice builds its request
 * from a report DTO and a one-shot charge DTO, then loads the first generated invoice by id.
 * getInvoiceByOfferAndPeriod runs the offer/client/period query and turns the BigInteger ids it
 * returns into Long values.
 */
package org.cyberix.service.invoice;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;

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
     * Joins invoices through billing account, subscriptions, service instances, offer template,
     * invoice lines and rated transactions. It keeps rows where the offer code matches :offer with
     * LIKE, so callers may pass wildcards. The company code is read from the 'string' value of the
     * first entry in the CF_BA_COMPANY_CODE JSON array. The invoice date must equal :periode cast
     * to a timestamp, and the rated transaction code must contain HARDWARE. The escaped \\:\\:
     * keeps the PostgreSQL cast from being read as a named parameter. With no DISTINCT, one
     * invoice id can come back once per matching joined row.
     */
    private static final String FIND_INVOICE_BY_OFFER = "select bi.id from billing_invoice bi JOIN " +
            "billing_billing_account ba on ba.id=bi.billing_account_id JOIN billing_invoices_subscriptions bis ON bis.invoice_id=bi.id   JOIN billing_subscription bs ON bs.id=bis.subscription_id " +
            " JOIN billing_service_instance bsi ON bsi.subscription_id=bs.id join cat_offer_template cot on bs.offer_id =cot.id " +
            " JOIN billing_invoice_line bil on bil.invoice_id = bi.id " +
            "JOIN billing_rated_transaction brt on brt.invoice_line_id = bil.id " +
            "WHERE cot.code  like :offer AND ba.cf_values\\:\\:json -> 'CF_BA_COMPANY_CODE' -> 0 ->> 'string'" +
            "= :client AND bi.invoice_date = CAST(:periode AS TIMESTAMP) " +
            "AND brt.code LIKE '%HARDWARE%'";

    private static final String DEBUG_FIND_INVOICE_ONE_OFFER = "select bi.id from billing_invoice bi JOIN " +
            "billing_billing_account ba on ba.id=bi.billing_account_id JOIN billing_invoices_subscriptions bis ON bis.invoice_id=bi.id   JOIN billing_subscription bs ON bs.id=bis.subscription_id " +
            " JOIN billing_service_instance bsi ON bsi.subscription_id=bs.id join cat_offer_template cot on bs.offer_id =cot.id " +
            " LIMIT 1";


    // edit status, payload and error msg => update custom fields for invoice
    public void updateInvoiceSentStatus(Invoice invoice, String payloadBiztalkDTO, String biztalkId) {
        // A new CustomFieldValues replaces the invoice's whole set, so any custom field stored
        // before on this invoice is gone after the update.
        CustomFieldValues customFieldValues = new CustomFieldValues();

        // custom fields for invoice
        customFieldValues.setValue("BIZTALK_SEND_STATUS", "SENT");
        customFieldValues.setValue("BIZTALK_DTO_PAYLOAD", payloadBiztalkDTO);
        customFieldValues.setValue("BIZTALK_ID", biztalkId);
        invoice.setCfValues(customFieldValues);
        invoiceService.update(invoice);
    }

    /**
     * Unlike the status methods, this keeps the invoice's existing custom fields and only sets the
     * payload entry, creating the container when the invoice has none.
     */
    public void updateJsonPayload(Invoice invoice, String json) {
        CustomFieldValues cfv = invoice.getCfValues();
        if (cfv == null) {
            cfv = new CustomFieldValues();
        }
        cfv.setValue("BIZTALK_DTO_PAYLOAD", json);
        invoice.setCfValues(cfv);
        invoiceService.update(invoice);

    }

    /**
     * Like updateInvoiceSentStatus, this replaces every custom field on the invoice, here with
     * status ERROR, the payload and the error message.
     */
    public void updateInvoiceErrorStatus(Invoice invoice, String payloadBiztalkDTO, String biztalkErrorMessage) {

        CustomFieldValues customFieldValues = new CustomFieldValues();

        // custom fields for invoice
        customFieldValues.setValue("BIZTALK_SEND_STATUS", "ERROR");
        customFieldValues.setValue("BIZTALK_DTO_PAYLOAD", payloadBiztalkDTO);
        customFieldValues.setValue("BIZTALK_ERROR_MESSAGE", biztalkErrorMessage);
        invoice.setCfValues(customFieldValues);
        invoiceService.update(invoice);
    }

    /**
     * Targets the billing account whose code is the report's customer id. The invoicing date is
     * the charge's operation date, and the last transaction date is the later date returned by
     * DateUtils.addDay. XML, PDF and AO generation are switched off.
     */
    public Invoice generateInvoice(ReportRequestDTO reportRequestDto, ApplyOneShotChargeInstanceRequestDto oneShotChargeDto) throws IngenicoBusinessException {
        GenerateInvoiceRequestDto invoiceRequestDto = new GenerateInvoiceRequestDto();
        invoiceRequestDto.setTargetType(BillingEntityTypeEnum.BILLINGACCOUNT.toString());
        String billingAccountCode = reportRequestDto.getCustomerId();
        invoiceRequestDto.setTargetCode(billingAccountCode);
        Date dateDuJour = oneShotChargeDto.getOperationDate();
        Date dateDemain = DateUtils.addDay(dateDuJour);
        invoiceRequestDto.setInvoicingDate(dateDuJour);
        invoiceRequestDto.setLastTransactionDate(dateDemain);
        invoiceRequestDto.setGenerateXML(false);
        invoiceRequestDto.setGeneratePDF(false);
        invoiceRequestDto.setGenerateAO(false);

        List<GenerateInvoiceResultDto> invoicesResult;
        try {
            invoicesResult = invoiceApi.generateInvoice(invoiceRequestDto);
        } catch (Exception e) {
            String errorMessage = "Unable to generate invoice for Billing Account :  " + billingAccountCode;
            logger.log(Level.SEVERE, errorMessage);

            throw new IngenicoBusinessException(errorMessage);
        }

        // When the API generates nothing the caller gets null, not an exception; when it generates
        // several invoices, only the first id is loaded.
        if (invoicesResult.isEmpty()) {
            return null;
        }

        Long invoiceId = invoicesResult.get(0).getInvoiceId();
        return invoiceService.findById(invoiceId);
    }


    /**
     * The period is passed as text and cast by the database, so it must be a string PostgreSQL can
     * convert to a timestamp. Native query ids arrive as BigInteger, which is why they are mapped
     * to Long.
     */
    public List<Long> getInvoiceByOfferAndPeriod(String client, String offer, String period) {

        try {
            boolean debug = false;
            if (debug) {
                List<BigInteger> list = getEntityManager().createNativeQuery(DEBUG_FIND_INVOICE_ONE_OFFER)
                        .getResultList();
                return list.stream().map(BigInteger::longValue).collect(Collectors.toList());
            }
            // on récupère les factures contenant l'offre et le client pour la période
            List<BigInteger> list = getEntityManager().createNativeQuery(FIND_INVOICE_BY_OFFER)
                    .setParameter("offer", offer)
                    .setParameter("client", client)
                    .setParameter("periode", period)
                    .getResultList();

            // If converting the ids throws, the error is printed and the method returns null
            // instead of a list.
            List<Long> result = null;
            try {
                result = list.stream().map(BigInteger::longValue).collect(Collectors.toList());
            }catch (Exception e) {
                System.err.println(e);
            }
            return result;

        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }


    public Invoice getInvoiceById(long id) {
        return (Invoice) invoiceService.findById(id);
    }

}
