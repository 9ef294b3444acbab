// Stand-in for the billing platform's InvoiceType entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "billing_invoice_type")
public class InvoiceType extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;

    /** Invoices of this type give account operations (stored as 1/0, as native SQL compares it to 1). */
    @Type(type = "numeric_boolean")
    @Column(name = "invoice_accountable")
    private boolean invoiceAccountable = true;

    /** Template of the account operation of its invoices; its category tells invoices (DEBIT) from credit notes (CREDIT). */
    @javax.persistence.ManyToOne(fetch = javax.persistence.FetchType.LAZY)
    @javax.persistence.JoinColumn(name = "occ_template_id")
    private org.cyberix.model.payments.OCCTemplate occTemplate;

    public org.cyberix.model.payments.OCCTemplate getOccTemplate() {
        return occTemplate;
    }

    public void setOccTemplate(org.cyberix.model.payments.OCCTemplate occTemplate) {
        this.occTemplate = occTemplate;
    }

    public boolean isInvoiceAccountable() {
        return invoiceAccountable;
    }

    public void setInvoiceAccountable(boolean invoiceAccountable) {
        this.invoiceAccountable = invoiceAccountable;
    }
}
