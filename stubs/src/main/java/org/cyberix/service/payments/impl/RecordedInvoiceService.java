// Stand-in for the billing platform's RecordedInvoiceService (the account operation of an invoice): only the members this project uses.
package org.cyberix.service.payments.impl;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class RecordedInvoiceService extends PersistenceService<RecordedInvoice> {

    /** Creates the invoice's account operation and links it to the invoice; an invoice that already has one is refused. */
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
        create(recordedInvoice);
        invoice.setRecordedInvoice(recordedInvoice);
        getEntityManager().merge(invoice);
        return recordedInvoice;
    }
}
