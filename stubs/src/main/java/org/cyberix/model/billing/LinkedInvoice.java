// Stand-in for the billing platform's LinkedInvoice (a link from an invoice to another, e.g. its adjustment): only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "linked_invoice")
public class LinkedInvoice extends org.cyberix.model.BaseEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_invoice")
    private Invoice invoice;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "linked_invoice_id")
    private Invoice linkedInvoiceValue;

    public LinkedInvoice() {
    }

    public LinkedInvoice(Invoice invoice, Invoice linkedInvoiceValue) {
        this.invoice = invoice;
        this.linkedInvoiceValue = linkedInvoiceValue;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public Invoice getLinkedInvoiceValue() {
        return linkedInvoiceValue;
    }

    public void setLinkedInvoiceValue(Invoice linkedInvoiceValue) {
        this.linkedInvoiceValue = linkedInvoiceValue;
    }
}
