// Stand-in for the billing platform's RecordedInvoiceService (the account operation of an invoice): only the members this project uses.
package org.cyberix.service.payments.impl;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.OCCTemplate;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RecordedInvoiceService extends PersistenceService<RecordedInvoice> {

    /**
     * Creates the invoice's account operation and links it to the invoice; an invoice that already has one is refused. The
     * operation is open for the invoice's amount with tax, of its billing account's customer account (paid by that account's
     * preferred payment method), due and dated as the invoice, of the category of the invoice type's OCC template (DEBIT when
     * it has none).
     */
    public RecordedInvoice generateRecordedInvoice(Invoice invoice) throws BusinessException {
        if (invoice.getRecordedInvoice() != null) {
            throw new BusinessException("Invoice " + invoice.getInvoiceNumber() + " already has an account operation");
        }
        if (invoice.getInvoiceNumber() == null) {
            throw new BusinessException("Invoice " + invoice.getId() + " has no number");
        }
        RecordedInvoice recordedInvoice = new RecordedInvoice();
        recordedInvoice.setCode("IV_" + invoice.getInvoiceNumber());
        recordedInvoice.setDescription("Invoice " + invoice.getInvoiceNumber());
        recordedInvoice.setReference(invoice.getInvoiceNumber());
        recordedInvoice.setInvoice(invoice);
        recordedInvoice.setInvoices(new ArrayList<>(List.of(invoice)));
        CustomerAccount customerAccount = invoice.getBillingAccount().getCustomerAccount();
        recordedInvoice.setCustomerAccount(customerAccount);
        recordedInvoice.setPaymentMethod(customerAccount.getPreferredPaymentMethod() == null ? null : customerAccount.getPreferredPaymentMethod().getPaymentType());
        recordedInvoice.setAmount(invoice.getAmountWithTax());
        recordedInvoice.setUnMatchingAmount(invoice.getAmountWithTax());
        recordedInvoice.setMatchingStatus(MatchingStatusEnum.O);
        OCCTemplate occTemplate = invoice.getInvoiceType() == null ? null : invoice.getInvoiceType().getOccTemplate();
        recordedInvoice.setTransactionCategory(occTemplate == null ? OperationCategoryEnum.DEBIT : occTemplate.getOccCategory());
        recordedInvoice.setDueDate(invoice.getDueDate());
        recordedInvoice.setTransactionDate(invoice.getInvoiceDate());
        create(recordedInvoice);
        invoice.setRecordedInvoice(recordedInvoice);
        getEntityManager().merge(invoice);
        return recordedInvoice;
    }
}
