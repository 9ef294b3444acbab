// Stand-in for the billing platform's InvoiceApi: invoice generation creates one invoice record for the target billing account, without rating or lines; only the members this project uses.
package org.cyberix.api.invoice;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.billing.GenerateInvoiceResultDto;
import org.cyberix.api.dto.invoice.GenerateInvoiceRequestDto;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.InvoiceService;

@Stateless
public class InvoiceApi {

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private InvoiceService invoiceService;

    public List<GenerateInvoiceResultDto> generateInvoice(GenerateInvoiceRequestDto request) {
        BillingAccount billingAccount = billingAccountService.findByCode(request.getTargetCode());
        if (billingAccount == null) {
            throw new BusinessException("No billing account with code " + request.getTargetCode());
        }
        Invoice invoice = new Invoice();
        invoice.setBillingAccount(billingAccount);
        invoice.setInvoiceDate(request.getInvoicingDate());
        invoiceService.create(invoice);
        List<GenerateInvoiceResultDto> results = new ArrayList<>();
        results.add(new GenerateInvoiceResultDto(invoice.getId()));
        return results;
    }
}
