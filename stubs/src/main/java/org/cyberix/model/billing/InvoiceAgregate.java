// Stand-in for the billing platform's table billing_invoice_agregate (an invoice's amounts per tax, read by native SQL): the mapping that creates it.
package org.cyberix.model.billing;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "billing_invoice_agregate")
public class InvoiceAgregate {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "invoice_id")
    private Long invoiceId;

    @Column(name = "tax_id")
    private Long taxId;

    @Column(name = "tax_percent", precision = 23, scale = 12)
    private BigDecimal taxPercent;

    @Column(name = "amount_tax", precision = 23, scale = 12)
    private BigDecimal amountTax;
}
