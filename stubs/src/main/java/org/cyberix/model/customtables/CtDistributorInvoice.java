// Stand-in for the billing platform's custom table ct_distributor_invoice (grid-operator invoices to export): the mapping that creates it.
package org.cyberix.model.customtables;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "ct_distributor_invoice")
public class CtDistributorInvoice {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "id_contract", columnDefinition = "text")
    private String idContract;

    @Column(name = "invoice_number", columnDefinition = "text")
    private String invoiceNumber;

    @Column(name = "code_vat", columnDefinition = "text")
    private String codeVat;

    @Column(name = "file_name_fibu", columnDefinition = "text")
    private String fileNameFibu;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "creation_date")
    private Date creationDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "invoice_date")
    private Date invoiceDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "settlement_date")
    private Date settlementDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "export_date")
    private Date exportDate;

    @Column(name = "total_amount_with_vat", precision = 23, scale = 12)
    private BigDecimal totalAmountWithVat;

    @Column(name = "total_vat_amount", precision = 23, scale = 12)
    private BigDecimal totalVatAmount;

    @Column(name = "total_amount_ex_vat", precision = 23, scale = 12)
    private BigDecimal totalAmountExVat;

    @Column(name = "amount_ex_vat_0_0", precision = 23, scale = 12)
    private BigDecimal amountExVat00;

    @Column(name = "amount_ex_vat_5_5", precision = 23, scale = 12)
    private BigDecimal amountExVat55;

    @Column(name = "amount_ex_vat_20", precision = 23, scale = 12)
    private BigDecimal amountExVat20;

    public Long getId() {
        return id;
    }
}
