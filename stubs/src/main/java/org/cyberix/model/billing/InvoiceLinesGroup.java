// Stand-in for the billing platform's InvoiceLinesGroup (the invoice lines that will make one invoice, handed to an invoice-splitting script): only the members this project uses.
package org.cyberix.model.billing;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.model.admin.Seller;
import org.cyberix.model.payments.PaymentMethod;

public class InvoiceLinesGroup {

    private BillingAccount billingAccount;
    private BillingCycle billingCycle;
    private Seller seller;
    private InvoiceType invoiceType;
    private PaymentMethod paymentMethod;
    private String invoiceKey;
    private String openOrderNumber;
    private List<InvoiceLine> invoiceLines = new ArrayList<>();

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public void setBillingAccount(BillingAccount billingAccount) {
        this.billingAccount = billingAccount;
    }

    public BillingCycle getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(BillingCycle billingCycle) {
        this.billingCycle = billingCycle;
    }

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public InvoiceType getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(InvoiceType invoiceType) {
        this.invoiceType = invoiceType;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getInvoiceKey() {
        return invoiceKey;
    }

    public void setInvoiceKey(String invoiceKey) {
        this.invoiceKey = invoiceKey;
    }

    public String getOpenOrderNumber() {
        return openOrderNumber;
    }

    public void setOpenOrderNumber(String openOrderNumber) {
        this.openOrderNumber = openOrderNumber;
    }

    public List<InvoiceLine> getInvoiceLines() {
        return invoiceLines;
    }

    public void setInvoiceLines(List<InvoiceLine> invoiceLines) {
        this.invoiceLines = invoiceLines;
    }
}
