// Stand-in for the billing platform's InvoiceService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.Invoice;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class InvoiceService extends PersistenceService<Invoice> {

    /**
     * Cancels an invoice that is not validated: with REOPEN its rated transactions are freed to be invoiced again,
     * with CANCEL they stay on the cancelled invoice. With remove, the invoice and its lines are deleted instead of
     * being marked CANCELED.
     */
    public void cancelInvoice(Invoice invoice, boolean remove, org.cyberix.model.billing.RatedTransactionAction action) throws org.cyberix.admin.exception.BusinessException {
        if (invoice.getStatus() == org.cyberix.model.billing.InvoiceStatusEnum.VALIDATED) {
            throw new org.cyberix.admin.exception.BusinessException("A validated invoice cannot be cancelled: " + invoice.getInvoiceNumber());
        }
        if (action == org.cyberix.model.billing.RatedTransactionAction.REOPEN || remove) {
            getEntityManager().createQuery("UPDATE RatedTransaction r SET r.invoice = null, r.invoiceLine = null WHERE r.invoice.id = :id")
                .setParameter("id", invoice.getId()).executeUpdate();
        }
        if (remove) {
            getEntityManager().createQuery("DELETE FROM InvoiceLine l WHERE l.invoice.id = :id").setParameter("id", invoice.getId()).executeUpdate();
            remove(invoice.getId());
        } else {
            invoice.setStatus(org.cyberix.model.billing.InvoiceStatusEnum.CANCELED);
            update(invoice);
        }
    }

    /**
     * Creates a DRAFT adjustment (credit note) of the invoice: its type is a CREDIT one, it holds a copy of each
     * invoice line to replicate with the amounts and quantity negated, and both invoices are linked to each other.
     */
    public Invoice createAdjustment(Invoice invoice, org.cyberix.apiv2.billing.InvoiceLinesToReplicate invoiceLinesToReplicate) throws org.cyberix.admin.exception.BusinessException {
        java.util.List<org.cyberix.model.billing.InvoiceType> creditTypes = getEntityManager()
            .createQuery("SELECT t FROM InvoiceType t WHERE t.occTemplate.occCategory = :category ORDER BY t.id", org.cyberix.model.billing.InvoiceType.class)
            .setParameter("category", org.cyberix.model.payments.OperationCategoryEnum.CREDIT).setMaxResults(1).getResultList();
        if (creditTypes.isEmpty()) {
            throw new org.cyberix.admin.exception.BusinessException("No adjustment (CREDIT) invoice type");
        }
        java.util.List<org.cyberix.model.billing.InvoiceLine> lines = invoiceLinesToReplicate.getInvoiceLinesIds().isEmpty() ? new java.util.ArrayList<>()
                : getEntityManager().createQuery("SELECT l FROM InvoiceLine l WHERE l.id IN :ids", org.cyberix.model.billing.InvoiceLine.class)
                    .setParameter("ids", invoiceLinesToReplicate.getInvoiceLinesIds()).getResultList();
        Invoice adjustment = new Invoice();
        adjustment.setInvoiceType(creditTypes.get(0));
        adjustment.setBillingAccount(invoice.getBillingAccount());
        adjustment.setSeller(invoice.getSeller());
        adjustment.setTradingCurrency(invoice.getTradingCurrency());
        adjustment.setInvoiceDate(new java.util.Date());
        adjustment.setStatus(org.cyberix.model.billing.InvoiceStatusEnum.DRAFT);
        java.math.BigDecimal withoutTax = java.math.BigDecimal.ZERO;
        java.math.BigDecimal withTax = java.math.BigDecimal.ZERO;
        java.math.BigDecimal tax = java.math.BigDecimal.ZERO;
        java.util.List<org.cyberix.model.billing.InvoiceLine> adjustmentLines = new java.util.ArrayList<>();
        for (org.cyberix.model.billing.InvoiceLine line : lines) {
            org.cyberix.model.billing.InvoiceLine copy = new org.cyberix.model.billing.InvoiceLine();
            copy.setInvoice(adjustment);
            copy.setBillingAccount(line.getBillingAccount());
            copy.setSubscription(line.getSubscription());
            copy.setServiceInstance(line.getServiceInstance());
            copy.setAccountingArticle(line.getAccountingArticle());
            copy.setUnitPrice(line.getUnitPrice());
            copy.setTaxRate(line.getTaxRate());
            copy.setBeginDate(line.getBeginDate());
            copy.setEndDate(line.getEndDate());
            copy.setQuantity(negate(line.getQuantity()));
            copy.setAmountWithoutTax(negate(line.getAmountWithoutTax()));
            copy.setAmountWithTax(negate(line.getAmountWithTax()));
            copy.setAmountTax(negate(line.getAmountTax()));
            withoutTax = withoutTax.add(copy.getAmountWithoutTax() != null ? copy.getAmountWithoutTax() : java.math.BigDecimal.ZERO);
            withTax = withTax.add(copy.getAmountWithTax() != null ? copy.getAmountWithTax() : java.math.BigDecimal.ZERO);
            tax = tax.add(copy.getAmountTax() != null ? copy.getAmountTax() : java.math.BigDecimal.ZERO);
            adjustmentLines.add(copy);
        }
        adjustment.setAmountWithoutTax(withoutTax);
        adjustment.setAmountWithTax(withTax);
        adjustment.setAmountTax(tax);
        create(adjustment);
        for (org.cyberix.model.billing.InvoiceLine copy : adjustmentLines) {
            getEntityManager().persist(copy);
        }
        adjustment.setInvoiceLines(adjustmentLines);
        adjustment.getLinkedInvoices().add(new org.cyberix.model.billing.LinkedInvoice(adjustment, invoice));
        invoice.getLinkedInvoices().add(new org.cyberix.model.billing.LinkedInvoice(invoice, adjustment));
        return adjustment;
    }

    private static java.math.BigDecimal negate(java.math.BigDecimal value) {
        return value == null ? null : value.negate();
    }

    public Invoice findByInvoiceNumber(String invoiceNumber) {
        java.util.List<Invoice> invoices = getEntityManager()
            .createQuery("select i from Invoice i where i.invoiceNumber = :invoiceNumber", Invoice.class)
            .setParameter("invoiceNumber", invoiceNumber).setMaxResults(1).getResultList();
        return invoices.isEmpty() ? null : invoices.get(0);
    }
}
