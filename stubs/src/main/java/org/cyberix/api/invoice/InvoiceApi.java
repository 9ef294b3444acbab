// Stand-in for the billing platform's InvoiceApi: invoice generation creates one invoice record for the target billing account, without rating or lines; only the members this project uses.
package org.cyberix.api.invoice;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.billing.GenerateInvoiceResultDto;
import org.cyberix.api.dto.invoice.CreateInvoiceResponseDto;
import org.cyberix.api.dto.invoice.GenerateInvoiceRequestDto;
import org.cyberix.api.dto.invoice.InvoiceDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.billing.LinkedInvoice;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.InvoiceTypeService;

@Stateless
public class InvoiceApi {

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private InvoiceService invoiceService;

    @Inject
    private InvoiceTypeService invoiceTypeService;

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

    /** The invoice of that id (or else of that number), as a DTO; the transactions are not read by the stand-in. */
    public InvoiceDto find(Long id, String invoiceNumber, String invoiceTypeCode, boolean includeTransactions) {
        Invoice invoice = id != null ? invoiceService.findById(id) : null;
        if (invoice == null && invoiceNumber != null) {
            List<Invoice> found = invoiceTypeCode != null ? invoiceService.getEntityManager()
                .createQuery("select i from Invoice i where i.invoiceNumber = :number and i.invoiceType.code = :type", Invoice.class)
                .setParameter("number", invoiceNumber).setParameter("type", invoiceTypeCode).getResultList()
                : invoiceService.getEntityManager().createQuery("select i from Invoice i where i.invoiceNumber = :number", Invoice.class)
                .setParameter("number", invoiceNumber).getResultList();
            invoice = found.isEmpty() ? null : found.get(0);
        }
        if (invoice == null) {
            throw new EntityDoesNotExistsException(Invoice.class, id != null ? id : invoiceNumber);
        }
        InvoiceDto dto = new InvoiceDto();
        dto.setInvoiceId(invoice.getId());
        dto.setInvoiceNumber(invoice.getInvoiceNumber());
        dto.setInvoiceDate(invoice.getInvoiceDate());
        dto.setInvoiceType(invoice.getInvoiceType() != null ? invoice.getInvoiceType().getCode() : null);
        dto.setBillingAccountCode(invoice.getBillingAccount() != null ? invoice.getBillingAccount().getCode() : null);
        dto.setAmountWithoutTax(invoice.getAmountWithoutTax());
        dto.setAmountTax(invoice.getAmountTax());
        dto.setAmountWithTax(invoice.getAmountWithTax());
        return dto;
    }

    /** Creates an invoice of the sent type, billing account, date and amounts, linked to the listed invoices. */
    public CreateInvoiceResponseDto create(InvoiceDto invoiceDto) {
        BillingAccount billingAccount = billingAccountService.findByCode(invoiceDto.getBillingAccountCode());
        if (billingAccount == null) {
            throw new EntityDoesNotExistsException(BillingAccount.class, invoiceDto.getBillingAccountCode());
        }
        InvoiceType invoiceType = invoiceDto.getInvoiceType() == null ? null : invoiceTypeService.findByCode(invoiceDto.getInvoiceType());
        if (invoiceDto.getInvoiceType() != null && invoiceType == null) {
            throw new EntityDoesNotExistsException(InvoiceType.class, invoiceDto.getInvoiceType());
        }
        Invoice invoice = new Invoice();
        invoice.setBillingAccount(billingAccount);
        invoice.setInvoiceType(invoiceType);
        invoice.setInvoiceNumber(invoiceDto.getInvoiceNumber());
        invoice.setInvoiceDate(invoiceDto.getInvoiceDate() != null ? invoiceDto.getInvoiceDate() : new java.util.Date());
        invoice.setAmountWithoutTax(invoiceDto.getAmountWithoutTax());
        invoice.setAmountTax(invoiceDto.getAmountTax());
        invoice.setAmountWithTax(invoiceDto.getAmountWithTax());
        java.util.Set<LinkedInvoice> links = new java.util.HashSet<>();
        for (Long linkedId : invoiceDto.getListInvoiceIdToLink()) {
            Invoice linked = invoiceService.findById(linkedId);
            if (linked == null) {
                throw new EntityDoesNotExistsException(Invoice.class, linkedId);
            }
            links.add(new LinkedInvoice(invoice, linked));
        }
        invoice.setLinkedInvoices(links);
        invoiceService.create(invoice);
        CreateInvoiceResponseDto response = new CreateInvoiceResponseDto();
        response.setInvoiceId(invoice.getId());
        response.setInvoiceNumber(invoice.getInvoiceNumber());
        return response;
    }
}
