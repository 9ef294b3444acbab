// Stand-in for the billing platform's custom table ct_einvoice_connect (Mulesoft e-invoice submissions): the mapping that creates it.
package org.cyberix.model.customtables;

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
@Table(name = "ct_einvoice_connect")
public class CtEinvoiceConnect {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "submission_id", columnDefinition = "text")
    private String submissionId;

    @Column(name = "sending_status", columnDefinition = "text")
    private String sendingStatus;

    @Column(name = "customer_account_id")
    private Long customerAccountId;

    @Column(name = "seller_id")
    private Long sellerId;

    @Column(name = "billing_invoice_id")
    private Long billingInvoiceId;

    @Column(name = "bordereau_id")
    private Long bordereauId;

    @Column(name = "invoice_number", columnDefinition = "text")
    private String invoiceNumber;

    @Column(name = "creator", columnDefinition = "text")
    private String creator;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    private Date created;

    @Column(name = "updater", columnDefinition = "text")
    private String updater;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated")
    private Date updated;
}
